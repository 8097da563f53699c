/*
 * Base type that stores one index tag string for subclasses, with a plain getter and setter.
 */
package com.calsatro.wx.entity;

/**
 * 索引实体基类
 */

public class BaseIndexTagEntity {

    public String baseIndexTag;

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }

}
