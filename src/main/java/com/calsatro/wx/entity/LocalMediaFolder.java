/*
 * A plain holder that a loader fills and a selector shows: a name, a selection flag and the media
 * in the group.
 */
package com.calsatro.wx.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of scanned media, as a media loader hands it to a selector screen.
 */
public class LocalMediaFolder {
    private String name;
    private boolean checked;
    /**
     * Starts empty, so getImages returns a list before setImages is ever called. setImages stores
     * the caller's list itself, so later changes to that list show through here.
     */
    private List<LocalMedia> images = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<LocalMedia> getImages() {
        return images;
    }

    public void setImages(List<LocalMedia> images) {
        this.images = images;
    }
}
