/*
 * Fetches images over HTTP on a fixed-size thread pool and hands each result to a listener, tagged
 * with the caller's position string. load queues a task that downloads and decodes the bitmap. It
 * then posts either the success or the failure callback to the activity's UI thread. shutdown
 * stops the pool from taking new work.
 */
package com.dorlavia.unity.plugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Downloads images on a thread pool and reports the result to the listener on the UI thread. */
public class ImageLoader {
    static final String TAG = ImageLoader.class.getSimpleName();
    ExecutorService executorService;
    private Listener listener;
    /**
     * Held weakly so queued downloads do not keep the activity alive.
     */
    private WeakReference<Activity> activity;

    public interface Listener {
        void onImageLoaded(final String position, Bitmap bitmap);
        void onImageFailedToLoad(String position);
    }

    public ImageLoader(Activity activity, int threadCount, Listener listener) {
        this.activity = new WeakReference<>(activity);
        this.listener = listener;
        // threadCount caps how many downloads run at once; a value of zero or less makes
        // newFixedThreadPool throw.
        executorService = Executors.newFixedThreadPool(threadCount);
    }

    public void shutdown() {
        // Tasks already queued still finish; load calls made afterwards are rejected by the
        // executor.
        executorService.shutdown();
    }

    private Bitmap downloadImage(String url) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL imageUrl = new URL(url);
            connection = (HttpURLConnection) imageUrl.openConnection();
            // Connect and read timeouts are each 30000 ms, 30 seconds; redirects are followed only
            // within the same protocol.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            InputStream inputStream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }
        // Null on any exception or when the stream cannot be decoded; load treats null as a
        // failure.
        return bitmap;
    }

    void load(final String position, final String url) {
        executorService.submit(new Runnable() {
            public void run() {
                Bitmap imageBitMap = downloadImage(url);
                if (imageBitMap != null) {
                    activity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onImageLoaded(position, imageBitMap);
                        }
                    });
                } else {
                    activity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onImageFailedToLoad(position);
                        }
                    });
                }
            }
        });
    }
}
