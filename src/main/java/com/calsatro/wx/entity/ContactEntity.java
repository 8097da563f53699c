/*
 * Holds one contact: remark name, user name, alias, group, the latest message and several int
 * flags, plus two spare strings and two spare bitmaps. It inherits the tag and pinyin strings from
 * BaseIndexPinyinEntity and supplies getTarget, the index text, from the remark name alone. Values
 * arrive either through the full constructor or through the setters. Unlike the other entity types
 * here it is not Parcelable, so the bitmaps are never parceled with it.
 */
package com.calsatro.wx.entity;

import android.graphics.Bitmap;

/**
 * 联系人数据实体
 */
public class ContactEntity extends BaseIndexPinyinEntity {

    //备注名
    public String conRemark;
    //用户名
    public String username = "";
    //微信号
    public String alias;
    /**
     * Plain int with no range checks; the class only stores and returns it.
     */
    public int type;
    //年纪
    public int age;
    //性别
    public int gender;
    //微信群id
    public int groupid;
    //微信群名
    public String groupName;
    //用户wxid
    public String uid;
    //微信昵称
    public String nickname;
    /**
     * Spare slots that this class only stores and returns; nothing here reads or interprets them.
     */
    public String reserved1;
    public String reserved2;
    public Bitmap bmpReserved1;
    public Bitmap bmpReserved2;
    //最后一条消息的发送时间
    public long msgTime;
    //最后一条消息的内容
    public String msgContent;
    /**
     * msgDeletes, deleteFlag and moneyPayed are plain ints with no checks or derived logic in this
     * class.
     */
    public int msgDeletes;
    //最后一条消息的类型
    public int msgType;
    public int deleteFlag;
    public int moneyPayed;

    /**
     * Only conRemark feeds the index target; nickname, alias and username play no part, so two
     * contacts with the same remark get the same target.
     */
    @Override
    public String getTarget() {
        // String concatenation turns a null remark into the text "null" instead of throwing, and
        // trim then drops surrounding whitespace, so " ab " gives "ab".
        String ss = "" + conRemark;
        return ss.trim();
    }

    /**
     * Assigns every field straight from its argument with no checks, storing the bitmap references
     * as given. The parameter order (username, alias, type, age, gender, groupid, groupName, uid,
     * conRemark, nickname, ...) differs from the field declaration order, so positional calls must
     * follow this signature. The inherited tag and pinyin are not set here.
     */
    public ContactEntity(String username, String alias, int type, int age, int gender, int groupid, String groupName, String uid, String conRemark, String nickname, String reserved1, String reserved2, Bitmap bmpReserved1, Bitmap bmpReserved2, long msgTime, String msgContent, int msgDeletes, int msgType, int deleteFlag, int moneyPayed) {
        this.username = username;
        this.alias = alias;
        this.type = type;
        this.age = age;
        this.gender = gender;
        this.groupid = groupid;
        this.groupName = groupName;
        this.uid = uid;
        this.conRemark = conRemark;
        this.nickname = nickname;
        this.reserved1 = reserved1;
        this.reserved2 = reserved2;
        this.bmpReserved1 = bmpReserved1;
        this.bmpReserved2 = bmpReserved2;
        this.msgTime = msgTime;
        this.msgContent = msgContent;
        this.msgDeletes = msgDeletes;
        this.msgType = msgType;
        this.deleteFlag = deleteFlag;
        this.moneyPayed = moneyPayed;
    }

    /**
     * Leaves every field at its Java default except username, which keeps its empty-string
     * initializer; the inherited tag and pinyin stay null.
     */
    public ContactEntity() {
    }

    public int getAge() {
        return age;
    }

    public String getAlias() {
        return alias;
    }

    public Bitmap getBmpReserved1() {
        return bmpReserved1;
    }

    public Bitmap getBmpReserved2() {
        return bmpReserved2;
    }

    public String getConRemark() {
        return conRemark;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public int getGender() {
        return gender;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getGroupid() {
        return groupid;
    }

    public int getMoneyPayed() {
        return moneyPayed;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public int getMsgDeletes() {
        return msgDeletes;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getNickname() {
        return nickname;
    }

    public String getReserved1() {
        return reserved1;
    }

    public String getReserved2() {
        return reserved2;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setBmpReserved1(Bitmap bmpReserved1) {
        this.bmpReserved1 = bmpReserved1;
    }

    public void setBmpReserved2(Bitmap bmpReserved2) {
        this.bmpReserved2 = bmpReserved2;
    }

    public void setConRemark(String conRemark) {
        this.conRemark = conRemark;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public void setMoneyPayed(int moneyPayed) {
        this.moneyPayed = moneyPayed;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgDeletes(int msgDeletes) {
        this.msgDeletes = msgDeletes;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }


    /**
     * Builds a contact known only by its remark, which is all getTarget needs; the other fields
     * keep their defaults.
     */
    public ContactEntity(String conRemark) {
        this.conRemark = conRemark;
    }
}
