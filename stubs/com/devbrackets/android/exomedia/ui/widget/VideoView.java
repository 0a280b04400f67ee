/*
 * Stand-in for exomedia's VideoView (com.devbrackets.android:exomedia), which is served only as
 * 5.0.0, an AndroidX release without these methods: Android's own VideoView with the few calls
 * the app makes.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;

public class VideoView extends android.widget.VideoView {

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVolume(final float volume) {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.setVolume(volume, volume);
            }
        });
    }

    public void restart() {
        seekTo(0);
        start();
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                listener.onCompletion();
            }
        });
    }
}
