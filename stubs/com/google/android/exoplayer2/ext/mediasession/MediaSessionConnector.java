/*
 * Stand-in for the PlaybackController interface of ExoPlayer 2.8's mediasession extension, which is
 * not served for 2.14.2: the members Services implements.
 */
package com.google.android.exoplayer2.ext.mediasession;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.android.exoplayer2.Player;

public final class MediaSessionConnector {

    /**
     * This class cannot be instantiated, unlike the library's connector, which is built around a
     * MediaSessionCompat.
     */
    private MediaSessionConnector() {
    }

    public interface PlaybackController {
        long getSupportedPlaybackActions(Player player);

        void onPlay(Player player);

        void onPause(Player player);

        void onStop(Player player);

        void onRewind(Player player);

        void onFastForward(Player player);

        void onSetRepeatMode(Player player, int repeatMode);

        void onSetShuffleMode(Player player, int shuffleMode);

        void onSeekTo(Player player, long position);

        void onCommand(Player player, String command, Bundle extras, ResultReceiver cb);

        String[] getCommands();
    }
}
