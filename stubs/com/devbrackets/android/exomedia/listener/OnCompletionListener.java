/* Stand-in for exomedia's OnCompletionListener (see exomedia's VideoView stand-in). */
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
