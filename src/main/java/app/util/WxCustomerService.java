/*
 * Opens a WeChat customer-service chat through the WeChat open SDK when the installed client
 * supports it, and otherwise shows a toast; any exception is swallowed.
 */
package app.util;

import android.content.Context;

import app.config.AppIdProvider;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 企业微信客服工具类
 */

public class WxCustomerService {
	public static void openCustomerService(Context context) {
		try{
			IWXAPI api = WXAPIFactory.createWXAPI(context, AppIdProvider.getAppId(20));
			// getWXAppSupportAPI reports the installed client's API level, which must reach
			// SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT for this request to work.
			if (api.getWXAppSupportAPI() >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) { // 判断客户端版本是否支持
				WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
				req.corpId = "YOUR_CORP_ID";	// 企业ID
				req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";	// 客服URL
				// sendReq hands the request to the client, and no result is read here.
				api.sendReq(req);
			} else {
				// 微信版本不支持时提示
				ToastUtils.show(context, "当前微信版本不支持");
			}
		}catch(Exception e){

		}

	}
}
