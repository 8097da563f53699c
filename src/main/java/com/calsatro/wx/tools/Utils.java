/*
 * Gives static code access to the Application instance that App holds.
 */
package com.calsatro.wx.tools;

import android.app.Application;

import com.calsatro.wx.App;

public class Utils {

    /**
     * The running Application; App sets its instance in onCreate.
     */
    public static Application getApp() {
        return App.instance;
    }
}
