/*
 * Stand-in for ExoPlayer 2.8's ExoPlayerFactory, which the served ExoPlayer 2.14.2 no longer has.
 * It hands on to 2.14.2's SimpleExoPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.lang.reflect.Field;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * Only a DefaultRenderersFactory works here; any other RenderersFactory throws
     * IllegalArgumentException, whereas ExoPlayer 2.8 accepted any.
     */
    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl) {
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(contextOf(renderersFactory), renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl);
        return builder.build();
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
