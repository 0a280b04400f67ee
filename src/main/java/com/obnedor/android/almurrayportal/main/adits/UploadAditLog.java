/*
 * Lets the user capture one photo or video with the camera, preview it, add an optional caption
 * and publish it as an ADIT log entry. A picker result arrives in onActivityResult, which fills
 * the preview and the shared fields isVideo, hasPost, post, bmp and thumbnail. The buttons wired
 * in onResume read those fields when tapped. Upload is a chain of Firebase callbacks: the media
 * (and, for a video, a thumbnail) goes to Storage and its download URLs are fetched. A transaction
 * on globalvariables/lastAdit then yields the number that keys the record, and the record's fields
 * are written under aditlog before the activity finishes.
 */
package com.obnedor.android.almurrayportal.main.adits;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.android.almurrayportal.R;
import com.obnedor.android.almurrayportal.firstPages.userData;
import com.obnedor.android.almurrayportal.utils.CounterTransaction;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.UUID;

import net.alhazmy13.mediapicker.Image.ImagePicker;
import net.alhazmy13.mediapicker.Video.VideoPicker;

public class UploadAditLog extends AppCompatActivity {

    /**
     * isVideo picks the upload branch and keeps its last picked value; hasPost becomes true once a
     * picked file exists and is never reset, so upload does nothing until a post has been picked.
     */
    boolean isVideo, hasPost;
    /**
     * The video branch streams this file, while the image branch uploads bmp instead of reading
     * it.
     */
    File post;
    /**
     * capt starts empty, so a log uploaded without a caption stores an empty postCaption.
     */
    String capt = "";
    Button upload, setCapt;
    ImageButton setPost;
    ImageView prevImage;
    VideoView prevVideo;
    /**
     * thumbnail is made only for videos and bmp only for images; each is read by the matching
     * upload branch.
     */
    Bitmap thumbnail, bmp;
    ProgressBar loader;
    TextView previewCapt;
    // A failed upload step shows why and gives the controls back, so the user can try again
    final OnFailureListener failed = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            upload.setEnabled(true);
            setCapt.setEnabled(true);
            setPost.setEnabled(true);
            loader.setVisibility(View.GONE);
            Toast.makeText(UploadAditLog.this, "There was an error uploading this ADIT Log", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_adit_log);
        // A recreated activity gets the picker's result before onResume finds the views
        prevImage = findViewById(R.id.uploadAditImage);
        prevVideo = findViewById(R.id.uploadAditVideo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onResume returns, and again on every resume. It finds the views again
        // and replaces the listeners, including when the activity resumes after a picker returns;
        // capt keeps the caption set before.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loader = findViewById(R.id.aditUploadLoader);
                upload = findViewById(R.id.uploadAditLog);
                setCapt = findViewById(R.id.uploadAditAddCapt);
                setPost = findViewById(R.id.uploadAditAdd);
                previewCapt = findViewById(R.id.previewCaptionAdit);
                prevImage = findViewById(R.id.uploadAditImage);
                prevVideo = findViewById(R.id.uploadAditVideo);

                setPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog's item index maps to this array: 0 (Cancel) matches neither
                        // branch below and just closes the dialog, 1 opens the image picker and 2
                        // the video picker.
                        String[] options = new String[]{"Cancel", "Image", "Video"};
                        AlertDialog.Builder options_dialog = new AlertDialog.Builder(UploadAditLog.this);
                        options_dialog.setTitle("Choose an ADIT Log Type").setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 1) {
                                    // Both pickers open the camera and report back through
                                    // onActivityResult; allowMultipleImages(false) is why only the
                                    // first path of the result list is read there.
                                    new ImagePicker.Builder(UploadAditLog.this)
                                            .mode(ImagePicker.Mode.CAMERA)
                                            .compressLevel(ImagePicker.ComperesLevel.SOFT)
                                            .allowOnlineImages(true)
                                            .directory(ImagePicker.Directory.DEFAULT)
                                            .extension(ImagePicker.Extension.JPG)
                                            .allowMultipleImages(false)
                                            .scale(4096, 4096)
                                            .build();
                                } else if (which == 2) {
                                    new VideoPicker.Builder(UploadAditLog.this)
                                            .mode(VideoPicker.Mode.CAMERA)
                                            .directory(VideoPicker.Directory.DEFAULT)
                                            .extension(VideoPicker.Extension.MP4)
                                            .build();
                                }
                            }
                        }).create().show();
                    }
                });

                setCapt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String[] but = new String[]{"Cancel", "Add Caption"};
                        final EditText editText = new EditText(UploadAditLog.this);
                        // LengthFilter stops input at 140 characters while typing, so the apply
                        // step below only has to check the lower bound.
                        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(140)});
                        AlertDialog.Builder captB = new AlertDialog.Builder(UploadAditLog.this);
                        captB.setTitle("Add a caption").setItems(but, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only "Add Caption" applies the entered text
                                if (which != 1) {
                                    return;
                                }
                                String cap = editText.getText().toString().trim();
                                // Trimmed text must be at least two characters: "  a " trims to
                                // "a" of length 1 and is rejected with a toast, leaving any
                                // earlier caption in place.
                                if (cap.length() > 1) {
                                    capt = cap;
                                    previewCapt.setText(capt);
                                } else {
                                    Toast.makeText(UploadAditLog.this, "Please enter a valid caption", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setView(editText).create().show();
                    }
                });

                upload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a picked post the tap does nothing and shows no message.
                        if (hasPost) {
                            // All three controls are disabled so a second tap can't start another
                            // upload or change the post while one is running. Only a failed
                            // step enables them again (failed); the activity finishes once the
                            // record is written.
                            upload.setEnabled(false);
                            setCapt.setEnabled(false);
                            setPost.setEnabled(false);
                            loader.setVisibility(View.VISIBLE);
                            loader.animate();
                            // A random UUID without its four dashes is 32 hex characters; it names
                            // the Storage files only, while the database key comes from the
                            // counter transaction further down.
                            final String post_id = UUID.randomUUID().toString().replace("-", "");
                            final userData userData = new userData();
                            if (isVideo) {
                                // The video goes to adit/<id>.mp4 and is streamed from the file
                                // rather than read fully into memory.
                                final StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("adit/" + post_id + ".mp4");
                                try {
                                    // The FileInputStream is opened here, so a file that can't be
                                    // opened throws before any upload starts and goes to the catch
                                    // below.
                                    storageReference.putStream(new FileInputStream(post.getAbsolutePath())).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(final UploadTask.TaskSnapshot taskSnapshot) {
                                            // The download URL is requested only after the upload
                                            // succeeds, because the object must exist before
                                            // Storage can return a URL for it.
                                            storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                @Override
                                                public void onSuccess(Uri uri) {
                                                    // The database record is written only after the
                                                    // video and its thumbnail are both uploaded and both
                                                    // download URLs are known. A failed step stops the
                                                    // chain, nothing is written, and failed tells the user.
                                                    final String post_url = uri.toString();
                                                    ByteArrayOutputStream thumb_b = new ByteArrayOutputStream();
                                                    // The thumbnail is re-encoded as JPEG at quality 20
                                                    // out of 100, trading detail for a small upload.
                                                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 20, thumb_b);
                                                    byte[] thumb = thumb_b.toByteArray();
                                                    // The thumbnail shares the post's UUID with a
                                                    // suffix, so adit/<id>_thumbnail.jpg sits beside
                                                    // adit/<id>.mp4.
                                                    final StorageReference thumb_upload = FirebaseStorage.getInstance().getReference().child("adit/" + post_id + "_thumbnail.jpg");
                                                    thumb_upload.putBytes(thumb).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                        @Override
                                                        public void onSuccess(UploadTask.TaskSnapshot task) {
                                                            thumb_upload.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                                @Override
                                                                public void onSuccess(Uri uri) {
                                                                    final String thumbnail_url = String.valueOf(uri);
                                                                    // The value left at globalvariables/lastAdit when
                                                                    // this transaction completes is read from snapshot
                                                                    // in onComplete and used as both the record key and
                                                                    // aditNum.
                                                                    FirebaseDatabase.getInstance().getReference().child("globalvariables").child("lastAdit").runTransaction(new CounterTransaction("", -1) {
                                                                        @Override
                                                                        public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
                                                                            // A database error is turned into an exception and
                                                                            // handed to failed, so the controls come back and
                                                                            // nothing is written under aditlog.
                                                                            if (error != null) {
                                                                                failed.onFailure(error.toException());
                                                                                return;
                                                                            }
                                                                            Integer log = snapshot.getValue(Integer.class);
                                                                            // String.valueOf turns the number into the child
                                                                            // key; a counter value of 57 gives the path
                                                                            // aditlog/57.
                                                                            String posid = String.valueOf(log);
                                                                            // Each field is a separate setValue whose returned
                                                                            // Task is not observed, so finish below runs as soon
                                                                            // as the writes are issued and a failed write does
                                                                            // not reach failed.
                                                                            FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("aditNum").getRef().setValue(log);
                                                                            FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("postCaption").getRef().setValue(capt);
                                                                            FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("postURL").getRef().setValue(post_url);
                                                                            FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("posterID").getRef().setValue(userData.getId());
                                                                            FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("posterName").getRef().setValue(userData.getFullName());
                                                                            FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("posterUID").getRef().setValue(userData.getUid());
                                                                            FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("team").getRef().setValue(userData.getTeam());
                                                                            // Only the video record stores a thumbnail URL; the
                                                                            // image branch writes no thumbnail field.
                                                                            FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("thumbnail").getRef().setValue(thumbnail_url);
                                                                            // timestamp is the device clock in milliseconds
                                                                            // since the epoch at the moment the record is
                                                                            // written.
                                                                            FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("timestamp").getRef().setValue(System.currentTimeMillis());
                                                                            FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("type").getRef().setValue("Video");
                                                                            FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("views").getRef().setValue(0);
                                                                            // Finishing closes the screen, so the controls
                                                                            // disabled above are never enabled again on this
                                                                            // path.
                                                                            finish();
                                                                        }
                                                                    });
                                                                }
                                                            }).addOnFailureListener(failed);
                                                        }
                                                    }).addOnFailureListener(failed);
                                                }
                                            }).addOnFailureListener(failed);
                                        }
                                    }).addOnFailureListener(failed);
                                } catch (FileNotFoundException e) {
                                    // Reached when the file can't be opened for reading; this
                                    // branch shows a toast and starts no upload.
                                    Toast.makeText(UploadAditLog.this, "There was an error uploading this video", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // The image goes to adit/<id>.jpg, named with the same UUID scheme
                                // as the video branch.
                                final StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("adit/" + post_id + ".jpg");
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                // The scaled preview bitmap, not the picked file, is what gets
                                // uploaded, re-encoded as JPEG at quality 20 and held in memory
                                // for putBytes.
                                bmp.compress(Bitmap.CompressFormat.JPEG, 20, bos);
                                storageReference.putBytes(bos.toByteArray()).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                        storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {
                                                final String url = uri.toString();
                                                // Same counter step as in the video branch; the
                                                // resulting number keys the image record and, on
                                                // error, control passes to failed.
                                                FirebaseDatabase.getInstance().getReference().child("globalvariables").child("lastAdit").runTransaction(new CounterTransaction("", -1) {
                                                    @Override
                                                    public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
                                                        if (error != null) {
                                                            failed.onFailure(error.toException());
                                                            return;
                                                        }
                                                        Integer log = snapshot.getValue(Integer.class);
                                                        String posid = String.valueOf(log);
                                                        FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("aditNum").getRef().setValue(log);
                                                        FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("postCaption").getRef().setValue(capt);
                                                        FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("postURL").getRef().setValue(url);
                                                        FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("posterID").getRef().setValue(userData.getId());
                                                        FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("posterName").getRef().setValue(userData.getFullName());
                                                        FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("posterUID").getRef().setValue(userData.getUid());
                                                        FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("team").getRef().setValue(userData.getTeam());
                                                        FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("timestamp").getRef().setValue(System.currentTimeMillis());
                                                        // type tells the two record shapes apart: "Image"
                                                        // here and "Video" in the other branch, which also
                                                        // carries thumbnail.
                                                        FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("type").getRef().setValue("Image");
                                                        FirebaseDatabase.getInstance().getReference().child("aditlog").child(posid).child("views").getRef().setValue(0);
                                                        finish();
                                                    }
                                                });
                                            }
                                        }).addOnFailureListener(failed);
                                    }
                                }).addOnFailureListener(failed);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests, or a picker closed without RESULT_OK, leave the current
        // post and preview unchanged.
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            // The picker returns a list of paths; only one image was requested, so index 0 is the
            // photo.
            List image = (List) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_PATH);
            File file = new File((String) image.get(0));
            // If the path doesn't point to an existing file, nothing changes and hasPost keeps its
            // previous value.
            if (file.exists()) {
                isVideo = false;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                // The longer side becomes 2096 and the aspect ratio is kept, so a 4000x3000 photo
                // becomes 2096x1572 before preview and upload.
                float scale = 2096f / Math.max(bitmap.getWidth(), bitmap.getHeight());
                // The same scale applies to both sides, so smaller photos are enlarged too: for
                // 1000x800, scale is 2.096 and the result is 2096x1677 after rounding; filtering
                // is on to smooth the resize.
                final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
                // The image view is shown and the video view hidden, so only the current kind of
                // post is previewed.
                prevImage.setImageBitmap(scaled);
                prevVideo.setVisibility(View.GONE);
                prevImage.setVisibility(View.VISIBLE);
                hasPost = true;
                // post and bmp are set together so the image upload branch finds the scaled
                // bitmap; isVideo was cleared above so upload takes that branch.
                post = file;
                bmp = scaled;
            }
        }
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            List media = (List) data.getSerializableExtra(VideoPicker.EXTRA_VIDEO_PATH);
            File file = new File((String) media.get(0));
            if (file.exists()) {
                isVideo = true;
                // The preview plays at volume 1 and restarts on completion, so it loops until the
                // screen closes or another pick replaces it.
                prevVideo.setVideoPath(file.getAbsolutePath());
                prevVideo.setVolume(1);
                prevVideo.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        prevVideo.restart();
                    }
                });
                prevVideo.start();
                prevVideo.setVisibility(View.VISIBLE);
                prevImage.setVisibility(View.GONE);
                // Setting isVideo, post and thumbnail here is what points the next upload at the
                // video branch; an earlier bmp stays but is not read there.
                hasPost = true;
                post = file;
                // MINI_KIND asks the platform for a small frame grab from the video; this bitmap
                // is what the video upload compresses and stores as the thumbnail.
                thumbnail = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
            }
        }
    }
}
