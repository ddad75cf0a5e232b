/*
 * Opens the activity's intent data URI in ExoPlayer on a SurfaceView that fills the screen.
 * onCreate builds the player, gives it the surface, sets the one media item, prepares it and
 * starts it. onDestroy then frees it, so the player field is set for the activity's whole life.
 */
package com.melvitix.dunia.activities;

import android.os.Bundle;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Plays a video that is not on YouTube: the intent's data URI, with ExoPlayer, on a full-screen
 * surface. The player is released when the screen closes.
 */
public class Video_Activity_Local_Videos extends AppCompatActivity {

    SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surface = new SurfaceView(this);
        setContentView(surface);
        player = new SimpleExoPlayer.Builder(this).build();
        player.setVideoSurfaceView(surface);
        player.setMediaItem(MediaItem.fromUri(getIntent().getData()));
        player.prepare();
        // Playback starts by itself once enough is buffered, since this screen has no play
        // control.
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        // onCreate assigned the player before any destroy can happen, so it is released here
        // before the activity goes away.
        player.release();
        super.onDestroy();
    }
}
