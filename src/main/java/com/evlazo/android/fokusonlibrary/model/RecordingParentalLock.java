/*
 * Two-valued lock state; Recording starts each instance at UNLOCKED.
 */
package com.evlazo.android.fokusonlibrary.model;

public enum RecordingParentalLock {
    LOCKED, UNLOCKED
}
