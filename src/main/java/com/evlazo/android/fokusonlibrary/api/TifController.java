/*
 * Loads TIF channels through TifService and passes the list straight to a callback on the caller's
 * thread.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;

import com.evlazo.android.fokusonlibrary.model.TifChannel;
import com.evlazo.android.fokusonlibrary.service.TifService;

import java.util.List;

public class TifController extends BaseController{

    public interface OnTifControllerChannelListCallback {
        void onTifChannelListLoaded(List<TifChannel> channelList);
    }

    private static final String TAG = "TifController";

    private TifService mTifService;

    public TifController(Context context) {
        mTifService = new TifService(context);
    }

    /**
     * This call is synchronous: the callback runs before it returns, and a null callback throws
     * NullPointerException.
     */
    public void getTifChannels(OnTifControllerChannelListCallback callback) {
        callback.onTifChannelListLoaded(mTifService.getTifChannels());
    }
}
