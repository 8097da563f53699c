/*
 * Runs the shared selector for phone images, passing FileConfig.ofImage and the all-images title
 * to the parent. eventBus is declared on this class so the bus finds it, and it forwards each
 * event to onEvent on the main thread.
 */
package com.calsatro.wx;

import app.config.FileConfig;
import app.event.Subscribe;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

/**
 * Photos on the phone's storage (businessMimeType 11),
 * with the selector body of PictureSelectorMediaActivity.
 */
public class PictureSelectorImageActivity extends PictureSelectorMediaActivity {

    public PictureSelectorImageActivity() {
        super(FileConfig.ofImage(), R.string.picture_all_image);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        onEvent(event);
    }
}
