package net.renvivex.android.bo.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.renvivex.android.bo.activity.commons.model.Article;
import net.renvivex.android.bo.activity.fragment.ArticleDetailFragment;

import newsapi.NewsApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the news API replacement (stubs/newsapi) on a copy of its sample content for a test class.
 */
public abstract class ApiTestSupport {

    private static final File SAMPLE = new File(System.getProperty("sampleContent"));
    protected static final String SECTION_COLOR = "#1565C0";
    protected static NewsApiServer server;
    protected static File content;

    @BeforeClass
    public static void startApi() throws Exception {
        content = File.createTempFile("content", ".json");
        server = new NewsApiServer(content, new File(SAMPLE.getParentFile(), "media"));
        server.start(18080, new File(System.getProperty("appsInfoKeyStore")), 443);
    }

    /**
     * Each test starts from the sample content. The host's part: Robolectric does not install the manifest's content
     * providers by itself. Storage is granted, so that no permission request comes before the activities a test
     * looks for.
     */
    @Before
    public void setUpHost() throws Exception {
        Files.copy(SAMPLE.toPath(), content.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Draws the activity's window once: Robolectric draws no frames, and a drawer moves only while it is drawn.
     */
    protected static void drawFrame(Activity activity) {
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    @AfterClass
    public static void stopApi() {
        server.stop();
        content.delete();
    }

    protected static JsonObject readContent() throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(content.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    protected static void writeContent(JsonObject json) throws Exception {
        Files.write(content.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Clicks a dialog's button: the dialog hands the click on through the main looper.
     */
    protected static void click(android.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The reader on the home section's articles, at the given one, in the colour of a section.
     */
    protected static ActivityController<ArticleDetailActivity> reader(int position) throws Exception {
        Article[] articles = new Gson().fromJson(readContent().getAsJsonObject("articles").get("/sections/home"), Article[].class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra(ArticleDetailActivity.ARG_ARTICLES, articles)
                .putExtra(ArticleDetailFragment.ARG_ITEM_ARTICLE, articles[position])
                .putExtra(ArticleDetailActivity.ARG_POSITION, position)
                .putExtra(MainActivity.ARG_SECTION_COLOR, SECTION_COLOR);
        return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup();
    }

    protected static ArticleDetailActivity openReader(int position) throws Exception {
        return reader(position).get();
    }

    /**
     * The page of the article with that id, among the pages the reader has made.
     */
    protected static View page(ArticleDetailActivity activity, String mgnlId) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            Article article = (Article) fragment.getArguments().getSerializable(ArticleDetailFragment.ARG_ITEM_ARTICLE);
            if (article != null && mgnlId.equals(article.getMgnlId())) {
                return fragment.getView();
            }
        }
        return null;
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Runs the main looper, its clock going with real time, until the condition holds, for 10 seconds at most.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
