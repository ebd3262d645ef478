package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;

/**
 * The base controller which all the Fokus:on Library API controller classes inherit from.
 */
public class BaseController {

  /**
   * Holds the application context only, so no Activity is kept alive by the static field.
   */
  private static Context sContext;

  /**
   * Sets the context for the controller.
   */
  protected static void setContext(Context context) {
    // The first caller's context is kept for the life of the process.
    if (sContext == null) {
      sContext = context.getApplicationContext();
    }
  }

  protected static Context getContext() {
    return sContext;
  }
}
