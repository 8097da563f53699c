/*
 * Holds one chat message record as a mutable bean. Every field is public and also has a
 * getter/setter pair, so callers may read or write either way. Three constructors cover a full
 * record, a record carrying only its creation time, and an empty record that keeps the declared
 * field defaults. toString renders every field through the getters into a single line.
 */
package com.calsatro.wx.entity;

public class MessageEntity {

    /**
     * Starts as null under the no-arg and time-only constructors, unlike the String fields below,
     * which start as empty strings.
     */
    public String uid;
    public int moneyPayed;
    /**
     * These defaults (zero id and time, type 1, isSend 0, empty strings) survive only under the
     * two short constructors. The full constructor overwrites every one of them, so a null passed
     * there replaces the empty string.
     */
    public int msgSvrId = 0;
    public int type = 1;
    public int isSend = 0;
    public long createTime = 0;
    public String content = "";
    public String imgPath = "" ;
    public String talkerName = "" ;
    public String talkerReserved2 = "" ;
    public String myReversed2 = "";
    public String chatRoomTalkerName = "";
    public String chatRoomTalkerReserved2 = "";


    /**
     * Copies each argument into the field of the same name with no checks or conversion, so null
     * Strings and any int values are kept exactly as given.
     */
    public MessageEntity(String uid, int moneyPayed, int msgSvrId, int type, int isSend, long createTime, String content, String imgPath, String talkerName, String talkerReserved2, String myReversed2, String chatRoomTalkerName, String chatRoomTalkerReserved2) {
        this.uid = uid;
        this.moneyPayed = moneyPayed;
        this.msgSvrId = msgSvrId;
        this.type = type;
        this.isSend = isSend;
        this.createTime = createTime;
        this.content = content;
        this.imgPath = imgPath;
        this.talkerName = talkerName;
        this.talkerReserved2 = talkerReserved2;
        this.myReversed2 = myReversed2;
        this.chatRoomTalkerName = chatRoomTalkerName;
        this.chatRoomTalkerReserved2 = chatRoomTalkerReserved2;
    }

    /**
     * Takes a boxed Long that is unboxed into the primitive field, so a null argument throws
     * NullPointerException. Every other field keeps its declared default, for example type stays 1
     * and content stays empty.
     */
    public MessageEntity(Long createTime) {
        this.createTime = createTime;
    }

    public MessageEntity() {
    }

    public String getChatRoomTalkerName() {
        return chatRoomTalkerName;
    }

    public void setChatRoomTalkerName(String chatRoomTalkerName) {
        this.chatRoomTalkerName = chatRoomTalkerName;
    }

    public String getChatRoomTalkerReserved2() {
        return chatRoomTalkerReserved2;
    }

    public void setChatRoomTalkerReserved2(String chatRoomTalkerReserved2) {
        this.chatRoomTalkerReserved2 = chatRoomTalkerReserved2;
    }

    public String getMyReversed2() {
        return myReversed2;
    }

    public void setMyReversed2(String myReversed2) {
        this.myReversed2 = myReversed2;
    }

    public String getTalkerName() {
        return talkerName;
    }

    public void setTalkerName(String talkerName) {
        this.talkerName = talkerName;
    }

    public String getTalkerReserved2() {
        return talkerReserved2;
    }

    public void setTalkerReserved2(String talkerReserved2) {
        this.talkerReserved2 = talkerReserved2;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getMoneyPayed() {
        return moneyPayed;
    }

    public void setMoneyPayed(int moneyPayed) {
        this.moneyPayed = moneyPayed;
    }

    public int getMsgSvrId() {
        return msgSvrId;
    }

    public void setMsgSvrId(int msgSvrId) {
        this.msgSvrId = msgSvrId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    /**
     * Reads through the getters rather than the fields, so a subclass override of a getter changes
     * this output. A null String field prints as the text null.
     */
    @Override
    public String toString() {
        return "Message(" +
                "uid=" + getUid() +
                ", moneyPayed=" + getMoneyPayed() +
                ", msgSvrId=" + getMsgSvrId() +
                ", type=" + getType() +
                ", isSend=" + getIsSend() +
                ", createTime=" + getCreateTime() +
                ", content=" + getContent() +
                ", imgPath=" +getImgPath()+
                ", talkerName=" +getTalkerName() +
                ", talkerReserved2=" +getTalkerReserved2() +
                ", myReversed2=" +getMyReversed2()+
                ", chatRoomTalkerName=" +getChatRoomTalkerName()+
                ", chatRoomTalkerReserved2=" +getChatRoomTalkerReserved2()+
                ")";
    }

}
