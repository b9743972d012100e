/*
 * Robolectric tests of MainActivity against the stub news API, which uses the sample content that
 * ApiTestSupport copies in before each test. Most tests launch through launch(), which waits until
 * the headline title has text, meaning the first feed has loaded. Some tests first edit the
 * content file to change what the API serves. The tests cover the layout, drawer navigation,
 * opening articles and refreshing, the app bar, section links, the one-time privacy and
 * breaking-news dialogs, the update notice, storage permissions, connectivity, and the tracking
 * done through TagManager and Insider. Dialogs are found in the framework fragment manager by
 * their tags.
 */
package net.renvivex.android.bo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.useinsider.insider.Insider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import net.renvivex.android.bo.activity.commons.utils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ApiTestSupport {

    private static final String HOME_FIRST = "الأسواق الخليجية تفتح على ارتفاع";

    /**
     * setup() takes the activity through create, start and resume. Articles load asynchronously,
     * so the text of the headline title is polled.
     */
    private static ActivityController<MainActivity> launch(Intent intent) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TextView title = controller.get().findViewById(R.id.main_article_title);
        waitFor(() -> title.length() > 0);
        return controller;
    }

    /**
     * Uses the package's launch intent, as a launcher would.
     */
    private static MainActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
    }

    /**
     * Uses the framework fragment manager, because the dialogs are android.app.DialogFragment
     * instances.
     */
    private static DialogFragment dialog(MainActivity activity, String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static RecyclerView articles(MainActivity activity) {
        return activity.findViewById(R.id.recycler_view_main);
    }

    @Test
    public void startsWithCustomBarRightToLeftAndHomeArticles() throws Exception {
        MainActivity activity = launch();
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getWindow().getDecorView().getLayoutDirection());
        assertNotNull(activity.getSupportActionBar().getCustomView().findViewById(R.id.streaming_icon));
        TextView title = activity.findViewById(R.id.main_article_title);
        assertEquals(HOME_FIRST, title.getText().toString());
        assertNotNull(title.getTypeface());
        assertEquals("فريق التحرير", ((TextView) activity.findViewById(R.id.main_article_author)).getText().toString());
        // The home feed has 4 articles and the list is expected to hold 3 items.
        assertEquals(3, articles(activity).getAdapter().getItemCount());
    }

    @Test
    public void drawerListsSectionsOpensTappedOneAndClosesOnBack() throws Exception {
        // Each drawer check draws a frame inside waitFor, because the drawer only moves while it
        // is drawn.
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.navigation_icon).performClick();
        waitFor(() -> { drawFrame(activity); return drawer.isDrawerOpen(GravityCompat.START); });
        RecyclerView sections = activity.findViewById(R.id.recycler_view_navigation);
        assertEquals(3, sections.getAdapter().getItemCount());

        // Tapping section item 1 must start MainActivity for the markets section, with its colour
        // and position 2, and close the drawer.
        sections.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = nextStartedActivity();
        assertEquals("http://localhost:18080/v1/sections/markets", intent.getStringExtra(MainActivity.ARG_SECTION_URL));
        assertEquals("#1565C0", intent.getStringExtra(MainActivity.ARG_SECTION_COLOR));
        assertEquals(2, intent.getIntExtra(MainActivity.ARG_SECTION_POSITION, 0));
        waitFor(() -> { drawFrame(activity); return !drawer.isDrawerOpen(GravityCompat.START); });

        // Launching the intent that was started must show the markets section's headline and name.
        MainActivity section = launch(intent).get();
        assertEquals("البنك المركزي يبقي الفائدة دون تغيير",
                ((TextView) section.findViewById(R.id.main_article_title)).getText().toString());
        assertEquals("الأسواق", ((TextView) section.findViewById(R.id.section_name)).getText().toString());

        activity.findViewById(R.id.navigation_icon).performClick();
        waitFor(() -> { drawFrame(activity); return drawer.isDrawerOpen(GravityCompat.START); });
        // Pressing Back with the drawer open must only close the drawer, not finish the activity.
        activity.onBackPressed();
        waitFor(() -> { drawFrame(activity); return !drawer.isDrawerOpen(GravityCompat.START); });
        assertFalse(activity.isFinishing());
    }

    @Test
    public void articleTapOpensReaderAndRefreshShowsNewArticles() throws Exception {
        MainActivity activity = launch();
        RecyclerView list = articles(activity);
        // Tapping list position 1 must open the reader at index 2 of all 4 home articles.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = nextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra(ArticleDetailActivity.ARG_POSITION, -1));
        assertEquals(4, ((Object[]) intent.getSerializableExtra(ArticleDetailActivity.ARG_ARTICLES)).length);

        JsonObject json = readContent();
        // A copy of a home article with a new title is appended, so the API serves 5 articles. The
        // list should then grow from 3 to 4 items.
        JsonObject added = json.getAsJsonObject("articles").getAsJsonArray("/sections/home").get(1).getAsJsonObject().deepCopy();
        added.addProperty("title", "خبر جديد");
        json.getAsJsonObject("articles").getAsJsonArray("/sections/home").add(added);
        writeContent(json);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.mainSwipeRefreshLayout);
        // Refreshing is turned on first, so that seeing it off afterwards shows that the activity
        // itself ended the refresh.
        swipe.setRefreshing(true);
        // The refresh listener is read by reflection and called directly, as a swipe would call
        // it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 4 && !swipe.isRefreshing());
    }

    @Test
    public void scrollingBackToTheTopExpandsTheBar() throws Exception {
        JsonObject json = readContent();
        JsonArray home = json.getAsJsonObject("articles").getAsJsonArray("/sections/home");
        // The 4 home articles plus 8 copies make 12. With the headline outside the list, that
        // leaves 11 items, so position 10 is the last.
        for (int i = 0; i < 8; i++) {
            home.add(home.get(1));
        }
        writeContent(json);
        MainActivity activity = launch();
        AppBarLayout appBar = activity.findViewById(R.id.appbar);
        RecyclerView list = articles(activity);
        // The bar is collapsed without animation. The waits then check that it stays collapsed
        // while scrolled down and expands again at the top.
        appBar.setExpanded(false, false);
        list.scrollToPosition(10);
        waitFor(() -> appBar.getTop() < 0);
        list.scrollToPosition(0);
        waitFor(() -> appBar.getTop() == 0);
    }

    @Test
    public void sectionLinkShowsThatSection() throws Exception {
        // The section name and category are passed as extras beside the section URL.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://renvivex.example/ar/sections/energy"))
                .putExtra(MainActivity.ARG_SECTION_NAME, "الطاقة").putExtra(MainActivity.ARG_SECTION_CATEGORY, "energy");
        MainActivity activity = launch(link).get();
        assertEquals("مشروع طاقة شمسية جديد", ((TextView) activity.findViewById(R.id.main_article_title)).getText().toString());
        assertEquals("الطاقة", ((TextView) activity.findViewById(R.id.section_name)).getText().toString());
    }

    /**
     * The first launch must show both the privacy dialog, tagged appinfo, and the breaking-news
     * dialog. Its positive button must open the privacy page and set GDPR consent.
     */
    @Test
    public void privacyNoticeAndBreakingNewsShowOnce() throws Exception {
        MainActivity activity = launch();
        AlertDialog privacy = (AlertDialog) dialog(activity, "appinfo").getDialog();
        assertNotNull(dialog(activity, "brknews"));
        click(privacy, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://renvivex.example/ar/privacy"), nextStartedActivity().getData());
        assertTrue(Insider.Instance.gdprConsent);

        // The second launch runs in the same test, so the preferences written by the first launch
        // are still there and neither dialog may show.
        MainActivity again = launch();
        assertNull(dialog(again, "appinfo"));
        assertNull(dialog(again, "brknews"));
    }

    @Test
    public void updateNoticeOnlyForNewerVersionOfThisApp() throws Exception {
        // Marking the privacy message as shown leaves the appinfo tag free for the update notice
        // alone.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(MainActivity.DISPLAYED_PRIVACY_MSG, true).commit();
        MainActivity current = launch();
        // Waiting one second of real time gives any version check time to finish before the test
        // asserts that no notice appeared.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertNull(dialog(current, "appinfo"));

        JsonObject json = readContent();
        // The new version in the first appsInfo entry must make the app show the update notice.
        // Its positive button must open the store link.
        json.getAsJsonArray("appsInfo").get(0).getAsJsonObject().addProperty("version", 126);
        writeContent(json);
        MainActivity outdated = launch();
        waitFor(() -> dialog(outdated, "appinfo") != null);
        AlertDialog update = (AlertDialog) dialog(outdated, "appinfo").getDialog();
        assertEquals("إصدار جديد متاح من التطبيق", shadowOf(update).getMessage().toString());
        click(update, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://renvivex.example/app"), nextStartedActivity().getData());
    }

    @Test
    public void storageIsRequestedOrExplainedAndGrantMakesTheCache() throws Exception {
        // Both storage permissions are denied, so launching must request both of them with request
        // code 88.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(88, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);

        // The cache directory is removed so that its creation can be observed after the permission
        // results.
        File cache = HttpUtils.getCacheDirectory(activity);
        for (File file : cache.listFiles()) {
            file.delete();
        }
        cache.delete();
        // Granting only one of the two permissions must not create the cache, but granting both
        // must.
        activity.onRequestPermissionsResult(88, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertFalse(cache.exists());
        activity.onRequestPermissionsResult(88, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(cache.exists());

        // When a rationale is due for write access, launching must show the permissions dialog
        // instead of requesting. Its positive button then makes the request with code 88.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MainActivity rationale = launch();
        assertNull(shadowOf(rationale).getLastRequestedPermission());
        click((AlertDialog) dialog(rationale, "permissions").getDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(88, shadowOf(rationale).getLastRequestedPermission().requestCode);
    }

    /**
     * Scans every dialog shown so far for a message that mentions Google Play services.
     */
    private static boolean playServicesDialogShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
            if (message != null && message.toString().contains("Google Play services")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void offlineShowsSnackbarAndOnlineChecksPlayServices() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be put back later to simulate going
        // online.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, the snackbar must report being offline and the Play services
        // check must not run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("لا يوجد اتصال بالإنترنت", snackbar.getText().toString());
        assertFalse(playServicesDialogShown());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Once the network is back, a new launch must show the Play services dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(playServicesDialogShown());
    }

    @Test
    public void screenEventsInsiderLoginAndNotificationLinkOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        DataLayer dataLayer = TagManager.getInstance(app).getDataLayer();
        // The last push to the data layer must be the open-screen event for the home screen.
        // Insider must also get the home event and the last-category identifier.
        Map<String, Object> screenView = dataLayer.pushed.get(dataLayer.pushed.size() - 1);
        assertEquals("openScreen", screenView.get("event"));
        assertEquals("/ar/home", screenView.get("screenName"));
        assertTrue(Insider.Instance.taggedEvents.contains("ar_home"));
        assertEquals("ar_home", AaApplication.getInsiderIdentifiers().customIdentifiers.get("last_category_visited"));

        // Stopping the activity must log in to Insider exactly once.
        controller.pause().stop();
        assertEquals(1, Insider.Instance.logins.size());

        // A notification link opened while the activity is stopped must start on the next resume.
        // A later resume must start nothing, because the link is used only once.
        Insider.Instance.notificationOpened("https://renvivex.example/ar/sections/energy");
        controller.start().resume();
        assertEquals(Uri.parse("https://renvivex.example/ar/sections/energy"), nextStartedActivity().getData());
        controller.pause().resume();
        assertNull(nextStartedActivity());
    }
}
