/*
 * Runs one HTTP download per execute call off the main thread and streams the response body into a
 * file in the given directory, named from the URL's last path segment. onPostExecute then passes
 * the file's absolute path to the listener, or null after a non-200 answer or an I/O failure.
 */
package com.quaradex;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a video into the cache folder, under the name that QuaraDexController.AdLoadListener looks for,
 * and hands its path to the listener on the main thread; null when the download failed, which
 * leaves no file behind.
 */
class VideoDownloadTask extends AsyncTask<String, Void, String> {
    private static final String LOG_TAG = "VideoDownloadTask";

    private final File directory;
    private final OnVideoCachingCompleteListener listener;

    interface OnVideoCachingCompleteListener {
        void onComplete(String filePath);
    }

    VideoDownloadTask(File directory, OnVideoCachingCompleteListener listener) {
        this.directory = directory;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only urls[0] is used. The name comes from its path alone, so ".../video/fresh.mp4?sig=1"
        // is saved as fresh.mp4.
        File file = new File(directory, FileUtils.getVideoNameFromUrl(urls[0]));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Any status but 200 returns null before the file is opened, so no file is created.
            // PromoServer's 404 for a path under /gone/ ends here.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(LOG_TAG, urls[0] + " answered " + connection.getResponseCode());
                return null;
            }
            // Try-with-resources closes both streams before the path is returned, so the file is
            // complete when the listener gets it.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            Log.i(LOG_TAG, file.getName() + " downloaded");
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(LOG_TAG, "download of " + urls[0] + " failed", e);
            // Deletes whatever was written before the failure, so no truncated video stays under
            // the name the caller checks for.
            file.delete();
            return null;
        } finally {
            // Runs on every exit, including the early null return for a bad status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String filePath) {
        // Runs on the main thread and passes null through unchanged, so the listener must handle a
        // failed download.
        listener.onComplete(filePath);
    }
}
