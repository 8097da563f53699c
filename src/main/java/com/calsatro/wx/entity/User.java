/*
 * Holds one account row for fastjson to fill and serialize through its getters and setters;
 * nothing here validates or derives a value.
 */
package com.calsatro.wx.entity;

/**
 * A user account record of the service server (/user), read and written back by MineFragment
 * through PayHttpClient. A fastjson bean.
 */
public class User {
    private Integer id;
    private String phoneId; // device id
    private Integer apkId;
    private String createTime; // yyyy-MM-dd HH:mm:ss
    private String editTime; // yyyy-MM-dd HH:mm:ss
    /**
     * Null when the JSON leaves it out, so unboxing it into an int throws. It is an Integer here,
     * while Orders keeps isDel as a String.
     */
    private Integer isDel; // 1 when the account is cancelled

    /**
     * fastjson needs this to create the object before the setters run.
     */
    public User() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public Integer getApkId() {
        return apkId;
    }

    public void setApkId(Integer apkId) {
        this.apkId = apkId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEditTime() {
        return editTime;
    }

    public void setEditTime(String editTime) {
        this.editTime = editTime;
    }

    public Integer getIsDel() {
        return isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }
}
