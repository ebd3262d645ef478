package com.evlazo.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlazo.android.fokusonlibrary.api.NotificationController;
import com.evlazo.android.fokusonlibrary.model.Notification;

/**
 * After a boot, schedules the stored notifications again, since the alarms did not survive it.
 * Enabled by BootHandler.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action sent to this receiver is ignored.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        new AnalyticsFactory().getAnalytics(context).onDeviceReboot();

        NotificationController notificationController = new NotificationController(context);
        // For each notification, delete must come before schedule: in the other order, delete
        // would remove the row that schedule had just stored.
        for (Notification notification : notificationController.list()) {
            // delete clears the alarm and the stored row; schedule stores it again with its
            // request code and sets a new alarm.
            notificationController.delete(new Intent(context, NotificationReceiver.class), notification);
            notificationController.schedule(new Intent(context, NotificationReceiver.class), notification);
        }
    }
}
