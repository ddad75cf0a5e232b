/*
 * A started Android service that plays one stream URL with ExoPlayer and exposes static controls
 * that other code calls without binding. initialize stores the context and URL in static fields.
 * Starting the service with ACTION_ENABLE_STICKING then runs ProgressTask, which picks an HLS or
 * extractor source, posts prepare to the player's thread, and on the main thread takes a wake lock
 * and sets playWhenReady. onCreate must run first, since it builds the shared static player that
 * pausesong, pauseall and start act on. Audio focus changes pause, duck or resume playback, and
 * each player state change is cached in static fields and broadcast.
 */
package com.melvitix.dunia.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.melvitix.dunia.constant.Constant;

public class Services extends Service implements Player.EventListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Extra key for a SERVICECMD broadcast, holding one of the command strings below;
     * handleCommandIntent reads it only when the action is SERVICECMD.
     */
    public static final String CMDNAME          = "command";
    public static final String CMDTOGGLEPAUSE   = "togglepause";
    public static final String CMDSTOP          = "stop";
    public static final String CMDPAUSE         = "pause";
    public static final String CMDPLAY          = "play";
    public static final String CMDPREVIOUS      = "previous";
    public static final String CMDNEXT          = "next";

    /**
     * Actions registered in onCreate's filter; each can arrive as its own action or, for
     * SERVICECMD, as a command in the extra.
     */
    public static final String SERVICECMD       = "com.bmusic.musicservicecommand";
    public static final String NEXT_ACTION      = "com.bmusic.next";
    public static final String PAUSE_ACTION     = "com.bmusic.pause";
    public static final String TOGGLEPAUSE_ACTION       = "com.bmusic.togglepause";
    public static final String PREVIOUS_ACTION          = "ccom.bmusic.previous";
    public static final String STOP_ACTION              = "com.bmusic.stop";
    public static final String FROM_MEDIA_BUTTON        = "frommediabutton";

    /**
     * The locks are static so the static pause and start helpers can acquire or release them
     * without a service instance; wifiLock is created only on KITKAT and later, so it can stay
     * null.
     */
    private static WifiManager.WifiLock wifiLock;
    private static PowerManager.WakeLock wakeLock;
    /**
     * Set true in ProgressTask once a source has been handed to the player and cleared by
     * pauseall; pausesong leaves it unchanged.
     */
    private static boolean mIsSupposedToBePlaying;
    /**
     * Written by initialize and read by ProgressTask on its background thread, so both must be set
     * before ACTION_ENABLE_STICKING is sent.
     */
    private static String station;
    private ComponentName mMediaButtonReceiverComponent;
    private RemoteControlClient mRemoteControlClient;

    private static Context context;
    private MediaSessionCompat mediaSessionCompat;
    /**
     * Built in onCreate and set to null in onDestroy; every static control checks it for null, so
     * calls made before onCreate or after onDestroy do nothing.
     */
    public static SimpleExoPlayer exoPlayer;
    private MediaControllerCompat.TransportControls mTransportController;
    private AudioManager audioManager;
    private ComponentName componentName;
    /**
     * Both are written only by onPlayerStateChanged; lastPlayWhenReady is a Boolean that is null
     * until the first change, so callers must not use getPlayWhenReady before then, because
     * unboxing null throws.
     */
    public static int lastPlaybackState;
    public static Boolean lastPlayWhenReady;
    /**
     * Reports the flag kept by ProgressTask and pauseall, not the player's live state.
     */
    public boolean isPlaying() {
        return mIsSupposedToBePlaying;
    }
    // Receive Intents
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent) {
            handleCommandIntent(intent);
        }
    };

    // Handle Intents; the command branches currently take no action
    private void handleCommandIntent(Intent intent) {
        final String action = intent.getAction();
        // For any action other than SERVICECMD the command stays null, so only the action
        // comparisons below can match.
        final String command = SERVICECMD.equals(action) ? intent.getStringExtra(CMDNAME) : null;

        Log.d("SERVICES", "handleCommandIntent: action = " + action + ", command = " + command);
        Log.e("CALLED", "handleCommandIntent" );
        // Each test calls equals on the constant, so a null command or action simply fails it
        // instead of throwing.
        if (CMDNEXT.equals(command) || "android.media.AUDIO_BECOMING_NOISY".equals(action)) {
        }
        if (CMDNEXT.equals(command) || NEXT_ACTION.equals(action)) {
        }
        if (CMDPREVIOUS.equals(command) || PREVIOUS_ACTION.equals(action)) {
        }
        if (CMDTOGGLEPAUSE.equals(command) || TOGGLEPAUSE_ACTION.equals(action)) {
            isPlaying();
        }
        if (CMDPAUSE.equals(command) || PAUSE_ACTION.equals(action)) {
        }
        if (CMDPLAY.equals(command)) {
        }
    }
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.e("GETAudioFocusChange",""+focusChange);
        switch(focusChange){
            case AudioManager.AUDIOFOCUS_GAIN:
                if (exoPlayer != null) {
                    exoPlayer.setVolume(1.0f);
                }
                // A station is rebuilt from scratch: the context and Constant.Playing_url are
                // stored again, and ACTION_ENABLE_STICKING is sent to this service so
                // onStartCommand runs a new ProgressTask. Other types resume the existing source
                // through start.
                if(Constant.playpause) {
                    if (Constant.Playing_type.equals("station")) {
                        Services.initialize(this, Constant.Playing_url);
                        Intent intent = new Intent(this, Services.class);
                        intent.setAction(Constant.ACTION_ENABLE_STICKING);
                        startService(intent);
                    } else {
                        Services.start();
                    }
                    Constant.playpause=true;
                }
                break;
            // Permanent and transient losses take the same path. A station is stopped through
            // pauseall, which releases both locks, while other content is only paused and keeps
            // its position.
            case AudioManager.AUDIOFOCUS_LOSS:
                if(Constant.playpause) {
                    if (Constant.Playing_type == "station") {
                        Services.pauseall();
                    } else
                        Services.pausesong();
                    Constant.playpause=true;
                }
                break;
            // Ducking drops playback to a tenth of full volume (0.1f); the gain branch restores
            // 1.0f.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if(Constant.playpause) {
                    if (exoPlayer != null) {
                        exoPlayer.setVolume(0.1f);
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if(Constant.playpause) {
                    if (Constant.Playing_type == "station") {
                        Services.pauseall();
                    } else
                        Services.pausesong();
                    Constant.playpause=true;
                }
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the system restarts the service it can pass a null intent; the action is then null,
        // neither branch runs, and START_STICKY is still returned.
        String action = (intent == null) ? null : intent.getAction();
        Log.d("APP", "service action:" + action);
        if (Constant.ACTION_ENABLE_STICKING.equals(action)) {
            // Each enable request replaces the static task reference with a new task; an earlier
            // task is not cancelled here.
            task = new ProgressTask();
            task.execute();
        } else if (Constant.ACTION_DISABLE_STICKING.equals(action)) {
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    static ProgressTask task;

    /**
     * Stores the values in static fields that ProgressTask reads. A null station makes the task
     * fail with a NullPointerException, which it catches, returning false.
     */
    public static void initialize(Context context, String station) {
        Services.context =context;
        Services.station =station;
        Log.e("inwhich","");
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

            // Registers RemoteControlReceiver by component name with AudioManager, so media button
            // presses are delivered to that receiver.
            componentName = new ComponentName(getPackageName(),RemoteControlReceiver.class.getName());
            audioManager.registerMediaButtonEventReceiver(componentName);

            Log.e("CALLED", "SERVICE ONCREATE CALLED" );



            // ACTION_SCREEN_ON matches none of the tests in handleCommandIntent, so those
            // broadcasts are only logged.
            IntentFilter commandFilter = new IntentFilter();
            commandFilter.addAction(SERVICECMD);
            commandFilter.addAction(PAUSE_ACTION);
            commandFilter.addAction(TOGGLEPAUSE_ACTION);
            commandFilter.addAction(STOP_ACTION);
            commandFilter.addAction(NEXT_ACTION);
            commandFilter.addAction(PREVIOUS_ACTION);
            commandFilter.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(mIntentReceiver, commandFilter);

            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            DefaultLoadControl loadControl = new DefaultLoadControl();

            // One player per service creation, stored in the static field; registering this as
            // listener feeds onPlayerStateChanged.
            exoPlayer = ExoPlayerFactory.newSimpleInstance(
                    new DefaultRenderersFactory(this), trackSelector, loadControl);
            exoPlayer.addListener(this);

            // The lock is only created here, not acquired; start acquires it, and on older
            // releases it stays null, which the null checks in start and wifiLockRelease allow.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                Log.e("CALLED","WIFI_LOCK");
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "wifilock");
            }
            // Focus is requested once at creation; later changes arrive through
            // onAudioFocusChange.
            audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to play This Station", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Returns false when preparing failed inside the catch below; onPostExecute then tells the
     * user instead of starting playback.
     */
    public class ProgressTask extends AsyncTask<String, Void, Boolean> {


        @Override
        protected Boolean doInBackground(String... params) {
            try {
                Uri uri = Uri.parse(Services.station);

                // The meter is passed to the data source factory so it can observe the network
                // transfers.
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();


                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(Services.context,
                        Util.getUserAgent(Services.context, "Music"), bandwidthMeter);

                ExtractorMediaSource extractorMediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                        .setExtractorsFactory(new DefaultExtractorsFactory())
                        .createMediaSource(uri);

                HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
                // Wrapping the HLS source makes the player start it again from the beginning
                // whenever it ends.
                LoopingMediaSource loopingMediaSource = new LoopingMediaSource(hlsMediaSource);


                // Prepare the player with the source, on the player's own thread.
                if (Services.station.endsWith(".m3u8")) {
                    prepareOnPlayerThread(loopingMediaSource);
                } else {
                    prepareOnPlayerThread(extractorMediaSource);

                }
                // Runs on the background thread and only sets the shared static flag, before the
                // player has actually started.
                if (!mIsSupposedToBePlaying) {
                    mIsSupposedToBePlaying = true;
                }
            } catch (IllegalArgumentException | IllegalStateException | SecurityException | NullPointerException e) {
                e.printStackTrace();
                return false;
            }
            return true;

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // One screen-dim wake lock, held while a prepared source plays; pauseall and
                    // onDestroy release it.
                    if (wakeLock == null) {
                        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
                    }
                    if (!wakeLock.isHeld()) {
                        wakeLock.acquire();
                    }
                    // playWhenReady is set here on the main thread, after prepare was posted to it.
                    exoPlayer.setPlayWhenReady(true);
                } else {
                    Toast.makeText(Services.this, "Unable to play", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(Services.this, "Unable to play", Toast.LENGTH_SHORT).show();
            }
        }

    }
    // The player is used on the thread it was built on, so the source is prepared there.
    private static void prepareOnPlayerThread(final MediaSource source) {
        // The current player is captured in a local so the runnable prepares the same instance
        // even if the static field changes. A null player throws here, inside doInBackground's
        // try, and the task returns false.
        final SimpleExoPlayer player = exoPlayer;
        new Handler(player.getApplicationLooper()).post(new Runnable() {
            @Override
            public void run() {
                player.prepare(source);
            }
        });
    }

    /**
     * Keeps the prepared source and position so start can resume them, and releases only the wifi
     * lock, leaving the wake lock held.
     */
    public static void pausesong(){


        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            wifiLockRelease();
        }
    }
    /**
     * Stopping discards the prepared source, so playing again needs a new prepare through
     * ProgressTask, which is what the focus-gain branch does for stations. Both locks are released
     * and the playing flag is cleared.
     */
    public static void pauseall(){
        if (exoPlayer != null) {
            mIsSupposedToBePlaying = false;
            exoPlayer.stop();
            wifiLockRelease();
            wakeLockRelease();
        }
    }
    /**
     * Resumes whatever source is prepared. The isHeld check keeps the wifi lock at one acquire for
     * each release.
     */
    public static void start() {

        if (exoPlayer != null) {
            if (wifiLock != null && !wifiLock.isHeld()) {
                wifiLock.acquire();
            }
            exoPlayer.setPlayWhenReady(true);
        }

    }

    /**
     * These helpers check for null and isHeld, so they can be called repeatedly, for example by
     * pauseall and then onDestroy.
     */
    private static void wifiLockRelease(){
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private static void wakeLockRelease(){
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onDestroy() {
        // The wake lock is released even without a player; the rest of the teardown runs only when
        // a player exists.
        wakeLockRelease();
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            // Clearing the static field turns every static control into a no-op until a new
            // onCreate.
            exoPlayer = null;
            audioManager.abandonAudioFocus(this);
            unregisterReceiver(mIntentReceiver);
            audioManager.unregisterMediaButtonEventReceiver(componentName);
            Log.e("Destroyed","Called");

        }
    }
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Log.e("Exoplayerlistner","onTimelineChanged");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.e("Exoplayerlistner","onTracksChanged >>" +trackGroups+"    "+trackSelections);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.e("Exoplayerlistner","onLoadingChanged >>" +isLoading);

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.e("Exoplayerlistner","onPlayerStateChanged >>playWhenReady"+playWhenReady+"   playbackState >>"+playbackState);
        // Cached so getPlaybackState and getPlayWhenReady work without a service reference. The
        // broadcast carries only the state as the int extra "playbackstate", not playWhenReady.
        lastPlaybackState=playbackState;
        lastPlayWhenReady=playWhenReady;
        Intent intent=new Intent(Constant.RECIEVER_PLAYBACK_STATE);
        intent.putExtra("playbackstate",playbackState);
        sendBroadcast(intent);


    }
    /**
     * Returns 0, the default for a static int, until the first state change arrives.
     */
    public static int getPlaybackState(){
        return lastPlaybackState;
    }
    public static boolean getPlayWhenReady(){
        return lastPlayWhenReady;
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.e("Exoplayerlistner","onRepeatModeChanged >>" +repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.e("Exoplayerlistner","onShuffleModeEnabledChanged >>>" +shuffleModeEnabled);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e("Exoplayerlistner","onPlayerError");
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.e("Exoplayerlistner","onPositionDiscontinuity");

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.e("Exoplayerlistner","onPlaybackParametersChanged");
    }

    @Override
    public void onSeekProcessed() {
        Log.e("Exoplayerlistner","onSeekProcessed");
    }
    /**
     * The supported actions are a bitwise OR of six PlaybackStateCompat flags: stop, pause, play,
     * skip previous, skip next and play-pause. getCommands returns an empty array, so no custom
     * commands are offered.
     */
    private MediaSessionConnector.PlaybackController mPlaybackController = new MediaSessionConnector.PlaybackController() {
        @Override
        public long getSupportedPlaybackActions(Player player) {
            return PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_PLAY_PAUSE;
        }
        @Override
        public void onPlay(Player player) {
        }

        @Override
        public void onPause(Player player) {

        }

        @Override
        public void onStop(Player player) {
        }

        @Override
        public void onRewind(Player player) {
        }

        @Override
        public void onFastForward(Player player) {
        }

        @Override
        public void onSetRepeatMode(Player player, int repeatMode) {

        }

        @Override
        public void onSetShuffleMode(Player player, int shuffleMode) {

        }

        @Override
        public void onSeekTo(Player player, long position) {
        }
        @Override
        public void onCommand(Player player, String command, Bundle extras, ResultReceiver cb) {
        }
        @Override
        public String[] getCommands() {
            return new String[0];
        }
    };
    /**
     * Declared static so the system can create it from the class name registered in onCreate.
     * Intents other than ACTION_MEDIA_BUTTON are ignored.
     */
    public static class RemoteControlReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                return;
            }

            // The key action is not checked, so both the press and the release of a listed key
            // match. Each one is logged as "1" followed by its numeric key code.
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) {
                Log.i("CALLED", "1" + event.getKeyCode());
            } else if (KeyEvent.KEYCODE_MEDIA_STOP == event.getKeyCode()) {
                Log.i("CALLED", "1" + event.getKeyCode());
            } else if (KeyEvent.KEYCODE_VOLUME_UP == event.getKeyCode()) {
                Log.i("CALLED", "1" + event.getKeyCode());
            } else if (KeyEvent.KEYCODE_VOLUME_DOWN == event.getKeyCode()) {
                Log.i("CALLED", "1" + event.getKeyCode());
            } else if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode()) {
                Log.i("CALLED", "1" + event.getKeyCode());
            } else if (KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode()) {
                Log.i("CALLED", "1" + event.getKeyCode());
            } else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == event.getKeyCode()) {
                Log.i("CALLED", "1" + event.getKeyCode());
            }
        }


    }

}
