/*
 * Carries one order's number, descriptive text, type codes, image id and status, and implements
 * Android's Parcelable so it can be flattened into a Parcel and rebuilt from one. writeToParcel
 * and the Parcel constructor, which CREATOR calls, must handle the same nine fields in the same
 * order. That order differs from the order the fields are declared in.
 */
package com.calsatro.wx.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderEntity implements Parcelable {
    public int buyType;
    public String orderNo;
    public int bussinessType;
    public int bussinessMimeType;
    public String orderHeadDesc;
    public String orderDate;
    public String orderPath;
    public int imageid;
    public int orderStatus;

    public OrderEntity(){

    }


    /**
     * Reads in exactly the order writeToParcel writes: imageid, orderNo, the two business ints,
     * the three Strings, buyType, then orderStatus. Reordering, adding or removing a field on only
     * one side shifts every later read onto the wrong value.
     */
    public OrderEntity(Parcel in) {
        imageid = in.readInt();
        orderNo = in.readString();
        bussinessType = in.readInt();
        bussinessMimeType = in.readInt();
        orderHeadDesc = in.readString();
        orderDate = in.readString();
        orderPath = in.readString();
        buyType = in.readInt();
        orderStatus = in.readInt();
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     * newArray returns an array whose slots are all null.
     */
    public static final Creator<OrderEntity> CREATOR = new Creator<OrderEntity>() {
        @Override
        public OrderEntity createFromParcel(Parcel in) {
            return new OrderEntity(in);
        }

        @Override
        public OrderEntity[] newArray(int size) {
            return new OrderEntity[size];
        }
    };

    public int getBussinessMimeType() {
        return bussinessMimeType;
    }

    public void setBussinessMimeType(int bussinessMimeType) {
        this.bussinessMimeType = bussinessMimeType;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * Returns buyType; callers must use the getter name as spelled.
     */
    public int getBuyTypee() {
        return buyType;
    }

    public void setBuyType(int buyType) {
        this.buyType = buyType;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public int getBussinessType() {
        return bussinessType;
    }

    public void setBussinessType(int bussinessType) {
        this.bussinessType = bussinessType;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderHeadDesc() {
        return orderHeadDesc;
    }

    public void setOrderHeadDesc(String orderHeadDesc) {
        this.orderHeadDesc = orderHeadDesc;
    }

    public int getImageId() {
        return imageid;
    }

    public String getOrderPath(){
        return orderPath;
    }

    public void setImageId(int imageid) {
        this.imageid = imageid;
    }

    public void setOrderPath(String orderPath){
        this.orderPath = orderPath;
    }

    /**
     * Zero means the parcel holds no file descriptors, which matches writeToParcel writing only
     * ints and Strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored, and every field is written unconditionally. String fields may be null, and
     * the Parcel String methods carry null through.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imageid);
        dest.writeString(orderNo);
        dest.writeInt(bussinessType);
        dest.writeInt(bussinessMimeType);
        dest.writeString(orderHeadDesc);
        dest.writeString(orderDate);
        dest.writeString(orderPath);
        dest.writeInt(buyType);
        dest.writeInt(orderStatus);
    }
}
