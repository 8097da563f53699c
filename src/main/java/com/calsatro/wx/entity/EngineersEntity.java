/*
 * Holds the profile of one engineer, mostly as text (specialty, experience, grade, intro, label,
 * fee, name, satisfaction, time), plus the ints head, id and grade_type. Instances pass between
 * Android components as a Parcelable. writeToParcel writes all thirteen fields in declaration
 * order, and the Parcel constructor reads them back in that same order. Strings and ints are
 * interleaved, so any added, removed or reordered field must be changed on both sides, or every
 * later value is read from the wrong slot.
 */
package com.calsatro.wx.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 工程师
 */
public class EngineersEntity implements Parcelable {

    public String adept;// 擅长
    public String experience;// 工作经验
    public String grade;// 等级
    /**
     * Kept as an int; in the parcel it sits between the grade string and id.
     */
    public int head;// 头像
    public int id;
    public String intro;// 简介
    public String label;// 标签
    /**
     * Kept as text, so this class does no arithmetic, rounding or currency formatting on it.
     */
    public String money;// 费用
    public String name;// 名字
    public String num;
    public String satisfaction;// 满意度
    public String time;// 时间
    /**
     * Written last by writeToParcel and read last by the Parcel constructor, so a new field can be
     * appended after it on both sides without moving the others.
     */
    public int grade_type;

    public String getAdept() {
        return adept;
    }

    public String getExperience() {
        return experience;
    }

    public String getGrade() {
        return grade;
    }

    public int getGrade_type() {
        return grade_type;
    }

    public int getHead() {
        return head;
    }

    public int getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getLabel() {
        return label;
    }

    public String getMoney() {
        return money;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getSatisfaction() {
        return satisfaction;
    }

    public String getTime() {
        return time;
    }

    public void setAdept(String adept) {
        this.adept = adept;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setGrade_type(int grade_type) {
        this.grade_type = grade_type;
    }

    public void setHead(int head) {
        this.head = head;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setSatisfaction(String satisfaction) {
        this.satisfaction = satisfaction;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so string fields that were never set read back as null.
        dest.writeString(this.adept);
        dest.writeString(this.experience);
        dest.writeString(this.grade);
        dest.writeInt(this.head);
        dest.writeInt(this.id);
        dest.writeString(this.intro);
        dest.writeString(this.label);
        dest.writeString(this.money);
        dest.writeString(this.name);
        dest.writeString(this.num);
        dest.writeString(this.satisfaction);
        dest.writeString(this.time);
        dest.writeInt(this.grade_type);
    }

    /**
     * Leaves the strings null and the ints 0 until the setters run; the Parcel constructor below
     * is the only other way to build one.
     */
    public EngineersEntity() {
    }

    public EngineersEntity(Parcel in) {
        this.adept = in.readString();
        this.experience = in.readString();
        this.grade = in.readString();
        this.head = in.readInt();
        this.id = in.readInt();
        this.intro = in.readString();
        this.label = in.readString();
        this.money = in.readString();
        this.name = in.readString();
        this.num = in.readString();
        this.satisfaction = in.readString();
        this.time = in.readString();
        this.grade_type = in.readInt();
    }

    /**
     * Used by Android to rebuild an EngineersEntity from a parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<EngineersEntity> CREATOR = new Parcelable.Creator<EngineersEntity>() {
        @Override
        public EngineersEntity createFromParcel(Parcel source) {
            return new EngineersEntity(source);
        }

        @Override
        public EngineersEntity[] newArray(int size) {
            return new EngineersEntity[size];
        }
    };
}
