/*
 * Adds a stored pinyin string to the tag base and leaves getTarget, required by
 * IIndexTargetInterface, to concrete subclasses such as ContactEntity.
 */
package com.calsatro.wx.entity;

/**
 * 包含拼音的基类
 */

public abstract class BaseIndexPinyinEntity extends BaseIndexTagEntity implements IIndexTargetInterface {

    public String baseIndexPinyin;

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public void setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
    }
}
