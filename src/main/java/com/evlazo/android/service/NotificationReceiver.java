/*
 * Handles a broadcast that carries a Java-serialized Notification under "BUNDLE_KEY_NOTIFICATION"
 * and posts it as a system notification. Tapping that notification opens StartupActivity. The
 * bytes are turned back into an object by convertByteArrayToNotification. createNotification then
 * builds and posts the notification, creating the channel first on Android O and later. onReceive
 * stores the context in mContext before calling createNotification, which reads it when it builds
 * the notification and the channel.
 */
package com.evlazo.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.StartupActivity;
import com.evlazo.android.fokusonlibrary.model.Notification;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationReceiver";
    private Context mContext;
    public static final String NOTIFICATION_CHANNEL_ID = "REMINDER_CHANNEL";

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] notificationBytes = intent.getByteArrayExtra("BUNDLE_KEY_NOTIFICATION");
        Notification notification = (notificationBytes != null) ? convertByteArrayToNotification(notificationBytes) : null;
        // Must stay before createNotification, which reads mContext for the builder and the
        // channel name.
        mContext = context;
        // Missing or unreadable notification bytes give no notification to show.
        if (notification != null) {
            createNotification(notification, context);
        }
    }

    private void createNotification(Notification notification, Context context) {
        Intent intentStartApp = new Intent(context, StartupActivity.class);
        // Request code 0 and flags 0 are used for every notification, so all of them share the
        // same launch intent target.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0 /* Request code */, intentStartApp,
                0);


        // Sets the default sound and vibration of the notification
        android.app.Notification customNotification = new android.app.Notification();
        // Bits are OR-ed so that both sound and vibration are requested; the combined mask is
        // copied onto the builder below.
        customNotification.defaults |= android.app.Notification.DEFAULT_SOUND;
        customNotification.defaults |= android.app.Notification.DEFAULT_VIBRATE;


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(notification.getTitle())

                .setAutoCancel(true)
                .setContentIntent(pendingIntent).
                        setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL).
                        setContentText(notification.getDescription());

        notificationBuilder.setDefaults(customNotification.defaults);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on; on older versions the builder's channel ID has no
        // effect. Creating a channel that already exists with this ID updates its name and
        // description, so the last notification's description becomes the channel description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
            notificationChannel.setDescription(notification.getDescription());
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The request code is the notification ID, so a new notification with the same request
        // code replaces the one already shown.
        notificationManager.notify(notification.getRequestCode() /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Reads one object with ObjectInputStream and casts it to Notification. A
     * ClassNotFoundException or IOException is printed, and null is returned, which makes
     * onReceive show nothing.
     */
    private Notification convertByteArrayToNotification(byte[] notification) {
        // Deserialize from a byte array
        ObjectInput in = null;
        Notification mNotification = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(notification);
        try {
            in = new ObjectInputStream(bis);
            mNotification = (Notification) in.readObject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so that it is released on both the success and the
            // failure paths; a failure to close is only printed.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return mNotification;
    }
}
