// Stand-in (replacement) for the PickPhotoView library's picker screen: the newest pictures of MediaStore
// as a list of file names; the user ticks up to the size the builder was given ("pick_photo_size") and
// confirms, which returns the ticked pictures' paths in an ArrayList<String> under "intent_img_list_select"
// with RESULT_OK.
package com.werb.pickphotoview;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Loads up to 100 of the newest MediaStore picture paths into paths, with their file names in a
 * parallel list, so a checked row position indexes paths directly. A tap that pushes the checked
 * count above the requested size is undone, and the confirm button gathers the checked positions
 * into the result.
 */
public class PickPhotoActivity extends Activity {

    private static final int MAX_PICTURES = 100;

    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int size = getIntent().getIntExtra(PickPhotoView.PICK_PHOTO_SIZE, 1);
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext() && paths.size() < MAX_PICTURES) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                paths.add(path);
                names.add(new File(path).getName());
            }
            cursor.close();
        }
        final ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.getCheckedItemCount() > size) {
                    listView.setItemChecked(position, false);
                }
            }
        });
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selected = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < paths.size(); i++) {
                    if (checked.get(i)) {
                        selected.add(paths.get(i));
                    }
                }
                Intent data = new Intent();
                data.putExtra(PickPhotoView.INTENT_IMG_LIST_SELECT, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(confirm);
        setContentView(layout);
    }
}
