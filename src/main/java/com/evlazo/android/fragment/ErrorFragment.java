/*
 * Shows an error screen with a title, a message and up to three buttons, and reports which button
 * was pressed to the hosting activity. newInstance packs every setting into the fragment's
 * arguments, and onCreateView reads them back each time the view is built, so the arguments decide
 * what is shown. Clicks go through mListener, which onAttach sets only when the activity
 * implements ErrorFragmentListener. Each callback carries the caller-chosen id, so one activity
 * can tell several error fragments apart. setErrorText and setErrorTitle change the visible text
 * only after the view exists.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evlazo.android.R;

public class ErrorFragment extends BaseFragment {
    private static final String TAG = ErrorFragment.class.getSimpleName();

    /*
     * Tags for bundle
     */
    private static final String TAG_ERROR_TEXT = "TAG_ERROR_TEXT";
    private static final String TAG_ERROR_TITLE = "TAG_ERROR_TITLE";

    /**
     * Keys for the button labels and visibility flags; the optional button's flag and label are
     * stored under the SHOW_SETTINGS keys.
     */
    private static final String TAG_OK_BUTTON_TEXT = "TAG_OK_BUTTON_TEXT";
    private static final String TAG_CANCEL_BUTTON_TEXT = "TAG_CANCEL_BUTTON_TEXT";
    private static final String TAG_SHOW_OK_BUTTON = "TAG_SHOW_OK_BUTTON";
    private static final String TAG_SHOW_CANCEL_BUTTON = "TAG_SHOW_CANCEL_BUTTON";
    private static final String TAG_SHOW_SETTINGS = "TAG_SHOW_SETTINGS";
    private static final String TAG_SHOW_SETTINGS_BUTTON_TEXT = "TAG_SHOW_SETTINGS_BUTTON_TEXT";
    /**
     * Bundle key for the caller's id, which is passed unchanged to every listener callback.
     */
    private static final String TAG_ID = "TAG_ERROR_ID";

    /*
     * Listener
     */
    private ErrorFragmentListener mListener;

    /*
     * Views
     */
    private TextView mErrorTextView;
    /**
     * Kept as fields so setErrorText and setErrorTitle can reach them; they stay null until
     * onCreateView runs.
     */
    private TextView mErrorTitleTextView;
    private Button mOkButton, mCancelButton, mOptionalButton;

    /**
     * Builds the fragment through its arguments Bundle rather than constructor parameters, because
     * the framework recreates fragments with the empty public constructor and then reapplies the
     * saved arguments. Null strings are stored as given and later passed straight to setText.
     */
    @SuppressWarnings("SameParameterValue")
    public static ErrorFragment newInstance(String errorTitle,
                                            String errorText,
                                            String okButtonText,
                                            String cancelButtonText,
                                            boolean showOkButton,
                                            boolean showCancelButton,
                                            int id,
                                            boolean showOptionalButton,
                                            String optionalButtonText) {
        ErrorFragment errorFragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putString(TAG_ERROR_TITLE, errorTitle);
        args.putString(TAG_ERROR_TEXT, errorText);
        args.putString(TAG_OK_BUTTON_TEXT, okButtonText);
        args.putString(TAG_CANCEL_BUTTON_TEXT, cancelButtonText);
        args.putBoolean(TAG_SHOW_OK_BUTTON, showOkButton);
        args.putBoolean(TAG_SHOW_CANCEL_BUTTON, showCancelButton);
        // showOptionalButton controls whether the optional button is shown at all;
        // optionalButtonText only labels it.
        args.putBoolean(TAG_SHOW_SETTINGS, showOptionalButton);
        args.putString(TAG_SHOW_SETTINGS_BUTTON_TEXT, optionalButtonText);
        // For example, an id of 3 makes a click on the OK button call
        // onErrorFragmentListenerOk(3).
        args.putInt(TAG_ID, id);
        errorFragment.setArguments(args);
        return errorFragment;
    }

    // Required empty public constructor
    public ErrorFragment() {
    }

    /**
     * The listener is taken from the activity only if it implements ErrorFragmentListener;
     * otherwise mListener stays null and every button click does nothing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ErrorFragmentListener) {
            mListener = (ErrorFragmentListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_error, container, false);

        // Requires the fragment to have been created through newInstance, since every value below
        // is read from its arguments.
        Bundle bundle = getArguments();
        String errorText = bundle.getString(TAG_ERROR_TEXT);
        String errorTitle = bundle.getString(TAG_ERROR_TITLE);
        String okButtonText = bundle.getString(TAG_OK_BUTTON_TEXT);
        String cancelButtonText = bundle.getString(TAG_CANCEL_BUTTON_TEXT);
        String optionalButtonText = bundle.getString(TAG_SHOW_SETTINGS_BUTTON_TEXT);
        boolean showOptionalButton = bundle.getBoolean(TAG_SHOW_SETTINGS);
        boolean showOkButton = bundle.getBoolean(TAG_SHOW_OK_BUTTON);
        boolean showCancelButton = bundle.getBoolean(TAG_SHOW_CANCEL_BUTTON);
        // Declared final so the anonymous click listeners below can capture it.
        final int id = bundle.getInt(TAG_ID);

        mOkButton = (Button) rootView.findViewById(R.id.fragmentErrorButtonOk);
        mOkButton.setText(okButtonText);
        // The listener is attached whether or not the button is later hidden; a GONE button
        // receives no clicks, so this is harmless.
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onErrorFragmentListenerOk(id);
                }
            }
        });
        // GONE removes the button from the layout so it takes no space; when the flag is true the
        // layout's own visibility is kept.
        if (!showOkButton) mOkButton.setVisibility(View.GONE);

        mCancelButton = (Button) rootView.findViewById(R.id.fragmentErrorButtonCancel);
        mCancelButton.setText(cancelButtonText);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onErrorFragmentListenerCancel(id);
                }
            }
        });
        if (!showCancelButton) mCancelButton.setVisibility(View.GONE);

        mOptionalButton = (Button) rootView.findViewById(R.id.fragmentErrorOpenSettings);
        mOptionalButton.setText(optionalButtonText);
        // Unlike the OK and Cancel buttons, this one is set VISIBLE explicitly and gets a click
        // listener only when enabled, so the layout's default visibility does not matter here.
        if (showOptionalButton) {
            mOptionalButton.setVisibility(View.VISIBLE);
            mOptionalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onErrorFragmentListenerOptional(id);
                    }
                }
            });
        } else {
            mOptionalButton.setVisibility(View.GONE);
        }

        mErrorTextView = (TextView) rootView.findViewById(R.id.fragmentErrorText);
        mErrorTextView.setText(errorText);

        mErrorTitleTextView = (TextView) rootView.findViewById(R.id.fragmentErrorHeadline);
        mErrorTitleTextView.setText(errorTitle);

        // Runs after all texts are set, passing the whole inflated view tree to the inherited
        // overrideFonts.
        overrideFonts(getActivity(), rootView);

        return rootView;
    }

    /**
     * Does nothing before onCreateView has run. The new text is not written back to the arguments,
     * so a rebuilt view shows the text from newInstance again.
     */
    public void setErrorText(String errorText) {
        if (mErrorTextView != null) {
            mErrorTextView.setText(errorText);
        }
    }

    /**
     * Same rules as setErrorText: no effect without a view, and not kept when the view is
     * recreated.
     */
    public void setErrorTitle(String errorTitle) {
        if (mErrorTitleTextView != null) {
            mErrorTitleTextView.setText(errorTitle);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface ErrorFragmentListener {
        /**
         * Each callback receives the id passed to newInstance; onErrorFragmentListenerOptional can
         * fire only when the optional button was enabled.
         */
        void onErrorFragmentListenerOk(int id);
        void onErrorFragmentListenerCancel(int id);
        void onErrorFragmentListenerOptional(int id);
    }

}
