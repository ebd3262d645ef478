/*
 * Bean for one scheduled notification that Gson reads from or writes to JSON, with the four
 * @Expose fields mapped to the keys title, description, identifier and trigger_date. requestCode
 * has no annotations, so a Gson built with excludeFieldsWithoutExposeAnnotation never reads or
 * writes it, and it stays -1 until the caller sets it.
 */
package com.evlazo.android.fokusonlibrary.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The Notification POJO
 *
 * @desc This is the Notification POJO or "data item" - NOTE No JSR303 bean validation.
 *
 */
public class Notification implements Serializable {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("identifier")
    private String id;
    /**
     * trigger_date is bound to a long, so Gson expects a JSON number; if the key is missing, the
     * field keeps its default of 0.
     */
    @Expose
    @SerializedName("trigger_date")
    private long triggerDate;

    private int requestCode = -1;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTriggerDate() {
        return triggerDate;
    }

    public void setTriggerDate(long triggerDate) {
        this.triggerDate = triggerDate;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public String toString() {
        return "Notification{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", id='" + id + '\'' +
                ", triggerDate=" + triggerDate +
                ", requestCode=" + requestCode +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Notification that = (Notification) o;

        // equals and hashCode both cover all five fields, including requestCode, so a parsed
        // notification (requestCode -1) stops being equal to the same notification once a request
        // code such as 7 is set.
        if (triggerDate != that.triggerDate) return false;
        if (requestCode != that.requestCode) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        // The double negation returns true when both ids are null or equal, and false otherwise.
        return !(id != null ? !id.equals(that.id) : that.id != null);

    }
    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        // triggerDate is folded the same way as Long.hashCode, by xoring its high and low 32-bit
        // halves before the int cast.
        result = 31 * result + (int) (triggerDate ^ (triggerDate >>> 32));
        result = 31 * result + requestCode;
        return result;
    }
}
