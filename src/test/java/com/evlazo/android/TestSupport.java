package com.evlazo.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.mediarouter.media.MediaRouter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * What the tests of the app, its players and its library share: waiting on the main looper, a
 * WebView that keeps every URL it loads, and the MediaRouter reset.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper, waiting for answers from other threads, until result gives a value
     * other than null or false; returns that value, failing after 20 s.
     */
    public static <T> T await(Supplier<T> result) {
        // The 20 s are wall clock time, not looper time.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs only what is due now, without moving the looper clock; delayed tasks wait for
            // advance.
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.get();
            // Boolean.FALSE counts as no result, so a Boolean supplier waits for true; any other
            // value, even 0 or "", ends the wait.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // The result is checked before the deadline, so a value ready on the first pass never
            // times out.
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            try {
                // The pause lets work on other threads post to the main looper between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the main looper's clock on by that many milliseconds, running what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until a WebView has loaded a page (not a javascript: call); returns its URL. */
    public static String runUntilPageLoaded() {
        // The first page URL in load order is returned, even when later ones followed.
        return await(() -> LoadingWebView.LOADED.stream().filter(url -> !url.startsWith("javascript:")).findFirst().orElse(null));
    }

    /** A WebView that keeps every URL and script it is given (Robolectric's keeps only the last). */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        /**
         * Shared by every WebView and never cleared by this class.
         */
        public static final List<String> LOADED = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            LOADED.add(url);
            // Calling super keeps Robolectric's own record of the last URL as well.
            super.loadUrl(url);
        }
    }

    public static <T extends View> T find(View view, Class<T> type) {
        // Depth first, with the view itself checked before its children, so a matching group is
        // returned ahead of anything below it.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** androidx MediaRouter keeps its router in a static that would outlive a test's Android classes. */
    public static void resetMediaRouter() {
        // The field is set by name, so if androidx renames it, this fails at run time, not at
        // compile time.
        ReflectionHelpers.setStaticField(MediaRouter.class, "sGlobal", null);
    }
}
