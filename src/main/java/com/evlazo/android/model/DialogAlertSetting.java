/*
 * Serializable settings for an alert dialog. The title and text are fixed at construction; the
 * button labels, checkbox label and id can be changed later. Every string starts empty and
 * dialogId starts at -1, so values that are never set are not null.
 */
package com.evlazo.android.model;

import java.io.Serializable;

public class DialogAlertSetting implements Serializable {

    private static final long serialVersionUID = 5314551459483023176L;

    private String title = "";
    private String text = "";
    private String okButton = "";
    private String checkboxText = "";
    private String cancelButton = "";
    /**
     * Stays -1 when no id is given to the constructor or through setDialogId.
     */
    private int dialogId = -1;


    /**
     * A null title or text is ignored and the empty default is kept, so getTitle and getText never
     * return null.
     */
    public DialogAlertSetting(String title, String text) {
        if (title != null) this.title = title;
        if (text != null) this.text = text;
    }

    public DialogAlertSetting(String title, String text, int dialogId) {
        this(title, text);
        this.dialogId = dialogId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns this so calls can be chained, e.g. new DialogAlertSetting(t,
     * x).setOkButton(o).setCheckboxText(c). setCancelButton and setDialogId return void and cannot
     * be chained.
     */
    public DialogAlertSetting setOkButton(String okButton) {
        this.okButton = okButton;
        return this;
    }

    public String getOkButton() {
        return okButton;
    }

    public String getCheckboxText() {
        return checkboxText;
    }

    public int getDialogId() {
        return dialogId;
    }

    public void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }

    public String getCancelButton() {
        return cancelButton;
    }

    public void setCancelButton(String cancelButton) {
        this.cancelButton = cancelButton;
    }

    public DialogAlertSetting setCheckboxText(String checkboxText) {
        this.checkboxText = checkboxText;
        return this;
    }

    @Override
    public String toString() {
        return "DialogAlertSetting{" +
                "title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", okButton='" + okButton + '\'' +
                ", checkboxText='" + checkboxText + '\'' +
                ", cancelButton='" + cancelButton + '\'' +
                ", dialogId=" + dialogId +
                '}';
    }
}
