/*
 * Builds the Cast framework options from two values that a subclass supplies: the receiver
 * application id and the activity class that the media notification opens. getCastOptions nests
 * the notification options inside the media options, and those inside the final cast options. It
 * asks the subclass for the receiver id twice, once for the log line and once for the builder.
 */
package com.evlazo.fokuson.chromecast.service;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

public abstract class AbstractCastOptionsProvider implements OptionsProvider {
    private static final String TAG = AbstractCastOptionsProvider.class.getSimpleName();

    /**
     * Called twice for each getCastOptions call, so it should return the same id each time, or the
     * logged id will differ from the one used.
     */
    public abstract String getReceiverApplicationId(Context context);

    public abstract String getTargetActivityClassName();

    @Override
    public CastOptions getCastOptions(Context context) {
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(getTargetActivityClassName())
                .build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .build();

        Log.i(TAG, "Chromecast id from settings: " + getReceiverApplicationId(context));

        return new CastOptions.Builder()
                .setReceiverApplicationId(getReceiverApplicationId(context))
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
