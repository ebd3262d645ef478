/*
 * Shows an on-screen debug console with a scrolling timestamped log, a panel of key/value status
 * lines, an optional email-share button and an optional minimise toggle whose state persists in
 * SharedPreferences. newInstance stores the button flags as arguments, and onCreateView reads them
 * to wire the views. addDebug is the entry point: it sends "#S#" messages to the status panel and
 * all others to the log, posting to the views so it can be called off the UI thread. Views are
 * null until onCreateView has run. A host activity that implements the interface is told each time
 * the console is shown or hidden.
 */
package com.evlazo.fokuson.widgetportal.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlazo.fokusonlibrary.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public class DebugConsoleFragment extends Fragment
{
    public static final String DB_SHARED_PF_NAME = "DEBUG_CONSOLE_SP";
    public static final String DB_SHARED_KEY_MINIMISE = "DEBUG_MINIMISE";

    public static String INTENT_KEY_SHOW_EMAIL_BUTTON = "SHOW_EMAIL_BUTTON";
    public static final String INTENT_KEY_SHOW_MINIMISE_BUTTON = "SHOW_MINIMISE_BUTTON";




    private OnDebugConsoleFragmentInterface mListener;
    private TextView mConsoleTv;
    private TextView mStaticTextView;
    /**
     * Insertion order is kept, so status lines appear in first-seen order and a repeated key
     * updates its line in place.
     */
    private Map<String,String> mStaticMap;
    private Button mEmailButton;
    private ScrollView mScrollView;
    /**
     * Captured once in onCreateView; every timestamp uses this zone even if the device zone
     * changes later.
     */
    private TimeZone mTz;

    private Button mShowHideButton;

    public DebugConsoleFragment() {}

    /**
     * Arguments are empty, so both buttons fall back to the default true in onCreateView.
     */
    public static DebugConsoleFragment newInstance()
    {
        DebugConsoleFragment fragment = new DebugConsoleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The flags live in the arguments, so they survive the fragment being recreated.
     */
    public static DebugConsoleFragment newInstance(boolean showEmailButton, boolean showMininseButton)
    {
        DebugConsoleFragment fragment = new DebugConsoleFragment();
        Bundle args = new Bundle();
        args.putBoolean(INTENT_KEY_SHOW_EMAIL_BUTTON, showEmailButton);
        args.putBoolean(INTENT_KEY_SHOW_MINIMISE_BUTTON, showMininseButton);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the host does not implement the interface, mListener stays null and show/hide changes
        // go unreported.
        if(activity instanceof OnDebugConsoleFragmentInterface)
        {
            mListener = (OnDebugConsoleFragmentInterface) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_debug_console_fragment_container, container, false);

        mTz = Calendar.getInstance().getTimeZone();
        // Arguments must be set, as both newInstance methods do; a plain constructor without
        // setArguments leaves this null.
        Bundle bundle = this.getArguments();
        mStaticMap = new LinkedHashMap<>();
        boolean sendEmailButton = bundle.getBoolean(INTENT_KEY_SHOW_EMAIL_BUTTON, true);
        boolean minimiseButton = bundle.getBoolean(INTENT_KEY_SHOW_MINIMISE_BUTTON, true);

        mConsoleTv = (TextView) v.findViewById(R.id.fragmentDebugTextView);
        mConsoleTv.setText("Init console...");


        mStaticTextView = (TextView) v.findViewById(R.id.fragmentStaticTextView);

        mEmailButton = (Button) v.findViewById(R.id.fragmentDebugEmailButton);

        if(sendEmailButton) {

            mEmailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"debug.log@support.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, "Android console log");
                    // Sends the whole console text as shown when the button is pressed; the
                    // chooser lets the user pick the sending app.
                    i.putExtra(Intent.EXTRA_TEXT, mConsoleTv.getText());

                    startActivity(Intent.createChooser(i, ""));
                }
            });
        }
        else {
            mEmailButton.setVisibility(View.GONE);
        }

        mScrollView = (ScrollView) v.findViewById(R.id.fragmentDebugScrollView);

        // Button to minimise console
        mShowHideButton = (Button) v.findViewById(R.id.showHideButton);
        // With the toggle disabled, the saved state is neither read nor applied, and the scroll
        // view keeps its layout visibility. With it enabled, nothing saved means the console
        // starts maximised.
        if(minimiseButton)
        {
            mShowHideButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // The current scroll view visibility decides the direction, and the new state
                    // is saved, so it is restored the next time the view is created.
                    if(mScrollView.getVisibility() == View.VISIBLE)
                    {
                        // Minimise
                        minimise();

                        saveValue(DB_SHARED_KEY_MINIMISE, true);
                    }
                    else
                    {
                        // Maximise
                        maximise();
                        // commit writes synchronously, so the stored value is current before any
                        // recreation.
                        saveValue(DB_SHARED_KEY_MINIMISE, false);
                    }
                }
            });

            // Restore saved state
            if(getValue(DB_SHARED_KEY_MINIMISE, false))
                minimise();
            else
                maximise();
        }
        else {
            mShowHideButton.setVisibility(View.GONE);

        }

        return v;
    }

    /**
     * Hides the email button as well; maximise shows it again only if it was enabled.
     */
    private void minimise()
    {
        mScrollView.setVisibility(View.GONE);
        mEmailButton.setVisibility(View.GONE);
        mShowHideButton.setText("+");
        if (mListener != null)
        {
            // Also reached from the restore in onCreateView, so the host hears the initial state
            // too.
            mListener.OnDebugConsoleFragmentShowHide(false);
        }
    }

    private void maximise()
    {
        mScrollView.setVisibility(View.VISIBLE);
        // Reads the original flag again, so a disabled email button stays hidden after maximising.
        mEmailButton.setVisibility(getArguments().getBoolean(INTENT_KEY_SHOW_EMAIL_BUTTON, true) ? View.VISIBLE : View.GONE);
        mShowHideButton.setText("-");
        if (mListener != null)
        {
            mListener.OnDebugConsoleFragmentShowHide(true);
        }
    }

    private String getTime()
    {
        // A new formatter for each call, with milliseconds after a colon; SimpleDateFormat
        // instances are not shared across threads this way.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss:SSS");
        sdf.setTimeZone(mTz);
        return sdf.format(new Date());
    }

    private void saveValue(String key, boolean value)
    {
        // Needs an attached activity; it is only called from onCreateView and click handlers,
        // while attached.
        SharedPreferences preferences = this.getActivity().getSharedPreferences(DB_SHARED_PF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    private boolean getValue(String key, boolean defValue)
    {
        SharedPreferences preferences = this.getActivity().getSharedPreferences(DB_SHARED_PF_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }

    public void addDebug(final String text)
    {
        if(text != null)
        {
            if(text.contains("#S#"))
            {
                // "Bitrate#S#3000" gives key "Bitrate" and value "3000". "a#S#b#S#c" splits into
                // three parts and "a#S#" into one, because trailing empties are dropped, so both
                // are silently ignored.
                String[] splitText = text.split("#S#");
                if(splitText.length == 2)
                {
                    // Set via post too, so the status panel is updated on the UI thread.
                    mStaticTextView.post(new Runnable() { public void run() { addStaticDebug(splitText[0], splitText[1]); }});
                }

            }
            else
            {
                // The timestamp is taken when the runnable runs on the UI thread, not when
                // addDebug was called.
                mScrollView.post(new Runnable() { public void run() { mConsoleTv.append("\n" + getTime() + ": " + text); }});
                // Posted after the append and run 150 ms later, so the scroll reaches the bottom
                // that includes the new line.
                mScrollView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 150);
            }
        }
    }

    /**
     * Rebuilds the whole panel on each call. Putting A=1, then B=2, then A=3 shows "A:3\nB:2\n".
     * Called directly, it must run on the UI thread because it sets the text.
     */
    public synchronized void addStaticDebug(String key, String text)
    {
        mStaticMap.put(key,text);

        mStaticTextView.setText("");
        String output = "";
        Iterator it = mStaticMap.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry pair = (Map.Entry)it.next();
            output += pair.getKey() + ":" + pair.getValue() + "\n";
        }
        mStaticTextView.setText(output);
    }

    /**
     * isVisible is true after maximise and false after minimise.
     */
    public interface OnDebugConsoleFragmentInterface
    {
        void OnDebugConsoleFragmentShowHide(boolean isVisible);
    }
}
