/*
 * Shared failure handling for the screens that host a YouTube player. Subclasses supply the player
 * view through getYouTubePlayerProvider and use this activity as its OnInitializedListener. A
 * recoverable failure shows the library's error dialog under request code 1. Any result for that
 * code initializes the provider again with the developer-key string, so a later success or failure
 * comes back to this listener.
 */
package com.melvitix.dunia.youtubepackage;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.melvitix.dunia.R;

/**
 * Base of the YouTube screens: when the player cannot be set up, it shows the dialog that can mend
 * the cause and tries again once that dialog's step returns, or else says why.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private static final int RECOVERY_DIALOG_REQUEST = 1;

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            // Because the dialog is shown with this request code, its outcome arrives in
            // onActivityResult.
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            Toast.makeText(this, "The video player could not start: " + errorReason, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retries after every result code, a cancel included; results for other request codes are
        // ignored here.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            getYouTubePlayerProvider().initialize(getString(R.string.YOUTUBE_DEVELOPER_KEY), this);
        }
    }

    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
