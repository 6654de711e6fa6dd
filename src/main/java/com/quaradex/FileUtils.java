package com.quaradex;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The video cache: a folder of its own under the app's cache directory, one file per video, named
 * after the last path segment of the video's URL.
 */
class FileUtils {
    private static final String CACHE_FOLDER = "crosspromo_videos";

    static String getVideoNameFromUrl(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    static File getCacheDirectory(Context ctx) {
        File directory = new File(ctx.getCacheDir(), CACHE_FOLDER);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * Deletes the file modified longest ago when the folder already holds cacheSize files or more,
     * so that the next download keeps it within cacheSize.
     */
    static void removeEldestFile(Context ctx, int cacheSize) {
        File[] files = getCacheDirectory(ctx).listFiles();
        if (files == null || files.length == 0 || files.length < cacheSize) {
            return;
        }
        File eldest = files[0];
        for (File file : files) {
            if (file.lastModified() < eldest.lastModified()) {
                eldest = file;
            }
        }
        eldest.delete();
    }
}
