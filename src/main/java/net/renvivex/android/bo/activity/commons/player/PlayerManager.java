/*
 * Builds and runs an ExoPlayer instance that plays a content stream wrapped in IMA ads, and
 * reports playback to analytics. The constructor creates the ads loader and the data source
 * factory once. init builds a fresh player around them, and reset and release tear the player down
 * while saving its window, position and play flag so the next init can resume from them; release
 * also frees the ads loader. The class is also the ads media source factory, so ad URIs pass
 * through buildMediaSource too. A private listener pushes a plays event and schedules position
 * messages that push 25, 50, 75 and 95 percent milestone events.
 */
package net.renvivex.android.bo.activity.commons.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import net.renvivex.android.bo.activity.commons.R;
import net.renvivex.android.bo.activity.commons.utils.AnalyticsUtils;

/**
 * Configure and manage ExoPlayer Instance.
 */

public class PlayerManager implements AdsMediaSource.MediaSourceFactory {

    private static final String TAG = "PlayerManager";
    /**
     * Labels and values passed to AnalyticsUtils.pushVideoEvent: action with plays for the start
     * event, and milestone with one of the four milestone values for progress events.
     */
    private static final String LABEL_MILESTONE = "milestone";
    private static final String LABEL_ACTION = "action";
    private static final String EVENT_PLAYS = "plays";
    private static final String MILESTONE_25 = "milestone25";
    private static final String MILESTONE_50 = "milestone50";
    private static final String MILESTONE_75 = "milestone75";
    private static final String MILESTONE_95 = "milestone95+";

    private ComponentListener componentListener;
    private Context mContext;

    private String mScreenName;
    private String mSection;
    private String mSubSection;

    private SimpleExoPlayer player;
    private final ImaAdsLoader adsLoader;
    private final DataSource.Factory dataSourceFactory;
    /**
     * Resume state: reset and release copy it out of the old player, and the next init applies it,
     * starting at window 0 and position 0 with playback on.
     */
    private boolean playWhenReady = true;
    private int currentWindow;
    private long playbackPosition;
    private long contentPosition;
    // Whether this player has pushed its plays event and created its milestone messages; it
    // becomes ready again after buffering, seeking, pausing and resuming.
    private boolean mPlaysPushed;
    private boolean mMilestonesCreated;


    public PlayerManager(Context context, String adTagUrl) {
        mContext = context;
        // Created once for each manager and reused by every AdsMediaSource that init builds; only
        // release frees it.
        adsLoader = new ImaAdsLoader(context, Uri.parse(adTagUrl));
        // The user agent for every stream and ad request is built from the app name string.
        dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getString(R.string.app_name)));
        componentListener = new ComponentListener();
    }

    /**
     * Builds a new player, attaches it to the view and loads primaryMediaSource behind the ads
     * loader, with ads drawn on the view's overlay frame. The screen, section and subsection
     * become the labels on every analytics event from this player.
     */
    public void init(Context context, PlayerView playerView, MediaSource primaryMediaSource,
                     String screenName, String section, String subSection) {

        mScreenName = screenName;
        mSection = section;
        mSubSection = subSection;
        // These flags are cleared only here, so each player built by init pushes plays at most
        // once and schedules its milestones at most once.
        mPlaysPushed = false;
        mMilestonesCreated = false;

        AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        player = ExoPlayerFactory.newSimpleInstance(context,
                new DefaultTrackSelector(trackSelectionFactory));
        playerView.setPlayer(player);
        MediaSource mediaSource = new AdsMediaSource(primaryMediaSource, this, adsLoader,
                playerView.getOverlayFrameLayout());

        // Restores the window and content position saved by reset; on the first init both are 0.
        player.seekTo(currentWindow, contentPosition);
        player.prepare(mediaSource, true, false);
        player.setPlayWhenReady(playWhenReady);
        player.addListener(componentListener);
    }

    /**
     * The player reset method.
     */
    public void reset() {
        if (player != null) {
            // Only reset saves contentPosition, which is what init seeks to; after release, the
            // next init uses whatever contentPosition the last reset stored.
            contentPosition = player.getContentPosition();
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            // The listener is detached before release because its callbacks read the player field,
            // which is about to become null.
            player.removeListener(componentListener);
            player.release();
            // Null means no player, so calling reset or release again skips the player teardown.
            player = null;
        }
    }

    /**
     * The player release method.
     */
    public void release() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.removeListener(componentListener);
            player.release();
            player = null;
        }
        // The ads loader is released even when no player exists.
        adsLoader.release();
    }

    /**
     * The ImaAds implemented method.
     */
    @Override
    public MediaSource createMediaSource(Uri uri) {
        // AdsMediaSource calls this to build sources for ad media URIs.
        return buildMediaSource(uri);
    }

    /**
     * The ImaAds implemented method.
     */
    @Override
    public int[] getSupportedTypes() {
        // Ad media of DASH, HLS or other types is accepted; smooth streaming is not listed,
        // although buildMediaSource can build it for content.
        return new int[] {C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER };
    }

    /**
     * The player add media source method.
     */
    public MediaSource buildMediaSource(Uri uri) {
        // Util.inferContentType reads the URI path extension: for example, .mpd gives TYPE_DASH,
        // .m3u8 gives TYPE_HLS, and .mp4 gives TYPE_OTHER, which goes to the progressive extractor
        // source.
        @C.ContentType int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Turns player state changes into analytics events; it reads the outer player field and screen
     * labels, so it only acts while a player built by init is attached.
     */
    private class ComponentListener extends Player.DefaultEventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            String stateString;
            switch (playbackState) {
                case Player.STATE_IDLE:
                    stateString = "ExoPlayer.STATE_IDLE      -";
                    break;
                case Player.STATE_BUFFERING:
                    stateString = "ExoPlayer.STATE_BUFFERING -";
                    break;
                case Player.STATE_READY:
                    stateString = "ExoPlayer.STATE_READY     -";
                    // The parameter playWhenReady hides the field here. Plays is pushed on the
                    // first ready state while playback is set to go, so a player prepared paused
                    // pushes it only once playing starts.
                    if (playWhenReady && playbackState == Player.STATE_READY && !mPlaysPushed) {
                        mPlaysPushed = true;
                        AnalyticsUtils.pushVideoEvent(mContext, LABEL_ACTION, EVENT_PLAYS,
                                mScreenName, mSection, mSubSection);
                    }
                    // Milestones are scheduled on the first ready state whether or not playback is
                    // set to go.
                    if (mMilestonesCreated) {
                        break;
                    }
                    mMilestonesCreated = true;

                    Log.d(TAG, "content duration: " + player.getContentDuration());
                    // The 20 percent value is only used to reach 95 as 75 plus 20. With a 200000
                    // ms duration: 25% is 50000, 50% is 100000, 75% is 150000, 20% is 40000 and
                    // 95% is 190000; integer division drops fractions.
                    long positionAt20Percent = (player.getContentDuration() * 20) / 100;
                    Log.d(TAG, "positionAt20Percent: " + positionAt20Percent);

                    long positionAt25Percent = player.getContentDuration() / 4;
                    Log.d(TAG, "positionAt25Percent: " + positionAt25Percent);

                    createPlayerMessage(positionAt25Percent, MILESTONE_25);

                    long positionAt50Percent = player.getContentDuration() / 2;
                    Log.d(TAG, "positionAt50Percent: " + positionAt50Percent);
                    createPlayerMessage(positionAt50Percent, MILESTONE_50);

                    long positionAt75Percent = positionAt25Percent + positionAt50Percent;
                    Log.d(TAG, "positionAt75Percent: " + positionAt75Percent);
                    createPlayerMessage(positionAt75Percent, MILESTONE_75);

                    long positionAt95Percent = positionAt75Percent + positionAt20Percent;
                    Log.d(TAG, "positionAt95Percent: " + positionAt95Percent);
                    createPlayerMessage(positionAt95Percent, MILESTONE_95);
                    break;
                case Player.STATE_ENDED:
                    stateString = "ExoPlayer.STATE_ENDED     -";
                    break;
                default:
                    stateString = "UNKNOWN_STATE             -";
                    break;
            }
            Log.d(TAG, "changed state to " + stateString
                    + " playWhenReady: " + playWhenReady);
        }

        /**
         * Schedules a message that fires once playback of the current window reaches position
         * milliseconds. The Handler built here ties delivery to the looper of the thread running
         * this callback, and pushVideoEvent runs there. Messages are deleted after delivery by
         * default, so each milestone fires once.
         */
        private void createPlayerMessage(final long position, final String milestone) {
            player.createMessage(new PlayerMessage.Target() {
                @Override
                public void handleMessage(int messageType, Object payload) throws ExoPlaybackException {
                    Log.d(TAG, "percentile position: " + position);
                    AnalyticsUtils.pushVideoEvent(mContext, LABEL_MILESTONE, milestone,
                            mScreenName, mSection, mSubSection);
                }
            }).setPosition(position).setHandler(new Handler()).send();
        }
    }
}
