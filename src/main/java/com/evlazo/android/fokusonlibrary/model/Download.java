/*
 * Records one download: the asset and its image, each as a remote URL and a local path, plus
 * playback state and status. Every field has a plain getter and setter with no checks, so the
 * caller keeps the values consistent. downloadManagerStatus is the single field with an explicit
 * starting value, -1. Every other number starts at 0 and every string at null.
 */
package com.evlazo.android.fokusonlibrary.model;

/**
 * A download of the DownloadManager; id is the DownloadManager's id, downloadStatus 0 is done, 1 running,
 * 10 and 11 failed.
 */
public class Download {

    /**
     * DownloadManager ids are longs, but this id is a String, so it has to be converted in both
     * directions.
     */
    private String id;
    /**
     * uuid is stored apart from id; nothing here derives one from the other.
     */
    private String uuid;
    private String title;
    private String type;
    private String metadata;
    private String originUrl;
    /**
     * The image has imageUrl and imageId, plus the imageAssetUrl and imageAssetLocalPath pair.
     * They are set independently, and none fills another.
     */
    private String imageUrl;
    private String imageId;
    /**
     * assetLocalPath and assetUrl are independent and stay null until set, so null means the
     * caller never filled them.
     */
    private String assetLocalPath;
    private String imageAssetLocalPath;
    private String imageAssetUrl;
    private String assetUrl;
    /**
     * extension and filename are separate; setting filename does not update extension.
     */
    private String extension;
    private String filename;
    /**
     * The four timing longs have no unit fixed by this class, and each reads 0 until set.
     */
    private long duration;
    private long expire;
    private long lastPosition;
    private long lastViewed;
    private long size;
    /**
     * downloadProgress is stored without a range check, so whatever scale the caller uses is kept
     * unchanged.
     */
    private int downloadProgress;
    /**
     * The default of 0 is the value documented as done. A freshly built Download therefore reads
     * as finished until setDownloadStatus is called.
     */
    private int downloadStatus;
    /**
     * -1 matches none of DownloadManager's STATUS_ constants, so until a real status is stored it
     * cannot be taken for one of them.
     */
    private int downloadManagerStatus = -1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getAssetLocalPath() {
        return assetLocalPath;
    }

    public void setAssetLocalPath(String assetLocalPath) {
        this.assetLocalPath = assetLocalPath;
    }

    public String getImageAssetLocalPath() {
        return imageAssetLocalPath;
    }

    public void setImageAssetLocalPath(String imageAssetLocalPath) {
        this.imageAssetLocalPath = imageAssetLocalPath;
    }

    public String getImageAssetUrl() {
        return imageAssetUrl;
    }

    public void setImageAssetUrl(String imageAssetUrl) {
        this.imageAssetUrl = imageAssetUrl;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public void setAssetUrl(String assetUrl) {
        this.assetUrl = assetUrl;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    public long getLastViewed() {
        return lastViewed;
    }

    public void setLastViewed(long lastViewed) {
        this.lastViewed = lastViewed;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Any int is accepted, including values outside the documented 0, 1, 10 and 11.
     */
    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadManagerStatus() {
        return downloadManagerStatus;
    }

    /**
     * Overwrites the starting -1. Once a status is stored, nothing here restores the value.
     */
    public void setDownloadManagerStatus(int downloadManagerStatus) {
        this.downloadManagerStatus = downloadManagerStatus;
    }

}
