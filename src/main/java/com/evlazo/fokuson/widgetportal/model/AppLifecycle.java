package com.evlazo.fokuson.widgetportal.model;

/*
 * Lifecycle states of the widget portal app.
 */
public enum AppLifecycle
{
    /**
     * UNDEFINED means no lifecycle event has been recorded yet.
     */
    UNDEFINED,
    ON_APP_CREATE,
    ON_APP_START,
    ON_APP_RESUME,
    ON_APP_PAUSE,
    ON_APP_STOP,
    ON_APP_DESTROY,
    ON_PLAYER_RESUME
}
