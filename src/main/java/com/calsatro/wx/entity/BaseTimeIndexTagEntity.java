/*
 * Stores one long time index tag; the setter unboxes its Long argument, so passing null throws
 * NullPointerException.
 */
package com.calsatro.wx.entity;

/**
 * 时间索引实体基类
 */

public class BaseTimeIndexTagEntity {

    public  long baseTimeIndexTag;

    public long getTimeBaseIndexTag() {
        return baseTimeIndexTag;
    }

    public void setTimeBaseIndexTag(Long baseIndexTag) {
        this.baseTimeIndexTag = baseIndexTag;
    }

}
