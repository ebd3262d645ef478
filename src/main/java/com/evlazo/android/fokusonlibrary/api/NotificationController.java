package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.content.Intent;

import com.evlazo.android.fokusonlibrary.model.Notification;
import com.evlazo.android.fokusonlibrary.service.NotificationService;

import java.util.List;

public class NotificationController extends BaseController {
  public static final String BUNDLE_KEY_NOTIFICATION =
      "BUNDLE_KEY_NOTIFICATION";
  private static final String TAG = NotificationController.class.getSimpleName();
  private NotificationService mNotificationService;

  /**
   * Unlike the other controllers this is not a singleton and does not set the shared context.
   */
  public NotificationController(Context context) {
    mNotificationService = new NotificationService(context);
  }

  public void schedule(Intent intent, Notification notification) {
    mNotificationService.schedule(intent, notification);
  }

  public void delete(Intent intent, Notification notification) {
    mNotificationService.delete(intent, notification);
  }

  /**
   * Removes the notification with the id given, if it exists.
   *
   * @param intent
   */
  public void delete(Intent intent, String notificationId) {
    Notification notification = getNotification(notificationId);
    if (notification != null) {
      mNotificationService.delete(intent, notification);
    }
  }

  /**
   * Removes expired notifications and returns the remaining ones.
   *
   * @return List of all domain notification objects
   */
  public List<Notification> list() {
    // Expired entries are removed before listing, so the returned list never contains them.
    mNotificationService.removeExpiredNotifications();
    return mNotificationService.getList();
  }

  /**
   * Returns whether a notification with the given ID is known.
   */
  public boolean contains(String notificationId) {
    return mNotificationService.contains(notificationId);
  }

  /**
   * Returns a notification identified by the ID given.
   */
  public Notification getNotification(String notificationId) {
    return mNotificationService.get(notificationId);
  }

  /**
   * Determines if this device supports notifications and should display them to the user.
   */
  public boolean isSupported() {
    // Every device is treated as supporting notifications.
    return true;
  }
}
