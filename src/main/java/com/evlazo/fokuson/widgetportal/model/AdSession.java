/*
 * Outcome of setting up an ad session, including running without analytics.
 */
package com.evlazo.fokuson.widgetportal.model;

public enum AdSession
{
    INITIALISED,
    NO_ANALYTICS,
    INITIALISATION_FAILED
}
