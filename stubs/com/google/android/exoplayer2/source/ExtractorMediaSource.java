package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for ExoPlayer (the version whose API the app calls is not served): progressive media (MP4 and the like), which MediaPlayer loads itself.
 */
public final class ExtractorMediaSource {

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public MediaSource createMediaSource(Uri uri) {
            return new MediaSource(uri);
        }
    }

    private ExtractorMediaSource() {
    }
}
