/*
 * Stand-in for ExoPlayer 2.x (its old API is not served): only the members the plug-in calls.
 * It decodes nothing; the player keeps play state, position and volume and tells its listeners.
 */
package com.dordavel.com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
