/*
 * Stand-in for net.alhazmy13's MediaPicker (not served here): build() asks the device for a photo,
 * by camera or from the gallery, for result under request code 42141. The picked files come back
 * as a list of paths under EXTRA_IMAGE_PATH, which the app reads in onActivityResult.
 */
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class ImagePicker {
    public static final int IMAGE_PICKER_REQUEST_CODE = 42141;
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";

    public enum Mode { CAMERA, CAMERA_AND_GALLERY }

    public enum ComperesLevel { SOFT }

    public enum Directory { DEFAULT }

    public enum Extension { JPG }

    public static class Builder {
        private final Activity activity;
        private Mode mode = Mode.CAMERA;
        private boolean multiple;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder allowMultipleImages(boolean multiple) {
            this.multiple = multiple;
            return this;
        }

        /** Compression, scale, folder and file type are the picker's own work on the file. */
        public Builder compressLevel(ComperesLevel level) {
            return this;
        }

        public Builder allowOnlineImages(boolean online) {
            return this;
        }

        public Builder directory(Directory directory) {
            return this;
        }

        public Builder extension(Extension extension) {
            return this;
        }

        public Builder scale(int width, int height) {
            return this;
        }

        public void build() {
            Intent intent = mode == Mode.CAMERA ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
            activity.startActivityForResult(intent, IMAGE_PICKER_REQUEST_CODE);
        }
    }
}
