package com.calsatro.wx.rxbus2;

/**
 * The thread a @Subscribe method runs on (RxBus.applyScheduler).
 */
public enum ThreadMode {
    // The Android main thread
    MAIN,
    // A new thread for each event
    NEW_THREAD,
    // The thread that posted the event
    CURRENT_THREAD
}
