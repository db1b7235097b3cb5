// Stand-in (replacement) for the PickPhotoView library: the builder starts PickPhotoActivity for result
// (request code 21793) with the most pictures to pick; the look settings are accepted and have no effect.
package com.werb.pickphotoview;

import android.app.Activity;
import android.content.Intent;

/**
 * Builder keeps only the pick size, which defaults to 1, and start() passes it to
 * PickPhotoActivity; the result comes back under PICK_PHOTO_DATA.
 */
public class PickPhotoView {

    public static final int PICK_PHOTO_DATA = 21793;
    public static final String INTENT_IMG_LIST_SELECT = "intent_img_list_select";
    public static final String PICK_PHOTO_SIZE = "pick_photo_size";

    public static class Builder {
        private final Activity activity;
        private int pickPhotoSize = 1;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPickPhotoSize(int size) {
            pickPhotoSize = size;
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            return this;
        }

        public Builder setSpanCount(int spanCount) {
            return this;
        }

        public Builder setLightStatusBar(boolean light) {
            return this;
        }

        public Builder setStatusBarColor(String color) {
            return this;
        }

        public Builder setToolbarColor(String color) {
            return this;
        }

        public Builder setToolbarIconColor(String color) {
            return this;
        }

        public void start() {
            activity.startActivityForResult(new Intent(activity, PickPhotoActivity.class)
                    .putExtra(PICK_PHOTO_SIZE, pickPhotoSize), PICK_PHOTO_DATA);
        }
    }
}
