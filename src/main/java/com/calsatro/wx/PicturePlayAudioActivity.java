/*
 * Previews one recovered audio file with a seek bar, elapsed and total time labels and a playing
 * icon, and exports the selected media list. onCreate reads the path, name, VIP flags and
 * selection from the intent extras, fills the date and info labels from the first item, and
 * converts the path with getPlayablePath. About 30 ms later startPlayback prepares a MediaPlayer
 * and posts progressRunnable, which redraws the progress every 200 ms. The play button runs
 * startProgressUpdates, which calls togglePlayPause; both that method and progressRunnable read
 * and set the shared playState field. For non-VIP users the progress loop stops playback at 3
 * seconds and rewinds it with reloadAudio.
 */
package com.calsatro.wx;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.AppInfo;
import app.util.AppInitializer;
import app.util.FileUtils2;
import app.util.MediaUtil;
import app.util.MediaUtils;
import app.util.RecoveryCache;
import app.util.RomDetector;
import app.util.RomType;
import app.util.TimeUtils;
import app.util.ToastUtils;

import app.event.RxBus;
import app.event.Subscribe;

import app.config.PriceConfig;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;
import com.calsatro.wx.rxbus2.ThreadMode;
import com.calsatro.wx.tools.audioConvertUtil;
import com.calsatro.wx.widget.VoisePlayingIcon;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The action button leads to one of three outcomes: a free save, the payment screen, or an export.
 * Which one runs depends on isVip, fromOrderDetail, the ROM type and RecoveryCache.paused.
 */
public class PicturePlayAudioActivity extends PictureBaseActivity implements View.OnClickListener {
    public TextView typeText, vipTipTop, vipTipBottom, dateText, infoText;
    public String audioPath, audioName;
    public TextView currentTimeText;
    public TextView totalTimeText;
    public MediaPlayer mediaPlayer;
    public SeekBar seekBar;
    public ImageView playButton;
    /**
     * Set once the first time startProgressUpdates posts progressRunnable, so later play taps only
     * toggle playback and do not post the runnable again.
     */
    public boolean progressUpdating = false;
    public ImageView backButton;
    public Button actionButton;
    /**
     * Set to 1 after start() and to 0 after pause(). togglePlayPause starts playback only while
     * this is not 1, so progressRunnable sets it to 1 to force the pause branch.
     */
    public int playState;
    public VoisePlayingIcon playingIcon;
    public boolean isVip;
    public boolean fromOrderDetail;
    /**
     * Replaced in onCreate by the serialized "selectList" extra, or by an empty list when that
     * extra is absent, so it is never null after onCreate.
     */
    public List<LocalMedia> selectList = new ArrayList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        int what = event.what;
    }

    /**
     * Copies every selected item into the category folder on one background thread, then shows the
     * number of copied files in a toast on the UI thread.
     */
    public void exportAudios() {
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        try {

            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The target folder is chosen from config.businessType and
                        // config.businessMimeType.
                        String dstPath = FileUtils2.getCategoryDirPath(context, config.businessType, config.businessMimeType);
                        int saved = 0;

                        for (LocalMedia localMedia : selectList) {
                            try {
                                // An item whose source no longer exists is skipped and not
                                // counted. An IOException for one item is logged and the loop goes
                                // on with the next item, so the count only holds successful
                                // copies.
                                if (!FileUtils2.uriOrFileExists(context, localMedia.getPath()))
                                    continue;
                                FileUtils2.copyFileOrUri(context, localMedia.getPath(), dstPath + "/" + localMedia.getName());
                                saved++;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Tells only the audios that were copied
                        final String prompt = getString(R.string.picture_recv_audio_desc, "" + saved);
                        // The copy loop runs on the executor thread, so the toast must be posted
                        // back to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(context, prompt);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // shutdown() lets the task already submitted run to the end but accepts no new tasks, so
        // the thread ends once the copy finishes.
        executorService.shutdown();
    }

    public Handler handler = new Handler();
    /**
     * Refreshes the time label and seek bar, then reposts itself 200 ms later for as long as
     * mediaPlayer is not null. Once onDestroy sets mediaPlayer to null, the next run does nothing
     * and the loop stops.
     */
    public Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    currentTimeText.setText(TimeUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    seekBar.setMax(mediaPlayer.getDuration());

                    // non-VIP playback is cut off after 3 seconds
                    if ((!isVip && mediaPlayer.getCurrentPosition() >= 3000) || (mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration())) {
                        // Example: a non-VIP user reaches 3000 ms. playState becomes 1, so
                        // togglePlayPause pauses and shows the play icon, and reloadAudio rewinds
                        // to 0. The same happens for everyone when the position reaches the
                        // duration.
                        playState = 1;
                        togglePlayPause();
                        // Preparing the source again puts the position back at 0, so the next play
                        // tap starts from the beginning and a non-VIP user gets a fresh 3-second
                        // trial.
                        reloadAudio(audioPath);
                        if (!isVip) {
                            ToastUtils.show(context, getString(R.string.image_audio_trial_finish));
                        }
                    }

                    totalTimeText.setText(TimeUtils.formatDuration(mediaPlayer.getDuration()));

                    // The runnable is rescheduled even after a pause, so the labels keep updating
                    // while the player is stopped.
                    handler.postDelayed(this, 200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    /**
     * Syncs the seek bar with the player, toggles between play and pause, and makes sure the
     * progress loop has been posted.
     */
    public final void startProgressUpdates() {
        if (mediaPlayer != null) {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            seekBar.setMax(mediaPlayer.getDuration());
        }
        togglePlayPause();

        if (!progressUpdating) {
            handler.post(progressRunnable);
            progressUpdating = true;
        }
    }


    /**
     * Starts playback only when the player is idle and playState is not 1; every other case
     * pauses. Two calls in a row therefore alternate between play and pause, and the icon and
     * animation follow the state.
     */
    public void togglePlayPause() {
        try {
            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying() && playState != 1) {
                    mediaPlayer.start();
                    playButton.setImageResource(R.mipmap.picture_audio_pause);
                    playingIcon.startAnim();
                    playState = 1;
                } else {
                    mediaPlayer.pause();
                    playButton.setImageResource(R.mipmap.picture_audio_play);
                    playingIcon.stopAnim();
                    playState = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes sure the external "_Audios" folder exists, then hands the whole selection to
     * audioConvertUtil. Exceptions are only logged, so the caller's success toast is still shown.
     */
    public void saveAudios() {
        try {
            FileUtils2.getOrCreateExternalDir("_Audios");

            audioConvertUtil.saveAudios(context, selectList);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            onBackPressed();
        }
        if (id == R.id.action_button) {

            // s is only computed on one ROM type. On every other ROM it stays false, so a non-VIP
            // user always goes to payment there.
            boolean s = false;
            if (RomDetector.getRomType() == RomType.HUAWEI)
                s = MediaUtils.checkMedia(selectList, false);

            if (!isVip) {

                if (s) {
                    saveAudios();
                    ToastUtils.show(context, getString(R.string.picture_recv_free_audio_desc, "" + selectList.size()));
                } else {
                    Bundle bundle = new Bundle();
                    // PriceConfig.payList is a static list read by the payment screens. It is
                    // cleared first so the screen sees only the current selection.
                    PriceConfig.payList.clear();
                    PriceConfig.payList.addAll(selectList);
                    bundle.putString("businessType", config.businessType);
                    bundle.putString("businessMimeType", config.businessMimeType);
                    // A business type of "9" opens the combined payment screen and any other type
                    // opens the audio payment screen. Both are opened with request code 1.
                    if ("9".equals(config.businessType)) {
                        openActivity(PicturePaymentAllActivity.class, bundle, 1);
                    } else {
                        openActivity(PicturePaymentAudiosActivity.class, bundle, 1);
                    }
                }
            } else {

                //VIP
                if (fromOrderDetail || RomDetector.getRomType() == RomType.HUAWEI
                        || RomDetector.getRomType() == RomType.XIAOMI
                        || RecoveryCache.paused) {

                    // Audio coming from an order detail, certain ROM types, or a paused
                    // RecoveryCache is saved to the "_Audios" folder. Every other VIP case uses
                    // the background copy in exportAudios.
                    saveAudios();
                    ToastUtils.show(context, getString(R.string.picture_export_audio_sucess, String.valueOf(selectList.size()), "_Audios"));
                } else {
                    exportAudios();
                }
            }
        }
        if (id == R.id.play_button) {
            // A duration of 0 or less means no usable source was prepared, so a failure toast is
            // shown and playback does not start. A null player falls through to
            // startProgressUpdates, which checks for null itself.
            if (mediaPlayer != null && mediaPlayer.getDuration() <= 0) {
                ToastUtils.show(context, getString(R.string.image_audio_trial_fail));
                return;
            }
            startProgressUpdates();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //region 订阅
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        //endregion
        setContentView(R.layout.picture_activity_play_audio);

        audioPath = getIntent().getStringExtra("audio_path");
        audioName = getIntent().getStringExtra("audio_name");
        isVip = getIntent().getBooleanExtra("wx_is_vip", false);
        fromOrderDetail = getIntent().getBooleanExtra("is_from_audio_orderdetail", false);
        // When the extra is missing, an empty list is used so later loops and size() calls still
        // work.
        selectList = getIntent().getSerializableExtra("selectList") == null ? new ArrayList<>() : (List<LocalMedia>) getIntent().getSerializableExtra("selectList");

        AppInitializer.init();
        AppInfo.getChannel(context);

        typeText = findViewById(R.id.type_text);

        TextView durationText = findViewById(R.id.duration_text);
        currentTimeText = findViewById(R.id.current_time_text);
        seekBar = findViewById(R.id.seek_bar);
        totalTimeText = findViewById(R.id.total_time_text);
        playButton = findViewById(R.id.play_button);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        actionButton = findViewById(R.id.action_button);
        actionButton.setOnClickListener(this);

        vipTipTop = findViewById(R.id.vip_tips_top);
        vipTipBottom = findViewById(R.id.vip_tips_bottom);
        dateText = findViewById(R.id.date_text);
        infoText = findViewById(R.id.info_text);

        if (RomDetector.getRomType() == RomType.HUAWEI) {
            typeText.setText(R.string.audio_research);
        }

        // With an empty selection, get(0) throws. The exception is swallowed here, so the date and
        // info labels keep their layout text.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            // The first item's duration value is read as epoch milliseconds and formatted as a
            // calendar date.
            long inputTimeStamp = selectList.get(0).getDuration();
            Date date = new Date();
            date.setTime(inputTimeStamp);
            String formattedDate = dateFormat.format(date);
            dateText.setText(formattedDate);

            // The same timestamp is formatted a second time as time of day. That string is what
            // goes into the info line.
            dateFormat = new SimpleDateFormat("HH:mm:ss");
            date = new Date();
            date.setTime(inputTimeStamp);
            formattedDate = dateFormat.format(date);
            String fileName = MediaUtil.getSourceName(selectList.get(0).getPath());
            String fileSize = MediaUtil.formatSize(selectList.get(0).getByteSize());

            // The order-detail text takes two parameters, time and size. The normal text also adds
            // the source name taken from the path.
            if (fromOrderDetail) {
                infoText.setText(getString(R.string.image_audio_preview_detail_2param, formattedDate, MediaUtil.formatSize(selectList.get(0).getByteSize())));
            } else {
                infoText.setText(getString(R.string.image_audio_preview_detail, formattedDate, MediaUtil.formatSize(selectList.get(0).getByteSize()), MediaUtil.getSourceName(selectList.get(0).getPath())));
            }
        } catch (Exception e) {

        }

        // VIP users get different tip texts. Only VIP users coming from an order detail also see
        // the export label on the action button.
        if (isVip) {
            if (fromOrderDetail)
                actionButton.setText(getString(R.string.picture_export_audio));
            vipTipTop.setText(getString(R.string.image_audio_trial_remark1));
            vipTipBottom.setText(getString(R.string.image_audio_free_linsen1));
        }

        playingIcon = findViewById(R.id.playing_icon);
        playState = 0;

        // From here on, audioPath holds the converted playable path, and both startPlayback and
        // reloadAudio use it.
        audioPath = audioConvertUtil.getPlayablePath(context, audioPath, audioName);

        // Playback is prepared in a message posted to the main looper, so it only starts after
        // onCreate has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlayback(audioPath);
            }
        }, 30);

        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the player. The loop's own setProgress calls arrive
                // with fromUser false, which avoids a seek on every refresh.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pending progress updates are removed before the player is released. Setting the field to
        // null stops any run that is still queued.
        super.onDestroy();
        //region 取消订阅
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        //endregion

        if (mediaPlayer != null && handler != null) {
            handler.removeCallbacks(progressRunnable);
            mediaPlayer.release();
            mediaPlayer = null;

        }
    }

    /**
     * Rewinds by rebuilding the source: stop, then reset back to the idle state so that
     * setDataSource is allowed, then a synchronous prepare and a seek to 0. Errors are only
     * logged.
     */
    public void reloadAudio(String dataPath) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                // "content:" strings go through the Context/Uri overload, and everything else is
                // treated as a file path.
                if (dataPath.startsWith("content:")) {
                    mediaPlayer.setDataSource(context, Uri.parse(dataPath));
                } else {
                    mediaPlayer.setDataSource(dataPath);
                }
                mediaPlayer.prepare();
                mediaPlayer.seekTo(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a new player for the given path and prepares it synchronously on the main thread. It
     * then sets the seek bar maximum to the duration and posts the progress loop. If prepare
     * fails, the exception is logged, the loop is not posted, and mediaPlayer stays assigned but
     * unprepared.
     */
    public final void startPlayback(String dataPath) {
        mediaPlayer = new MediaPlayer();
        try {

            if (dataPath.startsWith("content:")) {
                mediaPlayer.setDataSource(context, Uri.parse(dataPath));
            } else {
                mediaPlayer.setDataSource(dataPath);
            }
            mediaPlayer.prepare();
            if (mediaPlayer != null) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                seekBar.setMax(mediaPlayer.getDuration());
            }
            handler.post(progressRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
