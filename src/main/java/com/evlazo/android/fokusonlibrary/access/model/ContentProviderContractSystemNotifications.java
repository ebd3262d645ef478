package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

/**
 * Contract of Android TV's system notification provider, which the TV system and not this app
 * holds. Its rows are read by column name; the count URI answers one row with a "count" column.
 */
public class ContentProviderContractSystemNotifications {

    /**
     * The authority has to match the TV system's provider exactly; for an unknown authority
     * ContentResolver.query answers null.
     */
    public static final String AUTHORITY = "com.android.tv.notifications.NotificationContentProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notifications");

    public static final Uri NOTIF_COUNT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notifications/count");

    /**
     * The cursor's columns come back in this order. Reading them by name keeps callers independent
     * of that order.
     */
    public static final String[] PROJECTION = {"sbn_key", "package_name", "title", "text", "is_auto_dismiss",
            "dismissible", "ongoing", "channel", "progress", "progress_max", "flags", "has_content_intent",
            "dismiss_button_label", "tag"};
}
