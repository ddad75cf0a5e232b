/*
 * Stand-in for the YouTube Android Player API (see YouTubeBaseActivity). As the real view does, it
 * needs the YouTube app on the device and a developer key; its player shows the video it was
 * given instead of playing it.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";
    private final TextView screen;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screen = new TextView(context);
        addView(screen);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        try {
            getContext().getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
            return;
        }
        // Any non-empty key passes here; the API checks the key with the YouTube service.
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            return;
        }
        // Success is reported at once, inside initialize(), with wasRestored always false; the API
        // answers asynchronously.
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void cueVideo(String videoId) {
                screen.setText("Cued " + videoId);
            }

            @Override
            public void loadVideo(String videoId) {
                screen.setText("Playing " + videoId);
            }
        }, false);
    }
}
