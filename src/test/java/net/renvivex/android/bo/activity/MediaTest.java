/*
 * Checks that tapping an article's image starts the media screen with the right type and link for
 * a YouTube video, a video or an image, and that the live-stream dialog does the same for its
 * stream. The play helper runs the media screen with the ExoPlayer stub over Robolectric's
 * ShadowMediaPlayer. It then reads back the video events pushed to the Tag Manager data layer
 * stub. That layer is a singleton, so play counts from the size it had before and skips events
 * pushed earlier in the test.
 */
package net.renvivex.android.bo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaTest extends ApiTestSupport {

    /**
     * Clicks the image on the page of the article with the given id and returns whatever
     * nextStartedActivity gives; the last check expects null when the article has no image.
     */
    private static Intent tapImage(ArticleDetailActivity reader, String mgnlId) {
        page(reader, mgnlId).findViewById(R.id.article_image).performClick();
        return nextStartedActivity();
    }

    /**
     * Plays the media of the intent, ten seconds long as the host's MediaPlayer is told, to its end, paused and
     * played again after a second, and gives the video events pushed meanwhile.
     */
    private static List<String> play(Intent intent) {
        // ShadowMediaPlayer only prepares sources it has media info for, so the intent's link is
        // registered with a 10000 ms duration and a 0 ms preparation delay before the screen is
        // built.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra(MediaDetailActivity.ARG_MEDIA)),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        DataLayer dataLayer = TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer();
        // Only entries pushed after this index belong to this playback.
        int before = dataLayer.pushed.size();
        MediaDetailActivity activity = Robolectric.buildActivity(MediaDetailActivity.class, intent).setup().get();
        // One second of main-looper time lets the asynchronous prepare finish and playback start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The player is read by reflection through the activity's mPlayerManager field; renaming
        // either field breaks this at run time, not at compile time.
        SimpleExoPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mPlayerManager"), "player");
        // Turning playWhenReady off and then on while ready makes the stub tell its listeners
        // twice, a pause and then a play.
        player.setPlayWhenReady(false);
        player.setPlayWhenReady(true);
        // Ten more seconds run past the 10000 ms end, so the stub's 100 ms checks pass each
        // milestone position and its completion callback fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        List<String> events = new ArrayList<>();
        for (Map<String, Object> pushed : dataLayer.pushed.subList(before, dataLayer.pushed.size())) {
            if ("video".equals(pushed.get("event"))) {
                // A video event carries an action or a milestone; when both are present, the
                // action is taken.
                events.add(pushed.containsKey("action") ? (String) pushed.get("action") : (String) pushed.get("milestone"));
            }
        }
        return events;
    }

    @Test
    public void articleImageOpensItsYoutubeVideoItsVideoOrItsImage() throws Exception {
        ArticleDetailActivity reader = openReader(2);
        Intent youtube = tapImage(reader, "a3");
        assertEquals("youtube", youtube.getStringExtra(MediaDetailActivity.ARG_MEDIA_TYPE));
        assertEquals("M7lc1UVf-VE", youtube.getStringExtra(MediaDetailActivity.ARG_MEDIA));
        Intent video = tapImage(reader, "a2");
        assertEquals("video", video.getStringExtra(MediaDetailActivity.ARG_MEDIA_TYPE));
        assertEquals("http://localhost:18080/media/oil-report.mp4", video.getStringExtra(MediaDetailActivity.ARG_MEDIA));
        Intent image = tapImage(reader, "a4");
        assertEquals("image", image.getStringExtra(MediaDetailActivity.ARG_MEDIA_TYPE));
        assertEquals("http://localhost:18080/media/port.png", image.getStringExtra(MediaDetailActivity.ARG_MEDIA));

        // The YouTube id becomes an embed link, read from the WebView's shadow as the last URL it
        // loaded.
        MediaDetailActivity embedded = Robolectric.buildActivity(MediaDetailActivity.class, youtube).setup().get();
        assertEquals("https://www.youtube.com/embed/M7lc1UVf-VE",
                shadowOf((WebView) embedded.findViewById(R.id.media_webview)).getLastLoadedUrl());
        // For an image the image view is shown and the player view is gone.
        MediaDetailActivity shown = Robolectric.buildActivity(MediaDetailActivity.class, image).setup().get();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.media_image).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.player_view).getVisibility());

        // The play event comes first, then the milestones in rising order.
        assertEquals(Arrays.asList("plays", "milestone25", "milestone50", "milestone75", "milestone95+"), play(video));

        // Removing the images of the home-section entry at index 3 from the served content and
        // reopening the reader leaves nothing to start when that article's image is tapped.
        JsonObject json = readContent();
        json.getAsJsonObject("articles").getAsJsonArray("/sections/home").get(3).getAsJsonObject().remove("images");
        writeContent(json);
        assertNull(tapImage(openReader(3), "a4"));
    }

    @Test
    public void liveStreamIsOfferedAndPlays() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.streaming_icon).performClick();
        // Idling runs the pending fragment transaction, so the dialog can then be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("streaming");
        // Choosing the dialog's first item starts the media screen for the stream.
        shadowOf((AlertDialog) dialog.getDialog()).clickOnItem(0);
        Intent stream = nextStartedActivity();
        assertEquals("http://localhost:18080/media/live.m3u8", stream.getStringExtra(MediaDetailActivity.ARG_MEDIA));
        // Only the first event is checked: starting the stream must yield a play event.
        assertEquals("plays", play(stream).get(0));
    }
}
