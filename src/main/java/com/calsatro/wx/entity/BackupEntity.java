/*
 * Holds a backup folder and an int named newest, and carries them between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * folder then newest, because the parcel stores values by position, not by name.
 */
package com.calsatro.wx.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 上次备份
 */
public class BackupEntity implements Parcelable {

    public String folder;
    public int newest;

    public BackupEntity(String folder, int newest) {
        this.folder = folder;
        this.newest = newest;
    }

    public String getFolder() {
        return folder;
    }

    public int getNewest() {
        return newest;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setNewest(int newest) {
        this.newest = newest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folder);
        dest.writeInt(newest);
    }

    /**
     * Lets Android rebuild instances from a parcel by delegating to the Parcel constructor, and
     * allocate typed arrays of them.
     */
    public static final Creator<BackupEntity> CREATOR = new Creator<BackupEntity>() {
        @Override
        public BackupEntity createFromParcel(Parcel source) {
            return new BackupEntity(source);
        }

        @Override
        public BackupEntity[] newArray(int size) {
            return new BackupEntity[size];
        }
    };

    public BackupEntity(Parcel in) {
        folder = in.readString();
        newest = in.readInt();
    }
}
