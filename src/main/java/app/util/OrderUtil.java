/*
 * Builds order records for the payment backend, posts them as JSON, asks the backend whether an
 * order number already exists, and maps order type codes to detail screens, recoverability and
 * display names. Each uploadOrder overload calls the matching createOrder overload, serializes the
 * result with fastjson and posts it to the orders endpoint, so a default changed in createOrder
 * changes what is uploaded. All createOrder overloads fill the same fields from one timestamp plus
 * device and app info, and differ only in which user fields come from arguments. The mime-type
 * code string is the shared key read by openOrderDetail, isRecoverable and getOrderTypeName.
 * Failures are logged and, in most methods, reported through Bugly rather than thrown.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.calsatro.wx.PictureOrderClearDetailActivity;
import com.calsatro.wx.PictureOrderDetailActivity;
import com.calsatro.wx.PictureOrderDetailAudioActivity;
import com.calsatro.wx.PictureOrderDetailFileActivity;
import com.calsatro.wx.PictureOrderDetailVideoActivity;
import com.calsatro.wx.PictureOrderDetailWxFileTcActivity;
import com.calsatro.wx.PictureOrderDetailWxFriendMsgRgActivity;
import com.calsatro.wx.PictureOrderDetailWxidAddActivity;
import com.calsatro.wx.entity.Orders;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds only static helpers, and no state is kept between calls.
 */
public class OrderUtil {
	/**
	 * 创建订单
	 */
	public static Orders createOrder(Context context, String orderNumber
			, String businessType, String businessMimeType, int companyOrgId, int money, String memberDate, int number)
	{
		// Created outside the try so that a failure part-way through still returns this object
		// with whatever setters ran before the exception; the caller gets no signal beyond the
		// Bugly report.
		Orders orders = new Orders();
		try {
			// One Date is formatted into the pay, create, edit and user-create times, so all four
			// strings are identical, and a fresh formatter is built on every call.
			Date date = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// An empty order number is replaced by the current millisecond count as a decimal
			// string; a null one throws here and is caught below, which leaves the order almost
			// empty.
			if(orderNumber.length()==0)
			{
				orderNumber = ""+System.currentTimeMillis();
			}
			orders.setOrderNo(orderNumber);
			orders.setUidFolder("");
			orders.setUid("0");
			orders.setHeadUrl("");
			orders.setNickName("");
			orders.setType(businessType);
			orders.setMimeType(businessMimeType);
			orders.setPayWay(companyOrgId);
			orders.setPayTime(formatter.format(date));
			// money is divided by 100 as an int and the quotient is parsed into a float, so 2500
			// becomes 25.0.
			orders.setMoney(Float.parseFloat(""+money/100));
			orders.setMobile("");
			orders.setQq("");
			orders.setZipUrl("");
			//设备信息
			orders.setPhoneId(DeviceUtils.getDeviceId(context));
			// Device fields come from android.os.Build, and phoneOs is fixed at 0 for every order
			// built here.
			orders.setPhoneMaker(android.os.Build.BRAND);
			orders.setPhoneModel(android.os.Build.MODEL);
			orders.setPhoneOs(0);
			orders.setPhoneOsVersion(android.os.Build.VERSION.RELEASE);
			orders.setBackupFolder("");
			// Every new order starts with status 0 and isDel "0".
			orders.setStatus(0);
			orders.setIsDel("0");
			orders.setCreateTime(formatter.format(date));
			orders.setEditTime(formatter.format(date));
			// In this overload the caller's number becomes the recovery count; the folder-based
			// overloads always set it to 0.
			orders.setRecoveryCount(number);
			orders.setRefundMoney(Float.parseFloat("0"));
			orders.setApkId(20);
			// The app id is the constant 20, while the version code, version name and channel come
			// from AppInfo for the given context.
			orders.setApkVersionCode(AppInfo.getVersionCode(context));
			orders.setApkVersionName(AppInfo.getVersionName(context));
			orders.setApkChannel(AppInfo.getChannel(context));
			orders.setRemark("");
			orders.setPreId(0);
			orders.setTailMoney(Float.parseFloat("0"));
			orders.setPcId("");
			// Type "6" or "7" starts the order with service status 0 and every other type with 2;
			// businessType.equals throws on null, and the catch absorbs it.
			if(businessType.equals("6")||businessType.equals("7")) {
				orders.setServiceStatus(0);
			}else{
				orders.setServiceStatus(2);
			}
			orders.setVipTime(memberDate);
			orders.setUserCreateTime(formatter.format(date));
			// -1 marks discount, lowest price, up rate, refund status, response minute and refund
			// type as unset, while the refund amounts start at 0.
			orders.setDiscount(-1);
			orders.setLowestPrice(Float.parseFloat("-1"));
			orders.setUpRate(Float.parseFloat("-1"));
			orders.setWxSign("");
			orders.setWxOrderId("");
			orders.setApplyRefundMoney(Float.parseFloat("0"));
			orders.setRefundStatus(-1);
			orders.setKf("");
			orders.setRemarkUrl("");
			orders.setKfResponseMinute(-1);
			orders.setRefunder("");
			orders.setRefundType(-1);
		}catch( Exception ex){
			ex.printStackTrace();
			CrashReport.postCatchedException(ex);
		}
		return orders;
	}

	/**
	 * Uses the same defaults as the count-based overload, but user identity, contact details and
	 * the backup folder come from the caller, and the recovery count is 0.
	 */
	public static Orders createOrder(Context context, String orderNumber
			, String businessType, String businessMimeType, int companyOrgId
			, int money, String memberDate, String uidFolder
			, String backupFolder, String uid, String nickName, String qq, String mobile)
	{
		Orders orders = new Orders();
		try {
			Date date = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(orderNumber.length()==0)
			{
				orderNumber = ""+System.currentTimeMillis();
			}
			orders.setOrderNo(orderNumber);
			orders.setUidFolder(uidFolder);
			orders.setUid(uid);
			orders.setHeadUrl("");
			orders.setNickName(nickName);
			orders.setType(businessType);
			orders.setMimeType(businessMimeType);
			orders.setPayWay(companyOrgId);
			orders.setPayTime(formatter.format(date));
			orders.setMoney(Float.parseFloat(""+money/100));
			orders.setMobile(mobile);
			orders.setQq(qq);
			orders.setZipUrl("");
			//设备信息
			orders.setPhoneId(DeviceUtils.getDeviceId(context));
			orders.setPhoneMaker(android.os.Build.BRAND);
			orders.setPhoneModel(android.os.Build.MODEL);
			orders.setPhoneOs(0);
			orders.setPhoneOsVersion(android.os.Build.VERSION.RELEASE);
			// backupFolder is stored only when it is non-empty and FileUtils2.fileExists reports
			// it present, and then only as its last path segment, so "/sdcard/bak/wx01" is saved
			// as "wx01"; otherwise the field is empty.
			if((backupFolder!=null&&!backupFolder.isEmpty())&&(FileUtils2.fileExists(backupFolder)))
			{
				orders.setBackupFolder(new File(backupFolder).getName());
			}
			else
			{
				orders.setBackupFolder("");
			}
			orders.setStatus(0);
			orders.setIsDel("0");
			orders.setCreateTime(formatter.format(date));
			orders.setEditTime(formatter.format(date));
			orders.setRecoveryCount(0);
			orders.setRefundMoney(Float.parseFloat("0"));
			orders.setApkId(20);
			orders.setApkVersionCode(AppInfo.getVersionCode(context));
			orders.setApkVersionName(AppInfo.getVersionName(context));
			orders.setApkChannel(AppInfo.getChannel(context));
			orders.setRemark("");
			orders.setPreId(0);
			orders.setTailMoney(Float.parseFloat("0"));
			orders.setPcId("");
			if(businessType.equals("6")||businessType.equals("7")) {
				orders.setServiceStatus(0);
			}else{
				orders.setServiceStatus(2);
			}
			orders.setVipTime(memberDate);
			orders.setUserCreateTime(formatter.format(date));
			orders.setDiscount(-1);
			orders.setLowestPrice(Float.parseFloat("-1"));
			orders.setUpRate(Float.parseFloat("-1"));
			orders.setWxSign("");
			orders.setWxOrderId("");
			orders.setApplyRefundMoney(Float.parseFloat("0"));
			orders.setRefundStatus(-1);
			orders.setKf("");
			orders.setRemarkUrl("");
			orders.setKfResponseMinute(-1);
			orders.setRefunder("");
			orders.setRefundType(-1);
		}catch( Exception ex){
			ex.printStackTrace();
			CrashReport.postCatchedException(ex);
		}
		return orders;
	}
	
	/**
	 * Identical to the previous overload, except that the kf argument is stored instead of an
	 * empty string.
	 */
	public static Orders createOrder(Context context, String orderNumber
			, String businessType, String businessMimeType, int companyOrgId
			, int money, String memberDate, String uidFolder
			, String backupFolder, String uid, String nickName, String qq, String mobile
			, String kf)
	{
		Orders orders = new Orders();
		try {
			Date date = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(orderNumber.length()==0)
			{
				orderNumber = ""+System.currentTimeMillis();
			}
			orders.setOrderNo(orderNumber);
			orders.setUidFolder(uidFolder);
			orders.setUid(uid);
			orders.setHeadUrl("");
			orders.setNickName(nickName);
			orders.setType(businessType);
			orders.setMimeType(businessMimeType);
			orders.setPayWay(companyOrgId);
			orders.setPayTime(formatter.format(date));
			orders.setMoney(Float.parseFloat(""+money/100));
			orders.setMobile(mobile);
			orders.setQq(qq);
			orders.setZipUrl("");
			//设备信息
			orders.setPhoneId(DeviceUtils.getDeviceId(context));
			orders.setPhoneMaker(android.os.Build.BRAND);
			orders.setPhoneModel(android.os.Build.MODEL);
			orders.setPhoneOs(0);
			orders.setPhoneOsVersion(android.os.Build.VERSION.RELEASE);
			if((backupFolder!=null&&!backupFolder.isEmpty())&&(FileUtils2.fileExists(backupFolder)))
			{
				orders.setBackupFolder(new File(backupFolder).getName());
			}
			else
			{
				orders.setBackupFolder("");
			}
			orders.setStatus(0);
			orders.setIsDel("0");
			orders.setCreateTime(formatter.format(date));
			orders.setEditTime(formatter.format(date));
			orders.setRecoveryCount(0);
			orders.setRefundMoney(Float.parseFloat("0"));
			orders.setApkId(20);
			orders.setApkVersionCode(AppInfo.getVersionCode(context));
			orders.setApkVersionName(AppInfo.getVersionName(context));
			orders.setApkChannel(AppInfo.getChannel(context));
			orders.setRemark("");
			orders.setPreId(0);
			orders.setTailMoney(Float.parseFloat("0"));
			orders.setPcId("");
			
			if(businessType.equals("6")||businessType.equals("7")) {
				orders.setServiceStatus(0);
			}else{
				orders.setServiceStatus(2);
			}
			orders.setVipTime(memberDate);
			orders.setUserCreateTime(formatter.format(date));
			orders.setDiscount(-1);
			orders.setLowestPrice(Float.parseFloat("-1"));
			orders.setUpRate(Float.parseFloat("-1"));
			orders.setWxSign("");
			orders.setWxOrderId("");
			orders.setApplyRefundMoney(Float.parseFloat("0"));
			orders.setRefundStatus(-1);
			orders.setKf(kf);
			orders.setRemarkUrl("");
			orders.setKfResponseMinute(-1);
			orders.setRefunder("");
			orders.setRefundType(-1);
		}catch( Exception ex){
			ex.printStackTrace();
			CrashReport.postCatchedException(ex);
		}
		return orders;
	}
	
//	创建订单
	public static void uploadOrder(Context context, String orderNumber
				, String businessType, String businessMimeType, int companyOrgId
				, int money, String memberDate, int number) {
		// Builds the order with the matching createOrder overload, serializes it with fastjson and
		// posts it; only an IOException is caught, so other runtime errors from serialization or
		// the post reach the caller.
		try{
			Orders orders = new Orders();
			// The same endpoint is used by every uploadOrder overload and, with an orderNo suffix,
			// by isOrderExists, so a change must be made in all of them together.
			String uploadUrl = "https://shop.example:8108/orders";
			String sendJson = JSON.toJSONString(createOrder(context, orderNumber
					, businessType, businessMimeType, companyOrgId, money
					, memberDate, number));
			PayHttpClient.postJson(uploadUrl, sendJson);	
		}catch(IOException ex)
		{
			ex.printStackTrace();
			CrashReport.postCatchedException(ex);
		}
	}

	/**
	 * contentJson is handed to the nine-argument createOrder, which stores it through setMobile
	 * and also uses the type codes to fill pcId.
	 */
	public static void uploadOrder(Context context, String orderNumber
			, String businessType, String businessMimeType, int companyOrgId
			, int money, String memberDate, int number, String contentJson) {
		try{
			Orders orders = new Orders();
			String uploadUrl = "https://shop.example:8108/orders";
			String sendJson = JSON.toJSONString(createOrder(context, orderNumber
					, businessType, businessMimeType, companyOrgId, money
					, memberDate, number, contentJson));
			PayHttpClient.postJson(uploadUrl, sendJson);
		}catch(IOException ex)
		{
			ex.printStackTrace();
			CrashReport.postCatchedException(ex);
		}
	}
	
	/**
	 * Forwards the user and backup-folder arguments, in the same order, to the thirteen-argument
	 * createOrder.
	 */
	public static void uploadOrder(Context context, String orderNumber
			, String businessType, String businessMimeType, int companyOrgId
			, int money, String memberDate, String uidFolder, String backupFolder
			, String uid, String nickName, String qq, String mobile) {
		try{
			Orders orders = new Orders();
			String uploadUrl = "https://shop.example:8108/orders";
			String sendJson = JSON.toJSONString(createOrder(context, orderNumber
					, businessType, businessMimeType, companyOrgId, money
					, memberDate, uidFolder, backupFolder, uid, nickName, qq, mobile));
			PayHttpClient.postJson(uploadUrl, sendJson);	
		}catch(IOException ex)
		{
			ex.printStackTrace();
			CrashReport.postCatchedException(ex);
		}
	}
	
	/**
	 * Adds kf, which is forwarded to the fourteen-argument createOrder.
	 */
	public static void uploadOrder(Context context, String orderNumber
			, String businessType, String businessMimeType, int companyOrgId
			, int money, String memberDate, String uidFolder, String backupFolder
			, String uid, String nickName, String qq, String mobile, String kf) {
		try{
			Orders orders = new Orders();
			String uploadUrl = "https://shop.example:8108/orders";
			String sendJson = JSON.toJSONString(createOrder(context, orderNumber
					, businessType, businessMimeType, companyOrgId, money
					, memberDate, uidFolder, backupFolder, uid, nickName, qq, mobile, kf));
			PayHttpClient.postJson(uploadUrl, sendJson);	
		}catch(IOException ex)
		{
			ex.printStackTrace();
			CrashReport.postCatchedException(ex);
		}
	}
	
	/**
	 * A count-based variant that also takes a mobile number and, for some codes, copies the order
	 * number into pcId.
	 */
	public static Orders createOrder(Context context, String orderNumber
			, String businessType, String businessMimeType, int companyOrgId, int money, String memberDate, int number, String mobile)
	{
		Orders orders = new Orders();
		try {
			Date date = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(orderNumber.length()==0)
			{
				orderNumber = ""+System.currentTimeMillis();
			}
			orders.setOrderNo(orderNumber);
			orders.setUidFolder("");
			orders.setUid("0");
			orders.setHeadUrl("");
			orders.setNickName("");
			orders.setType(businessType);
			orders.setMimeType(businessMimeType);
			orders.setPayWay(companyOrgId);
			orders.setPayTime(formatter.format(date));
			orders.setMoney(Float.parseFloat(""+money/100));
			orders.setMobile(mobile);
			orders.setQq("");
			orders.setZipUrl("");
			//设备信息
			orders.setPhoneId(DeviceUtils.getDeviceId(context));
			orders.setPhoneMaker(android.os.Build.BRAND);
			orders.setPhoneModel(android.os.Build.MODEL);
			orders.setPhoneOs(0);
			orders.setPhoneOsVersion(android.os.Build.VERSION.RELEASE);
			orders.setBackupFolder("");
			orders.setStatus(0);
			orders.setIsDel("0");
			orders.setCreateTime(formatter.format(date));
			orders.setEditTime(formatter.format(date));
			orders.setRecoveryCount(number);
			orders.setRefundMoney(Float.parseFloat("0"));
			orders.setApkId(20);
			orders.setApkVersionCode(AppInfo.getVersionCode(context));
			orders.setApkVersionName(AppInfo.getVersionName(context));
			orders.setApkChannel(AppInfo.getChannel(context));
			orders.setRemark("");
			orders.setPreId(0);
			orders.setTailMoney(Float.parseFloat("0"));
			// pcId takes the order number, after any timestamp substitution above, when the type
			// is "9" or the mime type is "87" or "88"; these checks are written constant-first, so
			// a null code simply gets an empty pcId.
			if("9".equals(businessType)||"87".equals(businessMimeType)||"88".equals(businessMimeType)) {
				orders.setPcId(orderNumber);
			}else {
				orders.setPcId("");
			}
			if(businessType.equals("6")||businessType.equals("7")) {
				orders.setServiceStatus(0);
			}else{
				orders.setServiceStatus(2);
			}
			orders.setVipTime(memberDate);
			orders.setUserCreateTime(formatter.format(date));
			orders.setDiscount(-1);
			orders.setLowestPrice(Float.parseFloat("-1"));
			orders.setUpRate(Float.parseFloat("-1"));
			orders.setWxSign("");
			orders.setWxOrderId("");
			orders.setApplyRefundMoney(Float.parseFloat("0"));
			orders.setRefundStatus(-1);
			orders.setKf("");
			orders.setRemarkUrl("");
			orders.setKfResponseMinute(-1);
			orders.setRefunder("");
			orders.setRefundType(-1);
		}catch( Exception ex){
			ex.printStackTrace();
			CrashReport.postCatchedException(ex);
		}
		return orders;
	}
	
	/**
	 * Asks the server whether an order number is already known by sending a PUT with an empty body
	 * to the orderNo path.
	 */
	public static boolean isOrderExists(String orderNumber)
	{
		boolean exists = false;
		try
		{
			String url = "https://shop.example:8108/orders/orderNo/"+orderNumber;
			new ArrayList<Orders>();
			String str = PayHttpClient.putJson(url, "");	
			// Boolean.parseBoolean returns true only for "true" in any letter case, so any other
			// reply, including null, counts as not existing, and so does an IOException.
			exists = Boolean.parseBoolean(str);
		}
		catch(IOException ex)
		{	ex.printStackTrace();
			CrashReport.postCatchedException(ex);
		}
		return exists;
	}
	
	/**
	 * 获取购买类型
	 */
	public static String getPurchaseType(String startTime, String endTime)
	{
		// Returns a label for the span between two millisecond timestamps given as decimal
		// strings, or an empty string when no range matches or parsing fails.
		String str = "";
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long t1 = Long.parseLong(startTime);
			long t2 = Long.parseLong(endTime);
			Date d1 = new Date();
			d1.setTime(t1);
			Date d2 = new Date();
			d2.setTime(t2);
			// Both times are first formatted as date strings and then handed to
			// TimeUtils.daysBetween, so the span is counted from those strings rather than from
			// the raw milliseconds.
			long day = TimeUtils.daysBetween(formatter.format(d1), formatter.format(d2));
			// The three ranges do not overlap: 365 days gives the one-year label, 3650 days the
			// lifetime label, and 0 or 1 day the single-use label, while 30 or 500 days leaves the
			// result empty.
			if(day>300&&day<400)
			{
				str = "购买类型：一年期会员";
			}
			if(day>3000)
			{
				str = "购买类型：终身会员";
			}
			if(day<=1)
			{
				str = "购买类型：单次";
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return str;
	}
	
	
	/**
	 * Routes an order to the detail screen for its mime-type code, or shows a toast that tells the
	 * user where the purchased feature can be found.
	 */
	public static void openOrderDetail(Context context, Orders order)
	{
		try
		{
			String businessType = order.getType();
			String businessMimeType = order.getMimeType();
			String orderNumber = order.getOrderNo();
			String kf = order.getKf();
			// getServiceStatus() is unboxed here, so a null status throws and, through the catch,
			// nothing is opened.
			int serviceStatus = order.getServiceStatus().intValue();
			
//			类型为9时不打开详情页
			if(businessType.equals("9"))
			{
				// Type "9" orders never open a screen, whatever their mime type.
				return;
			}
			
			// Switching on a null string throws, and the outer catch turns that into a no-op;
			// codes that are not listed, such as "80", "83", "87" and "88", fall to default and do
			// nothing.
			switch(businessMimeType)
			{
			case "10":
			case "11":
			case "12":
			case "121":
			case "122":
				{
					// The photo, video, audio, file and clear screens all receive only the two
					// code strings as extras, under the keys businessMimeType and businessType.
					Bundle bundle = new Bundle();
					bundle.putString("businessMimeType", businessMimeType);
					bundle.putString("businessType", businessType);
					Intent intent = new Intent();
					intent.setClass(context, PictureOrderDetailActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				break;
			case "20":
			case "21":
			case "22":
				{
					Bundle bundle = new Bundle();
					bundle.putString("businessMimeType", businessMimeType);
					bundle.putString("businessType", businessType);
					Intent intent = new Intent();
					intent.setClass(context, PictureOrderDetailVideoActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				break;
			case "30":
			case "31":
			case "32":
				{
					Bundle bundle = new Bundle();
					bundle.putString("businessMimeType", businessMimeType);
					bundle.putString("businessType", businessType);
					Intent intent = new Intent();
					intent.setClass(context, PictureOrderDetailAudioActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				break;
			case "40":
			case "41":
			case "42":
				ToastUtils.show(context, "您的恢复消息会员已开通，请从软件首页功能列表进入查看");
				break;
			case "50":
			case "51":
			case "52":
			case "53":
			case "54":
			case "55":
				{
					Bundle bundle = new Bundle();
					bundle.putString("businessMimeType", businessMimeType);
					bundle.putString("businessType", businessType);
					Intent intent = new Intent();
					intent.setClass(context, PictureOrderDetailFileActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				break;
			case "60":
			case "61":
			case "62":
			case "63":
			case "64":
			case "86":
				Bundle bundlepcl = new Bundle();
				bundlepcl.putString("businessMimeType", businessMimeType);
				bundlepcl.putString("businessType", businessType);
				Intent intentpcl = new Intent();
				intentpcl.setClass(context, PictureOrderClearDetailActivity.class);
				intentpcl.putExtras(bundlepcl);
				context.startActivity(intentpcl);
				break;
			case "65":
				ToastUtils.show(context, "您的照片清除会员已开通，请从软件首页'彻底删除照片'入口进入进行清除操作");
				break;
			case "70":
			case "71":
			case "72":
			case "73":
				Bundle bundleMsgRpt = new Bundle();
				bundleMsgRpt.putString("businessMimeType", businessMimeType);
				bundleMsgRpt.putString("businessType", businessType);
				// The engineer-service screen gets extra keys for order number, pay time, money,
				// service status and kf, each turned into a string by concatenation, so a null kf
				// arrives as "null".
				bundleMsgRpt.putString("businessOrderNo", orderNumber);
				bundleMsgRpt.putString("orderinformationpaytime", order.getPayTime());
				bundleMsgRpt.putString("orderinformationpaymoney", ""+order.getMoney());
				bundleMsgRpt.putString("orderservicestatus", ""+order.getServiceStatus());
				bundleMsgRpt.putString("orderservicekf", ""+order.getKf());
				Intent intentMsgRpt = new Intent();
				intentMsgRpt.setClass(context, PictureOrderDetailWxFriendMsgRgActivity.class);
				intentMsgRpt.putExtras(bundleMsgRpt);
				context.startActivity(intentMsgRpt);
				break;
			case "81":
				Bundle bundleWeChatID = new Bundle();
				bundleWeChatID.putString("businessMimeType", businessMimeType);
				bundleWeChatID.putString("businessType", businessType);
				// The friend-adding screen also receives the order number.
				bundleWeChatID.putString("businessOrderNo", orderNumber);
				Intent intentWeChatID = new Intent();
				intentWeChatID.setClass(context, PictureOrderDetailWxidAddActivity.class);
				intentWeChatID.putExtras(bundleWeChatID);
				context.startActivity(intentWeChatID);
				break;
			case "82":
				ToastUtils.show(context, "您的恢复好友会员已开通，请从软件首页功能列表进入查看");
				break;
			case "85":
				ToastUtils.show(context, "您的恢复消息/好友套餐会员已开通，请从软件首页功能列表进入查看");
				break;
			case "84":
				// Code "84" starts its screen with an empty bundle, so neither the codes nor the
				// order number are passed.
				Bundle bundleWxFileTc = new Bundle();
				Intent intentWxFileTc = new Intent();
				intentWxFileTc.setClass(context, PictureOrderDetailWxFileTcActivity.class);
				intentWxFileTc.putExtras(bundleWxFileTc);
				context.startActivity(intentWxFileTc);
				break;
			default:
				break;
			}
		}
		catch(Exception ex)
		{
			// Exceptions here, including a failed startActivity, are only printed and are not sent
			// to Bugly.
			ex.printStackTrace();
		}
	}
	
	/**
	 * 是否可恢复
	 */
	public static boolean isRecoverable(Context context, String mimeType)
	{
		// context is never read, so the result depends only on mimeType; the listed codes return
		// true, and all others, including 40-42, 60-65, 70, 80, 82, 83 and 85-88, return false, as
		// does a null code that throws inside the try.
		boolean b = false;
		try
		{
			switch(mimeType)
			{
				case "10":
				case "11":
				case "12":
				case "20":
				case "21":
				case "22":
				case "30":
				case "31":
				case "32":
				case "52":
				case "53":
				case "54":
				case "55":
				case "71":
				case "72":
				case "73":
				case "81":
				case "84":
				case "50":
				case "51":
				case "121":
				case "122":
					b = true;
					break;
				default:
					b = false;
					break;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return b;
	}
	
	/**
	 * 获取订单类型名称
	 */
	public static String getOrderTypeName(String businessType)
	{
		// Maps the same codes that are used as mime types elsewhere in this class to a display
		// name; the parameter serves only as the switch key, and an unknown code returns an empty
		// string.
		String orderTypeName = "";
		try
		{
			// A null code throws in the switch and is caught, which also gives an empty string.
			switch(businessType)
			{
			case "10":
				orderTypeName = "照片恢复";
				break;
			case "11":
				orderTypeName = "手机照片";
				break;
			case "12":
				orderTypeName = "微信QQ照片";
				break;
			case "121":
				orderTypeName = "微信照片";
				break;
			case "122":
				orderTypeName = "QQ照片";
				break;
			case "20":
				orderTypeName = "视频恢复";
				break;
			case "21":
				orderTypeName = "微信视频";
				break;
			case "22":
				orderTypeName = "QQ视频";
				break;
			case "30":
				orderTypeName = "语音恢复";
				break;
			case "31":
				orderTypeName = "微信语音";
				break;
			case "32":
				orderTypeName = "QQ语音";
				break;
			case "40":
				orderTypeName = "消息恢复";
				break;
			case "41":
				orderTypeName = "微信消息";
				break;
			case "42":
				orderTypeName = "QQ消息";
				break;
			case "50":
				orderTypeName = "文件恢复";
				break;
			case "51":
				orderTypeName = "微信文件";
				break;
			case "52":
				orderTypeName = "Word文件";
				break;
			case "53":
				orderTypeName = "Excel文件";
				break;
			case "54":
				orderTypeName = "PPT文件";
				break;
			case "55":
				orderTypeName = "文本文件";
				break;
			case "60":
					orderTypeName = "清除服务";
					break;
			case "61":
					orderTypeName = "微信彻底清除";
					break;
			case "62":
					orderTypeName = "微信定向清除";
					break;
			case "63":
					orderTypeName = "微信清除服务";
					break;
			case "64":
					orderTypeName = "QQ彻底清除";
					break;
			case "65":
					orderTypeName = "照片清除";
					break;
			case "70":
					orderTypeName = "工程师服务";
					break;
			case "71":
					orderTypeName = "微信消息(工程师服务)";
					break;
			case "72":
					orderTypeName = "微信好友(工程师服务)";
					break;
			case "73":
					orderTypeName = "微信导出(工程师服务)";
					break;
			case "80":
					orderTypeName = "微信综合服务";
					break;
			case "81":
					orderTypeName = "微信ID加好友";
					break;
			case "82":
					orderTypeName = "微信好友";
					break;
			case "83":
					orderTypeName = "微信消息导出";
					break;
			case "84":
					orderTypeName = "微信图片/视频/文件套餐";
					break;
			case "85":
					orderTypeName = "微信消息/好友套餐";
					break;
			case "86":
					orderTypeName = "微信账单恢复";
					break;
			case "87":
				orderTypeName = "微信消息恢复";
				break;
			case "88":
				orderTypeName = "微信好友恢复";
				break;
			default:
				break;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return orderTypeName;
	}
}
