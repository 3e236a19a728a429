/*
 * Downloads an image from a URL into a file under the app's cache directory and returns that
 * file's absolute path. The caller is blocked until the download ends. One shared instance, built
 * from the application context, owns that directory and an OkHttpClient whose HTTP cache is kept
 * in the same directory. cacheAPNGImage runs CacheImageTask on an AsyncTask, waits on it with
 * get(), and then returns the path if the file exists. The file is always named from the URL's
 * hash code, so repeated calls for one URL overwrite one file.
 */
package com.valnorex.rakuten.helper;

import android.content.Context;
import android.os.AsyncTask;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class APNGCacheManager {
    private static final String CACHE_DIR = "apng_cache";
    /**
     * This 10 * 1024 * 1024 = 10,485,760 byte limit applies only to OkHttp's own cache, not to the
     * image files saved next to it.
     */
    private static final int CACHE_SIZE = 10 * 1024 * 1024; // 10MB

    private final File cacheDir;
    private final OkHttpClient okHttpClient;

    private static APNGCacheManager instance;

    private APNGCacheManager(Context context) {
        // The downloaded images and OkHttp's cache entries share this one directory.
        cacheDir = new File(context.getCacheDir(), CACHE_DIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        okHttpClient = new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, CACHE_SIZE))
                .build();
    }

    /**
     * It is synchronized so that concurrent first calls create only one instance. Only the first
     * call's context is used, and it is reduced to the application context.
     */
    public static synchronized APNGCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new APNGCacheManager(context.getApplicationContext());
        }
        return instance;
    }

    private File getCacheFile(String url) {
        // hashCode can be negative, giving a name like "-12345.apng". Different URLs with equal
        // hash codes map to the same file.
        String filename = url.hashCode() + ".apng";
        return new File(cacheDir, filename);
    }

    private String getCacheFilePath(String url) {
        File file = getCacheFile(url);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * It downloads again on every call, even when a file is already cached. If a download fails,
     * an earlier file for that URL is still returned. With no file at all, it returns null, as it
     * does for a null or empty url.
     */
    public String cacheAPNGImage(String url) {
        if (url == null || url.isEmpty()) return null;

        CacheImageTask task = new CacheImageTask();
        task.execute(url);

        try {
            // Failures from the task are printed and swallowed, and the method still falls through
            // to the file check below.
            task.get(); // block until complete
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getCacheFilePath(url);
    }

    private class CacheImageTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... urls) {
            String url = urls[0];
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            try {
                Response response = APNGCacheManager.this.okHttpClient.newCall(request).execute();
                // A non-success status such as 404 closes the response and leaves any existing
                // file untouched.
                if (!response.isSuccessful()) {
                    response.close();
                    return null;
                }

                ResponseBody body = response.body();
                // A null body throws NullPointerException. The IOException handler does not catch
                // it, so it reaches task.get() in cacheAPNGImage, where it is printed.
                Objects.requireNonNull(body);
                // The image is written beside the cached file and replaces it only once whole, so a
                // download cut partway keeps any earlier file.
                File part = new File(cacheDir, getCacheFile(url).getName() + ".part");
                try (InputStream in = body.byteStream();
                     FileOutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                }
                // Renaming the finished ".part" file onto the cache name is the step that makes
                // the new image visible to getCacheFilePath.
                part.renameTo(getCacheFile(url));

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
