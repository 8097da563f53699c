/*
 * Runs the shared selector for audio, passing FileConfig.ofAudio and the all-audio title to the
 * parent. eventBus is declared on this class so the bus finds it, and it forwards each event to
 * onEvent on the main thread.
 */
package com.calsatro.wx;

import app.config.FileConfig;
import app.event.Subscribe;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

/**
 * Audio (businessMimeType 30 on all storage, 31 in the WeChat folders),
 * with the selector body of PictureSelectorMediaActivity.
 */
public class PictureSelectorAudioActivity extends PictureSelectorMediaActivity {

    public PictureSelectorAudioActivity() {
        super(FileConfig.ofAudio(), R.string.picture_all_audio);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        onEvent(event);
    }
}
