/*
 * Mirrors the JSON of one order. fastjson reads and writes it through the getters and setters, so
 * each property name, such as "orderNo" for getOrderNo, is also the JSON key. Every number is
 * boxed, so a field missing from the JSON stays null rather than 0, and callers that unbox
 * getPayWay, getStatus or getMoney need a null check first. Times are kept as the server's
 * strings, not parsed, and the class does no checking of its own.
 */
package com.calsatro.wx.entity;

/**
 * An order record as the order server stores it: posted by OrderUtil, read back by PayHttpClient and
 * OrdersFragment. A fastjson bean.
 */
public class Orders {
    private String orderNo; // order number
    private String uidFolder;
    /**
     * A uid of "0" marks an order with no WeChat account, and a null uid is a separate case that
     * the setter accepts as well.
     */
    private String uid; // WeChat uid, "0" when none
    private String headUrl;
    private String nickName;
    /**
     * type and mimeType are strings, so "9" and the number 9 never compare equal; compare them as
     * strings with equals.
     */
    private String type; // business type, "9" is the all-in-one membership
    private String mimeType; // business mime type, e.g. "11", "65"
    private Integer payWay; // pay channel
    private String payTime;
    /**
     * A Float is a binary fraction, so 19.9 yuan is stored as about 19.8999996, and exact
     * comparisons of amounts can fail.
     */
    private Float money; // yuan
    private String mobile;
    private String qq;
    private String zipUrl;
    private String phoneId; // device id
    private String phoneMaker;
    private String phoneModel;
    private Integer phoneOs; // 0 = Android
    private String phoneOsVersion;
    private String backupFolder;
    private Integer status;
    /**
     * Kept as text, "0" or "1", so a comparison with the number 1 never matches. User.isDel holds
     * the same idea as an Integer.
     */
    private String isDel; // "0" or "1"
    /**
     * createTime and editTime are whatever strings the server sends; this class fixes no format
     * for them.
     */
    private String createTime;
    private String editTime;
    /**
     * recoveryCount and the other Integer fields start as null; a 0 appears only when the JSON
     * carries it.
     */
    private Integer recoveryCount;
    private Float refundMoney;
    private Integer apkId;
    private Integer apkVersionCode;
    private String apkVersionName;
    private String apkChannel;
    private String remark;
    private Integer preId;
    /**
     * tailMoney and the other Float amounts share money's rounding: a Float keeps only about seven
     * significant digits.
     */
    private Float tailMoney;
    private String pcId;
    private Integer serviceStatus;
    /**
     * Compared as text, yyyy-MM-dd HH:mm:ss sorts in time order because every part is zero-padded
     * and fixed-width.
     */
    private String vipTime; // membership end, yyyy-MM-dd HH:mm:ss
    private String userCreateTime;
    private Integer discount;
    private Float lowestPrice;
    private Float upRate;
    private String wxSign;
    private String wxOrderId;
    private Float applyRefundMoney;
    private Integer refundStatus;
    private String kf; // customer service
    private String remarkUrl;
    private Integer kfResponseMinute;
    private String refunder;
    private Integer refundType;

    /**
     * fastjson needs this no-argument constructor to create the object before it calls the
     * setters.
     */
    public Orders() {
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getUidFolder() {
        return uidFolder;
    }

    public void setUidFolder(String uidFolder) {
        this.uidFolder = uidFolder;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Integer getPayWay() {
        return payWay;
    }

    public void setPayWay(Integer payWay) {
        this.payWay = payWay;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    /**
     * Returns null for an order posted without an amount; unboxing that into a float throws
     * NullPointerException.
     */
    public Float getMoney() {
        return money;
    }

    public void setMoney(Float money) {
        this.money = money;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public String getPhoneMaker() {
        return phoneMaker;
    }

    public void setPhoneMaker(String phoneMaker) {
        this.phoneMaker = phoneMaker;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public Integer getPhoneOs() {
        return phoneOs;
    }

    public void setPhoneOs(Integer phoneOs) {
        this.phoneOs = phoneOs;
    }

    public String getPhoneOsVersion() {
        return phoneOsVersion;
    }

    public void setPhoneOsVersion(String phoneOsVersion) {
        this.phoneOsVersion = phoneOsVersion;
    }

    public String getBackupFolder() {
        return backupFolder;
    }

    public void setBackupFolder(String backupFolder) {
        this.backupFolder = backupFolder;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * fastjson takes the key "isDel" from this getter and setter pair, so renaming either changes
     * the JSON key.
     */
    public String getIsDel() {
        return isDel;
    }

    public void setIsDel(String isDel) {
        this.isDel = isDel;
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

    public Integer getRecoveryCount() {
        return recoveryCount;
    }

    public void setRecoveryCount(Integer recoveryCount) {
        this.recoveryCount = recoveryCount;
    }

    public Float getRefundMoney() {
        return refundMoney;
    }

    public void setRefundMoney(Float refundMoney) {
        this.refundMoney = refundMoney;
    }

    public Integer getApkId() {
        return apkId;
    }

    public void setApkId(Integer apkId) {
        this.apkId = apkId;
    }

    public Integer getApkVersionCode() {
        return apkVersionCode;
    }

    public void setApkVersionCode(Integer apkVersionCode) {
        this.apkVersionCode = apkVersionCode;
    }

    public String getApkVersionName() {
        return apkVersionName;
    }

    public void setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
    }

    public String getApkChannel() {
        return apkChannel;
    }

    public void setApkChannel(String apkChannel) {
        this.apkChannel = apkChannel;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getPreId() {
        return preId;
    }

    public void setPreId(Integer preId) {
        this.preId = preId;
    }

    public Float getTailMoney() {
        return tailMoney;
    }

    public void setTailMoney(Float tailMoney) {
        this.tailMoney = tailMoney;
    }

    public String getPcId() {
        return pcId;
    }

    public void setPcId(String pcId) {
        this.pcId = pcId;
    }

    public Integer getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(Integer serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public String getVipTime() {
        return vipTime;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    public void setUserCreateTime(String userCreateTime) {
        this.userCreateTime = userCreateTime;
    }

    public Integer getDiscount() {
        return discount;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }

    public Float getLowestPrice() {
        return lowestPrice;
    }

    public void setLowestPrice(Float lowestPrice) {
        this.lowestPrice = lowestPrice;
    }

    public Float getUpRate() {
        return upRate;
    }

    public void setUpRate(Float upRate) {
        this.upRate = upRate;
    }

    public String getWxSign() {
        return wxSign;
    }

    public void setWxSign(String wxSign) {
        this.wxSign = wxSign;
    }

    public String getWxOrderId() {
        return wxOrderId;
    }

    public void setWxOrderId(String wxOrderId) {
        this.wxOrderId = wxOrderId;
    }

    public Float getApplyRefundMoney() {
        return applyRefundMoney;
    }

    public void setApplyRefundMoney(Float applyRefundMoney) {
        this.applyRefundMoney = applyRefundMoney;
    }

    public Integer getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(Integer refundStatus) {
        this.refundStatus = refundStatus;
    }

    public String getKf() {
        return kf;
    }

    public void setKf(String kf) {
        this.kf = kf;
    }

    public String getRemarkUrl() {
        return remarkUrl;
    }

    public void setRemarkUrl(String remarkUrl) {
        this.remarkUrl = remarkUrl;
    }

    public Integer getKfResponseMinute() {
        return kfResponseMinute;
    }

    public void setKfResponseMinute(Integer kfResponseMinute) {
        this.kfResponseMinute = kfResponseMinute;
    }

    public String getRefunder() {
        return refunder;
    }

    public void setRefunder(String refunder) {
        this.refunder = refunder;
    }

    public Integer getRefundType() {
        return refundType;
    }

    public void setRefundType(Integer refundType) {
        this.refundType = refundType;
    }
}
