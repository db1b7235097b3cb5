// Stand-in (replacement) for the PickPhotoView library's picker screen: the newest pictures of MediaStore
// as a list of file names; a tap returns that picture's path in an ArrayList<String> under
// "intent_img_list_select" with RESULT_OK.
package com.werb.pickphotoview;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class PickPhotoActivity extends Activity {

    private static final int MAX_PICTURES = 100;

    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext() && paths.size() < MAX_PICTURES) {
                String path = cursor.getString(0);
                paths.add(path);
                names.add(new File(path).getName());
            }
            cursor.close();
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> selected = new ArrayList<>();
                selected.add(paths.get(position));
                Intent data = new Intent();
                data.putExtra(PickPhotoView.INTENT_IMG_LIST_SELECT, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
    }
}
