/*
 * Stand-in for the YouTube Android Player API, which no registry here serves (the YouTube app is
 * the host that really plays the videos): the Activity that hosts a YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Empty, unlike the API's activity, which drives the lifecycle of its player views.
 */
public class YouTubeBaseActivity extends Activity {
}
