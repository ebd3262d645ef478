/*
 * Builds a non-cancelable alert dialog from a DialogAlertSetting stored as a serializable fragment
 * argument, so the setting is still there when the fragment is recreated. Title, message and
 * labels come from the setting: the OK label falls back to a string resource when empty, the
 * cancel button appears only with a non-empty label, and a checkbox view is attached only when
 * checkbox text is given. Either button reports to the host activity through OnAlertDialogListener
 * with a cancelled flag, the checkbox state and the setting's dialog id; a host that does not
 * implement it gets only a debug log.
 */
package com.evlazo.android.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.evlazo.android.R;
import com.evlazo.android.model.DialogAlertSetting;

public class AlertDialogFragment extends DialogFragment{

    private static final String TAG = "AlertDialogFragment";

    public static final String BUNDLE_KEY_SETTINGS = "BUNDLE_KEY_SETTINGS";

    /**
     * onCreateDialog reads its setting from these arguments, so instances must come from here; a
     * fragment built directly has no arguments to read.
     */
    public static AlertDialogFragment newInstance(DialogAlertSetting s) {
        AlertDialogFragment instance = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_SETTINGS, s);

        instance.setArguments(args);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        final DialogAlertSetting s =  (DialogAlertSetting) getArguments().getSerializable(BUNDLE_KEY_SETTINGS);
        String okButton = getString(R.string.alert_dialog_ok);
        String cancelButton;

        // An empty string keeps the resource label; the getter must not return null, or equals
        // throws.
        if(!s.getOkButton().equals(""))
            okButton = s.getOkButton();

        // Back press and outside taps no longer dismiss it, so it closes through a button, which
        // is where the listener gets called.
        setCancelable(false);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.ui_alertdialog, null);
        // Looked up even when the view is never attached, so both click handlers can read the
        // checkbox in every case.
        final CheckBox checkbox = (CheckBox) dialogView.findViewById(R.id.alertdialogCheckbox);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle)
        .setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity is checked at click time, not at build time, so after recreation
                // the current host receives the result.
                if(getActivity() instanceof OnAlertDialogListener) {
                    ((OnAlertDialogListener) getActivity()).onAlertDialogClosed(false, checkbox.isChecked(), s.getDialogId());
                } else {
                    Log.d(TAG, "Parent activity is not an instance of OnAlertDialogListener");
                }
            }
        })
        .setTitle(s.getTitle())
        .setMessage(s.getText());

        // Example: a cancel label "No" adds a button that reports cancelled=true; an empty label
        // leaves OK as the only button.
        if(!"".equals(s.getCancelButton())){
            cancelButton = s.getCancelButton();
            dialog.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(getActivity() instanceof OnAlertDialogListener) {
                        ((OnAlertDialogListener) getActivity()).onAlertDialogClosed(true, checkbox.isChecked(), s.getDialogId());
                    } else {
                        Log.d(TAG, "Parent activity is not an instance of OnAlertDialogListener");
                    }
                }
            });
        }

        // Without checkbox text the view is never attached, and the handlers report the checkbox's
        // state as inflated from the layout.
        if(!"".equals(s.getCheckboxText())) {
            dialog.setView(dialogView);
            checkbox.setText(s.getCheckboxText());
        }

        return dialog.create();
    }

    public interface OnAlertDialogListener{
        void onAlertDialogClosed(boolean cancelled, boolean checkboxClicked, int dialogId);
    }
}
