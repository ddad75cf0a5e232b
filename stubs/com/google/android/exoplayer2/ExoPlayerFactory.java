/*
 * Stand-in for ExoPlayer 2.8's ExoPlayerFactory, which the served ExoPlayer 2.14.2 no longer has.
 * It hands on to 2.14.2's SimpleExoPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.lang.reflect.Field;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl) {
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(contextOf(renderersFactory), renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl);
        return new SimpleExoPlayer(builder) {
            // A 2.8 player could be prepared from any thread, and Services does it from a background
            // task; a 2.14.2 player is used on its own thread, so the call is handed to it there.
            @Override
            public void prepare(final MediaSource mediaSource) {
                if (Looper.myLooper() == getApplicationLooper()) {
                    super.prepare(mediaSource);
                } else {
                    new Handler(getApplicationLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            prepare(mediaSource);
                        }
                    });
                }
            }
        };
    }

    // 2.8 built a player without a Context and 2.14.2 needs one: it is the one the
    // DefaultRenderersFactory was made with.
    private static Context contextOf(RenderersFactory renderersFactory) {
        try {
            Field context = DefaultRenderersFactory.class.getDeclaredField("context");
            context.setAccessible(true);
            return (Context) context.get(renderersFactory);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("needs a DefaultRenderersFactory", e);
        }
    }
}
