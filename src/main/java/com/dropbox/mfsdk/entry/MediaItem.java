/*
 * Holds one image or video row found by MediaLoader, plus a selected flag that only setSelected
 * changes; fields start at zero, null or false until set.
 */
package com.dropbox.mfsdk.entry;

import android.net.Uri;

/**
 * 媒体文件实体
 */
public class MediaItem {

    private long id;
    private long size;
    /**
     * Copied from the MediaStore DATE_MODIFIED column; MediaLoader sorts the merged list newest
     * first by this value.
     */
    private long dateModified;
    private String path;
    /**
     * Already formatted text, set only for videos, so images keep null here.
     */
    private String duration;
    /**
     * Content URI built from the row id, e.g. id 42 appended to the images or videos collection
     * URI.
     */
    private Uri uri;
    /**
     * MediaLoader sets MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE (1) or MEDIA_TYPE_VIDEO (3).
     */
    private int mediaType;
    private boolean selected ;
    /**
     * MediaLoader sets 1 for every item, image or video alike.
     */
    private int sourceType;

    public long getDateModified() {
        return dateModified;
    }

    public String getDuration() {
        return duration;
    }

    public long getId() {
        return id;
    }

    public int getMediaType() {
        return mediaType;
    }

    public Uri getUri() {
        return uri;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
