package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer (the version whose API the app calls is not served): an error in playback.
 */
public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
