package com.evlazo.android.fokusonlibrary.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.Patterns;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers of the library. Times of the backend are kept as epoch milliseconds shifted by the
 * device's time zone offset, the same scale as getUnixTimestampWithTimeZoneOffset.
 */
public final class Util {

    private static final String TAG = Util.class.getSimpleName();

    /**
     * XXX reads offsets written as +01:00, and also Z for UTC.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

    private Util() {
    }

    /**
     * Parses a backend date such as 2021-02-16T14:53:00+01:00 or 2021-02-16T14:53:00Z.
     */
    public static long parseDateTime(String dateTime) throws ParseException {
        if (dateTime == null) {
            throw new ParseException("No date", 0);
        }
        // A new format on each call, since SimpleDateFormat is not thread-safe; Locale.US keeps
        // the parsing independent of the device's language.
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
        // Text after a valid date is ignored, because parse does not have to use the whole string.
        long time = format.parse(dateTime).getTime();
        // Shifts the UTC instant onto the device's wall clock. 2021-02-16T14:53:00+01:00 is 13:53
        // UTC, and on a UTC+01:00 device the result reads 14:53 as if it were UTC. The offset is
        // taken at that instant, so daylight saving is applied per date.
        return time + TimeZone.getDefault().getOffset(time);
    }

    public static long getUnixTimestampWithTimeZoneOffset() {
        // Not a true epoch value; compare it only with values on the same shifted scale.
        return System.currentTimeMillis() + getTimeZoneOffsetInMiliseconds();
    }

    public static long getTimeZoneOffsetInMiliseconds() {
        // Includes any daylight saving now in effect, e.g. 7200000 for a UTC+01:00 zone in summer
        // time.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /**
     * The device's zone as an offset from UTC, e.g. UTC+01:00.
     */
    public static String getUTCTimeZone() {
        // Integer division drops seconds; an offset of -5 h 30 min is -330 minutes.
        long offsetMinutes = getTimeZoneOffsetInMiliseconds() / 60000;
        // Math.abs keeps both parts positive, since -330 % 60 is -30; the sign is printed once,
        // giving UTC-05:30.
        return String.format(Locale.US, "UTC%s%02d:%02d", offsetMinutes < 0 ? "-" : "+",
                Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60);
    }

    /**
     * The hardware serial; needs READ_PHONE_STATE from Android O on, else the build's serial.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial(Context context) {
        // Build.getSerial exists only from O on; below O, and when the permission is refused,
        // Build.SERIAL is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (SecurityException e) {
                Log.w(TAG, "getSerial: READ_PHONE_STATE not granted", e);
            }
        }
        return Build.SERIAL;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Converts density independent pixels into pixels of this screen.
     */
    public static int convertWithScale(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The real size of the activity's display as {width, height} in pixels, or null without an activity.
     */
    public static int[] getScreenSize(Activity activity) {
        if (activity == null) {
            return null;
        }
        Point size = new Point();
        // getRealSize includes the system bars.
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return new int[]{size.x, size.y};
    }

    public static String getMimeTypeFromFileExtension(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // Lower-cased first, so FILE.JPG and file.jpg give the same type.
        return extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    public static boolean validateUrl(String url) {
        // The url must pass both URLUtil's check and the full WEB_URL pattern.
        return URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Scales the picture to at most maxWH on its longer side and saves it as a JPEG in the cache.
     */
    public static Uri savePicture(Context context, Bitmap bitmap, int maxWH) {
        // min(1, ...) never enlarges: 4000x3000 with maxWH 1000 scales by 0.25 to 1000x750, while
        // 800x600 keeps its size.
        float scale = Math.min(1f, (float) maxWH / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        // The time in the name keeps saves apart; two saves in the same millisecond would share
        // one file.
        File file = new File(context.getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A failed write gives null instead of a uri.
            return null;
        }
        return Uri.fromFile(file);
    }
}
