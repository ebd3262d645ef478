/*
 * Builds a non-cancelable two-button confirm dialog from a DialogConfirmSetting stored in the
 * fragment arguments. Both button labels fall back to string resources when the setting gives
 * empty strings. The result goes to the host activity as a confirmed flag plus this fragment's
 * tag, so one activity can tell several confirm dialogs apart by the tag used to show each one.
 */
package com.evlazo.android.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.evlazo.android.R;
import com.evlazo.android.model.DialogConfirmSetting;

public class ConfirmDialogFragment extends DialogFragment {

    private static final String TAG = "ConfirmDialogFragment";

    public static final String BUNDLE_KEY_SETTINGS = "BUNDLE_KEY_SETTINGS";

    /**
     * The only route that sets the arguments onCreateDialog reads; storing them as a serializable
     * lets the setting survive recreation.
     */
    public static ConfirmDialogFragment newInstance(DialogConfirmSetting s) {
        ConfirmDialogFragment instance = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_SETTINGS, s);

        instance.setArguments(args);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DialogConfirmSetting s = (DialogConfirmSetting) getArguments().getSerializable(BUNDLE_KEY_SETTINGS);

        // Example: an OK label of "" shows the resource text, while "Delete" shows "Delete"; the
        // same rule applies to cancel, and neither getter may return null.
        String okButton = getString(R.string.confirm_dialog_ok);
        if(!s.getOkButton().equals(""))
            okButton = s.getOkButton();
        String cancelButton = getString(R.string.confirm_dialog_cancel);
        if(!s.getCancelButton().equals(""))
            cancelButton = s.getCancelButton();

        // With cancelling off, only the two buttons close the dialog, so the host hears either
        // true or false rather than nothing.
        this.setCancelable(false);

        return new AlertDialog.Builder(getActivity())
                .setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getTag() is the tag passed when the dialog was shown; a dialog shown
                        // without a tag reports null.
                        if(getActivity() instanceof OnConfirmDialogListener) {
                            ((OnConfirmDialogListener) getActivity()).onConfirmClosed(true, getTag());
                        } else {
                            Log.d(TAG, "Parent activity is not an instance of OnConfirmDialogListener");
                        }
                    }
                })
                .setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(getActivity() instanceof OnConfirmDialogListener) {
                            ((OnConfirmDialogListener) getActivity()).onConfirmClosed(false, getTag());
                        } else {
                            Log.d(TAG, "Parent activity is not an instance of OnConfirmDialogListener");
                        }
                    }
                })
                .setTitle(s.getTitle())
                .setMessage(s.getText())
                .create();
    }

    public interface OnConfirmDialogListener {
        void onConfirmClosed(boolean confirmed, String tag);
    }
}
