package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer (the version whose API the app calls is not served): MediaPlayer chooses its tracks itself.
 */
public class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
