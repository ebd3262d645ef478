package com.evlazo.android.fokusonlibrary.service;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The executor of the library's AsyncTasks. One thread, so the tasks' database writes run one after
 * the other.
 */
public class AsyncTaskThreadPool {

    /**
     * One thread: tasks run in the order they are submitted, never two at once.
     */
    public static final Executor FOKUSON_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();
}
