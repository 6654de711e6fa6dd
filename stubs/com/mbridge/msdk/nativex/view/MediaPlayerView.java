/*
 * Getters only return fields that tests set; nothing plays or loads.
 */
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.view.View;

/** Stand-in for the com.mbridge ad SDK's player view inside MBMediaView: its states, held plainly. */
public class MediaPlayerView extends View {
    boolean soundIndicatorShown;
    boolean progressViewShown;
    boolean halfLoadingViewVisible;
    boolean playing;

    public MediaPlayerView(Context context) {
        super(context);
    }

    public void showSoundIndicator(boolean show) {
        soundIndicatorShown = show;
    }

    public void showProgressView(boolean show) {
        progressViewShown = show;
    }

    public boolean halfLoadingViewisVisible() {
        return halfLoadingViewVisible;
    }

    public boolean isPlaying() {
        return playing;
    }
}
