/*
 * Serializable settings for a confirm dialog with a title, text and two button labels. The fields
 * are public, so they can be read or changed directly as well as through the accessors.
 */
package com.evlazo.android.model;

import java.io.Serializable;

public class DialogConfirmSetting implements Serializable {

    private static final long serialVersionUID = -796100840079333773L;

    public String title = "";
    public String text = "";
    public String okButton = "";
    public String cancelButton = "";

    /**
     * Unlike DialogAlertSetting, null arguments are stored as given and replace the empty
     * defaults.
     */
    public DialogConfirmSetting(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public DialogConfirmSetting setOkButton(String okButton) {
        this.okButton = okButton;
        return this;
    }

    public String getOkButton() {
        return okButton;
    }

    public DialogConfirmSetting setCancelButton(String cancelButton) {
        this.cancelButton = cancelButton;
        return this;
    }

    public String getCancelButton() {
        return cancelButton;
    }
}
