/*
 * Static factories that put a title and a text into a DialogAlertSetting and pass it to
 * AlertDialogFragment.newInstance. The overloads differ only in whether a dialog id and button
 * labels are set.
 */
package com.evlazo.android.service;

import com.evlazo.android.dialogfragment.AlertDialogFragment;
import com.evlazo.android.model.DialogAlertSetting;

/**
 * Builds the alert dialogs of the app.
 */
public class DialogService {

    public static AlertDialogFragment getAlertDialog(String title, String text) {
        return AlertDialogFragment.newInstance(new DialogAlertSetting(title, text));
    }

    public static AlertDialogFragment getAlertDialog(String title, String text, int dialogId) {
        return AlertDialogFragment.newInstance(new DialogAlertSetting(title, text, dialogId));
    }

    public static AlertDialogFragment getAlertDialogWithCancelBtn(String title, String text, String okButton, String cancelButton, int dialogId) {
        // setOkButton returns the setting, so it chains onto the constructor. Both labels are set
        // before newInstance, so the fragment is created with them.
        DialogAlertSetting setting = new DialogAlertSetting(title, text, dialogId).setOkButton(okButton);
        setting.setCancelButton(cancelButton);
        return AlertDialogFragment.newInstance(setting);
    }
}
