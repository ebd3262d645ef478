/*
 * Holds one Volley RequestQueue and ImageLoader for the whole process, created lazily on the first
 * getInstance call. The queue is built from the application context with a disk cache and is
 * started at once, so add can send requests straight away. The ImageLoader shares that queue and
 * caches bitmaps in memory.
 */
package com.evlazo.android.fokusonlibrary.access.http;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.evlazo.android.fokusonlibrary.util.BitmapLruCache;

import java.io.File;

public class VolleyQueueSingleton {

    private static final String DEFAULT_CACHE_DIR = "volley";
    private static VolleyQueueSingleton sInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static VolleyQueueSingleton getInstance(Context context) {
        if (sInstance == null)
            sInstance = new VolleyQueueSingleton(context);

        return sInstance;
    }

    private VolleyQueueSingleton(Context context) {
        // Uses the application context so the queue does not hold on to an Activity.
        mRequestQueue = createRequestQueue(context.getApplicationContext());
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

        // Use 1/8th of the available memory for this memory cache
        int cacheSize = 1024 * 1024 * memClass / 8;
        // With a memory class of 64 the value passed is 1024 * 1024 * 64 / 8 = 8,388,608.
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
    }

    public <T> Request<T> add(Request<T> request) {
        return mRequestQueue.add(request);
    }

    private RequestQueue createRequestQueue(Context context) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

        HurlStack stack = new HurlStack();

        BasicNetwork network = new BasicNetwork((HttpStack) stack);

        // Responses are cached on disk under the app cache directory in "volley", and up to 8
        // network threads run in parallel.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network, 8);
        // Started here, so requests added through add are sent without any further call.
        queue.start();

        return queue;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
}
