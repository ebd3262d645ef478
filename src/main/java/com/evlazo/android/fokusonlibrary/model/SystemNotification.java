/*
 * Gson data object describing one system notification: keys, package name, texts, icon and picture
 * URLs, progress values and numeric flags. Every field is public and marked @Expose, so a Gson
 * instance built with excludeFieldsWithoutExposeAnnotation still reads and writes all sixteen
 * fields. Gson accesses those fields directly, not through the getters and setters. toString
 * prints the same sixteen values for logging.
 */
package com.evlazo.android.fokusonlibrary.model;

import com.google.gson.annotations.Expose;

/**
 * Unlike Recording and Setting, this class does not implement Serializable, so it cannot go
 * through Java object streams; JSON through Gson is the format its annotations support.
 */
public class SystemNotification {

    @Expose
    public String sbnKey;
    @Expose
    public String packageName;
    @Expose
    public String title;

    @Expose
    public String text;

    /**
     * isAutoDismiss, dismissable, ongoing and hasContentIntent are ints, not booleans, so the JSON
     * must carry numbers for them, and Gson rejects true or false there. A field missing from the
     * input keeps Java's default of 0, and no code here restricts the values.
     */
    @Expose
    public int isAutoDismiss;

    @Expose
    public int dismissable;

    @Expose
    public int ongoing;

    @Expose
    public String smallIconUrl;

    @Expose
    public int channel;

    /**
     * progress and progressMax are stored separately, with no check that progress stays within
     * progressMax. A reader that wants a fraction divides them, so 30 and 120 give 0.25, and must
     * guard against a progressMax of 0.
     */
    @Expose
    public int progress;

    @Expose
    public int progressMax;

    @Expose
    public int flags;

    @Expose
    public int hasContentIntent;

    @Expose
    public String bigPictureUrl;

    @Expose
    public String dismissButtonLabel;

    @Expose
    public String tag;

    public String getSbnKey() {
        return sbnKey;
    }

    public void setSbnKey(String sbnKey) {
        this.sbnKey = sbnKey;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIsAutoDismiss() {
        return isAutoDismiss;
    }

    public void setIsAutoDismiss(int isAutoDismiss) {
        this.isAutoDismiss = isAutoDismiss;
    }

    public int getDismissable() {
        return dismissable;
    }

    public void setDismissable(int dismissable) {
        this.dismissable = dismissable;
    }

    public int getOngoing() {
        return ongoing;
    }

    public void setOngoing(int ongoing) {
        this.ongoing = ongoing;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    public void setSmallIconUrl(String smallIconUrl) {
        this.smallIconUrl = smallIconUrl;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgressMax() {
        return progressMax;
    }

    public void setProgressMax(int progressMax) {
        this.progressMax = progressMax;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getHasContentIntent() {
        return hasContentIntent;
    }

    public void setHasContentIntent(int hasContentIntent) {
        this.hasContentIntent = hasContentIntent;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    public void setBigPictureUrl(String bigPictureUrl) {
        this.bigPictureUrl = bigPictureUrl;
    }

    public String getDismissButtonLabel() {
        return dismissButtonLabel;
    }

    public void setDismissButtonLabel(String dismissButtonLabel) {
        this.dismissButtonLabel = dismissButtonLabel;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Every String field is wrapped in single quotes, so a null string prints as 'null' and can't
     * be told apart from the literal text null; ints print as plain numbers.
     */
    @Override
    public String toString() {
        return "SystemNotification{" +
                "sbnKey='" + sbnKey + '\'' +
                ", packageName='" + packageName + '\'' +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", isAutoDismiss=" + isAutoDismiss +
                ", dismissable=" + dismissable +
                ", ongoing=" + ongoing +
                ", smallIconUrl='" + smallIconUrl + '\'' +
                ", channel=" + channel +
                ", progress=" + progress +
                ", progressMax=" + progressMax +
                ", flags=" + flags +
                ", hasContentIntent=" + hasContentIntent +
                ", bigPictureUrl='" + bigPictureUrl + '\'' +
                ", dismissButtonLabel='" + dismissButtonLabel + '\'' +
                ", tag='" + tag + '\'' +
                '}';
    }


}
