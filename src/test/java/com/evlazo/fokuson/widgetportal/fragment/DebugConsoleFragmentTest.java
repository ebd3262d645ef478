/*
 * Shows DebugConsoleFragment in a minimal host activity and checks it through its views. It checks
 * how plain lines and "key#S#value" lines are split between the scrolling log and a static panel,
 * that the minimised state carries over to a new instance, that the log is mailed as a send
 * intent, and that show and hide reach the host. UI updates from addDebug are flushed by idling
 * the main looper before any text is read.
 */
package com.evlazo.fokuson.widgetportal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evlazo.fokusonlibrary.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class DebugConsoleFragmentTest {

    /** An activity that shows the console and hears when it is shown or hidden. */
    public static class ConsoleHost extends Activity implements DebugConsoleFragment.OnDebugConsoleFragmentInterface {
        /**
         * Each visibility the console reports is kept in order.
         */
        final List<Boolean> shown = new ArrayList<>();

        @Override
        public void OnDebugConsoleFragmentShowHide(boolean isVisible) {
            shown.add(isVisible);
        }

        View show(DebugConsoleFragment console) {
            // commitNow makes the fragment's view exist before getView is returned.
            getFragmentManager().beginTransaction().replace(android.R.id.content, console).commitNow();
            return console.getView();
        }
    }

    /**
     * A field initialiser, so each test method starts with a fresh host.
     */
    private final ConsoleHost mHost = Robolectric.buildActivity(ConsoleHost.class).setup().get();

    private static String text(View console, int id) {
        return ((TextView) console.findViewById(id)).getText().toString();
    }

    @Test
    public void logsStatusMinimisesAndMailsTheLog() throws Exception {
        DebugConsoleFragment console = DebugConsoleFragment.newInstance();
        View view = mHost.show(console);
        console.addDebug("player started");
        shadowOf(Looper.getMainLooper()).idle();
        DebugConsoleFragment first = console;
        // Calls addDebug from a separate thread. get blocks until the call has returned, and the
        // resulting update is flushed later by idling the main looper.
        FutureTask<Void> fromPlayerThread = new FutureTask<>(() -> first.addDebug("bitrate#S#3000"), null);
        new Thread(fromPlayerThread).start();
        fromPlayerThread.get();
        console.addDebug("codec#S#avc");
        // This second bitrate value replaces 3000, so the static panel holds one "key:value" line
        // per key with only the latest value.
        console.addDebug("bitrate#S#4500");
        shadowOf(Looper.getMainLooper()).idle();

        // The log holds "Init console..." and the plain line stamped with date, time and
        // milliseconds. The #S# lines never reach it.
        assertTrue(text(view, R.id.fragmentDebugTextView).matches(
                "Init console\\.\\.\\.\n\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d:\\d{3}: player started"));
        assertEquals("bitrate:4500\ncodec:avc\n", text(view, R.id.fragmentStaticTextView));

        // Minimising hides the scroll view. A newly created console opens already minimised with a
        // "+" button, so the state outlives the instance.
        view.findViewById(R.id.showHideButton).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.fragmentDebugScrollView).getVisibility());
        View reopened = mHost.show(DebugConsoleFragment.newInstance());
        assertEquals(View.GONE, reopened.findViewById(R.id.fragmentDebugScrollView).getVisibility());
        assertEquals("+", text(reopened, R.id.showHideButton));
        reopened.findViewById(R.id.showHideButton).performClick();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.fragmentDebugScrollView).getVisibility());

        view = mHost.show(console = DebugConsoleFragment.newInstance());
        console.addDebug("stream opened");
        shadowOf(Looper.getMainLooper()).idle();
        view.findViewById(R.id.fragmentDebugEmailButton).performClick();
        // The started activity wraps the ACTION_SEND intent in EXTRA_INTENT, and its text ends
        // with the last logged line.
        Intent mail = shadowOf(mHost).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith(": stream opened"));
    }

    @Test
    public void aConsoleWithoutEmailKeepsItHiddenAndTellsTheHost() {
        // With these arguments the email button stays hidden.
        View view = mHost.show(DebugConsoleFragment.newInstance(false, true));
        view.findViewById(R.id.showHideButton).performClick();
        view.findViewById(R.id.showHideButton).performClick();

        assertEquals(View.VISIBLE, view.findViewById(R.id.fragmentDebugScrollView).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.fragmentDebugEmailButton).getVisibility());
        // Two clicks give three reports, so one report comes from the console being shown, and the
        // scroll view ends visible.
        assertEquals(Arrays.asList(true, false, true), mHost.shown);
    }
}
