/*
 * Carries an event code, a position, a list of media items, two strings and an arbitrary object,
 * and can cross Android component boundaries as a Parcelable. Each constructor fills only the
 * fields for its case, and the rest keep their defaults, with medias starting as an empty list
 * unless a constructor replaces it. The parcel holds what, position, medias, attach and remark, in
 * that order. obj is not written, so an instance rebuilt from a parcel has obj null.
 */
package com.calsatro.wx.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件请求数据实体
 */
public class EventEntity implements Parcelable {
    /**
     * 　事件类型
     */
    public int what;

    /**
     * 　位置
     */
    public int position;

    /**
     * 　媒体集合
     */
    public List<LocalMedia> medias = new ArrayList<>();

    /**
     * 附件
     */
    public String attach;
    /**
     * 备注
     */
    public String remark;
    /**
     * 附带对象
     */
    public Object obj;

    public EventEntity(int what) {
        this.what = what;
    }

    public EventEntity(int what, List<LocalMedia> medias) {
        this.what = what;
        // Stores the caller's list itself, so later changes made by the caller show here; passing
        // null replaces the empty default with null.
        this.medias = medias;

    }

    public EventEntity(int what, List<LocalMedia> medias, Object obj) {
        this.what = what;
        this.medias = medias;
        this.obj = obj;

    }

    public EventEntity(int what, String attach, String remark) {
        this.what = what;
        this.attach = attach;
        this.remark = remark;
    }

    public EventEntity(int what, int position) {
        this.what = what;
        this.position = position;
    }

    public EventEntity(int what, List<LocalMedia> medias, int position) {
        this.what = what;
        this.position = position;
        this.medias = medias;
    }

    public EventEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.what);
        dest.writeInt(this.position);
        // Media must be Parcelable LocalMedia items, since the constructor below reads them back
        // with LocalMedia.CREATOR.
        dest.writeTypedList(this.medias);
        dest.writeString(this.attach);
        dest.writeString(this.remark);
    }

    public EventEntity(Parcel in) {
        this.what = in.readInt();
        this.position = in.readInt();
        // Builds a new list from the parcel, so the rebuilt instance does not share a list with
        // the one that was written.
        this.medias = in.createTypedArrayList(LocalMedia.CREATOR);
        this.attach = in.readString();
        this.remark = in.readString();
    }

    /**
     * Used by Android to rebuild an EventEntity from a parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<EventEntity> CREATOR = new Parcelable.Creator<EventEntity>() {
        @Override
        public EventEntity createFromParcel(Parcel source) {
            return new EventEntity(source);
        }

        @Override
        public EventEntity[] newArray(int size) {
            return new EventEntity[size];
        }
    };
}
