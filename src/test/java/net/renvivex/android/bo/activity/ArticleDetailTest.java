/*
 * Robolectric tests of ArticleDetailActivity against the stub news API that ApiTestSupport starts
 * once per class and refills with sample content before each test. A reader is opened either on
 * the home section's articles with a fixed section colour or from a view link. Pages are then
 * found by article id and checked for their texts, their web views, the banner, the share intent
 * and the comments. View counting is checked through the server's per-article hit counts, and
 * tracking through the Insider instance's tagged events.
 */
package net.renvivex.android.bo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.useinsider.insider.Insider;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.renvivex.android.bo.activity.commons.utils.ColorUtils;
import net.renvivex.android.bo.activity.commons.utils.HttpUtils;
import net.renvivex.android.bo.activity.fragment.ArticleDetailFragment;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest extends ApiTestSupport {

    /**
     * Throws if the page has no view with that id or that view is not a TextView.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int visibility(View page, int id) {
        return page.findViewById(id).getVisibility();
    }

    @Test
    public void readerShowsArticleAroundBannerAndCountsViewsAsPagesChange() throws Exception {
        // The server lives for the whole class, so hits may carry over from earlier tests. Only
        // the rise after opening is checked.
        int hitsBefore = server.hits("a1");
        ArticleDetailActivity activity = openReader(0);
        View page = page(activity, "a1");
        assertEquals("الأسواق الخليجية تفتح على ارتفاع", text(page, R.id.article_title));
        assertEquals("مكاسب واسعة في قطاع البنوك", text(page, R.id.article_subtitle));
        assertTrue(text(page, R.id.article_date).contains("ديسمبر 2026"));
        assertEquals(Color.parseColor(SECTION_COLOR), ((TextView) page.findViewById(R.id.article_source)).getCurrentTextColor());
        assertEquals("فريق التحرير", text(page, R.id.article_author));
        // The year is taken at run time, so the expectation follows the clock.
        assertTrue(text(page, R.id.article_copyright).endsWith(" " + Calendar.getInstance().get(Calendar.YEAR)));
        // The status bar is expected in a variation of the section colour that reader() passes in,
        // not in the colour itself.
        assertEquals(ColorUtils.getColorVariation(Color.parseColor(SECTION_COLOR)), activity.getWindow().getStatusBarColor());

        String top = shadowOf((WebView) page.findViewById(R.id.article_webview_top)).getLastLoadDataWithBaseURL().data;
        String bottom = shadowOf((WebView) page.findViewById(R.id.article_webview_bottom)).getLastLoadDataWithBaseURL().data;
        // The body is split between two web views: the first paragraph goes only above and the
        // second only below.
        assertTrue(top.contains("الفقرة الأولى") && !top.contains("الفقرة الثانية"));
        assertTrue(bottom.contains("الفقرة الثانية") && !bottom.contains("الفقرة الأولى"));
        ConstraintLayout layout = page.findViewById(R.id.layout_article);
        // The banner is expected as the layout's last child, constrained to sit between the top
        // and bottom web views.
        PublisherAdView banner = (PublisherAdView) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals("/6499/example/banner/ar/markets", banner.getAdUnitId());
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(R.id.article_webview_top, params.topToBottom);
        assertEquals(R.id.article_webview_bottom, params.bottomToTop);

        // Counting a view is asynchronous, so the test waits for exactly one new hit. Only then
        // does it turn to page 1, which must add one hit for a2.
        waitFor(() -> server.hits("a1") == hitsBefore + 1);
        int nextHitsBefore = server.hits("a2");
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> server.hits("a2") == nextHitsBefore + 1);
        assertTrue(Insider.Instance.taggedEvents.contains("product_article_opened"));
    }

    /**
     * After recreation the pager must still hold the 4 home articles and stay on page 1. Sharing
     * must then use the second article's short link rather than the first one's.
     */
    @Test
    public void recreatedReaderKeepsItsArticlesAndPage() throws Exception {
        ActivityController<ArticleDetailActivity> controller = reader(0);
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(1);
        ViewPager pager = controller.recreate().get().findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        shadowOf(controller.get()).clickMenuItem(R.id.action_share);
        Intent share = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://rnvx.example/1002", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void missingSubtitleSourceAuthorAndShortLinkAreLeftOut() throws Exception {
        // In the sample data, a4 has no subtitle, author or short link, and a3 has no source.
        // Sharing a4 must therefore start nothing.
        ArticleDetailActivity activity = openReader(3);
        View page = page(activity, "a4");
        assertEquals(View.GONE, visibility(page, R.id.article_subtitle));
        assertEquals(View.GONE, visibility(page, R.id.article_author));
        assertEquals(View.GONE, visibility(page(activity, "a3"), R.id.article_source));
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertNull(nextStartedActivity());

        // A page with empty arguments must still reach the resumed state without an article.
        ArticleDetailFragment none = new ArticleDetailFragment();
        none.setArguments(new Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(R.id.article_detail_container, none).commitNow();
        assertTrue(none.isResumed());
    }

    @Test
    public void shareOffersTheShortLink() throws Exception {
        ArticleDetailActivity activity = openReader(0);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://rnvx.example/1001", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(Insider.Instance.taggedEvents.contains("share_button_clicked"));
    }

    @Test
    public void articleLinkIsFetchedAndShown() throws Exception {
        // The link names the article by its web path with a query. The title view appears only
        // after the article has been fetched.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://renvivex.example/ar/energy/2026/12/article-7.html?from=share"));
        ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class, link).setup().get();
        waitFor(() -> activity.findViewById(R.id.article_title) != null);
        assertEquals("مشروع طاقة شمسية جديد", text(activity.findViewById(R.id.article_detail_container), R.id.article_title));

        // The article arrives after the reader has gone to the background.
        CountDownLatch back = new CountDownLatch(1);
        // The single worker thread is first blocked by a task waiting on the latch, for 10 seconds
        // at most. Any call queued behind it waits until the latch is released.
        ExecutorService held = Executors.newSingleThreadExecutor();
        held.submit(() -> back.await(10, TimeUnit.SECONDS));
        OkHttpClient client = HttpUtils.getOkHttpClientInstance(HttpUtils.getCacheDirectory(activity), activity);
        // HttpUtils's shared client is swapped, through its static field, for a copy that uses the
        // blocked executor. The reader's fetch therefore cannot finish early.
        ReflectionHelpers.setStaticField(HttpUtils.class, "sOkHttpClient", client.newBuilder().dispatcher(new Dispatcher(held)).build());
        try {
            ActivityController<ArticleDetailActivity> away = Robolectric.buildActivity(ArticleDetailActivity.class, link).setup();
            // The activity is paused, its state saved and then stopped before the response is let
            // through. The page must still be added once the response arrives.
            away.pause().saveInstanceState(new Bundle()).stop();
            back.countDown();
            waitFor(() -> away.get().getSupportFragmentManager().findFragmentById(R.id.article_detail_container) != null);
        } finally {
            ReflectionHelpers.setStaticField(HttpUtils.class, "sOkHttpClient", client);
            held.shutdown();
        }
    }

    /**
     * The count arrives asynchronously. The floating button then starts the comments screen with
     * the API's comments URL for a1 and the article's own id, 1001.
     */
    @Test
    public void commentCountShowsAndButtonOpensTheComments() throws Exception {
        ArticleDetailActivity activity = openReader(0);
        View page = page(activity, "a1");
        waitFor(() -> text(page, R.id.article_comments_count).equals("3 تعليق"));
        page.findViewById(R.id.fab).performClick();
        Intent intent = nextStartedActivity();
        assertEquals("http://localhost:18080/v1/comments?mgnlId=a1", intent.getStringExtra("comments_url"));
        assertEquals("1001", intent.getStringExtra("comments_uuid"));

        // The comments screen is built from the same intent. It must load 3 comments, each shown
        // as the name followed by the text.
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        ListView list = comments.findViewById(R.id.comments_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("سارة: خبر جيد للمستثمرين", list.getAdapter().getItem(0));
    }

    /**
     * Scrolling halfway must not tag the end-of-scroll event, but scrolling to the end must.
     */
    @Test
    public void scrollingToTheEndIsTagged() throws Exception {
        View page = page(openReader(0), "a1");
        ScrollView scrollView = page.findViewById(R.id.articleScrollView);
        scrollView.scrollTo(0, scrollView.getHeight() / 2);
        assertFalse(Insider.Instance.taggedEvents.contains("scroll_to_end"));
        // Asking for the child's full height goes past the scroll range, and ScrollView clamps it,
        // so the view lands at the end.
        scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight());
        assertTrue(Insider.Instance.taggedEvents.contains("scroll_to_end"));
    }
}
