/*
 * Runs the shared selector for videos, passing FileConfig.ofVideo and the all-videos title to the
 * parent; the grid adapter is built in video mode. eventBus is declared on this class so the bus
 * finds it, and it forwards events to onEvent on the main thread.
 */
package com.calsatro.wx;

import app.config.FileConfig;
import app.event.Subscribe;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

/**
 * Videos (businessMimeType 20 on all storage, 21 in the WeChat folders),
 * with the selector body of PictureSelectorMediaActivity.
 */
public class PictureSelectorVideoActivity extends PictureSelectorMediaActivity {

    public PictureSelectorVideoActivity() {
        super(FileConfig.ofVideo(), R.string.picture_all_video);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        onEvent(event);
    }
}
