package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

/**
 * Stand-in for the Cast SDK's CastContext, standing in for the cast framework and the devices it
 * finds: reads the OptionsProvider that the manifest names in the meta-data
 * com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME, and publishes, through the
 * androidx MediaRouter, a route for each stand-in receiver (addReceiver) under the cast category
 * of the options' receiver application id. Must be used on the main thread.
 */
public class CastContext {
    private static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext sharedInstance;

    private final Context context;
    private final MediaRouteSelector mergedSelector;
    private final SessionManager sessionManager;
    private final ReceiverRouteProvider receivers;

    private CastContext(Context context, CastOptions options) {
        this.context = context;
        String category = CastMediaControlIntent.categoryForCast(options.getReceiverApplicationId());
        mergedSelector = new MediaRouteSelector.Builder().addControlCategory(category).build();
        sessionManager = new SessionManager(context);
        receivers = new ReceiverRouteProvider(context, category, sessionManager);
        MediaRouter.getInstance(context).addProvider(receivers);
    }

    public static CastContext getSharedInstance(Context context) {
        Context application = context.getApplicationContext();
        // Rebuilt for another application context, dropping the old routes; the Cast SDK keeps one
        // instance per process.
        if (sharedInstance == null || sharedInstance.context != application) {
            if (sharedInstance != null) {
                MediaRouter.getInstance(application).removeProvider(sharedInstance.receivers);
            }
            sharedInstance = null;
            sharedInstance = new CastContext(application, readOptions(application));
        }
        return sharedInstance;
    }

    private static CastOptions readOptions(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String className = info.metaData == null ? null : info.metaData.getString(OPTIONS_PROVIDER_KEY);
            if (className == null) {
                throw new IllegalStateException("The manifest has no meta-data " + OPTIONS_PROVIDER_KEY);
            }
            OptionsProvider provider = (OptionsProvider) Class.forName(className).getDeclaredConstructor().newInstance();
            return provider.getCastOptions(context);
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to load the cast options", e);
        }
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        CastSession session = sessionManager.getCurrentCastSession();
        if (session != null) {
            return session.isConnected() ? CastState.CONNECTED : CastState.CONNECTING;
        }
        return receivers.hasReceivers() ? CastState.NOT_CONNECTED : CastState.NO_DEVICES_AVAILABLE;
    }

    public MediaRouteSelector getMergedSelector() {
        return mergedSelector;
    }

    /** Stand-in only: a receiver that runs the receiver application comes within reach. */
    public void addReceiver(String id, String name, String description) {
        receivers.addReceiver(id, name, description);
    }
}
