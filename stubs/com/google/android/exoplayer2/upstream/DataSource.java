package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer (the version whose API the app calls is not served): MediaPlayer loads the media itself.
 */
public interface DataSource {

    interface Factory {
    }
}
