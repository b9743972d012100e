package net.renvivex.android.bo.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import newsapi.NewsApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import com.squareup.picasso.PicassoProvider;

/**
 * Runs the news API replacement (stubs/newsapi) on a copy of its sample content for a test class.
 */
public abstract class ApiTestSupport {

    protected static NewsApiServer server;
    protected static File content;

    @BeforeClass
    public static void startApi() throws Exception {
        File sample = new File(System.getProperty("sampleContent"));
        content = File.createTempFile("content", ".json");
        Files.copy(sample.toPath(), content.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server = new NewsApiServer(content, new File(sample.getParentFile(), "media"));
        server.start(18080, new File(System.getProperty("appsInfoKeyStore")), 443);
    }

    /**
     * The host's part: Robolectric does not install the manifest's content providers by itself.
     */
    @Before
    public void installPicassoProvider() {
        Robolectric.setupContentProvider(PicassoProvider.class);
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
