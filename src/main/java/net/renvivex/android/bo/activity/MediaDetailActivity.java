/*
 * Shows one piece of media chosen by the media_type extra. A YouTube id loads into a WebView as
 * the embed page, a video URL plays through PlayerManager in a PlayerView, and anything else loads
 * as an image with Picasso; only the matching view is made visible. For video, the player is
 * created in onCreate but only given its media source and the screen and section names in onStart.
 * It is reset in onStop and released in onDestroy, so it follows the activity's visible lifetime.
 */
package net.renvivex.android.bo.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.PlayerView;
import com.squareup.picasso.Picasso;

import net.renvivex.android.bo.activity.commons.player.PlayerManager;
import net.renvivex.android.bo.activity.commons.utils.DeviceUtils;

/**
 * Plays an article's video or a live stream, shows a YouTube video's embedded player or shows an image.
 */
public class MediaDetailActivity extends AppCompatActivity {

    public static final String ARG_MEDIA_TYPE = "media_type";
    public static final String ARG_MEDIA = "media";
    public static final String ARG_VIDEO_TITLE = "video_title";
    public static final String MEDIA_YOUTUBE = "youtube";
    public static final String MEDIA_VIDEO = "video";
    private static final String YOUTUBE_EMBED_URL = "https://www.youtube.com/embed/";

    /**
     * Holds the YouTube id, the video URL or the image link, depending on the media type.
     */
    private String mMedia;
    /**
     * Read from MainActivity's extras and handed to the player in onStart.
     */
    private String mGaScreenName;
    private String mGaSection;
    private String mGaSubSection;
    private PlayerView mPlayerView;
    private PlayerManager mPlayerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_detail);

        String mediaType = getIntent().getStringExtra(ARG_MEDIA_TYPE);
        mMedia = getIntent().getStringExtra(ARG_MEDIA);
        mGaScreenName = getIntent().getStringExtra(MainActivity.ARG_GA_SCREEN_NAME);
        mGaSection = getIntent().getStringExtra(MainActivity.ARG_GA_SECTION);
        mGaSubSection = getIntent().getStringExtra(MainActivity.ARG_GA_SUBSECTION);
        ((TextView) findViewById(R.id.media_title)).setText(getIntent().getStringExtra(ARG_VIDEO_TITLE));

        // The constant is the receiver of equals, so a missing media_type extra is not an error
        // and falls through to the image branch.
        if (MEDIA_YOUTUBE.equals(mediaType)) {
            WebView webView = findViewById(R.id.media_webview);
            webView.setVisibility(View.VISIBLE);
            // The embed page needs JavaScript to run its player.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(YOUTUBE_EMBED_URL + mMedia);
        } else if (MEDIA_VIDEO.equals(mediaType)) {
            mPlayerView = findViewById(R.id.player_view);
            mPlayerView.setVisibility(View.VISIBLE);
            // Only this branch creates mPlayerManager. The lifecycle methods below test it for
            // null, so for YouTube and images they do nothing.
            mPlayerManager = new PlayerManager(this, getString(R.string.ad_tag_url));
        } else {
            ImageView imageView = findViewById(R.id.media_image);
            imageView.setVisibility(View.VISIBLE);
            // The place_holder drawable shows until the image has loaded.
            Picasso.get()
                    .load(DeviceUtils.getHTTPUrl(mMedia))
                    .placeholder(R.drawable.place_holder)
                    .into(imageView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mPlayerManager != null) {
            // A fresh media source is built from mMedia on every start, so each return to the
            // screen after onStop gives the player a new source.
            mPlayerManager.init(this, mPlayerView, mPlayerManager.buildMediaSource(Uri.parse(mMedia)),
                    mGaScreenName, mGaSection, mGaSubSection);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPlayerManager != null) {
            // Only a reset here, while release waits for onDestroy, so the next onStart reuses the
            // same PlayerManager.
            mPlayerManager.reset();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayerManager != null) {
            mPlayerManager.release();
        }
    }
}
