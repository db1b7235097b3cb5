/*
 * Keeps contacts in a static in-memory list and serves them under the ContactsContract authority
 * once install() registers the provider. add() writes through the app's ContentResolver as a
 * contacts app would: a raw-contact insert to get an id, then a name row and a mobile-phone row
 * for that id. On every call, query() builds phone rows by joining each phone row with its raw
 * contact's name row. It then applies the path filter, a single "column=?" selection and a
 * one-column sort. Because the state is static, install() clears the rows and restarts raw-contact
 * ids at 1.
 */
package com.elnemex.huibao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's phone book in tests (Robolectric has no contacts provider): raw contacts and their data rows
 * (name, phone) as Android holds them; the phone list (Phone.CONTENT_URI, its filter) is answered from them.
 */
public class PhoneBook extends ContentProvider {
    /**
     * Every data row inserted, name and phone alike. Row ids are the 1-based position in this
     * list.
     */
    private static final List<ContentValues> DATA = new ArrayList<ContentValues>();
    /**
     * The last raw-contact id handed out. Raw contacts themselves are not stored.
     */
    private static long rawContacts;

    /** Registers an empty phone book for the ContactsContract authority. */
    public static void install() {
        DATA.clear();
        rawContacts = 0;
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with one mobile number, as the contacts app would. */
    public static void add(String name, String number) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The raw-contact insert only returns the next id. The name and phone rows below both
        // carry it, which is how name() and query() link them.
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A raw-contact insert stores nothing and returns the next id, so the first contact gets
        // 1.
        if (uri.getPath().startsWith("/raw_contacts")) {
            return ContentUris.withAppendedId(uri, ++rawContacts);
        }
        ContentValues row = new ContentValues(values);
        // The _ID is the list size plus one, so the third data row gets _ID 3, matching the id in
        // the returned uri.
        row.put(ContactsContract.Data._ID, DATA.size() + 1);
        DATA.add(row);
        return ContentUris.withAppendedId(uri, DATA.size());
    }

    /** The name of a raw contact: its display name, else family and given name. */
    private static String name(Object rawContactId) {
        for (ContentValues row : DATA) {
            if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))
                    && rawContactId.toString().equals(row.getAsString(ContactsContract.Data.RAW_CONTACT_ID))) {
                String display = row.getAsString(StructuredName.DISPLAY_NAME);
                if (display != null) {
                    return display;
                }
                String family = row.getAsString(StructuredName.FAMILY_NAME);
                String given = row.getAsString(StructuredName.GIVEN_NAME);
                // Missing name parts count as empty strings, so family "王" and no given name yield
                // "王".
                return (family == null ? "" : family) + (given == null ? "" : given);
            }
        }
        // A raw contact without a name row has no name.
        return null;
    }

    /** Phone rows (Phone.CONTENT_URI, Phone.CONTENT_FILTER_URI/number), with "column=?" selections and a column as sort order. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, final String sortOrder) {
        String[] all = {Phone._ID, Phone.CONTACT_ID, Phone.RAW_CONTACT_ID, Phone.DISPLAY_NAME, Phone.SORT_KEY_PRIMARY,
                Phone.PHOTO_ID, Phone.MIMETYPE, Phone.NUMBER, Phone.TYPE};
        String[] columns = projection == null ? all : projection;
        // Only the phones filter path uses its last segment as the search text. Every other path
        // lists all phones.
        String filter = uri.getPath().startsWith("/data/phones/filter/") ? uri.getLastPathSegment() : null;
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (ContentValues data : DATA) {
            if (!Phone.CONTENT_ITEM_TYPE.equals(data.getAsString(Phone.MIMETYPE))) {
                continue;
            }
            ContentValues row = new ContentValues(data);
            // The contact id is taken from the raw contact id, so each raw contact is its own
            // contact.
            row.put(Phone.CONTACT_ID, data.getAsLong(Phone.RAW_CONTACT_ID));
            row.put(Phone.DISPLAY_NAME, name(data.get(Phone.RAW_CONTACT_ID)));
            row.put(Phone.SORT_KEY_PRIMARY, row.getAsString(Phone.DISPLAY_NAME));
            row.putNull(Phone.PHOTO_ID);
            // A filter keeps a row when it equals the number exactly or appears anywhere in the
            // display name.
            if (filter != null && !row.getAsString(Phone.NUMBER).equals(filter)
                    && !row.getAsString(Phone.DISPLAY_NAME).contains(filter)) {
                continue;
            }
            // Handles a single "column=?" condition: the column name is what remains once "=?" is
            // removed and the rest is trimmed, and it is compared with the first argument as
            // strings.
            if (selection != null && !selectionArgs[0].equals(row.getAsString(selection.replace("=?", "").trim()))) {
                continue;
            }
            rows.add(row);
        }
        if (sortOrder != null) {
            // sortOrder is used as a bare column name and sorts as text in ascending order.
            Collections.sort(rows, (a, b) -> a.getAsString(sortOrder).compareTo(b.getAsString(sortOrder)));
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Columns are filled in projection order, and any column that a row lacks comes
                // out as null.
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is ever deleted or changed, and 0 rows are reported.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
