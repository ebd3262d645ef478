package com.google.android.gms.cast.framework;

/** Stand-in for the Cast SDK's SessionProvider (no cast device here): a type only. */
public abstract class SessionProvider {
}
