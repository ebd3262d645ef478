/*
 * WebView subclass that installs its own page client and browser-chrome client. It forwards page
 * load errors to a listener and runs web file uploads through a picker that the listener launches.
 * When a page asks for a file, the chrome client calls openFileInput. That method parks the page's
 * callback, builds a content picker intent and hands it to the listener together with a request
 * code. The host must then pass its activity result to onActivityResult, which answers the parked
 * callback and clears it. The single listener is shared by both flows: without one, no picker
 * opens and errors are only logged.
 */
package com.evlazo.fokuson.widgetportal.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlazo.android.fokusonlibrary.util.Util;

import java.io.IOException;
import java.io.InputStream;

public class FokusOnWebview extends WebView {
    private static final String TAG = "FokusOnWebview";

    /**
     * Request code sent to the listener with the picker intent; onActivityResult acts only on
     * results carrying the matching code.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 623945;

    public interface OnFokusOnWebViewListener {
        void fokusOnWebViewOnReceivedError(int code, String httpLink);
        void fokusOnWebViewOpenFileChooser(int requestCode, Intent intent);
    }

    private Context mContext;
    private OnFokusOnWebViewListener mListener;

    /**
     * Parked upload callbacks. The single-Uri one comes from the older openFileChooser hooks and
     * the array one from onShowFileChooser. Each call to openFileInput passes null for one of
     * them, so at most one is set per request.
     */
    protected ValueCallback<Uri> mFileUploadCallbackFirst;
    protected ValueCallback<Uri[]> mFileUploadCallbackSecond;
    /**
     * MIME type put on the picker intent; until setUploadableFileTypes changes it, any type can be
     * picked.
     */
    protected String mUploadableFileTypes = "*/*";
    /**
     * Starts equal to the constant that openFileInput sends, which is what lets onActivityResult
     * recognise its own result.
     */
    private int mRequestCodeFilePicker = REQUEST_CODE_FILE_CHOOSER;


    public FokusOnWebview(Context context) {
        super(context);
        init(context);
    }

    public FokusOnWebview(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FokusOnWebview(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setOnFokusWebViewListener(OnFokusOnWebViewListener listener) {
        mListener = listener;
    }

    public void removeOnFokusWebViewListener() {
        mListener = null;
    }

    /**
     * Called by every constructor; the context stored here is used later to open picked content
     * through its ContentResolver.
     */
    protected void init(Context context) {
        mContext = context;
        super.setWebViewClient(new WidgetPortalWebViewClient());
        super.setWebChromeClient(new WidgetPortalChromeClient());
    }

    public void setUploadableFileTypes(final String value) {
        mUploadableFileTypes = value;
    }


    /**
     * A callback still waiting from an earlier request is answered with null before it is
     * replaced, so that earlier upload is ended instead of left hanging.
     */
    protected void openFileInput(final ValueCallback<Uri> fileUploadCallbackFirst, final ValueCallback<Uri[]> fileUploadCallbackSecond) {
        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(null);
        }
        mFileUploadCallbackFirst = fileUploadCallbackFirst;

        if (mFileUploadCallbackSecond != null) {
            mFileUploadCallbackSecond.onReceiveValue(null);
        }
        mFileUploadCallbackSecond = fileUploadCallbackSecond;

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(mUploadableFileTypes);

        // Without a listener the intent is never launched, and the new callback stays parked until
        // the next request or result.
        if(null != mListener) {
            mListener.fokusOnWebViewOpenFileChooser(REQUEST_CODE_FILE_CHOOSER, i);
        }
    }

    /**
     * The host must forward its activity results here. With RESULT_OK and an intent, the
     * single-Uri callback is served in preference to the array one. Any other result code answers
     * whichever callback is pending with null.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == mRequestCodeFilePicker) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    if (mFileUploadCallbackFirst != null) {
                        // Only on API 19 is the picked image shrunk and saved before delivery;
                        // every other version passes the picker's Uri through unchanged.
                        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            try {
                                Uri uri = intent.getData();
                                int maxWH = 500;
                                int sample = 1;
                                final BitmapFactory.Options opt = new BitmapFactory.Options();
                                // The first pass reads only the image dimensions without
                                // allocating pixels, so the sample factor is known before the real
                                // decode.
                                opt.inJustDecodeBounds = true;
                                InputStream boundsStream = mContext.getContentResolver().openInputStream(uri);
                                BitmapFactory.decodeStream(boundsStream, null, opt);
                                boundsStream.close();

                                int imageWidth = opt.outWidth;
                                int imageHeight = opt.outHeight;
                                // Sample doubles while both halved sides stay at least 500. For
                                // example, 3000x2000 becomes 1500x1000 (sample 2), then 750x500
                                // (sample 4), and stops because 375 is below 500, giving sample 4.
                                while (imageWidth / 2 >= maxWH && imageHeight / 2 >= maxWH) {
                                    imageWidth /= 2;
                                    imageHeight /= 2;
                                    sample *= 2;
                                }

                                final BitmapFactory.Options sampleOpt = new BitmapFactory.Options();
                                sampleOpt.inSampleSize = sample;
                                // The stream is reopened because the bounds pass has already
                                // consumed and closed the first one.
                                InputStream sampleStream = mContext.getContentResolver().openInputStream(uri);
                                Bitmap cropImage = BitmapFactory.decodeStream(sampleStream, null, sampleOpt);
                                sampleStream.close();

                                // The page receives the Uri that Util.savePicture returns for the
                                // downsampled bitmap, given the same 500 limit.
                                mFileUploadCallbackFirst.onReceiveValue(
                                        intent == null ? null : Util.savePicture(mContext, cropImage, maxWH)
                                );
                                mFileUploadCallbackFirst = null;
                            } catch(IOException e) {
                                // A failed open, decode or close answers the callback with null so
                                // that the page's upload ends.
                                Log.e(TAG, "File not found exception", e);
                                if (mFileUploadCallbackFirst != null) {
                                    mFileUploadCallbackFirst.onReceiveValue(null);
                                    mFileUploadCallbackFirst = null;
                                }
                            }
                        } else {
                            mFileUploadCallbackFirst.onReceiveValue(intent.getData());
                            mFileUploadCallbackFirst = null;
                        }
                    }
                    else if (mFileUploadCallbackSecond != null) {
                        // If building the array throws, the array stays null and the callback
                        // receives null, just as on a cancel.
                        Uri[] fileUris = null;
                        try {
                            fileUris = new Uri[]{Uri.parse(intent.getDataString())};
                        }
                        catch (Exception e) {
                            // pass
                        }
                        mFileUploadCallbackSecond.onReceiveValue(fileUris);
                        mFileUploadCallbackSecond = null;
                    }
                }
            }
            else {
                // A cancelled or failed pick ends whichever upload is pending with null.
                if (mFileUploadCallbackFirst != null) {
                    mFileUploadCallbackFirst.onReceiveValue(null);
                    mFileUploadCallbackFirst = null;
                }
                else if (mFileUploadCallbackSecond != null) {
                    mFileUploadCallbackSecond.onReceiveValue(null);
                    mFileUploadCallbackSecond = null;
                }
            }
        }
    }

    /**
     * Confirms JavaScript alerts automatically, sends console output to logcat, and routes every
     * file chooser hook into openFileInput.
     */
    private class WidgetPortalChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirming at once and returning true means no dialog is shown and the page's script
            // continues straight away.
            result.confirm();
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d(TAG,
                "FoLog: onConsoleMessage " + consoleMessage.message() + " From line " + consoleMessage.lineNumber() +
                " of " + consoleMessage.sourceId() + ", sourceId: " + consoleMessage.sourceId()
            );
            // Returning true marks the message as handled after it has been logged.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // no-op
        }

        // Works only in Android 2.2 (API level 8) to Android 2.3 (API level 10)
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.d(TAG, "openFileChooser (Android 2.2 (API level 8) -- Android 2.3 (API level 10))");
            // The overloads chain down to the three-argument one, which drops acceptType and
            // capture, so the picker always uses mUploadableFileTypes.
            openFileChooser(uploadMsg, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Log.d(TAG, "openFileChooser wcc 2");
            openFileChooser(uploadMsg, acceptType, null);
        }

        //Works only in Android 4.1 (API level 16) to Android 4.3 (API level 18)
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.d(TAG, "openFileChooser (Android 4.1 (API level 16) -- Android 4.3 (API level 18))");
            openFileInput(uploadMsg, null);
        }

        ////Works only in Android 5.0 (API level 21) to current
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.d(TAG, "openFileChooser (Android 5.0 (API level 21) -- current)");
            // fileChooserParams is not read, and returning true tells WebView that the callback
            // will be answered later through onActivityResult.
            openFileInput(null, filePathCallback);
            return true;
        }
    }

    /**
     * Page start and finish only defer to the default behaviour; the error callbacks are what this
     * client adds.
     */
    private class WidgetPortalWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only the code and failing URL reach the listener; the description goes to the log
            // alone.
            if (mListener != null) {
                mListener.fokusOnWebViewOnReceivedError(errorCode, failingUrl);
            }
            Log.e(TAG, "Received error: " + description + ", failing url: " + failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The newer callback unpacks the request and error into the older callback's
            // arguments, so both paths share one reporting routine.
            int errorCode = error.getErrorCode();
            String description = error.getDescription().toString();
            String failingUrl = request.getUrl().toString();
            // Only the page itself failing is reported, as with the older callback; a missing image or script is not.
            if (request.isForMainFrame()) {
                onReceivedError(view, errorCode,description,failingUrl);
            }
        }
    }
}
