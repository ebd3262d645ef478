package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Play services PendingResult (no cast device here): a result still to come; its
 * callback runs on the main looper once both the result and the callback are there.
 */
public class PendingResult<R extends Result> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private R result;
    private ResultCallback<? super R> callback;

    /**
     * Unlike Play services, there is no await or cancel here.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        deliver();
    }

    /** Stand-in only: the answer has come. */
    public void setResult(R result) {
        this.result = result;
        deliver();
    }

    private void deliver() {
        final R done = result;
        final ResultCallback<? super R> target = callback;
        if (done != null && target != null) {
            callback = null;
            handler.post(() -> target.onResult(done));
        }
    }
}
