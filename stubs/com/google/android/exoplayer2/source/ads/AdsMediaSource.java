package com.google.android.exoplayer2.source.ads;

import android.net.Uri;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.MediaSource;

/**
 * Stand-in for ExoPlayer (the version whose API the app calls is not served): content with ads; the ads loader brings none, so it is the content.
 */
public final class AdsMediaSource extends MediaSource {

    public interface MediaSourceFactory {
        MediaSource createMediaSource(Uri uri);

        int[] getSupportedTypes();
    }

    public AdsMediaSource(MediaSource contentMediaSource, MediaSourceFactory adMediaSourceFactory,
                          ImaAdsLoader adsLoader, ViewGroup adUiViewGroup) {
        super(contentMediaSource.getUri());
    }
}
