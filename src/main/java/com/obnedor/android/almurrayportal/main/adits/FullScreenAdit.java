/*
 * Shows one record from "aditlog" in full screen, as an image or a looping video with its caption.
 * onCreate only sets the layout. onResume posts a runnable that finds the views, reads the record
 * number from the intent, reads aditlog/<aditNum> once, raises its views counter and fills the
 * views. Because this runs on every resume, returning to the activity reads the record again and
 * counts another view. With neither extra present, the activity closes.
 */
package com.obnedor.android.almurrayportal.main.adits;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.android.almurrayportal.R;
import com.obnedor.android.almurrayportal.utils.CounterTransaction;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

public class FullScreenAdit extends AppCompatActivity {
    /**
     * These four are looked up in the posted runnable, not in onCreate, so they stay null until
     * the first resume has run it.
     */
    ImageView image; // ImageView
    VideoView video; // VideoView
    TextView capt; // CaptionView
    RelativeLayout bg; // Views background

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_adit);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A Handler made with no looper uses the calling thread's looper, here the main thread's,
        // so the runnable runs on the UI thread after onResume returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                image = findViewById(R.id.fullAditImage);
                video = findViewById(R.id.fullAditVideo);
                bg = findViewById(R.id.aditCaptionBG);
                capt = findViewById(R.id.aditLogCaption);

                // AditRecycler sends aditNum and type; only aditNum is used below, since the type
                // is read again from the database.
                Intent opt = getIntent();
                // Makes sure it has by default the needed option
                if (opt.hasExtra("aditNum") || opt.hasExtra("type")) {
                    // Load content from the database
                    Log.d("TAG", String.valueOf(opt.getIntExtra("aditNum", 0)));
                    // Either extra lets the load go ahead, and without aditNum getIntExtra falls
                    // back to 0, so aditlog/0 is read.
                    FirebaseDatabase.getInstance().getReference().child("aditlog")
                            .child(String.valueOf(opt.getIntExtra("aditNum", 0)))
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                // Runs once, even when the node does not exist; in that case every
                                // getValue below returns null, and the first unboxing or method
                                // call on it throws.
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // Adds one view to the number of views of the Adit logs

                                    Integer current = dataSnapshot.child("views").getValue(Integer.class) + 1;
                                    // The count is raised in one step, so two viewers at once both
                                    // count. "views" must exist, or the unboxing throws.
                                    dataSnapshot.child("views").getRef().runTransaction(new CounterTransaction("", 1) {
                                        // The transaction result is ignored, so a failed increment
                                        // shows nothing.
                                        @Override
                                        public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
                                        }
                                    });
                                    // Logs the current value
                                    Log.d("TAG", "current + " + current + "new " + current);

                                    // Retrieves the needed information from the database
                                    String caption = dataSnapshot.child("postCaption").getValue(String.class);
                                    // The caption shows only when its trimmed text has at least
                                    // two characters: " a " stays hidden and "ok" shows. A null
                                    // caption throws at trim.
                                    if(!caption.trim().equals("") && caption.trim().length()>1){
                                        capt.setVisibility(View.VISIBLE);
                                        capt.setText(caption.trim());
                                    }

                                    // if the type is Image, load it with Picasso
                                    if (dataSnapshot.child("type").getValue(String.class).equals("Image")) {
                                        // Each branch sets both views, so only the one for this
                                        // type shows; a type other than Image or Video changes
                                        // neither.
                                        image.setVisibility(View.VISIBLE);
                                        video.setVisibility(View.GONE);
                                        Picasso.get().load(dataSnapshot.child("postURL").getValue(String.class)).into(image);
                                    }

                                    // if the type is Video, play it in the VideoView
                                    else if (dataSnapshot.child("type").getValue(String.class).equals("Video")) {
                                        image.setVisibility(View.GONE);
                                        video.setVisibility(View.VISIBLE);
                                        Uri vid = Uri.parse(dataSnapshot.child("postURL").getValue(String.class));

                                        // Add video uri
                                        video.setVideoURI(vid);
                                        video.start();
                                        // On completion the video restarts, so it loops while the
                                        // activity shows it.
                                        video.setOnCompletionListener(new OnCompletionListener() {
                                            @Override
                                            public void onCompletion() {
                                                video.restart();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    // A failed read only shows a toast; the activity stays open
                                    // with its empty views.
                                    Toast.makeText(FullScreenAdit.this, "This ADIT Log could not be loaded", Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    // With no record to show, the activity closes.
                    finish();
                }
            }
        });
    }
}
