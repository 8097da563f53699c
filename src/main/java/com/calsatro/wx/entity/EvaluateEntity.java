/*
 * Pairs a phone string with an evaluation text through plain getters and setters, with no
 * parceling and no checks.
 */
package com.calsatro.wx.entity;

/**
 * 服务评价
 */
public class EvaluateEntity {

    public String phone;
    public String evaluate;

    public String getEvaluate() {
        return evaluate;
    }

    public String getPhone() {
        return phone;
    }

    public void setEvaluate(String evaluate) {
        this.evaluate = evaluate;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
