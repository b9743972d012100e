package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for ExoPlayer's IMA ads loader, an ad service: it brings no ads, so the content plays alone.
 */
public class ImaAdsLoader {

    public ImaAdsLoader(Context context, Uri adTagUri) {
    }

    public void release() {
    }
}
