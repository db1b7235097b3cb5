// Stand-in (replacement) for the afinal library's FinalDb: the app only calls create(Context),
// which opens (or creates) the app's SQLite database.
package net.tsz.afinal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class FinalDb {

    private static final String DB_NAME = "afinal.db";

    private final SQLiteDatabase db;

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    public static FinalDb create(Context context) {
        return new FinalDb(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
    }
}
