/*
 * Holds one device description (id, serial, maker, model, OS version and a creation time kept as
 * text) and passes it between Android components as a Parcelable. writeToParcel writes the same
 * six fields that the Parcel constructor reads, in the same order. Changing one side without the
 * other shifts every later value into the wrong field.
 */
package com.calsatro.wx.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 手机基本
 */
public class Backuplog implements Parcelable {
    public Integer id;
    public String phoneId;//手机序列号
    public String phoneMaker;//设备厂商
    public String phoneModel;//设备名
    public String phoneOsVersion;//操作系统版本
    public String createTime;

    /**
     * Leaves every field null; callers fill them through the setters before use.
     */
    public Backuplog() {
    }

    public String getCreateTime() {
        return createTime;
    }

    public Integer getId() {
        return id;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public String getPhoneMaker() {
        return phoneMaker;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getPhoneOsVersion() {
        return phoneOsVersion;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public void setPhoneMaker(String phoneMaker) {
        this.phoneMaker = phoneMaker;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setPhoneOsVersion(String phoneOsVersion) {
        this.phoneOsVersion = phoneOsVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // The strings go through writeString, which accepts null, so an unset text field reads
        // back as null.
        dest.writeString(this.phoneId);
        dest.writeString(this.phoneMaker);
        dest.writeString(this.phoneModel);
        dest.writeString(this.phoneOsVersion);
        dest.writeString(this.createTime);
    }

    public Backuplog(Parcel in) {
        this.id = in.readInt();
        this.phoneId = in.readString();
        this.phoneMaker = in.readString();
        this.phoneModel = in.readString();
        this.phoneOsVersion = in.readString();
        this.createTime = in.readString();
    }

    /**
     * Used by Android to rebuild a Backuplog from a parcel and to size arrays of them.
     */
    public static final Creator<Backuplog> CREATOR = new Creator<Backuplog>() {
        @Override
        public Backuplog createFromParcel(Parcel source) {
            return new Backuplog(source);
        }

        @Override
        public Backuplog[] newArray(int size) {
            return new Backuplog[size];
        }
    };
}
