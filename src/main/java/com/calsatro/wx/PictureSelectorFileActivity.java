/*
 * Runs the shared selector for documents, passing FileConfig.ofFile and the all-files title to the
 * parent. eventBus is declared on this class so the bus finds it, and it forwards each event to
 * onEvent on the main thread.
 */
package com.calsatro.wx;

import app.config.FileConfig;
import app.event.Subscribe;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

/**
 * Documents (businessMimeType 50 on all storage, 51 in the WeChat folders),
 * with the selector body of PictureSelectorMediaActivity.
 */
public class PictureSelectorFileActivity extends PictureSelectorMediaActivity {

    public PictureSelectorFileActivity() {
        super(FileConfig.ofFile(), R.string.picture_all_file);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        onEvent(event);
    }
}
