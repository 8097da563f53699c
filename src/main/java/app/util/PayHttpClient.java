/*
 * Wraps one shared OkHttp client for an Android app's calls to a payment and order server, and
 * adds signed GET, POST and PUT helpers and a file download. Every request goes through getClient,
 * which builds a single client once, with a per-host cookie store, fixed timeouts and a retry
 * interceptor. Most URLs carry a sign query parameter from SignUtils. Synchronous helpers block
 * the caller and return a parsed value or a fallback. Asynchronous ones report only by posting
 * EventEntity codes on RxBus or by writing static fields of RecoveryCache. Failures go to the
 * crash reporter with user data keyed on the static context, so setContext should run before any
 * request can fail.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.Orders;
import com.calsatro.wx.entity.User;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.event.RxBus;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PayHttpClient {
    /**
     * Shared context, used here only as the first argument when attaching crash-report user data
     * and reading the device id. It stays null until setContext runs, and no method here checks it
     * for null.
     */
    public static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        PayHttpClient.context = context;
    }

    /**
     * Lazily built singleton. It is public and non-final, so other code can read it directly, but
     * only getClient creates it.
     */
    public static OkHttpClient client;

    /**
     * Reads the same static field as getContext, so both getters always return the same context.
     */
    public static Context getAppContext() {
        return PayHttpClient.context;
    }

    /**
     * Builds the client on the first call while holding a lock on the class, so concurrent first
     * calls still create just one client; later calls only return it. If building throws, the
     * error is reported and null is returned. Because client then stays null, the next call tries
     * to build again.
     */
    public static OkHttpClient getClient()
    {
        synchronized(PayHttpClient.class){
            try {
                if (client == null) {
                    new File(Environment.getExternalStorageDirectory(), "cache");

                    OkHttpClient.Builder builder = new OkHttpClient.Builder();

                    // in-memory cookie store, keyed by host
                    builder.cookieJar(new CookieJar() {

                        // Cookies live only in this map inside the one client, so they are gone
                        // once the process ends.
                        private final HashMap<String, List<Cookie>> cookieStore = new HashMap<String, List<Cookie>>();

                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            // Each response's cookies replace the host's whole stored list instead
                            // of merging with it. For example, if one reply sets cookie A and a
                            // later reply from the same host sets only B, just B is sent
                            // afterwards.
                            cookieStore.put(url.host(), cookies);
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            List<Cookie> cookies = cookieStore.get(url.host());
                            // Returning an empty list for a host with no stored cookies means
                            // OkHttp never receives null from the jar.
                            return cookies != null ? cookies : new ArrayList<Cookie>();
                        }
                    });

                    // Opening a connection may take up to 20 seconds, while each read and each
                    // write gets up to 60 seconds.
                    builder.connectTimeout(20, TimeUnit.SECONDS);
                    builder.readTimeout(60, TimeUnit.SECONDS);
                    builder.writeTimeout(60, TimeUnit.SECONDS);
                    // Added as an application interceptor, so it wraps every call made through
                    // this client, including downloads and payment calls.
                    builder.addInterceptor(new RetryInterceptor(4));
                    client = builder.build();
                }
            }
            catch (Exception e){
                CrashReport.postCatchedException(e);
            }
        }
        return client;
    }
    /**
     * Asks the server, without waiting, whether phoneId holds mimeType, and returns false at once
     * whatever the answer is. The real answer arrives later as an EventEntity whose code is picked
     * by mimeType and whose payload is the parsed boolean. A subscriber therefore has to be
     * listening for that code.
     */
    public static boolean checkVipMember(final String phoneId, final String mimeType)
            throws IOException {
        HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
        try {
            // The signature is computed over an empty parameter map, so it does not depend on
            // phoneId or mimeType.
            String signature = SignUtils.signParams(objectHashMap);
            String payUrl = "https://pay.example:8108/";
            // The path carries phoneId, mimeType and a fixed 20 as segments. For example, phoneId
            // "p1" and mimeType "11" produce orders/p1/11/20?sign=... after the base URL.
            String url = payUrl + "orders/" + phoneId + "/" + mimeType + "/20" +
                    "?sign=" + signature;

            OkHttpClient client = getClient();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("Connection", "keep-alive");
            Request request = builder.build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    CrashReport.putUserData(getContext(), "deviceid",
                            DeviceUtils.getDeviceId(getContext()));
                    CrashReport.putUserData(getContext(), "isVipMember_phoneId", phoneId);
                    CrashReport.putUserData(getContext(), "isVipMember_mimeType", mimeType);
                    CrashReport.postCatchedException(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // the result is posted on the event bus with a code chosen by mimeType
                    if (response.isSuccessful()) {
                        // A non-2xx response skips this whole block and posts nothing.
                        try {
                            String str = response.body().string();
                            // parseBoolean yields true only for the text "true" in any letter
                            // case. Bodies such as "1", "yes" or a JSON object all give false.
                            boolean flag = Boolean.parseBoolean(str);
                            // Each listed mimeType maps to one event code, for example "12" to
                            // 2816 carrying the flag. A value not in the table, such as "99",
                            // posts no event at all.
                            if (mimeType.equals("11")) {
                                EventEntity entity = new EventEntity(2815, null, flag);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("12")) {
                                EventEntity entity = new EventEntity(2816, null, flag);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("121")) {
                                EventEntity entity = new EventEntity(2848, null, flag);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("20")) {
                                EventEntity entity = new EventEntity(2846, null, flag);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("21")) {
                                EventEntity entity = new EventEntity(2847, null, flag);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("51")) {
                                EventEntity entity = new EventEntity(2849, null, flag);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("50")) {
                                EventEntity entity = new EventEntity(2850, null, flag);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("65")) {
                                EventEntity entity = new EventEntity(2855, null, flag);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("30")) {
                                EventEntity entity = new EventEntity(2910, null, flag);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("31")) {
                                EventEntity entity = new EventEntity(2909, null, flag);
                                RxBus.getDefault().post(entity);
                            }
                        } catch (Exception e) {
                            // When reading or parsing the body fails, the same mimeType-to-code
                            // table is replayed with false, so subscribers still receive an
                            // answer.
                            CrashReport.postCatchedException(e);
                            e.printStackTrace();
                            if (mimeType.equals("11")) {
                                EventEntity entity = new EventEntity(2815, null, false);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("12")) {
                                EventEntity entity = new EventEntity(2816, null, false);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("121")) {
                                EventEntity entity = new EventEntity(2848, null, false);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("20")) {
                                EventEntity entity = new EventEntity(2846, null, false);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("21")) {
                                EventEntity entity = new EventEntity(2847, null, false);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("51")) {
                                EventEntity entity = new EventEntity(2849, null, false);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("50")) {
                                EventEntity entity = new EventEntity(2850, null, false);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("65")) {
                                EventEntity entity = new EventEntity(2855, null, false);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("30")) {
                                EventEntity entity = new EventEntity(2910, null, false);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("31")) {
                                EventEntity entity = new EventEntity(2909, null, false);
                                RxBus.getDefault().post(entity);
                            }
                        }
                    }
                }
            });
        }
        catch (Exception e){
            // Reached when signing or queueing throws before any request goes out. The same table
            // then posts false synchronously, on the caller's thread.
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            if (mimeType.equals("11")) {
                EventEntity entity = new EventEntity(2815, null, false);
                RxBus.getDefault().post(entity);
            }
            if (mimeType.equals("12")) {
                EventEntity entity = new EventEntity(2816, null, false);
                RxBus.getDefault().post(entity);
            }
            if (mimeType.equals("121")) {
                EventEntity entity = new EventEntity(2848, null, false);
                RxBus.getDefault().post(entity);
            }
            if (mimeType.equals("20")){
                EventEntity entity = new EventEntity(2846, null, false);
                RxBus.getDefault().post(entity);
            }
            if (mimeType.equals("21")){
                EventEntity entity = new EventEntity(2847, null, false);
                RxBus.getDefault().post(entity);
            }
            if (mimeType.equals("51")){
                EventEntity entity = new EventEntity(2849, null, false);
                RxBus.getDefault().post(entity);
            }
            if (mimeType.equals("50")){
                EventEntity entity = new EventEntity(2850, null, false);
                RxBus.getDefault().post(entity);
            }
            if (mimeType.equals("65")){
                EventEntity entity = new EventEntity(2855, null, false);
                RxBus.getDefault().post(entity);
            }
            if (mimeType.equals("30")){
                EventEntity entity = new EventEntity(2910, null, false);
                RxBus.getDefault().post(entity);
            }
            if (mimeType.equals("31")){
                EventEntity entity = new EventEntity(2909, null, false);
                RxBus.getDefault().post(entity);
            }
        }
        return false;
    }
    /**
     * Synchronous GET that blocks the calling thread, so it has to run off Android's main thread.
     * The body is read as a boolean. Any exception, including a network error or a missing body,
     * is reported and the method returns false.
     */
    public static boolean isInfoExists(final String infoUrl) throws IOException {
        HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
        String signature = SignUtils.signParams(objectHashMap);
        // The sign is appended with "?", so infoUrl is expected to have no query string of its
        // own.
        String url = infoUrl + "?sign=" + signature;
        boolean exists = false;
        try {
            OkHttpClient client = getClient();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("Connection", "keep-alive");
            Request request = builder.build();
            Call call = client.newCall(request);
            // The status code is not checked, so an error page's body simply parses as false.
            Response response = call.execute();

            String str = response.body().string();
            exists=Boolean.parseBoolean(str);
        }
        catch (Exception e) {
            CrashReport.putUserData(context, "deviceid",
                    DeviceUtils.getDeviceId(context));
            CrashReport.putUserData(context, "isExistsInfo_url: ", url);
            CrashReport.postCatchedException(e);
        }
        return exists;
    }
    /**
     * Same flow as isInfoExists under a different crash-report key. It returns true only when the
     * body is the text "true", and false after any failure.
     */
    public static boolean isUserInfoExists(String userInfoUrl) throws IOException {
        HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
        String signature = SignUtils.signParams(objectHashMap);
        String url = userInfoUrl + "?sign=" + signature;
        boolean exists = false;
        try {
            OkHttpClient client = getClient();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("Connection", "keep-alive");
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();

            String str = response.body().string();
            exists=Boolean.parseBoolean(str);
        }
        catch (Exception e){
            CrashReport.putUserData(context, "deviceid",
                    DeviceUtils.getDeviceId(context));
            CrashReport.putUserData(context, "isExistsUserInfo_url", url);
            CrashReport.postCatchedException(e);
        }

        return exists;
    }

    /**
     * Blocking GET that unwraps the "data" member of a JSON object body and returns it as text.
     * For example, {"data":[1,2]} returns "[1,2]" and {"data":"x"} returns "x".
     */
    public static String getData(final String url) throws IOException {
        String str = "";
        HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
        String signature = SignUtils.signParams(objectHashMap);
        String request_url = url + "?sign=" + signature;

        try {
            OkHttpClient client = getClient();
            Request.Builder builder = new Request.Builder();
            builder.url(request_url);
            builder.header("Connection", "keep-alive");
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();

            String result = response.body().string();
            JSONObject jsonObject = new JSONObject(result);
            // get throws JSONException when "data" is absent or the body is not a JSON object.
            // That exception is caught below, and the method then returns the initial "".
            str = jsonObject.get("data").toString();
            Log.i("okhttp Get请求 ", str);
        }
        catch (JSONException e) {
            CrashReport.putUserData(context, "deviceid",
                    DeviceUtils.getDeviceId(context));
            CrashReport.putUserData(context, "OkhttpGet_url", request_url);
            CrashReport.postCatchedException(e);
        }
        return str;
    }

    /**
     * Blocking POST of a JSON string to url with the sign parameter. It returns the raw response
     * body whatever the status code, without parsing it.
     */
    public static String postJson(final String url, String json) throws IOException {
        HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
        String signature = SignUtils.signParams(objectHashMap);
        String request_url = url + "?sign=" + signature;
        String str = "";
        try {

            OkHttpClient client = getClient();

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

            Request.Builder builder = new Request.Builder();
            builder.url(request_url);
            builder.post(body);
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            str = response.body().string();
            Log.i("okhttp Post请求 ", str);
        }
        catch (IOException e) {
            CrashReport.putUserData(context, "deviceid",
                    DeviceUtils.getDeviceId(context));
            CrashReport.putUserData(context, "OkhttpPost_url", request_url);
            CrashReport.putUserData(context, "OkhttpPost_json", json);
            CrashReport.postCatchedException(e);
            throw e;
        }
        return str;
    }

    /**
     * Downloads url into the directory path without waiting, posting progress and completion on
     * RxBus. The method returns before any byte arrives.
     */
    public static void downloadFile(final String url,final String path) {
        System.currentTimeMillis();
        OkHttpClient client = getClient();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // This header asks the server to close the connection after this transfer instead of
        // keeping it open for reuse, unlike the other requests here.
        builder.header("Connection", "close");
        Request request = builder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CrashReport.postCatchedException(e);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                // The buffer is allocated once per response and reused for every read, so each
                // read and write moves at most its length.
                byte[] buf = new byte[7704576];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length; the progress step below
                    // guards against that value.
                    long totalLength = response.body().contentLength();
                    long final_sum = 0;

                    // The file name is everything after the last slash of url, including any query
                    // string. For example, a URL ending in /files/app.apk is saved as app.apk
                    // inside path.
                    File file = new File(path, url.substring(url.lastIndexOf("/") + 1));
                    FileUtils2.ensureFile(file);

                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        // Running byte total used for the percentage. For example, after 512 of
                        // 2048 bytes the event carries (int)(0.25f*100) = 25.
                        final_sum += len;
                        // progress in percent
                        EventEntity entity = new EventEntity(2835, null,
                                (int) ((final_sum*1.0f/totalLength) * 100));
                        // a length of -1 (chunked) gives no percent
                        if (totalLength > 0) RxBus.getDefault().post(entity);
                    }
                    // Code 2836 with 100 is posted only when the read loop ends normally. An
                    // exception while reading or writing skips it and is only printed, so a
                    // subscriber gets neither a completion nor an error event.
                    fos.flush();
                    EventEntity entity = new EventEntity(2836, null,
                            (int) 100);
                    RxBus.getDefault().post(entity);
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // Closing in finally releases the response stream and the file even after a
                    // failure; errors from close are ignored.
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }
    /**
     * Blocking PUT of a JSON string that mirrors postJson. The difference is that a network error
     * is reported and swallowed, so the caller gets "" instead of an exception.
     */
    public static String putJson(final String url, String json) throws IOException {
        HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
        String signature = SignUtils.signParams(objectHashMap);
        String request_url = url + "?sign=" + signature;
        String str = "";
        try {

            OkHttpClient client = getClient();

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

            Request.Builder builder = new Request.Builder();
            builder.url(request_url);
            builder.put(body);
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();

            str = response.body().string();
            Log.i("okhttp Put请求 ", str);
        }
        catch (IOException e) {
            CrashReport.putUserData(context, "deviceid",
                    DeviceUtils.getDeviceId(context));
            CrashReport.putUserData(context, "OkhttpPut_url", request_url);
            CrashReport.putUserData(context, "OkhttpPut_json", json);
            CrashReport.postCatchedException(e);
        }
        return str;
    }
    /**
     * Blocking GET that unwraps "data" and maps it to a list of User with fastjson. The list
     * starts empty, so any failure, including a missing "data" member, returns an empty list
     * rather than null.
     */
    public static List<User> getUsers(final String url) throws IOException {

        List<User> users=new ArrayList<>();
        HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
        String signature = SignUtils.signParams(objectHashMap);
        String request_url = url + "?sign=" + signature;

        try {
            OkHttpClient client = getClient();
            Request.Builder builder = new Request.Builder();
            builder.url(request_url);
            builder.header("Connection", "keep-alive");
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();

            String result = response.body().string();
            JSONObject jsonObject = new JSONObject(result);
            String str=jsonObject.get("data").toString();
            // "data" has to hold a JSON array. A JSON object there makes parseArray throw, which
            // lands in the catch and leaves the empty list.
            users = JSON.parseArray(str, User.class);
        }
        catch (Exception e) {
            CrashReport.putUserData(context, "deviceid",
                    DeviceUtils.getDeviceId(context));
            CrashReport.putUserData(context, "getUserInfo_url", request_url);
            CrashReport.postCatchedException(e);
        }
        return users;
    }
    /**
     * Asks the payment server to create a WeChat order. Depending on the trade type in the reply,
     * it either launches the WeChat app through msgApi or posts a code URL. All outcomes arrive as
     * RxBus events. onFailure, onResponse and the catch here each end by posting 2814, after any
     * result event.
     */
    public static void wechatPay(final IWXAPI msgApi, String json, final String outTradeNo, String tradeType,
                              final String bodyContent, final Integer totalFee){
        try {
            // The signature covers exactly the five values that the query string sends, so a
            // parameter added to one should be added to the other.
            HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
            objectHashMap.put("outTradeNo", outTradeNo);
            objectHashMap.put("tradeType", tradeType);
            objectHashMap.put("bodyContent", bodyContent);
            objectHashMap.put("totalFee", totalFee);
            objectHashMap.put("apkId", 20);
            String signature = SignUtils.signParams(objectHashMap);
            String payUrl = "https://pay.example:8108/";
            String url = payUrl + "v1/weixin/apppay.json?outTradeNo=" + outTradeNo +
                    "&tradeType=" + tradeType +
                    "&bodyContent=" + bodyContent +
                    "&totalFee=" + totalFee +
                    "&apkId=20" +
                    "&sign=" + signature;

            OkHttpClient client = getClient();

            // The json argument travels as the POST body; crash reports store it under the attach
            // key.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.post(body);
            Request request = builder.build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure posts 2853 first, then the closing 2814.
                    EventEntity entity1 = new EventEntity(2853, "", "");
                    RxBus.getDefault().post(entity1);
                    EventEntity entity = new EventEntity(2814, "", "");
                    RxBus.getDefault().post(entity);
                    CrashReport.putUserData(getContext(), "deviceid",
                            DeviceUtils.getDeviceId(getContext()));
                    CrashReport.putUserData(getContext(), "InvokeWXPay_url", url);
                    CrashReport.putUserData(getContext(), "InvokeWXPay_attach", json);
                    CrashReport.putUserData(getContext(), "InvokeWXPay_outTradeNo", outTradeNo);
                    CrashReport.putUserData(getContext(), "InvokeWXPay_bodyContent", bodyContent);
                    CrashReport.putUserData(getContext(), "InvokeWXPay_totalFee", "" + String.valueOf(totalFee));
                    CrashReport.postCatchedException(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String str = response.body().string();
                        try {
                            // This local json shadows the json parameter, so inside this block
                            // json means the server's reply.
                            JSONObject json = new JSONObject(str);
                            Log.i("PictureFileUtils", json.toString());
                            // get throws JSONException when prepayid or tradetype is missing, and
                            // the catch below turns that into 2811.
                            String prepayid = "" + json.get("prepayid");
                            String tradetype = "" + json.get("tradetype");
                            // The reply must have more than six members and a non-empty prepayid
                            // before any trade type is acted on. A reply with only two members,
                            // for example, posts 2811.
                            if (json.length() > 6 && prepayid.length() > 0) {
                                // For "APP", every PayReq field is copied from the server's reply,
                                // and the filled request is handed to the WeChat app through
                                // msgApi.sendReq.
                                if (tradetype.equals("APP")) {
                                    //应用APPID,
                                    String appid = "" + json.get("appid");
                                    //商户号
                                    String partnerid = "" + json.get("partnerid");
                                    //预下单ID
                                    String requestPrepayId = "" + json.get("prepayid");//不可申请,由服务器返回

                                    String packageValue = "" + json.get("package");

                                    String noncestr = "" + json.get("noncestr");//随机字符串,由服务器返回

                                    String timestamp = "" + json.get("timestamp");//时间戳，由服务器返回
                                    String extdata = "" + json.get("extdata");//外部数据，由服务器返回

                                    String sign = "" + json.get("sign");//签名，由服务器返回

                                    PayReq request = new PayReq();
                                    request.appId = appid;
                                    request.partnerId = partnerid;
                                    request.prepayId = requestPrepayId;
                                    request.packageValue = packageValue;
                                    request.nonceStr = noncestr;
                                    request.timeStamp = timestamp;
                                    request.extData = extdata;
                                    request.sign = sign;

                                    msgApi.sendReq(request);
                                    // Holds this OkHttp callback thread for 2000 ms, so the
                                    // closing 2814 is posted about two seconds after the WeChat
                                    // app is launched.
                                    SystemClock.sleep(2000);
                                } else if (tradetype.equals("NATIVE")) {
                                    String code_url = "" + json.get("codeurl");
                                    EventEntity entity1 = new EventEntity(2810, code_url, "");
                                    RxBus.getDefault().post(entity1);
                                } else {
                                    //支付失败
                                    EventEntity entity1 = new EventEntity(2811, "", "");
                                    RxBus.getDefault().post(entity1);
                                }

                            } else {
                                //支付失败
                                EventEntity entity1 = new EventEntity(2811, "", "");
                                RxBus.getDefault().post(entity1);
                            }

                        } catch (JSONException e) {
                            CrashReport.postCatchedException(e);
                            EventEntity entity1 = new EventEntity(2811, "", "");
                            RxBus.getDefault().post(entity1);
                            e.printStackTrace();
                        }
                    }
                    // Posted after both successful and non-2xx replies; a non-2xx reply posts only
                    // this. If reading the body above throws, onResponse exits before reaching
                    // this line.
                    EventEntity entity = new EventEntity(2814, "", "");
                    RxBus.getDefault().post(entity);
                }
            });
        } catch (Exception e) {
            // Reached if building or queueing the request throws. 2853 is not posted on this path,
            // only 2814.
            CrashReport.postCatchedException(e);
            e.printStackTrace();
            EventEntity entity = new EventEntity(2814, "", "");
            RxBus.getDefault().post(entity);
        }

    };
    /**
     * Blocking query of a WeChat order's state by outTradeNo. It returns the server's trade_state
     * text, or "PAYERROR" when anything fails. Failures include a missing field and a non-string
     * value, whose cast throws ClassCastException.
     */
    public static String wechatOrderQuery(final IWXAPI msgApi, final String outTradeNo){
        String trade_state = "PAYERROR";
        try {
            HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
            objectHashMap.put("outTradeNo", outTradeNo);
            objectHashMap.put("apkId", 20);
            String signature = SignUtils.signParams(objectHashMap);
            String payUrl = "https://pay.example:8108/";
            String url = payUrl + "v1/weixin/orderquery.json?outTradeNo=" + outTradeNo +
                    "&apkId=20" +
                    "&sign=" + signature;

            OkHttpClient client = getClient();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("Connection", "keep-alive");
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();

            String str = response.body().string();
            JSONObject json = new JSONObject(str);
            Log.i("PictureFileUtils", json.toString());
            trade_state = (String) json.get("trade_state");
        } catch (Exception e) {
            CrashReport.putUserData(context, "deviceid",
                    DeviceUtils.getDeviceId(context));
            CrashReport.putUserData(context, "WXOrderQuery_outTradeNo", outTradeNo);
            CrashReport.postCatchedException(e);
            trade_state = "PAYERROR";
        }
        return trade_state;
    }
    /**
     * Fetches every order of phoneId without waiting and records them in RecoveryCache: the list
     * itself, plus boolean flags derived from each order's type and mimeType. The method returns
     * at once, so readers of RecoveryCache see new values only after the callback has run.
     */
    public static void loadVipMembers(final String phoneId) throws IOException {

        try {
            HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
            // The daily signature goes both into the signed map under "key" and into the query, so
            // the sign covers it too.
            String currentSign = SignUtils.getDailySignature();
            objectHashMap.put("key", currentSign);
            objectHashMap.put("phoneId", phoneId);
            objectHashMap.put("apkid", 20);
            String signature = SignUtils.signParams(objectHashMap);
            String payUrl = "https://pay.example:8108/";
            String url = payUrl + "orders/allvipmembers?phoneId=" + phoneId +
                    "&apkid=20" +
                    "&key=" + currentSign +
                    "&sign=" + signature;

            OkHttpClient client = getClient();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("Connection", "keep-alive");
            Request request = builder.build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    CrashReport.putUserData(getContext(), "deviceid",
                            DeviceUtils.getDeviceId(getContext()));
                    CrashReport.putUserData(getContext(), "isVipMember_phoneId", phoneId);
                    CrashReport.postCatchedException(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String str = response.body().string();
                            JSONObject jsonObject = new JSONObject(str);
                            // Same "data" unwrap as getData, after which fastjson maps the array
                            // to Orders.
                            str = jsonObject.get("data").toString();
                            List<Orders> orders = JSON.parseArray(str, Orders.class);
                            if (orders!=null&&orders.size()>0){
                                // Inside this loop flags are only ever set to true, never cleared.
                                // A flag set by an earlier call therefore stays true even when the
                                // new list no longer holds that order.
                                RecoveryCache.orders = orders;
                                for (Orders order:orders){
                                    // An order of type "9" turns on four flags at once. Its
                                    // mimeType is still checked below and may turn on more.
                                    if (order.getType().equals("9")){
                                        RecoveryCache.paused=true;
                                        RecoveryCache.cancelled=true;
                                        RecoveryCache.finished=true;
                                        RecoveryCache.visible=true;
                                    }
                                    // Each listed mimeType turns on one flag. For example, orders
                                    // with mimeTypes "87" and "64" set cancelled and verified and
                                    // leave the rest as they were; unlisted values change nothing.
                                    String mimeType =order.getMimeType();
                                    if (mimeType.equals("87")){
                                        RecoveryCache.cancelled = true;
                                    }
                                    if (mimeType.equals("88")){
                                        RecoveryCache.finished = true;
                                    }
                                    if (mimeType.equals("86")){
                                        RecoveryCache.visible = true;
                                    }
                                    if (mimeType.equals("62")){
                                        RecoveryCache.expanded = true;
                                    }
                                    if (mimeType.equals("61")){
                                        RecoveryCache.selected = true;
                                    }
                                    if (mimeType.equals("64")){
                                        RecoveryCache.verified = true;
                                    }
                                }
                            }
                            else {
                                // An empty or null list clears all seven flags but leaves
                                // RecoveryCache.orders holding the previous list.
                                RecoveryCache.paused=false;
                                RecoveryCache.cancelled = false;
                                RecoveryCache.finished = false;
                                RecoveryCache.visible = false;
                                RecoveryCache.expanded = false;
                                RecoveryCache.selected = false;
                                RecoveryCache.verified = false;
                            }
                        } catch (Exception e) {
                            // A parse failure, or an order whose type or mimeType is null, clears
                            // all seven flags and drops the stored list.
                            CrashReport.postCatchedException(e);
                            e.printStackTrace();
                            RecoveryCache.paused=false;
                            RecoveryCache.cancelled = false;
                            RecoveryCache.finished = false;
                            RecoveryCache.visible = false;
                            RecoveryCache.expanded = false;
                            RecoveryCache.selected = false;
                            RecoveryCache.verified = false;
                            RecoveryCache.orders = null;
                        }
                    }
                }
            });
        }
        catch (Exception e){
            // This outer path clears only paused, cancelled and finished plus the list; the other
            // four flags keep their values.
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            RecoveryCache.paused=false;
            RecoveryCache.cancelled = false;
            RecoveryCache.finished = false;
            RecoveryCache.orders = null;
        }
    }
    /**
     * Builds one order record as JSON text by concatenating strings, quoting every value including
     * the ints. For example, ("A1","1","11",2,600,"x",1) gives
     * {"payType":"2","Type":"1","mType":"11","vipDate":"x","sumFee":"600","Cnt":"1","No":"A1"}.
     * Values are not escaped, so a string containing a quote or backslash produces invalid JSON;
     * callers pass plain text.
     */
    public static String buildOrderJson(String orderNo, String type, String mimeType, int payType, int sumFee, String vipDate, int cnt){
        String json = "";
        try {
            json = "{\"payType\":" + "\"" + payType + "\"" +
                    ",\"Type\":" + "\"" + type + "\"" +
                    ",\"mType\":" + "\"" + mimeType + "\"" +
                    ",\"vipDate\":" + "\"" + vipDate + "\"" +
                    ",\"sumFee\":" + "\"" + sumFee + "\"" +
                    ",\"Cnt\":" + "\"" + cnt + "\"" +
                    ",\"No\":" + "\"" +orderNo + "\""+ "}";
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Posts a batch of order records for phoneId without waiting and returns false at once. The
     * server's boolean reply is posted on RxBus with a code chosen by mimeType. The table differs
     * from checkVipMember's: "41" and "82" are added, while "11", "12", "20" and "31" are absent
     * and post nothing here.
     */
    public static boolean postOrders(String phoneId,List<String> json, final String mimeType) throws IOException {

        try {
            HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
            String signature = SignUtils.signParams(objectHashMap);
            // fastjson writes a list of strings as a JSON array of strings. Each record, such as
            // one from buildOrderJson, therefore travels as an escaped string inside the array
            // rather than as a nested object.
            String outString = JSON.toJSONString(json);
            String payUrl = "https://pay.example:8108/";
            // The path holds phoneId and a fixed 20. mimeType is never sent and only selects which
            // event code the reply is posted under.
            String url = payUrl + "orders/" + phoneId + "/20" + "?sign=" + signature;
            OkHttpClient client = getClient();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), outString);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("Connection", "keep-alive");
            builder.post(body);
            Request request = builder.build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    CrashReport.putUserData(getContext(), "deviceid",
                            DeviceUtils.getDeviceId(getContext()));
                    CrashReport.putUserData(getContext(), "isVipMember_mimeType", mimeType);
                    CrashReport.putUserData(getContext(), "isVipMember_json", outString);
                    CrashReport.postCatchedException(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String str = response.body().string();
                            boolean flag = Boolean.parseBoolean(str);
                            if (mimeType.equals("41")) {
                                EventEntity entity = new EventEntity(2851, null, flag);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("82")){
                                EventEntity entity = new EventEntity(2852, null, flag);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("121")) {
                                EventEntity entity = new EventEntity(2848, null, flag);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("21")) {
                                EventEntity entity = new EventEntity(2847, null, flag);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("51")) {
                                EventEntity entity = new EventEntity(2849, null, flag);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("50")) {
                                EventEntity entity = new EventEntity(2850, null, flag);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("65")) {
                                EventEntity entity = new EventEntity(2855, null, flag);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("30")) {
                                EventEntity entity = new EventEntity(2910, null, flag);
                                RxBus.getDefault().post(entity);
                            }
                        } catch (Exception e) {
                            // A read or parse failure replays the table with false for the same
                            // mimeType.
                            CrashReport.postCatchedException(e);
                            e.printStackTrace();
                            if (mimeType.equals("41")) {
                                EventEntity entity = new EventEntity(2851, null, false);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("82")){
                                EventEntity entity = new EventEntity(2852, null, false);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("121")) {
                                EventEntity entity = new EventEntity(2848, null, false);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("21")){
                                EventEntity entity = new EventEntity(2847, null, false);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("51")){
                                EventEntity entity = new EventEntity(2849, null, false);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("50")){
                                EventEntity entity = new EventEntity(2850, null, false);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("65")){
                                EventEntity entity = new EventEntity(2855, null, false);
                                RxBus.getDefault().post(entity);
                            }
                            if (mimeType.equals("30")){
                                EventEntity entity = new EventEntity(2910, null, false);
                                RxBus.getDefault().post(entity);
                            }
                        }
                    }
                }
            });
        }
        catch (Exception e){
            // If signing, serializing or queueing throws, false is posted synchronously on the
            // caller's thread for the matching code.
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            if (mimeType.equals("41")) {
                EventEntity entity = new EventEntity(2851, null, false);
                RxBus.getDefault().post(entity);
            }
            if (mimeType.equals("82")){
                EventEntity entity = new EventEntity(2852, null, false);
                RxBus.getDefault().post(entity);
            }
            if (mimeType.equals("121")) {
                EventEntity entity = new EventEntity(2848, null, false);
                RxBus.getDefault().post(entity);
            }
            if (mimeType.equals("21")){
                EventEntity entity = new EventEntity(2847, null, false);
                RxBus.getDefault().post(entity);
            }
            if (mimeType.equals("51")){
                EventEntity entity = new EventEntity(2849, null, false);
                RxBus.getDefault().post(entity);
            }
            if (mimeType.equals("50")){
                EventEntity entity = new EventEntity(2850, null, false);
                RxBus.getDefault().post(entity);
            }
            if (mimeType.equals("65")){
                EventEntity entity = new EventEntity(2855, null, false);
                RxBus.getDefault().post(entity);
            }
            if (mimeType.equals("30")){
                EventEntity entity = new EventEntity(2910, null, false);
                RxBus.getDefault().post(entity);
            }
        }
        return false;
    };
    /**
     * Asks the server for a signed Alipay order string, runs the Alipay SDK payment with it, and
     * posts the SDK's result map. As in wechatPay, onFailure, onResponse and the catch here each
     * end by posting 2814.
     */
    public static void aliPay(final Activity activity, String json, final String outTradeNo,
                                final String bodyContent, final Integer totalFee){
        try {
            HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
            objectHashMap.put("outTradeNo", outTradeNo);
            objectHashMap.put("bodyContent", bodyContent);
            objectHashMap.put("totalFee", totalFee);
            objectHashMap.put("apkId", 20);
            String signature = SignUtils.signParams(objectHashMap);
            String payUrl = "https://pay.example:8108/";
            String url = payUrl + "v1/alipay/apppay.json?outTradeNo=" + outTradeNo +
                    "&bodyContent=" + bodyContent +
                    "&totalFee=" + totalFee +
                    "&apkId=20" +
                    "&sign=" + signature;
            OkHttpClient client = getClient();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.post(body);
            Request request = builder.build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    EventEntity entity1 = new EventEntity(2853, "", "");
                    RxBus.getDefault().post(entity1);
                    EventEntity entity = new EventEntity(2814, "", "");
                    RxBus.getDefault().post(entity);
                    CrashReport.putUserData(getContext(), "deviceid",
                            DeviceUtils.getDeviceId(getContext()));
                    CrashReport.putUserData(getContext(), "InvokeAliPay_attach", json);
                    CrashReport.putUserData(getContext(), "InvokeAliPay_outTradeNo", outTradeNo);
                    CrashReport.putUserData(getContext(), "InvokeAliPay_bodyContent", bodyContent);
                    CrashReport.putUserData(getContext(), "InvokeAliPay_totalFee", "" + String.valueOf(totalFee));
                    CrashReport.postCatchedException(e);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String str = response.body().string();
                            JSONObject json = new JSONObject(str);
                            Log.i("PictureFileUtils", json.toString());
                            // The cast fails if "orderstr" is not a string, and get throws if it
                            // is absent; either way the catch posts 2844.
                            String orderstr = (String)json.get("orderstr");
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(activity);
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(orderstr, true);
                            // The map returned by payV2 just above is posted as the payload of
                            // 2845. That call blocked this OkHttp worker thread until the payment
                            // screen closed, not the main thread.
                            EventEntity entity1 = new EventEntity(2845, null, result);
                            RxBus.getDefault().post(entity1);
                        } catch (Exception e) {
                            // Any failure here, including one thrown inside the SDK call, posts
                            // 2844, whereas the WeChat flow uses 2811.
                            EventEntity entity1 = new EventEntity(2844, "", "");
                            RxBus.getDefault().post(entity1);
                            e.printStackTrace();
                        }
                    }
                    // Posted after both successful and non-2xx replies, matching the ending in
                    // wechatPay.
                    EventEntity entity = new EventEntity(2814, "", "");
                    RxBus.getDefault().post(entity);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            EventEntity entity = new EventEntity(2814, "", "");
            RxBus.getDefault().post(entity);
            CrashReport.postCatchedException(e);
        }
    }
    /**
     * Same server flow as aliPay, but against appscannerpay and without launching the SDK. It
     * posts the returned "aliqrstr" text with code 2810, the code the WeChat NATIVE path also
     * uses, so one subscriber for 2810 receives QR text from either flow.
     */
    public static void aliScannerPay(String json, final String outTradeNo,
                              final String bodyContent, final Integer totalFee){
        try {
            HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
            objectHashMap.put("outTradeNo", outTradeNo);
            objectHashMap.put("bodyContent", bodyContent);
            objectHashMap.put("totalFee", totalFee);
            objectHashMap.put("apkId", 20);
            String signature = SignUtils.signParams(objectHashMap);
            String payUrl = "https://pay.example:8108/";
            String url = payUrl + "v1/alipay/appscannerpay.json?outTradeNo=" + outTradeNo +
                    "&bodyContent=" + bodyContent +
                    "&totalFee=" + totalFee +
                    "&apkId=20" +
                    "&sign=" + signature;
            OkHttpClient client = getClient();
            RequestBody body =  RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.post(body);
            Request request = builder.build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure posts 2853 and then 2814, as in the other payment calls.
                    EventEntity entity1 = new EventEntity(2853, "", "");
                    RxBus.getDefault().post(entity1);
                    EventEntity entity = new EventEntity(2814, "", "");
                    RxBus.getDefault().post(entity);
                    CrashReport.putUserData(getContext(), "deviceid",
                            DeviceUtils.getDeviceId(getContext()));
                    CrashReport.putUserData(getContext(), "InvokeAliScannerPay_attach", json);
                    CrashReport.putUserData(getContext(), "InvokeAliScannerPay_outTradeNo", outTradeNo);
                    CrashReport.putUserData(getContext(), "InvokeAliScannerPay_bodyContent", bodyContent);
                    CrashReport.putUserData(getContext(), "InvokeAliScannerPay_totalFee", "" + String.valueOf(totalFee));
                    CrashReport.postCatchedException(e);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String str = response.body().string();
                            JSONObject json = new JSONObject(str);
                            Log.i("PictureFileUtils", json.toString());
                            String aliQRstr = (String)json.get("aliqrstr");
                            EventEntity entity1 = new EventEntity(2810, aliQRstr, "");
                            RxBus.getDefault().post(entity1);
                        } catch (Exception e) {
                            // A missing or non-string "aliqrstr" posts 2844, followed by the
                            // closing 2814.
                            EventEntity entity1 = new EventEntity(2844, "", "");
                            RxBus.getDefault().post(entity1);
                            e.printStackTrace();
                        }
                    }
                    EventEntity entity = new EventEntity(2814, "", "");
                    RxBus.getDefault().post(entity);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            EventEntity entity = new EventEntity(2814, "", "");
            RxBus.getDefault().post(entity);
            CrashReport.postCatchedException(e);
        }
    }
    /**
     * Blocking query of an Alipay order's state by outTradeNo. It returns the payStatus text, or
     * "TRADE_FAIL" after any failure, including a missing or non-string field.
     */
    public static String aliOrderQuery(final String outTradeNo){
        String pay_state = "TRADE_FAIL";
        try {
            HashMap<String, Object> objectHashMap = new HashMap<String, Object>();
            objectHashMap.put("outTradeNo", outTradeNo);
            objectHashMap.put("apkId", 20);
            String signature = SignUtils.signParams(objectHashMap);
            String payUrl = "https://pay.example:8108/";
            String url = payUrl + "v1/alipay/orderquery.json?outTradeNo=" + outTradeNo +
                    "&apkId=20" +
                    "&sign=" + signature;

            OkHttpClient client = getClient();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("Connection", "keep-alive");
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();

            String str = response.body().string();
            JSONObject json = new JSONObject(str);
            // The cast throws ClassCastException when payStatus is not a string, and the catch
            // then sets the fallback again.
            pay_state = (String) json.get("payStatus");
        } catch (Exception e) {
            CrashReport.putUserData(context, "deviceid",
                    DeviceUtils.getDeviceId(context));
            CrashReport.putUserData(context, "AliOrderQuery_outTradeNo", outTradeNo);
            CrashReport.postCatchedException(e);
            pay_state = "TRADE_FAIL";
        }
        return pay_state;
    }



}
