/*
 * Application subclass that keeps a static reference to itself and an activity list, installs
 * MultiDex when the base context is attached, and on creation starts analytics, crash reporting, a
 * global RxJava error handler, device ID lookup and a VIP member load. All of that startup runs
 * only after a stored flag reads "finish"; until then onCreate returns right after setting up the
 * list and the instance.
 */
package com.calsatro.wx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import app.util.AppInfo;
import app.util.DeviceUtils;
import app.util.PayHttpClient;
import app.util.SpHelper;

import com.bun.miitmdid.core.JLibrary;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;

public class App extends Application {
    public static App instance;
    public ArrayList<Activity> activities;

    /**
     * Returns the instance set in onCreate, and creates a new App only if none has been set yet.
     */
    public static App getInstance() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    /**
     * Finishes each listed activity in order; an exception from one call ends the loop, so the
     * activities after it stay open.
     */
    public void finishActivities() {
        try {
            for (Activity activity : activities) {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after super.attachBaseContext, before onCreate, so extra dex files are loaded
        // before later startup code runs.
        MultiDex.install(this);
    }

    public final void initRxErrorHandler() {
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // String.valueOf turns a null message into "null", so logging does not throw; the
                // throwable is then sent to the crash reporter.
                Log.e("RxJava Exception", String.valueOf(throwable.getMessage()));
                CrashReport.postCatchedException(throwable);
            }
        });
    }

    @Override
    public void onCreate() {
        // The list and the static instance are set before the flag check, so they exist even when
        // startup returns early.
        activities = new ArrayList<Activity>();
        instance = this;
        super.onCreate();
        try {
            // Prefixing "" turns a missing value into the text "null", which does not equal
            // "finish", so a missing flag also returns early.
            boolean hasFinish = ("" + SpHelper.getString("phone_init_finish20")).equals("finish");
            if (!hasFinish) return;

            UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", AppInfo.getChannel(this));
            UMConfigure.setLogEnabled(false);
            UMConfigure.init(this, "YOUR_UMENG_APPKEY", AppInfo.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APPID", false);
            initRxErrorHandler();
            JLibrary.InitEntry(this.getApplicationContext());
            DeviceUtils.fetchOaid(this.getApplicationContext());
            PayHttpClient.setContext(this.getApplicationContext());
            // Runs after setContext, and the device ID passed in comes from DeviceUtils after
            // fetchOaid has been called.
            PayHttpClient.loadVipMembers(DeviceUtils.getDeviceId(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
