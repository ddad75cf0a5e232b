/*
 * Runs a foreground service that shows a custom media notification with play/pause, previous,
 * next, close and open-app controls, built from now-playing state held in static fields of
 * Constant. onStartCommand dispatches on the intent action: the enable action builds and posts the
 * notification through CustomNotification, and the disable action removes it and stops the
 * service. CustomNotification fills a collapsed and an expanded RemoteViews with artist and song
 * text and wires each control to a PendingIntent. It picks the play or pause icon from
 * Constant.playpause and promotes the service to the foreground. It then loads artwork into both
 * views, from Constant.imageurl when that is non-empty or from a bundled drawable otherwise.
 */
package com.melvitix.dunia.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.target.Target;
import com.melvitix.dunia.R;
import com.melvitix.dunia.activities.MainActivity;
import com.melvitix.dunia.constant.Constant;

public class Notification_Service_class extends Service {

    NotificationManager notificationmanager;
    RemoteViews remoteViews_small, remoteViews_big;
    Notification foregroundNote;
    public static String data;
    /**
     * Starts at 1002 and is replaced with the artwork image view id in onCreate and again in
     * CustomNotification.
     */
    int bigIconId = 1002;
    NotificationCompat.Builder builder;
    /**
     * One request code is shared by every PendingIntent; they stay distinct because each broadcast
     * Intent carries its own action and the launcher one targets an activity, so
     * FLAG_UPDATE_CURRENT only refreshes the matching entry.
     */
    int request_code = 874;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("sdncvhin", "called old");
        bigIconId = R.id.iv_station_img;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart under START_STICKY delivers a null intent, so action is null, neither branch
        // runs, and the notification is not rebuilt.
        String action = intent == null ? null : intent.getAction();
        Log.d("APP", "service action:" + action);
        if (Constant.ACTION_ENABLE_STICKING.equals(action)) {
            CustomNotification();
        } else if (Constant.ACTION_DISABLE_STICKING.equals(action)) {
            // Passing true removes the notification together with the foreground state before the
            // service stops itself.
            stopForeground(true);
            stopSelf();
        }
        // Asks the system to recreate the service after its process is killed, which is what leads
        // to the null-intent case above.
        return START_STICKY;
    }


    /**
     * Runs on every enable action; each call builds fresh views and a new Notification posted
     * under the same Constant.notification_id, so the shown notification is replaced rather than
     * duplicated.
     */
    public void CustomNotification() {
        remoteViews_small = new RemoteViews(getPackageName(), R.layout.notification_layout_small);
        remoteViews_big = new RemoteViews(getPackageName(), R.layout.notification_lay_big_new);

        Intent notificationIntent_playpause = new Intent(Constant.RECIEVER_NOTI_PLAYPAUSE);
        notificationIntent_playpause.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent_playpause = PendingIntent.getBroadcast(this, request_code, notificationIntent_playpause, PendingIntent.FLAG_UPDATE_CURRENT);


        Intent notificationIntent_launcher = new Intent(this, MainActivity.class);
        notificationIntent_launcher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent_launcher = PendingIntent.getActivity(this, request_code, notificationIntent_launcher, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent notificationIntent_stop = new Intent(Constant.RECIEVER_STOP);
        // Created with no flags, so an existing matching PendingIntent is returned unchanged
        // instead of having its extras updated.
        PendingIntent pendingIntent_stop = PendingIntent.getBroadcast(this, request_code, notificationIntent_stop, 0);

        Intent notificationIntent_prev = new Intent(Constant.RECIEVER_PREV_PLAY);
        PendingIntent pendingIntent_prev = PendingIntent.getBroadcast(this, request_code, notificationIntent_prev, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent notificationIntent_next = new Intent(Constant.RECIEVER_NEXT_PLAY);
        PendingIntent pendingIntent_next = PendingIntent.getBroadcast(this, request_code, notificationIntent_next, PendingIntent.FLAG_UPDATE_CURRENT);


        // Marks in shared state that the notification exists, before anything has actually been
        // posted.
        Constant.NOTIFICATION_CREATED = true;
        remoteViews_small.setTextViewText(R.id.tv_title, Constant.artist_name);
        remoteViews_small.setTextViewText(R.id.tv_radiostationname, Constant.song_name);
        notificationmanager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O on; the id "ch_id_i" here must match the
        // one given to the builder below, or the notification has no channel to post to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the notification without sound; creating the channel again on
            // later calls with the same id does not change an existing channel's importance.
            @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel("ch_id_i", "name", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            notificationmanager.createNotificationChannel(notificationChannel);
        }
        builder = new NotificationCompat.Builder(getApplicationContext(), "ch_id_i");
        // Builds the Notification before the views are fully filled; the views are reattached to
        // its fields further down.
        foregroundNote = builder.setSmallIcon(R.drawable.demomusic)
                .setTicker(getResources().getString(R.string.app_name))
                .setAutoCancel(true)
                .setOngoing(true)
                .setCustomBigContentView(remoteViews_big)
                .setContent(remoteViews_small)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setUsesChronometer(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
        remoteViews_small.setTextViewText(R.id.tv_title, Constant.artist_name);
        remoteViews_small.setTextViewText(R.id.tv_radiostationname, Constant.song_name);
        remoteViews_big.setTextViewText(R.id.tv_title, Constant.artist_name);
        remoteViews_big.setTextViewText(R.id.tv_radiostationname, Constant.song_name);


        remoteViews_small.setOnClickPendingIntent(R.id.iv_station_img, pendingIntent_launcher);
        remoteViews_small.setOnClickPendingIntent(R.id.iv_playpause, pendingIntent_playpause);

        remoteViews_big.setOnClickPendingIntent(R.id.iv_station_img, pendingIntent_launcher);
        remoteViews_big.setOnClickPendingIntent(R.id.iv_playpause, pendingIntent_playpause);

        remoteViews_small.setOnClickPendingIntent(R.id.close, pendingIntent_stop);
        remoteViews_big.setOnClickPendingIntent(R.id.close, pendingIntent_stop);

        remoteViews_big.setOnClickPendingIntent(R.id.ic_prev, pendingIntent_prev);
        remoteViews_big.setOnClickPendingIntent(R.id.iv_next, pendingIntent_next);

        remoteViews_small.setOnClickPendingIntent(R.id.ic_prev, pendingIntent_prev);
        remoteViews_small.setOnClickPendingIntent(R.id.iv_next, pendingIntent_next);


        // While playing, the button shows the pause icon; otherwise it shows play.
        if (Constant.playpause == true) {
            remoteViews_small.setImageViewResource(R.id.iv_playpause, R.drawable.ic_pause_notification);
            remoteViews_big.setImageViewResource(R.id.iv_playpause, R.drawable.ic_pause_notification);
        } else {
            remoteViews_small.setImageViewResource(R.id.iv_playpause, R.drawable.ic_play_notification);
            remoteViews_big.setImageViewResource(R.id.iv_playpause, R.drawable.ic_play_notification);
        }
        // Assigning the views directly onto the built Notification makes sure the text, click
        // targets and icon set after build() are what startForeground posts.
        foregroundNote.bigContentView = remoteViews_big;
        foregroundNote.contentView = remoteViews_small;
        // Posts the notification and moves the service to the foreground; later calls with the
        // same id update the same notification.
        startForeground(Constant.notification_id, foregroundNote);

        // Each target, when Glide delivers a bitmap, sets it on iv_station_img in its own
        // RemoteViews and re-notifies under Constant.notification_id, refreshing the posted
        // notification.
        NotificationTarget notificationTarget_small = new NotificationTarget(getApplicationContext(), R.id.iv_station_img, remoteViews_small, foregroundNote, Constant.notification_id);
        NotificationTarget notificationTarget_big = new NotificationTarget(getApplicationContext(), R.id.iv_station_img, remoteViews_big, foregroundNote, Constant.notification_id);
        bigIconId = R.id.iv_station_img;
        // Constant.imageurl must not be null here, since equalsIgnoreCase is called on it; an
        // empty URL selects the bundled demomusic artwork.
        if (Constant.imageurl.equalsIgnoreCase("")) {
            remoteViews_small.setImageViewResource(R.id.iv_station_img, R.drawable.demomusic);
            remoteViews_big.setImageViewResource(R.id.iv_station_img, R.drawable.demomusic);
            // Posts again so the placeholder image set after the first startForeground shows up.
            startForeground(Constant.notification_id, foregroundNote);
        } else {

            // DiskCacheStrategy.ALL keeps both the source and the transformed bitmap on disk, so
            // the second request for the same URL below can be answered from cache.
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(Constant.imageurl)
                    .apply(RequestOptions.centerCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to the target, so this
                            // listener does not change the artwork view.
                            return false;
                        }

                        @SuppressLint("NewApi")
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false in either case lets Glide hand the bitmap on to the
                            // NotificationTarget, which draws it; returning true would consume it
                            // and the artwork would never appear.
                            if (resource == null) {
                                return false;
                            }
                            Palette.from(resource).generate().getVibrantSwatch();
                            return false;
                        }
                    }).into(notificationTarget_small);

            // A second request is needed because each NotificationTarget updates only the one
            // RemoteViews it was given, here the expanded view.
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(Constant.imageurl)
                    .apply(RequestOptions.centerCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @SuppressLint("NewApi")
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (resource == null) {
                                return false;
                            }
                            Palette.from(resource).generate().getVibrantSwatch();
                            return false;
                        }
                    }).into(notificationTarget_big);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the notification if the service is destroyed by any path other than the disable
        // action.
        stopForeground(true);
        stopSelf();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it is driven only through started intents.
        return null;
    }
}
