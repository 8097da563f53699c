/*
 * An immutable value: the constructor sets all five fields once, there are no setters, and the
 * getters only read them.
 */
package com.calsatro.wx.entity;

/**
 * One WeChat account found in a backup folder, as EnMsgDBUtils.loadUsers reads it.
 */
public class UserEntity {

    // the account's own username (wxid), the "self" key of its database
    private String uid;
    private String nickName;
    // local avatar image, null when the backup holds none
    private String avatar;
    // the backup root folder the account was found in
    private String backupFolder;
    // the account's message database
    private String dbPath;

    /**
     * All five parameters are Strings, so arguments passed in the wrong order compile without any
     * error and land in the wrong fields.
     */
    public UserEntity(String uid, String nickName, String avatar, String backupFolder, String dbPath) {
        this.uid = uid;
        this.nickName = nickName;
        this.avatar = avatar;
        this.backupFolder = backupFolder;
        this.dbPath = dbPath;
    }

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBackupFolder() {
        return backupFolder;
    }

    public String getDbPath() {
        return dbPath;
    }
}
