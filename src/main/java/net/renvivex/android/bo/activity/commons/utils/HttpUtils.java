package net.renvivex.android.bo.activity.commons.utils;

import android.content.Context;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Handle the app's HTTP client and its cache.
 */

public class HttpUtils {

    private static final String HTTP_CACHE_DIR = "http_cache";
    private static final long HTTP_CACHE_SIZE = 10 * 1024 * 1024;
    private static OkHttpClient sOkHttpClient;

    /**
     * The HTTP cache directory, on external storage where there is one; it is made if missing.
     */
    public static File getCacheDirectory(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File cacheDirectory = new File(base, HTTP_CACHE_DIR);
        cacheDirectory.mkdirs();
        return cacheDirectory;
    }

    /**
     * One client for the whole app, with its HTTP cache in the given directory.
     */
    public static synchronized OkHttpClient getOkHttpClientInstance(File cacheDirectory, Context context) {
        if (sOkHttpClient == null || !sOkHttpClient.cache().directory().equals(cacheDirectory)) {
            sOkHttpClient = new OkHttpClient.Builder()
                    .cache(new Cache(cacheDirectory, HTTP_CACHE_SIZE))
                    .build();
        }
        return sOkHttpClient;
    }
}
