/*
 * Holds one device description for a successful backup (id, serial, maker, model, OS version and a
 * creation time as text) and passes it between components as a Parcelable. Its parcel layout
 * matches Backuplog field for field: writeToParcel and the Parcel constructor both go id, phoneId,
 * phoneMaker, phoneModel, phoneOsVersion, createTime. Any field added or moved must be changed on
 * both sides.
 */
package com.calsatro.wx.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 上次备份成功
 */
public class Backupsuccess implements Parcelable {
    public Integer id;
    public String phoneId;//手机序列号
    public String phoneMaker;//设备厂商
    public String phoneModel;//设备名
    public String phoneOsVersion;//操作系统版本
    public String createTime;

    /**
     * Leaves every field null until the setters run.
     */
    public Backupsuccess() {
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
        // writeString accepts null, so missing text fields survive the round trip as null.
        dest.writeString(this.phoneId);
        dest.writeString(this.phoneMaker);
        dest.writeString(this.phoneModel);
        dest.writeString(this.phoneOsVersion);
        dest.writeString(this.createTime);
    }

    public Backupsuccess(Parcel in) {
        this.id = in.readInt();
        this.phoneId = in.readString();
        this.phoneMaker = in.readString();
        this.phoneModel = in.readString();
        this.phoneOsVersion = in.readString();
        this.createTime = in.readString();
    }

    /**
     * Used by Android to rebuild a Backupsuccess from a parcel and to allocate typed arrays.
     */
    public static final Creator<Backupsuccess> CREATOR = new Creator<Backupsuccess>() {
        @Override
        public Backupsuccess createFromParcel(Parcel source) {
            return new Backupsuccess(source);
        }

        @Override
        public Backupsuccess[] newArray(int size) {
            return new Backupsuccess[size];
        }
    };
}
