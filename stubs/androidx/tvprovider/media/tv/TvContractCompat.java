/*
 * Stand-in for androidx.tvprovider's TvContractCompat (no version of androidx.tvprovider is served
 * here): the members this project uses, as a thin layer over the platform's android.media.tv.TvContract.
 */
package androidx.tvprovider.media.tv;

import android.media.tv.TvContract;
import android.net.Uri;

public final class TvContractCompat {

    private TvContractCompat() {
    }

    public static Uri buildChannelsUriForInput(String inputId) {
        return TvContract.buildChannelsUriForInput(inputId);
    }

    public static final class Channels {
        public static final String _ID = TvContract.Channels._ID;
        public static final String COLUMN_PACKAGE_NAME = TvContract.Channels.COLUMN_PACKAGE_NAME;
        public static final String COLUMN_INPUT_ID = TvContract.Channels.COLUMN_INPUT_ID;
        public static final String COLUMN_TYPE = TvContract.Channels.COLUMN_TYPE;
        public static final String COLUMN_DISPLAY_NUMBER = TvContract.Channels.COLUMN_DISPLAY_NUMBER;
        public static final String COLUMN_DISPLAY_NAME = TvContract.Channels.COLUMN_DISPLAY_NAME;
        public static final String COLUMN_DESCRIPTION = TvContract.Channels.COLUMN_DESCRIPTION;
        public static final String COLUMN_VIDEO_FORMAT = TvContract.Channels.COLUMN_VIDEO_FORMAT;
        public static final String COLUMN_BROWSABLE = TvContract.Channels.COLUMN_BROWSABLE;
        public static final String COLUMN_SEARCHABLE = TvContract.Channels.COLUMN_SEARCHABLE;
        public static final String COLUMN_LOCKED = TvContract.Channels.COLUMN_LOCKED;
        public static final String COLUMN_APP_LINK_TEXT = TvContract.Channels.COLUMN_APP_LINK_TEXT;
        public static final String COLUMN_APP_LINK_COLOR = TvContract.Channels.COLUMN_APP_LINK_COLOR;
        public static final String COLUMN_APP_LINK_ICON_URI = TvContract.Channels.COLUMN_APP_LINK_ICON_URI;
        public static final String COLUMN_APP_LINK_POSTER_ART_URI = TvContract.Channels.COLUMN_APP_LINK_POSTER_ART_URI;
        public static final String COLUMN_APP_LINK_INTENT_URI = TvContract.Channels.COLUMN_APP_LINK_INTENT_URI;
        public static final String COLUMN_INTERNAL_PROVIDER_FLAG2 = TvContract.Channels.COLUMN_INTERNAL_PROVIDER_FLAG2;

        private Channels() {
        }
    }
}
