/*
 * Shows a preview of the first selected image with its time, file size and pixel size, and exports
 * the selection either by payment, by saving, or by copying. onCreate reads the intent extras,
 * binds the views and runs loadPreview on a background executor. loadPreview decodes the bitmap
 * and posts event 2810 through RxBus, and eventBus then fills the labels and the ImageView on the
 * main thread. The confirm button decides between payment, saveImages and copyImages based on
 * businessMimeType, isVip, the ROM type and RecoveryCache.paused. Event 2770 closes the screen
 * after a short delay.
 */
package com.calsatro.wx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppInfo;
import app.util.AppInitializer;
import app.util.FileUtils2;
import app.util.MediaUtil;
import app.util.MediaUtils;
import app.util.RecoveryCache;
import app.util.RomDetector;
import app.util.RomType;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import app.event.RxBus;
import app.event.Subscribe;

import app.adapter.PreviewPagerAdapter;

import app.common.core.anim.AnimUtils;

import app.config.PriceConfig;
import app.cache.CacheManager;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;
import com.calsatro.wx.rxbus2.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Also listens for taps and confirmations from the pager adapter and for the enter animation. The
 * animation callbacks are empty.
 */
public class PicturePreviewActivity extends PictureBaseActivity implements View.OnClickListener, Animation.AnimationListener, PreviewPagerAdapter.PreviewTapListener {
    public ImageView backButton;
    /**
     * Taken from the "previewSelectList" extra when bottom_preview is set, and from CacheManager
     * otherwise. Only its size gates the decode in loadPreview.
     */
    public List<LocalMedia> previewList = new ArrayList<>();
    public PreviewPagerAdapter previewAdapter;
    public ImageView selectIcon;
    public Animation animation;
    public Handler handler;
    public TextView timeText;
    public TextView sizeText;
    public TextView resolutionText;
    public Button confirmButton;
    public ImageView imageView;
    public Button downloadButton;
    public String businessType, businessMimeType;
    public List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Read from the "preview_from_my_order" extra, and auto-unboxed where it is tested.
     */
    public Boolean fromMyOrder;
    public boolean isVip;
    /**
     * Set by loadPreview on the worker thread, and also sent in the 2810 event.
     */
    public Bitmap bitmap;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        // Runs on the main thread, so views can be updated directly here.
        switch (event.what) {
            case 2770:
                // Event 2770 dismisses the dialog, then calls onBackPressed from a 150 ms delayed
                // post. onDestroy removes that post if it is still pending.
                dismissDialog();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 150);

                break;
            case 2810:
                if (!(event.obj instanceof Bitmap)) break; // 2810 from the pay client is its QR text

                Bitmap bitmap = (Bitmap) event.obj;

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The first media's duration value is read as epoch milliseconds and shown as a
                // full date and time.
                long inputTimeStamp = event.medias.get(0).getDuration();
                Date date = new Date();
                date.setTime(inputTimeStamp);
                String formattedDate = dateFormat.format(date);
                timeText.setText(getString(R.string.picture_preview_imagetime, String.valueOf(formattedDate)));
                sizeText.setText(getString(R.string.picture_preview_size, String.valueOf(MediaUtil.formatSizeSpaced(event.medias.get(0).getByteSize()))));

                // On one ROM type with mime type "12", a different resolution string is used. Both
                // strings get their width and height from the decoded bitmap.
                if (RomDetector.getRomType() == RomType.HUAWEI && businessMimeType.equals("12")) {
                    resolutionText.setText(getString(R.string.picture_preview_size_details1, String.valueOf(bitmap.getWidth()), String.valueOf(bitmap.getHeight())));
                } else {
                    resolutionText.setText(getString(R.string.picture_preview_size_details, String.valueOf(bitmap.getWidth()), String.valueOf(bitmap.getHeight())));
                }
                this.imageView.setImageBitmap(bitmap);

                break;
        }
    }


    /**
     * Copies the selection into the category folder on one background thread. Files already
     * present in the target folder count as saved without being copied again. Example: with three
     * items, one missing source, one already in the folder and one new copy, the toast reports 2.
     */
    public void copyImages() {
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        try {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The target folder comes from the businessType and businessMimeType
                        // extras.
                        String dstPath = FileUtils2.getCategoryDirPath(context, businessType, businessMimeType);
                        int saved = 0;

                        for (LocalMedia localMedia : selectList) {
                            try {
                                if (!FileUtils2.uriOrFileExists(context, localMedia.getPath()))
                                    continue;
                                if (FileUtils2.uriOrFileExists(context, dstPath + "/" + localMedia.getName())) {
                                    saved++;
                                    continue;
                                }
                                // An IOException on this copy leaves the count unchanged, and the
                                // loop goes on with the next item.
                                FileUtils2.copyFileOrUri(context, localMedia.getPath(), dstPath + "/" + localMedia.getName());
                                saved++;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Tells only the images that are in the folder
                        final String prompt = getString(R.string.picture_recv_desc, "" + saved);
                        // The loop runs on the executor thread, so the toast is posted back to the
                        // UI thread.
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

        // shutdown() lets the submitted task finish and then ends the thread.
        executorService.shutdown();
    }

    /**
     * Runs on the executor thread. It creates the pager adapter and decodes the first selected
     * item. It never touches views itself: it posts the bitmap in a 2810 event so eventBus can
     * apply it on the main thread.
     */
    public final void loadPreview() {
        try {
            // saveImages returns early until this assignment has run, so a download tap before the
            // background load starts does nothing.
            previewAdapter = new PreviewPagerAdapter(previewList, this, this);
            if (previewList.size() > 0) {

                LocalMedia localMedia = selectList.get(0);

                if (localMedia.getPath().startsWith("content:")) {
                    bitmap = MediaUtil.decodeFromUri(context, localMedia.getPath());
                } else {

                    // larger files are decoded with a different sampling mode
                    if (localMedia.getByteSize() < 1024 * 1024) {
                        bitmap = MediaUtil.decodeFileSampled(localMedia.getPath(), 0);
                    } else if (localMedia.getByteSize() > 1024 * 1024 && localMedia.getByteSize() < 1024 * 1024 * 3) {
                        bitmap = MediaUtil.decodeFileSampled(localMedia.getPath(), 2);
                    } else {
                        bitmap = MediaUtil.decodeFileSampled(localMedia.getPath(), 1);
                    }
                }

                List<LocalMedia> list = new ArrayList<>();
                list.add(localMedia);
                // Event 2810 carries a one-item list and the bitmap, which eventBus reads back as
                // event.medias and event.obj.
                EventEntity eventEntity = new EventEntity(2810, list, bitmap);
                RxBus.getDefault().post(eventEntity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Copies every selected item into the external "Images" folder and asks the media scanner to
     * index each copied file.
     */
    public void saveImages() {
        if (previewAdapter == null) return;
        try {
            Intent intent = new android.content.Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);


            final File picDir = FileUtils2.getOrCreateExternalDir("Images");
            int saved = 0;
            for (LocalMedia localMedia : selectList) {

                try {


                    // A leading dot is removed from the name. A ".jpg" suffix is added unless the
                    // lowercased path already ends in .jpg, .jpeg or .png. Example: ".abc" becomes
                    // "abc.jpg", and "x.PNG" stays unchanged.
                    String displayName = localMedia.getName();
                    if (displayName.startsWith("."))
                        displayName = displayName.substring(1);
                    String dstPath = picDir.getAbsolutePath() + "/" + displayName;
                    String lowerPath = dstPath.toLowerCase();
                    if (!(lowerPath.endsWith(".jpg") || lowerPath.endsWith(".png") || lowerPath.endsWith(".jpeg")))
                        dstPath = dstPath + ".jpg";

                    // Missing sources are skipped before any copy or scan, so they are not
                    // counted.
                    if (!FileUtils2.uriOrFileExists(context, localMedia.getPath()))
                        continue;
                    FileUtils2.copyFileOrUri(context, localMedia.getPath(), dstPath);
                    saved++;
                    // One broadcast is sent per copied file, reusing the same Intent with new data
                    // each time.
                    intent.setData(Uri.fromFile(new File(dstPath)));
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // An empty selection shows the "minimum" message. Otherwise the message reports how
            // many files were actually copied.
            if (selectList.size() == 0) {
                ToastUtils.show(context, getString(R.string.picture_export_image_min));
            } else {
                String prompt = getString(R.string.picture_export_image_sucess, String.valueOf(saved), "Images");
                ToastUtils.show(context, prompt);
            }
        } catch (Exception e) {
            // Any failure outside the per-item handling shows the same "minimum" message.
            ToastUtils.show(context, getString(R.string.picture_export_image_min));
        }

    }

    /**
     * Only closeActivity runs; the superclass handler is not called.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.back_button) {
                onBackPressed();
            }
            if (id == R.id.confirm_button) {
                // For mime type "11" the free check always runs. A selection that is neither free
                // nor VIP goes to payment. VIP users save or copy depending on the ROM type and
                // RecoveryCache.paused, and free non-VIP selections are saved.
                if (businessMimeType.equals("11")) {

                    boolean s = false;
                    s = MediaUtils.checkMedia(selectList, true);

                    if (!s && !isVip) {
                        Bundle bundle = new Bundle();
                        PriceConfig.payList.clear();
                        PriceConfig.payList.addAll(selectList);
                        bundle.putString("businessType", businessType);
                        bundle.putString("businessMimeType", businessMimeType);
                        // A business type of "9" opens the combined payment screen, and every
                        // other type opens the image payment screen, both with request code 1.
                        if ("9".equals(businessType)) {
                            openActivity(PicturePaymentAllActivity.class, bundle, 1);
                        } else {
                            openActivity(PicturePaymentImagesActivity.class, bundle, 1);
                        }
                    } else if (isVip) {
                        if (RomDetector.getRomType() == RomType.HUAWEI
                                || RomDetector.getRomType() == RomType.XIAOMI
                                || RecoveryCache.paused) {

                            saveImages();
                        } else {
                            copyImages();
                        }

                    } else if (s) {
                        saveImages();
                    }
                }
                // For mime types "12" and "121", the free check runs only on one ROM type. On
                // every other ROM a non-VIP user always goes to payment.
                if (businessMimeType.equals("12") || businessMimeType.equals("121")) {

                    boolean s = false;

                    if (RomDetector.getRomType() == RomType.HUAWEI)
                        s = MediaUtils.checkMedia(selectList, false);

                    if (isVip) {
                        if (RomDetector.getRomType() == RomType.HUAWEI
                                || RomDetector.getRomType() == RomType.XIAOMI
                                || RecoveryCache.paused) {

                            saveImages();
                        } else {
                            copyImages();
                        }
                    } else {

                        if (s) {
                            saveImages();
                        } else {

                            Bundle bundle = new Bundle();
                            // The static pay list is cleared and refilled so the payment screen
                            // sees only this selection.
                            PriceConfig.payList.clear();
                            PriceConfig.payList.addAll(selectList);
                            bundle.putString("businessType", businessType);
                            bundle.putString("businessMimeType", businessMimeType);
                            if ("9".equals(businessType)) {
                                openActivity(PicturePaymentAllActivity.class, bundle, 1);
                            } else {
                                openActivity(PicturePaymentImagesActivity.class, bundle, 1);
                            }
                        }
                    }

                }

            }
            // The download button is only made visible for order previews, and it saves without
            // checking VIP status.
            if (id == R.id.download_button) {
                saveImages();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.picture_activity_preview);

            //region 订阅
            if (!RxBus.getDefault().isRegistered(this)) {
                RxBus.getDefault().register(this);
            }
            //endregion

            isVip = false;
            isVip = getIntent().getBooleanExtra("wx_is_vip", false);
            AppInitializer.init();
            AppInfo.getChannel(context);

            // Two worker threads are allowed, but only the loadPreview task is submitted. The
            // later shutdown() lets that task finish.
            ExecutorService executorService = Executors.newFixedThreadPool(2);

            handler = new Handler();
            ScreenUtils.adaptToScreen(this);
            // The enter animation is loaded and given a listener here; onDestroy cancels it.
            animation = AnimUtils.loadAnimation(this, R.anim.picture_preview_enter);
            animation.setAnimationListener(this);
            backButton = findViewById(R.id.back_button);
            backButton.setOnClickListener(this);
            imageView = findViewById(R.id.image_view2);
            selectIcon = findViewById(R.id.select_icon);
            timeText = findViewById(R.id.time_text);
            sizeText = findViewById(R.id.size_text);
            resolutionText = findViewById(R.id.resolution_text);
            confirmButton = findViewById(R.id.confirm_button);
            confirmButton.setOnClickListener(this);
            fromMyOrder = getIntent().getBooleanExtra("preview_from_my_order", false);
            downloadButton = findViewById(R.id.download_button);
            downloadButton.setOnClickListener(this);
            // Previews opened from an order hide the confirm button and the selection icon, and
            // show the download button instead.
            if (fromMyOrder) {
                confirmButton.setVisibility(View.INVISIBLE);
                selectIcon.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
            }
            selectList = (List<LocalMedia>) getIntent().getSerializableExtra("selectList");
            businessType = getIntent().getStringExtra("businessType");
            businessMimeType = getIntent().getStringExtra("businessMimeType");
            // The bottom_preview flag selects where previewList comes from: the intent extra or
            // the shared cache.
            if (getIntent().getBooleanExtra("bottom_preview", false)) {
                previewList = (List<LocalMedia>) getIntent().getSerializableExtra("previewSelectList");
            } else {
                previewList = CacheManager.getInstance().getSelectList();
            }

            // On one ROM type with mime type "12", the confirm button gets the export label.
            if (RomDetector.getRomType() == RomType.HUAWEI && businessMimeType.equals("12"))
                confirmButton.setText(R.string.picture_btn_export);


            // Decoding runs off the main thread; its result comes back through the 2810 event.
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            executorService.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //region 取消订阅
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        //endregion
        if (handler != null) {
            // Passing null removes every pending post, including the delayed close from event
            // 2770. The field is then set to null.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }



    /**
     * A tap on the pager closes the preview.
     */
    @Override
    public void onTap() {
        onBackPressed();
    }

    /**
     * Posts event 2771 with the confirmed list. Then it either closes the screen or returns a
     * result, depending on config.returnResult.
     */
    @Override
    public void onConfirm(List<LocalMedia> selectList) {
        EventEntity eventEntity = new EventEntity(2771, selectList);
        RxBus.getDefault().post(eventEntity);
        if (!config.returnResult) {
            this.onBackPressed();
        } else {
            onResult();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


}
