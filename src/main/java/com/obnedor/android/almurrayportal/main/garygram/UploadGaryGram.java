/*
 * Lets the user pick one image or video, add a description and publish it as a feed entry.
 * onActivityResult stores the picked file in post, bmp and isVideoPost and shows a preview, the
 * description dialog stores desc, and the upload button checks both through canUpload. A video is
 * streamed to Firebase Storage and its download URL is used, while an image is compressed to JPEG
 * and sent to Cloudinary, whose returned URL is used. Either way a transaction on
 * globalvariables/lastPost yields the post number, the entry's fields are written under
 * feed/<number>, and the activity finishes. Failures reported to the attached listeners and
 * transactions call failed, which gives the controls back.
 */
package com.obnedor.android.almurrayportal.main.garygram;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.ListenerService;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.alhazmy13.mediapicker.Image.ImagePicker;
import net.alhazmy13.mediapicker.Video.VideoPicker;

/**
 * Holds the chosen post between callbacks: the picker result arrives in onActivityResult while the
 * upload reads the same fields from a click listener, and both run on the main thread as activity
 * and view callbacks.
 */
public class UploadGaryGram extends AppCompatActivity {

    // Variable Declarations:
    ImageButton setPost;
    Button setDesc;
    Button uploadPost;
    TextView prevDesc;
    ImageView prevImage;
    VideoView prevVideo;
    /**
     * The picked file. For a video it is the stream source of the upload; for an image it is kept,
     * but the upload sends bmp instead.
     */
    File post;
    /**
     * Bitmap that is compressed and uploaded for an image post; no side of it is above 4096
     * pixels, because onActivityResult scales larger images down.
     */
    Bitmap bmp;
    /**
     * Chooses the upload branch. It is set by whichever picker last returned an existing file, so
     * picking a video after an image switches to the video branch even though bmp still holds the
     * old image.
     */
    boolean isVideoPost;
    /**
     * Null until the dialog accepts a trimmed text of two or more characters; canUpload treats
     * null as no description.
     */
    String desc;
    /**
     * Set true by the first successful pick and never reset in this class, so after one pick only
     * desc gates the upload.
     */
    boolean hasPost;
    /**
     * Progress circle shown while uploading; only failed hides it again, because a successful
     * upload finishes the activity instead.
     */
    ProgressBar loader;
    // A failed upload step shows why and gives the buttons back, so the user can try again
    final OnFailureListener failed = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            // Re-enabling both buttons undoes the lock taken when the upload started, so a retry
            // runs the whole flow again, including a new random storage name.
            uploadPost.setEnabled(true);
            setPost.setEnabled(true);
            loader.setVisibility(View.GONE);
            Toast.makeText(UploadGaryGram.this, "An error occurred whilst uploading this post", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    // Sets the activity layout.
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, here and in onResume.
        setContentView(R.layout.activity_upload_gary_gram);
        // A recreated activity gets the picker's result before onResume finds the views
        prevImage = findViewById(R.id.uploadGGImage);
        prevVideo = findViewById(R.id.uploadGGVideo);
    }

    @Override
    // Executed after the activity is created to initialize variables.
    // Also sets up all the onClickListeners.
    protected void onResume() {
        super.onResume();

        // Posting the setup to the main looper runs it after onResume returns. Every resume runs
        // it again, and setOnClickListener replaces the earlier listeners rather than adding more.
        Handler handle = new Handler();
        handle.post(new Runnable() {
            @Override
            public void run() {
                setPost = findViewById(R.id.uploadGGAdd); // ImageButton for Image/Video
                setDesc = findViewById(R.id.uploadGGAddDesc); // Button to set description
                // Upload button; its listener starts the whole publish flow.
                uploadPost = findViewById(R.id.uploadGGPost);
                prevDesc = findViewById(R.id.previewDescGG);
                prevImage = findViewById(R.id.uploadGGImage); // Used to display an image that is uploading.
                prevVideo = findViewById(R.id.uploadGGVideo); // Used to display a video that is uploading.
                loader = findViewById(R.id.ggUploadLoader);
                // Each click builds a new dialog. The index of the chosen row picks the picker,
                // and row 0 (Cancel) only closes the dialog.
                setPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Prompt user so they can choose from either image or video upload options.
                        final String[] options = {"Cancel", "Image", "Video"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(UploadGaryGram.this);
                        builder.setTitle("Select a post type")
                                .setItems(options, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Send user to ImagePicker or VideoPicker based on their decision.
                                        if(which == 1) {
                                            // The post type is recorded only when the picker returns
                                            // a file, so a cancelled pick keeps the earlier post.
                                            // onActivityResult then fills bmp for an image, or only
                                            // post for a video.
                                            new ImagePicker.Builder(UploadGaryGram.this)
                                                    .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                                                    .compressLevel(ImagePicker.ComperesLevel.SOFT)
                                                    .allowOnlineImages(true)
                                                    .directory(ImagePicker.Directory.DEFAULT)
                                                    .extension(ImagePicker.Extension.JPG)
                                                    .allowMultipleImages(false)
                                                    .build();
                                        } else if(which == 2) {
                                            // The result of this picker comes back through
                                            // onActivityResult with VIDEO_PICKER_REQUEST_CODE,
                                            // which is checked apart from the image code.
                                            new VideoPicker.Builder(UploadGaryGram.this)
                                                    .mode(VideoPicker.Mode.CAMERA_AND_GALLERY)
                                                    .directory(VideoPicker.Directory.DEFAULT)
                                                    .extension(VideoPicker.Extension.MP4)
                                                    .build();
                                        }
                                    }
                                });

                        builder.create().show();
                    }
                });

                // Each click makes a fresh EditText, so the previous description is not filled in.
                setDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Create dialog and edittext so the user can create post description
                        final String[] options = {"Cancel", "Add description"};
                        final EditText input = new EditText(UploadGaryGram.this);
                        AlertDialog.Builder builder = new AlertDialog.Builder(UploadGaryGram.this);
                        // The text box is the dialog's view and the rows are its only choices, so
                        // choosing row 1 is what saves the text.
                        builder.setTitle("Set a post description")
                                .setItems(options, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Row 0 is Cancel and leaves desc unchanged.
                                        if(which == 1) {
                                            String d = input.getText().toString().trim();
                                            // Needs at least two characters after trimming: "a"
                                            // and "  b " are both rejected, and any earlier desc
                                            // stays.
                                            if(d.length() > 1) {
                                                desc = d;
                                                // The preview label shows exactly the stored text.
                                                prevDesc.setText(desc);
                                            } else {
                                                Toast.makeText(UploadGaryGram.this, "Please enter a valid description", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }).setView(input);

                        builder.create().show();
                    }
                });

                // Everything after the canUpload check runs asynchronously through chained
                // callbacks, and the activity ends only from inside the last one.
                uploadPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    // OnClickListener for Firebase upload.
                    public void onClick(View v) {
                        if(canUpload()) { // Checks if user has upload a post and set a description.
                            // Initialize Cloudinary Android SDK
                            Map config = new HashMap();
                            // Config map read by MediaManager.init. It only takes effect on the
                            // first successful init, since later calls end in the catch below.
                            config.put("cloud_name", "YOUR_CLOUD_NAME");
                            config.put("api_key", "YOUR_API_KEY");
                            config.put("api_secret", "YOUR_API_SECRET");
                            // MediaManager must be initialised before MediaManager.get() is used
                            // in the image branch below, and only once: a later post finds it ready.
                            try {
                                // Initialised with the application context, which outlives this
                                // activity.
                                MediaManager.init(UploadGaryGram.this.getApplicationContext(), config);
                            } catch (IllegalStateException alreadyInitialised) {
                            }

                            // Both buttons stay disabled unless an upload step fails (failed).
                            uploadPost.setEnabled(false); // Disable it so the user can't upload twice.
                            setPost.setEnabled(false); // Disable it so the user can't double upload.
                            loader.setVisibility(View.VISIBLE); // Show a loading circle to inform the user that this function is being executed.
                            loader.animate();
                            // The 36-character text of a random UUID loses its 4 hyphens, leaving
                            // 32 hex digits that name the storage object, as in feed/<32 hex
                            // digits>.mp4.
                            String uuid = UUID.randomUUID().toString().replace("-", "");
                            // Decided by the last successful pick, not by the file's extension.
                            if(isVideoPost) { // Checks if post is a video or not.
                                // Object in the feed folder of the default Storage bucket; only
                                // this branch reads a URL back from Storage.
                                final StorageReference ref = FirebaseStorage.getInstance().getReference().child("feed/" + uuid + ".mp4"); // Get FirebaseStorage instance
                                // Opening the file can throw FileNotFoundException, which the
                                // catch at the end of this branch handles; the open stream goes to
                                // putStream.
                                try {
                                    // Initializes an input stream through the file
                                    ref.putStream(new FileInputStream(post.getAbsolutePath())) // Upload video
                                            .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                // Runs once the bytes are stored. The download URL
                                                // is requested next, and only when that also
                                                // succeeds is a post number taken, so a failed
                                                // upload never uses up a number.
                                                @Override
                                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                                    // After completion of uplaoding the video.
                                                    ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                        @Override
                                                        public void onSuccess(Uri uri) {
                                                            // We use this overarching function, as we need to wait for the video to finish uploading so that we may send the user back to the main activity.
                                                            final String videoUrl = uri.toString();
                                                            // globalvariables/lastPost is shared by every
                                                            // upload, so it is changed through a transaction,
                                                            // not by a read followed by a write.
                                                            FirebaseDatabase.getInstance().getReference()
                                                                    .child("globalvariables").child("lastPost").runTransaction(new CounterTransaction("", -1) {
                                                                @Override
                                                                public void onComplete(DatabaseError error, boolean committed, DataSnapshot dataSnapshot) {
                                                                    // On a transaction error no feed entry is written
                                                                    // and failed restores the controls; dataSnapshot is
                                                                    // not read in that case.
                                                                    if (error != null) {
                                                                        failed.onFailure(error.toException());
                                                                        return;
                                                                    }
                                                                    // Each new post takes the number one below
                                                                    // globalvariables/lastPost, and that number is
                                                                    // written back to lastPost. For example, lastPost -7
                                                                    // gives post -8, stored under feed/-8. doTransaction
                                                                    // takes the number in one step, so two posts never
                                                                    // share it; lastPost must hold an integer.
                                                                    final Integer currPost = dataSnapshot.getValue(Integer.class);
                                                                    // The child key under feed is the decimal text of
                                                                    // the post number.
                                                                    String cppString = String.valueOf(currPost);
                                                                    // Supplies every poster field below: id, full name,
                                                                    // uid, picture URL and team.
                                                                    final userData currUser = new userData();
                                                                    // The counter is written before the feed fields.
                                                                    // Each field below is a separate setValue, not one
                                                                    // combined write.
                                                                    // Here we complete comment variables:
                                                                    FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                                            .child("Comments").getRef().setValue(1);
                                                                    // Comments was set to 1 just above because the
                                                                    // description is also stored as commentList/1.
                                                                    // ggCommentsView raises Comments to find the next
                                                                    // free index, so the first added comment lands at 2.
                                                                    // Likes and lastLike start at 0.
                                                                    FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                                            .child("Likes").getRef().setValue(0);
                                                                    FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                                            .child("desc").getRef().setValue(desc);
                                                                    FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                                            .child("lastLike").getRef().setValue(0);
                                                                    // postNum holds the same number as the key, as an
                                                                    // integer.
                                                                    FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                                            .child("postNum").getRef().setValue(currPost);
                                                                    // The Storage download URL obtained above, not the
                                                                    // storage path.
                                                                    FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                                            .child("postURL").getRef().setValue(videoUrl);
                                                                    FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                                            .child("posterID").getRef().setValue(currUser.getId());
                                                                    FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                                            .child("posterName").getRef().setValue(currUser.getFullName());
                                                                    FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                                            .child("posterUID").getRef().setValue(currUser.getUid());
                                                                    FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                                            .child("posterURL").getRef().setValue(currUser.getUrlToImage());
                                                                    // type tells video and image entries apart; the
                                                                    // image branch writes Image here.
                                                                    FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                                            .child("type").getRef().setValue("Video");
                                                                    FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                                            .child("team").getRef().setValue(currUser.getTeam());
                                                                    // The description is also written as comment 1, with
                                                                    // the poster as commenter, so it is the first entry
                                                                    // in the list ggCommentsView shows.
                                                                    FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                                            .child("commentList").child("1").child("comment")
                                                                            .getRef().setValue(desc);
                                                                    FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                                            .child("commentList").child("1").child("commenterName")
                                                                            .getRef().setValue(currUser.getFullName());
                                                                    FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                                            .child("commentList").child("1").child("commenterurl")
                                                                            .getRef().setValue(currUser.getUrlToImage());
                                                                    // dd/MM/yy gives two digits each for day, month and
                                                                    // year, using the device's locale and time zone.
                                                                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
                                                                    Date d = new Date();
                                                                    String d1 = sdf.format(d);
                                                                    FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                                            .child("commentList").child("1").child("date")
                                                                            .getRef().setValue(d1);
                                                                    // setValue calls only queue the writes, so finish
                                                                    // runs without waiting for them to reach the server.
                                                                    finish(); // Once uploaded return to main activity.
                                                                }
                                                            });
                                                        }
                                                    }).addOnFailureListener(failed);
                                                }
                                            }).addOnFailureListener(failed);
                                } catch (Exception e) {
                                    // Covers exceptions thrown while setting up the stream and its
                                    // listeners. Failures the upload task reports later go to
                                    // failed instead.
                                    Toast.makeText(UploadGaryGram.this, "An error occurred whilst uploading this video", Toast.LENGTH_SHORT).show();
                                }


                            } else {
                                // Same random name as the video branch but ending in .jpg.
                                final StorageReference ref = FirebaseStorage.getInstance().getReference().child("feed/" + uuid + ".jpg");
                                // Compress the image to JPEG at quality 20 before uploading.
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // Quality 20 is on the 0 to 100 JPEG scale and gives a smaller
                                // upload at the cost of detail. bmp is the bitmap prepared in
                                // onActivityResult, scaled when it was oversized.
                                bmp.compress(Bitmap.CompressFormat.JPEG, 20, baos);
                                // One byte array feeds both the Storage upload and the Cloudinary
                                // upload.
                                final byte[] data = baos.toByteArray();

                                // No listener is attached to this upload, and the feed entry's
                                // postURL comes from the Cloudinary result below.
                                ref.putBytes(data);

                                // Upload post to Cloudinary.
                                MediaManager.get().upload(data).unsigned("YOUR_UPLOAD_PRESET").callback(new ListenerService() {
                                    // Start, progress and reschedule events are not handled; only
                                    // onSuccess and onError act.
                                    @Override
                                    public void onStart(String requestId) {

                                    }

                                    @Override
                                    public void onProgress(String requestId, long bytes, long totalBytes) {

                                    }

                                    @Override
                                    public void onSuccess(String requestId, Map resultData) {
                                        // resultData is the Cloudinary response map, and its url
                                        // entry becomes postURL. Only after this URL is known is
                                        // the post number taken.
                                        String returnedUrl = resultData.get("url").toString();
                                        // Same counter transaction as the video branch, so images
                                        // and videos share one sequence of post numbers.
                                        FirebaseDatabase.getInstance().getReference().child("globalvariables").child("lastPost").runTransaction(new CounterTransaction("", -1) {
                                            @Override
                                            public void onComplete(DatabaseError error, boolean committed, DataSnapshot dataSnapshot) {
                                                // Same handling as the video branch: nothing is
                                                // written and failed restores the controls.
                                                if (error != null) {
                                                    failed.onFailure(error.toException());
                                                    return;
                                                }
                                                Integer currPost = dataSnapshot.getValue(Integer.class);
                                                // Here we complete comment variables:
                                                userData currUser = new userData();
                                                String cppString = String.valueOf(currPost);
                                                FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                        .child("Comments").getRef().setValue(1);
                                                FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                        .child("Likes").getRef().setValue(0);
                                                FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                        .child("desc").getRef().setValue(desc);
                                                FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                        .child("lastLike").getRef().setValue(0);
                                                FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                        .child("postNum").getRef().setValue(currPost);
                                                // Cloudinary's URL from onSuccess, not a Firebase
                                                // Storage URL.
                                                FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                        .child("postURL").getRef().setValue(returnedUrl);
                                                FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                        .child("posterID").getRef().setValue(currUser.getId());
                                                FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                        .child("posterName").getRef().setValue(currUser.getFullName());
                                                FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                        .child("posterUID").getRef().setValue(currUser.getUid());
                                                FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                        .child("posterURL").getRef().setValue(currUser.getUrlToImage());
                                                // Marks the entry as an image; every other field
                                                // matches the video entry.
                                                FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                        .child("type").getRef().setValue("Image");
                                                FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                        .child("team").getRef().setValue(currUser.getTeam());
                                                FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                        .child("commentList").child("1").child("comment")
                                                        .getRef().setValue(desc);
                                                FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                        .child("commentList").child("1").child("commenterName")
                                                        .getRef().setValue(currUser.getFullName());
                                                FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                        .child("commentList").child("1").child("commenterurl")
                                                        .getRef().setValue(currUser.getUrlToImage());
                                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
                                                Date d = new Date();
                                                String d1 = sdf.format(d);
                                                FirebaseDatabase.getInstance().getReference().child("feed").child(cppString)
                                                        .child("commentList").child("1").child("date")
                                                        .getRef().setValue(d1);
                                                finish(); // User moves back to main activity so they can see their photo.
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(String requestId, ErrorInfo error) {
                                        // Wraps Cloudinary's error text in an Exception only to
                                        // reuse failed, which shows its own fixed message.
                                        failed.onFailure(new Exception(error.getDescription()));
                                    }

                                    // A rescheduled upload does nothing here, so the buttons stay
                                    // disabled and the loader visible while it waits.
                                    @Override
                                    public void onReschedule(String requestId, ErrorInfo error) {

                                    }

                                    @Nullable
                                    @Override
                                    public IBinder onBind(Intent intent) {
                                        // No binding is offered; this callback is only passed as
                                        // an object to callback().
                                        return null;
                                    }
                                }).dispatch();
                            }
                        } else {
                            // Reached when nothing has been picked or desc is still null.
                            Toast.makeText(UploadGaryGram.this, "Please upload a post and set a description", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes results from both pickers. A result is applied only when its request code matches, the
     * result is RESULT_OK and the returned path exists; otherwise the current post stays.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handle the file returned by the image or video picker.
        if(requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The picker returns a list of paths; with multiple selection off, only the first
            // element is read.
            File newFile = new File((String) ((List) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_PATH)).get(0));
            if(newFile.exists()) {
                isVideoPost = false;
                // Decodes at full size before any scaling, so the check below sees the real
                // dimensions.
                Bitmap b = BitmapFactory.decodeFile(newFile.getAbsolutePath());
                // If either side is above 4096 pixels, the longer side is scaled to 4090 and the
                // aspect ratio kept; e.g. 6000 by 3000 becomes 4090 by 2045. Smaller images are
                // kept as decoded.
                if(b.getWidth() > 4096 || b.getHeight() > 4096) {
                    // Scale down oversized images.
                    float scale = 4090f / Math.max(b.getWidth(), b.getHeight());
                    // filter false resizes without bilinear filtering.
                    Bitmap b1 = Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * scale), Math.round(b.getHeight() * scale), false);
                    prevImage.setImageBitmap(b1);
                    prevVideo.setVisibility(View.GONE);
                    prevImage.setVisibility(View.VISIBLE);
                    hasPost = true;
                    // post keeps the original unscaled file, while bmp holds the scaled copy that
                    // gets uploaded.
                    post = newFile;
                    bmp = b1;
                } else {
                    // An image of at most 4096 pixels on each side, such as 4000 by 3000, is shown
                    // and uploaded as decoded.
                    prevImage.setImageBitmap(b);
                    prevVideo.setVisibility(View.GONE);
                    prevImage.setVisibility(View.VISIBLE);
                    hasPost = true;
                    post = newFile;
                    bmp = b;
                }
            }
        }
        // A separate if rather than else-if; each block acts only on its own request code.
        if(requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            File newFile = new File((String) ((List) data.getSerializableExtra(VideoPicker.EXTRA_VIDEO_PATH)).get(0));
            if(newFile.exists()) {
                isVideoPost = true;
                // The preview is muted and restarted when it completes, so it loops silently; this
                // does not change what is uploaded.
                prevVideo.setVideoPath(newFile.getAbsolutePath());
                prevVideo.setVolume(0);
                prevVideo.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        prevVideo.restart();
                    }
                });
                prevVideo.start();
                // Showing the video hides the image preview. bmp keeps its old value, but
                // isVideoPost makes the upload skip it.
                prevVideo.setVisibility(View.VISIBLE);
                prevImage.setVisibility(View.GONE);
                hasPost = true;
                post = newFile;
            }
        }
    }

    /**
     * True only when a file has been picked and desc is not null; desc is never blank, because the
     * dialog rejects short text.
     */
    private boolean canUpload() {
        // 'result' is true if a description has been set.
        boolean result = !(desc == null);

        // Finally the return statement gives us a bool that represents whether or not the user can upload a post.
        return hasPost && result;
    }
}
