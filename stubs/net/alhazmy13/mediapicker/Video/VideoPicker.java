/*
 * Stand-in for net.alhazmy13's MediaPicker (not served here): build() asks the device for a video,
 * by camera or from the gallery, for result under request code 53213. The picked files come back
 * as a list of paths under EXTRA_VIDEO_PATH, which the app reads in onActivityResult.
 */
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class VideoPicker {
    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    public enum Mode { CAMERA, CAMERA_AND_GALLERY }

    public enum Directory { DEFAULT }

    public enum Extension { MP4 }

    public static class Builder {
        private final Activity activity;
        private Mode mode = Mode.CAMERA;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        /** Folder and file type are the picker's own work on the file. */
        public Builder directory(Directory directory) {
            return this;
        }

        public Builder extension(Extension extension) {
            return this;
        }

        public void build() {
            Intent intent = mode == Mode.CAMERA ? new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    : new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
            activity.startActivityForResult(intent, VIDEO_PICKER_REQUEST_CODE);
        }
    }
}
