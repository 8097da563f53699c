/*
 * Maps an apk id to its WeChat Open Platform AppID. Only apk id 20 has one; every other id gets
 * null, so callers must check the result before using it.
 */
package app.config;

/**
 * The WeChat Open Platform AppID of each apk id; used for createWXAPI and registerApp.
 */
public class AppIdProvider {

    // Setting: the AppID of this app (apk id 20) on the WeChat Open Platform
    public static final String WECHAT_APPID_20 = "YOUR_WECHAT_APPID";

    /**
     * Returns the AppID for the given apk id, or null for an apk id without one.
     */
    public static String getAppId(int apkId) {
        if (apkId == 20) {
            return WECHAT_APPID_20;
        }
        return null;
    }
}
