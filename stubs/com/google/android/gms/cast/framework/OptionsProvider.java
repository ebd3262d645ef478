package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the Cast SDK's OptionsProvider (no cast device here): the app class, named in the
 * manifest meta-data, that gives the cast options.
 */
public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
