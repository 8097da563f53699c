/*
 * Plays one video and gates saving it. onCreate reads the VIP flag, free flag, path and selected
 * media from the intent and binds the views. onStart loads the video and starts it. For users who
 * are neither VIP nor free, a background thread counts three seconds and then posts event 2900 on
 * RxBus. eventBus handles that event on the main thread by pausing, rewinding and showing the
 * cover. The pay button either copies the selection on a worker thread or opens a payment screen.
 * savedPosition carries the playback position from onPause to onResume.
 */
package com.calsatro.wx;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import app.util.AppInitializer;
import app.util.FileUtils2;
import app.util.MediaUtils;
import app.util.QqShare;
import app.util.RecoveryCache;
import app.util.RomDetector;
import app.util.RomType;
import app.util.AppInfo;
import app.util.ToastUtils;

import app.config.PriceConfig;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;
import com.calsatro.wx.rxbus2.ThreadMode;

import app.event.RxBus;
import app.event.Subscribe;
import app.cache.CacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PictureVideoPlayActivity extends PictureBaseActivity implements MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnClickListener {

	/**
	 * Read from "wx_is_vip". It decides whether playback is time-limited and which export the pay
	 * button runs.
	 */
	public boolean isVip;
	/**
	 * Read from "is_free". For one ROM type, MediaUtils.filterMedia may recompute it when the pay
	 * button is clicked.
	 */
	public boolean isFree;
	/**
	 * Counts the seconds of the trial on a worker thread. onCreate resets it to 0, but onStart
	 * does not.
	 */
	public int playCount;
	/**
	 * A value of -1 means nothing is saved. onPause stores the position in milliseconds, and
	 * onResume seeks to it and resets the field to -1.
	 */
	public int savedPosition = -1;

	public String videoPath = "";

	public VideoView videoView;
	public ImageView backButton;
	public ImageView closeButton;
	public ImageView playButton;
	public TextView downloadText;
	public Button		payButton;
	public RelativeLayout coverLayout;
	public TextView tipText;

	public MediaController mediaController;
	/**
	 * onCreate replaces this list with the serialized list from the intent. The export tasks and
	 * the payment flow both copy from it.
	 */
	public List<LocalMedia> selectList = new ArrayList<>();

	public PictureVideoPlayActivity() {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					finishActivity();
					break;
				case 1:
					showPrompt();
					break;
				}
			}
		};
	}

	/**
	 * Runs on the main thread, as the annotation requests. The null checks skip views that
	 * onDestroy has already cleared.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventBus(EventEntity event) {
		int tag = event.what;
		switch (tag) {
		case 2900:
			if (videoView != null) {
				videoView.pause();
				// Rewinding to 0 makes the next start from the play button begin at the start of
				// the video.
				videoView.seekTo(0);
			}
			if (playButton != null) {
				playButton.setVisibility(View.VISIBLE);
				coverLayout.setVisibility(View.VISIBLE);
				// VIP users get the download wording; for other users the button text is not
				// changed.
				if (isVip) {
					tipText.setText(getString(R.string.wx_click));
					payButton.setText(getString(R.string.wx_down));
				}
			}
			break;
		}
	}

	@Override
	public void attachBaseContext(Context newBase) {
		// Requests for AUDIO_SERVICE go to the application context, while every other service name
		// passes through to the wrapped base context.
		Context wrapper = new ContextWrapper(newBase) {
			@Override
			public Object getSystemService(String name) {
				if (Context.AUDIO_SERVICE.equals(name)) {
					return getApplicationContext().getSystemService(name);
				} else {
					return super.getSystemService(name);
				}
			}
		};

		super.attachBaseContext(wrapper);
	}

	@Override
	public void onDestroy() {
		// The fields are cleared before unregistering. The whole block is guarded so that
		// super.onDestroy() is always reached.
		try {
			mediaController = null;
			videoView = null;
			playButton = null;

			if (RxBus.getDefault().isRegistered(this)) {
				RxBus.getDefault().unregister(this);
			}

			CacheManager.getInstance().clearCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.btn_close:
			// Pause errors are swallowed so the page still closes.
			try {
				if (videoView != null) {
					videoView.pause();
				}
			} catch (Exception e) {
				
			}
			finishPage();
			break;
		case R.id.video_play_btn:
			videoView.start();
			playButton.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_download:
			try {
				// This link is visible only for VIP users whose file QqShare.isLargeFile flags;
				// see onCreate.
				QqShare.shareToQq(this, context, videoPath);
			} catch (Exception e) {
				
			}
			break;
		case R.id.pay_button:
			// VIP users always export. They export to a folder for the two ROM types tested or
			// when RecoveryCache.paused is set, and to the album directory otherwise.
			if (isVip) {
				if (RomDetector.getRomType() == RomType.HUAWEI) {
					isFree = MediaUtils.filterMedia(selectList, false);
				}
				if (RomDetector.getRomType() == RomType.HUAWEI || RomDetector.getRomType() == RomType.XIAOMI || RecoveryCache.paused) {
					exportVideosToFolder();
				} else {
					exportVideosToAlbum();
				}
			} else {
				// Non-VIP users: after the optional recheck, a free selection is exported to a
				// folder. Otherwise the list is copied into the shared PriceConfig.selectedMedia
				// and a payment screen opens with request code 1.
				if (RomDetector.getRomType() == RomType.HUAWEI) {
					isFree = MediaUtils.filterMedia(selectList, false);
				}
				if (isFree) {
					exportVideosToFolder();
				} else {
					Bundle bundle = new Bundle();
					// clear() before addAll ensures entries from an earlier selection do not
					// remain.
					PriceConfig.selectedMedia.clear();
					PriceConfig.selectedMedia.addAll(selectList);
					bundle.putString("businessType", params.businessType);
					bundle.putString("businessMimeType", params.businessMimeType);
					// A businessType of "9" opens PicturePaymentAllActivity. Any other value,
					// including null, opens the videos payment screen.
					if ("9".equals(params.businessType)) {
						startPageForResult(PicturePaymentAllActivity.class, bundle, 1);
					} else {
						startPageForResult(PicturePaymentVideosActivity.class, bundle, 1);
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Copies each selected item whose source exists into the FileUtils2.getCategoryDirPath
	 * directory on a one-thread pool, then shows a toast with the count. A missing source or an
	 * IOException skips only that item. For example, three items with one missing report 2.
	 */
	public void exportVideosToAlbum() {
		ExecutorService pool = Executors.newFixedThreadPool(1);
		try {
			pool.submit(new Runnable() {
				@Override
				public void run() {
					try {
						String categoryDirPath = FileUtils2.getCategoryDirPath(context, params.businessType, params.businessMimeType);
						int saved = 0;
						for (LocalMedia media : getSelectList(PictureVideoPlayActivity.this)) {
							try {
								if (!FileUtils2.uriOrFileExists(context, media.getPath())) {
									continue;
								}
								FileUtils2.copyFileOrUri(context, media.getPath(), categoryDirPath + "/" + media.getName());
								saved++;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Tells only the videos that were copied
						final String prompt = getString(R.string.wx_cam, saved + "");
						// The toast is posted through runOnUiThread because this code runs on the
						// pool thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.show(context, prompt);
							}
						});
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// shutdown lets the submitted copy finish but accepts no new tasks, so the thread ends
		// afterwards.
		pool.shutdown();
	}

	/**
	 * Uses the same loop as exportVideosToAlbum, but the target comes from
	 * FileUtils2.getCategoryDir and the toast uses wx_save.
	 */
	public void exportVideosToFolder() {
		ExecutorService pool = Executors.newFixedThreadPool(1);
		try {
			pool.submit(new Runnable() {
				@Override
				public void run() {
					try {
						String categoryDir = FileUtils2.getCategoryDir(context, params.businessType, params.businessMimeType);
						int saved = 0;
						for (LocalMedia media : getSelectList(PictureVideoPlayActivity.this)) {
							try {
								if (!FileUtils2.uriOrFileExists(context, media.getPath())) {
									continue;
								}
								FileUtils2.copyFileOrUri(context, media.getPath(), categoryDir + "/" + media.getName());
								saved++;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Tells only the videos that were copied
						final String prompt = getString(R.string.wx_save, saved + "");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.show(context, prompt);
							}
						});
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		pool.shutdown();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playButton != null) {
			playButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The flag is added before super.onCreate and before any content is set.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		super.onCreate(savedInstanceState);
		// Registration is required for eventBus to receive the 2900 event from the trial thread.
		if (!RxBus.getDefault().isRegistered(this)) {
			RxBus.getDefault().register(this);
		}

		try {
			setContentView(R.layout.picture_videoplayer_activity);

			playCount = 0;
			isVip = false;
			isVip = getIntent().getBooleanExtra("wx_is_vip", false);
			isFree = false;
			isFree = getIntent().getBooleanExtra("is_free", false);
			// This is an unchecked cast; the intent's list becomes the source for both export and
			// payment.
			selectList = (List<LocalMedia>) getIntent().getSerializableExtra("selectList");
			
			AppInitializer.init();
			
			AppInfo.getChannel(context);

			videoPath = getIntent().getStringExtra("video_path");
			coverLayout = (RelativeLayout) findViewById(R.id.coverLayout);
			tipText = (TextView) findViewById(R.id.sub_tip);
			payButton = (Button) findViewById(R.id.pay_button);
			payButton.setOnClickListener(this);
			backButton = (ImageView) findViewById(R.id.btn_back);
			closeButton = (ImageView) findViewById(R.id.btn_close);
			downloadText = (TextView) findViewById(R.id.btn_download);
			downloadText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			downloadText.getPaint().setAntiAlias(true);
			downloadText.setOnClickListener(this);
			// The link shows only for VIP users whose file at videoPath QqShare.isLargeFile
			// reports as large.
			if (isVip) {
				if (QqShare.isLargeFile(context, videoPath)) {
					downloadText.setVisibility(View.VISIBLE);
				}
			}
			videoView = (VideoView) findViewById(R.id.video_play_view);
			// The black background hides the view until onPrepared's info listener clears it when
			// the first frame renders.
			videoView.setBackgroundColor(Color.BLACK);
			playButton = (ImageView) findViewById(R.id.video_play_btn);
			mediaController = new MediaController(this);

			videoView.setOnCompletionListener(this);
			videoView.setOnPreparedListener(this);
			videoView.setMediaController(mediaController);
			videoView.setOnErrorListener(this);

			backButton.setOnClickListener(this);
			closeButton.setOnClickListener(this);
			playButton.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		try {
			// The position is read before stopPlayback. onStart then reloads videoPath, and
			// onResume seeks back to the saved position.
			savedPosition = videoView.getCurrentPosition();
			videoView.stopPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Returning true marks the render-start info as handled; all other infos return false.
		mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
					getVideoView(PictureVideoPlayActivity.this).setBackgroundColor(Color.TRANSPARENT);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		try {
			if (savedPosition >= 0) {
				videoView.seekTo(savedPosition);
				savedPosition = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * Runs on every return to the foreground, so each one reloads the video and, for limited
	 * users, starts a new timer thread.
	 */
	@Override
	public void onStart() {
		try {
			videoView.setVideoPath(videoPath);
			videoView.start();
			// Without membership or a free pass, playback is stopped after about three seconds
			if (!isVip && !isFree) {
				ExecutorService pool = Executors.newFixedThreadPool(1);
				pool.submit(new Runnable() {
					@Override
					public void run() {
						try {
							// Because playCount keeps its value, a later onStart sleeps once,
							// raises the count from 3 to 4, and posts 2900 after about one second.
							do {
								SystemClock.sleep(1000);
								playCount++;
							} while (playCount < 3);
							EventEntity eventEntity = new EventEntity(2900, "", null);
							RxBus.getDefault().post(eventEntity);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				pool.shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false marks the error as unhandled, so VideoView's default error handling
		// still applies.
		return false;
	}

	/**
	 * These static accessors let the anonymous inner classes reach the instance's fields.
	 */
	public static VideoView getVideoView(PictureVideoPlayActivity activity) {
		return activity.videoView;
	}
	
	public static List<LocalMedia> getSelectList(PictureVideoPlayActivity activity) {
		return activity.selectList;
	}
}
