/*
 * Runs the shared image selector with the WeChat/QQ title. Which folders are walked depends on
 * businessMimeType through scanDirs, not on this class. eventBus is declared here so the bus finds
 * it, and it forwards events to onEvent on the main thread.
 */
package com.calsatro.wx;

import app.config.FileConfig;
import app.event.Subscribe;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

/**
 * WeChat and QQ images (businessMimeType 12, 121 WeChat only, 122 QQ only),
 * with the selector body of PictureSelectorMediaActivity.
 */
public class PictureSelectorWechatImageActivity extends PictureSelectorMediaActivity {

    public PictureSelectorWechatImageActivity() {
        super(FileConfig.ofImage(), R.string.wx_qq_image_rec);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        onEvent(event);
    }
}
