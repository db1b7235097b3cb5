/*
 * Shows the photos whose paths are in SettingCard.selectPaths as a horizontal row of thumbnails in
 * lin_photo, ending with one upload tile. onResume rebuilds the row through getDynamicDateList,
 * which then calls getDynamicDate to append the tile; the rebuild is skipped once startPhoto has
 * been cleared by tapping a thumbnail to open it in PhotoActivity. Tapping the upload tile checks
 * camera and storage permissions through the PermissionChecker created in onViewCreated. If any
 * permission is missing it requests them and onRequestPermissionsResult continues from there;
 * otherwise it opens the photo picker directly.
 */
package com.elnemex.huibao.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elnemex.huibao.R;
import com.elnemex.huibao.activity.PhotoActivity;
import com.elnemex.huibao.activity.SettingCard;
import com.elnemex.huibao.base.BaseFragment;
import com.werb.permissionschecker.PermissionChecker;
import com.werb.pickphotoview.PickPhotoView;

public class CardPhotoFragment extends BaseFragment implements View.OnClickListener {


    private View ivLayoutPhoto;
    private ImageView ivPhoto;
    private PermissionChecker permissionChecker;
    /**
     * Both permissions are checked together on an upload tap; if either is missing, a request is
     * made instead of opening the picker.
     */
    private String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private View view;
    private LinearLayout linPhoto;
    private boolean startPhoto;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photo_smite, null);
        // The flag is set only here, so a freshly created view always builds the photo row on its
        // first resume.
        startPhoto = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        permissionChecker = new PermissionChecker(getActivity());

    }


    public void getDynamicDate() {


        // Drops the previous upload tile before adding a new one, so the row holds at most one
        // tile; right after removeAllViews this removal finds nothing to remove.
        if (ivLayoutPhoto != null) {
            linPhoto.removeView(ivLayoutPhoto);
        }

        ivLayoutPhoto =
                getLayoutInflater(null).inflate(R.layout.photo_list_lin_iv,
                        null);
        ivPhoto = (ImageView) ivLayoutPhoto.findViewById(R.id.iv_upload);
        ivPhoto.setOnClickListener(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The tile is added after the thumbnails, so it is always the last child; linPhoto must
        // already be assigned, which getDynamicDateList does before calling this.
        linPhoto.addView(ivLayoutPhoto, params);


    }

    @Override
    public void onResume() {
        super.onResume();


        // Tapping a thumbnail clears the flag. Returning from PhotoActivity then skips the
        // rebuild; any other resume rebuilds the row from selectPaths.
        if (startPhoto) {
            getDynamicDateList();
        }

    }


    public void getDynamicDateList() {

        linPhoto = (LinearLayout) view.findViewById(R.id.lin_photo);
        // Clears the row on each rebuild so thumbnails are not duplicated. With three selected
        // paths, the row ends with four children: three thumbnails and the upload tile.
        linPhoto.removeAllViews();

        for (int i = 0; i < SettingCard.selectPaths.size(); i++) {
            View filmLayout =
                    getLayoutInflater(null).inflate(R.layout.photo_list_lin_iv,
                            null);

            ImageView ivPhoto = (ImageView) filmLayout.findViewById(R.id.iv_upload);
            // Copied to a final local so the click listener opens the photo at this loop index.
            final int finalI = i;
            ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPhoto = false;
                    Intent itMan = new Intent(getActivity(), PhotoActivity.class);
                    itMan.putExtra("pic_file", "file://" + SettingCard.selectPaths.get(finalI));
                    startActivity(itMan);
                }
            });
            // Loads straight from the file with no disk cache, showing a thumbnail at 30% of full
            // size first.
            Glide.with(getActivity())
                    .load(Uri.parse("file://" + SettingCard.selectPaths.get(i)))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .thumbnail(0.3f)
                    .dontAnimate()
                    .into(ivPhoto);


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            linPhoto.addView(filmLayout, params);

        }


        getDynamicDate();
    }


    private void startPickPhoto() {

        // Allows up to five picked photos, shows a camera entry and lays out the grid in five
        // columns.
        new PickPhotoView.Builder(getActivity())
                .setPickPhotoSize(5)
                .setShowCamera(true)
                .setSpanCount(5)
                .setLightStatusBar(true)
                .setStatusBarColor("#ffffff")
                .setToolbarColor("#ffffff")
                .setToolbarIconColor("#000000")
                .start();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only request code 0 is handled: if every permission was granted the picker opens,
        // otherwise the checker shows its dialog.
        switch (requestCode) {
            case 0:
                if (permissionChecker.hasAllPermissionsGranted(grantResults)) {
                    startPickPhoto();
                } else {
                    permissionChecker.showDialog();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View view) {

        // Thumbnails share the iv_upload id but have their own listeners, so only the upload tile
        // reaches this method.
        switch (view.getId()) {
            case R.id.iv_upload:
                if (permissionChecker.isLackPermissions(PERMISSIONS)) {
                    permissionChecker.requestPermissions();
                } else {
                    startPickPhoto();
                }
                break;
        }
    }


}
