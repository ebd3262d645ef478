/*
 * Turns a FoMediaPlayerError into a user-facing message made of a localized resource string for
 * that error, a blank line, and the error name with the caller's extra text in brackets.
 */
package com.evlazo.android.service;

import android.content.Context;

import com.evlazo.android.R;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;

public class PlayerService {
    public String getPlayerErrorDescription(Context context, FoMediaPlayerError error, String extra) {
        // Kept for any error value without a case below; that result has no bracketed suffix.
        String errorDescription = context.getString(R.string.mediaplayer_unknown_error); // default

        // A null error throws NullPointerException here, because Java switches on an enum through
        // its ordinal.
        switch (error)
        {
            case UNKNOWN:
                // Example: IO_EXCEPTION with extra "x" gives the io_exception text, then
                // "\n\n(IO_EXCEPTION:  x)" with two spaces after the colon. A null extra prints as
                // "null".
                errorDescription = context.getString(R.string.mediaplayer_unknown_error) + "\n\n" + "(" + error + ":  " + extra + ")";
                break;

            case INTERNAL:
                errorDescription = context.getString(R.string.mediaplayer_internal_error) + "\n\n" + "(" + error + ":  " + extra + ")";
                break;

            case MISSING_PLAYER_SUPPORT:
                errorDescription = context.getString(R.string.mediaplayer_missing_player_support) + "\n\n" + "(" + error + ":  " + extra + ")";
                break;

            case STREAMING_FORMAT_ERROR:
                errorDescription = context.getString(R.string.mediaplayer_streamingformat_error) + "\n\n" + "(" + error + ":  " + extra + ")";
                break;

            case ENCRYPTION_ERROR:
                errorDescription = context.getString(R.string.mediaplayer_encryption_error) + "\n\n" + "(" + error + ":  " + extra + ")";
                break;

            case ENCRYPTION_ERROR_IO_EXCEPTION:
                errorDescription = context.getString(R.string.mediaplayer_encryption_io_error) + "\n\n" + "(" + error + ":  " + extra + ")";
                break;
            case IO_EXCEPTION:
                errorDescription = context.getString(R.string.mediaplayer_io_exception) + "\n\n" + "(" + error + ":  " + extra + ")";
                break;
            case TIMEOUT_EXCEPTION:
                errorDescription = context.getString(R.string.mediaplayer_timeout_exception) + "\n\n" + "(" + error + ":  " + extra + ")";
                break;
            case INITIALIZING_FAILED:
                errorDescription = context.getString(R.string.mediaplayer_initializing_failed) + "\n\n" + "(" + error + ":  " + extra + ")";
                break;
        }

        return errorDescription;
    }
}
