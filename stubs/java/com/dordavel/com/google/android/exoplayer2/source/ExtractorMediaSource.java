/*
 * Stand-in for ExoPlayer 2.x (its old API is not served): only the members the plug-in calls.
 * It decodes nothing; the player keeps play state, position and volume and tells its listeners.
 */
package com.dordavel.com.google.android.exoplayer2.source;

import android.net.Uri;

import com.dordavel.com.google.android.exoplayer2.upstream.DataSource;

public class ExtractorMediaSource implements MediaSource {
    public static class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource();
        }
    }
}
