/*
 * A mutable bean of four statistics settings: an activation flag, a millisecond value, a url and a
 * maximum batch size. Each field starts from a StatisticsService constant, so a new instance
 * already holds those values before any setter runs. Callers read and write it only through plain
 * accessors, and toString lists all four fields.
 */
package com.evlazo.android.fokusonlibrary.model;

import com.evlazo.android.fokusonlibrary.service.StatisticsService;

/**
 * The statistics settings of the backend; unset values keep StatisticsService's defaults.
 */
public class StatisticSystemProperty {

    private boolean activated = StatisticsService.DEFAULT_VALUE_ACTIVATED;
    private long millis = StatisticsService.DEFAULT_VALUE_MILLIS;
    private String url = StatisticsService.DEFAULT_VALUE_URL;
    private int maxBatchSize = StatisticsService.DEFAULT_VALUE_BATCH_SIZE;

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public long getMillis() {
        return millis;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }

    public String getUrl() {
        return url;
    }

    /**
     * No check is made here: a null url is stored and later returned as it is.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    /**
     * Any int is accepted, including zero or a negative value; no range is enforced here.
     */
    public void setMaxBatchSize(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
    }

    @Override
    public String toString() {
        return "StatisticSystemProperty [activated=" + activated + ", millis=" + millis + ", url=" + url
                + ", maxBatchSize=" + maxBatchSize + "]";
    }

}
