/*
 * Scans device storage for photos, shows them in a grid, and lets the user select and clear them.
 * initialize starts worker threads. Depending on sourceType and API level, these walk folders or
 * call the native ExtractImags, the SAF helpers and ClearScanner. Each find is posted over RxBus,
 * and eventBus updates the grid, counts and dialogs on the main thread. The flags scanFinished,
 * extraScanFinished, listReady and stopRequested tie the threads together: a collector waits for
 * the first two, then posts 2903 to build the final sorted list, and the progress arc closes only
 * after all three are set. Selected files go to SafUtils.clearThumbnailEntries or
 * MimeUtils.clearFiles, either straight away or after the payment screen.
 */
package com.calsatro.wx;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.MediaAdapter;
import app.cache.CacheManager;
import app.clear.ClearReporter;
import app.clear.ClearScanner;
import app.dialog.CustomDialog;
import app.decoration.GridSpacingDecoration;
import app.event.RxBus;
import app.event.Subscribe;
import app.config.PriceConfig;
import app.util.AppInfo;
import app.util.AppInitializer;
import app.util.DeviceUtils;
import app.util.FileUtils2;
import app.util.MediaUtils;
import app.util.MimeUtils;
import app.util.PayHttpClient;
import app.util.RomDetector;
import app.util.RomType;
import app.util.SafUtils;
import app.util.ScreenUtils;
import app.util.TextViewUtil;
import app.util.ThumbnailDb;
import app.util.ToastUtils;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;
import com.calsatro.wx.rxbus2.ThreadMode;
import com.czp.library.ArcProgress;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives MediaAdapter callbacks for selection changes and preview taps, and View clicks for the
 * back, select-all and confirm controls. config, context, showSelectNum, selectionMedias and the
 * launch, compress, deliver and close helpers are used here but declared higher in the
 * PictureBaseActivity hierarchy.
 */
public class PictureSelectorClearImageActivity extends PictureBaseActivity implements View.OnClickListener, MediaAdapter.OnPhotoSelectListener {

    /**
     * Page total label, rewritten with R.string.wx_total by events 2806, 2903 and 2907.
     */
    public TextView countText;
    /**
     * Int flag, 0 or 1, read by other threads. The pool1 task sets it to 1 when its
     * source-specific walk ends, whether that walk succeeded, failed or was stopped.
     */
    public int scanFinished;
    /**
     * Set to 1 only at the end of the 2903 handler, once the final list is in the adapter.
     * ProgressRunnable will not pass 100 until it is set.
     */
    public int listReady;
    public MediaAdapter adapter;
    /**
     * Synchronized because the pool1 and pool2 walks and the 2917 handler can all append at the
     * same time. It holds every accepted find, including those past the first 199 that were never
     * posted one by one.
     */
    public List<LocalMedia> foundMedia = Collections.synchronizedList(new ArrayList<LocalMedia>());
    // Files the storage walk (scanFolder) listed, so the recycle and thumbnail walks skip them.
    public Set<String> walkedPaths = new HashSet<>();
    /**
     * Running count of accepted files across all walks. Each file is also posted as 2807 only
     * while this is below 200, so with 500 finds the grid gets 199 live and the other 301 arrive
     * with 2903.
     */
    public int mediaCount;
    /**
     * Top-level files of the cache folder, filled by loadCacheFolder and appended after foundMedia
     * when 2903 rebuilds the list.
     */
    public List<LocalMedia> cacheMedia = new ArrayList<>();
    public TextView badgeIcon;
    public TextView selectAllText;
    public RecyclerView recyclerView;
    public LinearLayout bottomBar;
    /**
     * Set by 2774 when its list is non-empty. updateSelection then skips the badge animation once
     * and clears it.
     */
    public boolean animateNext;
    /**
     * Device key from AppInitializer, compared with one ROM name before the gallery permission is
     * released in the walk tasks.
     */
    public String romName;
    /**
     * scanFolder skips any subfolder whose absolute path contains /packageName/.
     */
    public String packageName;
    public TextView tipText;
    /**
     * Despite its name, this is the grid's whole item list. The adapter's current selection is a
     * separate list read through adapter.getSelectedMedia().
     */
    public List<LocalMedia> selectedMedia = new ArrayList<>();
    public ImageView backButton;
    public CustomDialog progressDialog;
    /**
     * Copied from config.scanSource in initialize. The values "1001", "1002" and "1003" choose the
     * walks, the ClearScanner arguments and the SAF root. Any other value runs no walk but still
     * finishes the scan.
     */
    public String sourceType;
    public LinearLayout progressLayout;
    public TextView badgeText;
    public ArcProgress scanProgressView;
    public TextView cancelText;
    /**
     * 0 while scanning. Cancel, back during the scan, or any dismissal of the progress dialog set
     * it to 1. Every walk returns at its next entry once it is 1, and the 2807 and 2917 handlers
     * stop adding items.
     */
    public int stopRequested;
    public TextView waitText;
    public Button nextButton;
    public TextView progressText;
    /**
     * Displayed running total. Each accepted file adds 1 and pollProgress adds 7 per second, until
     * 2903 resets it to the real merged size.
     */
    public int scannedCount;
    public TextView selectCountText;
    /**
     * Set from 2855 and forced true by 2908. While it is false and needVerify is false, the
     * confirm button opens the payment screen instead of clearing.
     */
    public boolean paid;
    public CustomDialog confirmDialog;
    public Animation fadeAnimation;
    public Button confirmButton;
    public Button cancelButton;
    public CustomDialog waitDialog;
    /**
     * Step counter for the wait dialog text. 2915 raises it and 2907 resets it to 0.
     */
    public int uiIndex;
    /**
     * Second completion flag. It is set by 2918, set up front when no ClearScanner starts, and set
     * again on every stop path so the waiting loops can end.
     */
    public int extraScanFinished;
    public ClearScanner scanner;
    /**
     * Whether initialize found SAF access for the chosen root. It is only consulted on API levels
     * above 29.
     */
    public boolean useSaf;
    /**
     * True once clearing has begun, through the confirm button or 2908. The confirm dialog's OK
     * then runs cleanMappedFiles before closing.
     */
    public boolean exporting;
    /**
     * Root passed to ClearScanner.startScan. It stays Android/data up to API 32 and is narrowed
     * per source on API 33 and above.
     */
    public String storagePath;
    /**
     * True only when MediaUtils.needsVerify says so on one ROM type. It then skips the payment
     * screen.
     */
    public boolean needVerify;
    /**
     * Copy of the adapter selection taken when clearing starts. 2907 removes exactly these from
     * the grid list and reports their count.
     */
    public List<LocalMedia> chosenMedia = new ArrayList<>();
    /**
     * Replaced by SafUtils.copyCacheFiles in the "1002" SAF branch. Its entries are passed to
     * SafUtils.clearThumbnailEntries and walked key by key in cleanMappedFiles.
     */
    public HashMap<String, String> pathMap;

    /**
     * Sets defaults only. The counters, flags and ThumbnailDb state are reset again in initialize
     * before any thread is started.
     */
    public PictureSelectorClearImageActivity() {
        new ArrayList<>();
        fadeAnimation = null;
        animateNext = false;
        scannedCount = 0;
        extraScanFinished = 0;
        useSaf = false;
        scanner = null;
        pathMap = new HashMap();
        exporting = false;
        storagePath = "Android/data";
        needVerify = false;
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
            }
        };
    }

    /**
     * Main-thread sink for everything the worker threads post on RxBus, switched on event.what.
     * Almost every case wraps its work in try with an empty catch, so a failure just leaves the UI
     * as it was.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void eventBus(EventEntity event) {
        List medias;
        String mimeType;
        int what = event.what;
        switch (what) {
            case 2802:
                try {
                    // 2802 comes from ProgressRunnable. obj is the arc view, and the percent
                    // travels in the LocalMedia field that getMimeType reads back.
                    ArcProgress progressView = (ArcProgress) event.obj;
                    LocalMedia media = event.medias.get(0);
                    progressView.setProgress(media.getMimeType());
                } catch (Exception e) {
                }

                break;
            case 2806:
                try {
                    // 2806 comes from pollProgress once a second. It shows the current
                    // scannedCount both in the page total and in the progress dialog message.
                    mimeType = getString(R.string.wx_total, String.valueOf(scannedCount));
                    countText.setText(mimeType);
                    mimeType = getString(R.string.scan_progress_text, String.valueOf(scannedCount));
                    progressText.setText(mimeType);
                } catch (Exception e) {
                }
                break;
            case 2807:
                try {
                    // 2807 appends one find to the grid while the scan is not stopped. If the
                    // adapter or recycler view is missing, a new adapter is built, given this
                    // activity as listener, and attached.
                    if (stopRequested == 0) {
                        selectedMedia.add(event.medias.get(0));
                        if (adapter != null && recyclerView != null) {
                            adapter.setMediaList(selectedMedia);
                        } else {
                            adapter = new MediaAdapter(context, config, false);
                            adapter.setOnPhotoSelectChangedListener(PictureSelectorClearImageActivity.this);
                            adapter.setMediaList(selectedMedia);
                            recyclerView.setAdapter(adapter);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 2903:
                try {
                    // 2903 is the final rebuild, posted once the scan threads are done. A fresh
                    // list of every find followed by the cache files replaces the incremental one,
                    // which is where items past the first 199 appear.
                    selectedMedia = new ArrayList<>();
                    if (foundMedia != null && foundMedia.size() > 0) {
                        selectedMedia.addAll(foundMedia);
                    }

                    if (cacheMedia != null && cacheMedia.size() > 0) {
                        selectedMedia.addAll(cacheMedia);
                    }

                    // The total now reflects the real list size, without the 7-per-second
                    // increments added by pollProgress.
                    scannedCount = selectedMedia.size();
                    mimeType = getString(R.string.wx_total, String.valueOf(scannedCount));
                    countText.setText(mimeType);
                    if (selectedMedia != null && selectedMedia.size() > 0) {
                        // Largest files first: the comparator returns 1 when a is smaller, so
                        // sizes 10, 30, 20 end up as 30, 20, 10. Equal sizes keep their relative
                        // order because Collections.sort is stable.
                        Collections.sort(selectedMedia, new Comparator<LocalMedia>() {
                            @Override
                            public int compare(LocalMedia a, LocalMedia b) {
                                if (a.getByteSize() < b.getByteSize()) {
                                    return 1;
                                } else if (a.getByteSize() == b.getByteSize()) {
                                    return 0;
                                } else {
                                    return -1;
                                }
                            }
                        });
                    }

                    if (adapter != null && recyclerView != null) {
                        adapter.setMediaList(selectedMedia);
                        // The list object was replaced, so every cell is redrawn rather than one
                        // item.
                        adapter.refreshAll();
                    } else {
                        adapter = new MediaAdapter(context, config, false);
                        adapter.setOnPhotoSelectChangedListener(PictureSelectorClearImageActivity.this);
                        adapter.setMediaList(selectedMedia);
                        recyclerView.setAdapter(adapter);
                    }

                    // Releases ProgressRunnable to finish its remaining steps and close the
                    // progress dialog.
                    listReady = 1;
                } catch (Exception e) {
                }
                break;
            case 2774:
                try {
                    medias = event.medias;
                    // 2774 updates the adapter's selection and redraws only the cell at
                    // event.position. A non-empty list also suppresses the next badge animation in
                    // updateSelection.
                    animateNext = medias.size() > 0;
                    int pos = event.position;
                    Log.i("刷新下标:", String.valueOf(pos));
                    if (adapter != null && recyclerView != null) {
                        adapter.setSelectedMedia(medias);
                        adapter.refreshItem(pos);
                    } else {
                        adapter = new MediaAdapter(context, config, false);
                        adapter.setOnPhotoSelectChangedListener(PictureSelectorClearImageActivity.this);
                        adapter.setSelectedMedia(medias);
                        recyclerView.setAdapter(adapter);
                    }
                } catch (Exception e) {
                }
                break;
            case 2855:
                // 2855 sets paid from obj. obj must be a non-null Boolean, and unlike the other
                // cases this cast and unboxing sit outside any try.
                paid = (Boolean) event.obj;
                break;
            case 2907:
                try {
                    // 2907 runs after the clearing task returns. The chosen items leave the grid
                    // list, which is re-sorted and re-set with an empty adapter selection; then
                    // the wait dialog closes and a toast gives the cleared count before
                    // chosenMedia and uiIndex reset.
                    selectedMedia.removeAll(chosenMedia);
                    mimeType = getString(R.string.wx_total, String.valueOf(selectedMedia.size()));
                    countText.setText(mimeType);
                    if (selectedMedia != null && selectedMedia.size() > 0) {
                        // Same descending byte-size order as in 2903, so the grid keeps its layout
                        // after removal.
                        Collections.sort(selectedMedia, new Comparator<LocalMedia>() {
                            @Override
                            public int compare(LocalMedia a, LocalMedia b) {
                                if (a.getByteSize() < b.getByteSize()) {
                                    return 1;
                                } else if (a.getByteSize() == b.getByteSize()) {
                                    return 0;
                                } else {
                                    return -1;
                                }
                            }
                        });
                    }

                    if (adapter != null && recyclerView != null) {
                        adapter.setMediaList(selectedMedia);
                        adapter.setSelectedMedia(new ArrayList());
                        adapter.refreshAll();
                    } else {
                        adapter = new MediaAdapter(context, config, false);
                        adapter.setOnPhotoSelectChangedListener(PictureSelectorClearImageActivity.this);
                        adapter.setMediaList(selectedMedia);
                        adapter.setSelectedMedia(new ArrayList());
                        recyclerView.setAdapter(adapter);
                    }

                    // The wait dialog is closed only after the list is updated, so the user sees
                    // the shorter grid as it disappears.
                    dismissWaitDialog();
                    ToastUtils.showToast(context, getString(R.string.clean_done_prefix, chosenMedia.size() + ""));
                    uiIndex = 0;
                    chosenMedia.clear();
                } catch (Exception e) {
                    ;
                }
                break;
            case 2908:
                try {
                    // 2908 skips the payment check. It marks the session paid and exporting, shows
                    // the wait dialog, and starts clearing the current adapter selection.
                    exporting = true;
                    paid = true;
                    showWaitDialog();
                    saveSelectedFiles();
                } catch (Exception e) {

                }
                break;
            case 2915:
                // 2915 advances the wait dialog counter. The step shown is capped at the selection
                // size, so with 5 selected and uiIndex 7 both numbers passed to the string are 5.
                ++uiIndex;
                try {
                    // Looks the text view up in the wait dialog when the field was never filled.
                    if (waitText == null && waitDialog != null) {
                        waitText = waitDialog.findViewById(R.id.waiting_progress_text);
                    }
                    mimeType = getString(R.string.progress_remove, adapter.getSelectedMedia().size() + "",
                            uiIndex >= adapter.getSelectedMedia().size() ? adapter.getSelectedMedia().size() + "" : uiIndex + "");
                    waitText.setText(mimeType);
                } catch (Exception e) {

                }
                break;
            case 2917:
                try {
                    if (stopRequested == 0) {
                        // 2917 adds a find that did not come from the folder walks to both
                        // foundMedia and the grid. Unlike 2807 it is not capped at 199, and
                        // mediaCount is raised here rather than by the sender.
                        mediaCount++;
                        foundMedia.add(event.medias.get(0));
                        selectedMedia.add(event.medias.get(0));
                        adapter.setMediaList(selectedMedia);
                    }
                } catch (Exception e) {
                }

                break;
            case 2918:
                // 2918 sets the second completion flag, one of the two conditions the pool2
                // collector and pollProgress wait on.
                extraScanFinished = 1;
                System.out.println("异步回调：完成");
                break;
            case 2771:
                try {
                    medias = event.medias;
                    if (medias.size() > 0) {
                        // 2771 handles a returned pick list, reading the type of the first item
                        // only. Images are compressed first when config.isCompress is set, and
                        // anything else is delivered as is. An empty list does nothing.
                        mimeType = ((LocalMedia) medias.get(0)).getPictureType();
                        if (config.isCompress && mimeType.startsWith("image")) {
                            compressMedia(medias);
                        } else {
                            deliverResult(medias);
                        }
                    }
                } catch (Exception ex) {
                }
        }
    }

    /**
     * Builds a new wait dialog on every call and fills its text with the same capped step count as
     * 2915. After show, the window is resized to 80% by 30% of the screen width, so a 1080 px wide
     * screen gives 864 by 324.
     */
    public final void showWaitDialog() {
        try {
            View dialogView = this.getLayoutInflater().inflate(R.layout.waiting_dialog_progress, null);
            this.waitDialog = new CustomDialog(this, 600, 600, dialogView, R.style.Theme_dialog);
            this.waitText = (TextView) this.waitDialog.findViewById(R.id.waiting_progress_text);
            String msg = this.getString(R.string.progress_remove, this.adapter.getSelectedMedia().size() + "",
                    this.uiIndex >= this.adapter.getSelectedMedia().size() ? this.adapter.getSelectedMedia().size() + "" : this.uiIndex + "");
            this.waitText.setText(msg);
            this.waitDialog.show();
            android.view.WindowManager.LayoutParams p = this.waitDialog.getWindow().getAttributes();
            p.width = (int) (ScreenUtils.getScreenWidth(this.context) * 0.8);
            p.height = (int) (ScreenUtils.getScreenWidth(this.context) * 0.3);
            this.waitDialog.getWindow().setAttributes(p);
        } catch (Exception ex) {
            ;
        }
    }

    /**
     * Runs on the second pool2 thread for the whole scan. Each second while not stopped, it adds 7
     * to scannedCount and posts 2806, so 10 s without finds reads 70. The do-while runs at least
     * once and ends when both completion flags are 1 or stopRequested is 1.
     */
    public void pollProgress() {
        do {
            if (this.stopRequested == 0) {
                scannedCount += 7;
                EventEntity eventEntity = new EventEntity(2806, null);
                RxBus.getDefault().post(eventEntity);
            }
            SystemClock.sleep(1000);
        } while ((this.scanFinished != 1 || this.extraScanFinished != 1) && this.stopRequested != 1);

    }

    /**
     * Never calls super, so back never closes the page directly. During a scan it stops
     * everything; otherwise it asks through the confirm dialog.
     */
    @Override
    public void onBackPressed() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                // Asks ThumbnailDb to stop, then waits on this thread in 50 ms steps until
                // ThumbnailDb is disabled or reports done. Only then are the stop flags set.
                ThumbnailDb.setStopped(true);
                while (true) {
                    if (ThumbnailDb.isEnabled() && ThumbnailDb.isDone()) {
                        // Both exits do the same work: mark the scan stopped, close the dialog,
                        // and, if a ClearScanner exists, set extraScanFinished and stop its three
                        // scan ids 2919, 2920 and 2921.
                        stopRequested = 1;
                        progressDialog.dismiss();
                        if (scanner != null) {
                            extraScanFinished = 1;
                            scanner.stopScan(2919);
                            scanner.stopScan(2920);
                            scanner.stopScan(2921);
                        }
                        break;
                    }
                    if (!ThumbnailDb.isEnabled()) {
                        stopRequested = 1;
                        progressDialog.dismiss();
                        if (scanner != null) {
                            extraScanFinished = 1;
                            scanner.stopScan(2919);
                            scanner.stopScan(2920);
                            scanner.stopScan(2921);
                        }
                        break;
                    }
                    SystemClock.sleep(50);
                }
            } else {
                showConfirmDialog();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.picture_left_back) {
                showConfirmDialog();
            }
            if (id == R.id.id_select_all) {
                // Select-all toggle. When the adapter already has as many selected items as the
                // grid holds, everything is deselected: 12 of 12 selected clears, 11 of 12 selects
                // all 12. Re-setting the adapter redraws every cell.
                if (selectedMedia.size() == adapter.getSelectedMedia().size()) {
                    this.adapter.setSelectedMedia(new ArrayList<LocalMedia>());
                    recyclerView.setAdapter(this.adapter);
                    selectAllText.setText(this.getString(R.string.select_all));
                } else {
                    adapter.setSelectedMedia(selectedMedia);
                    recyclerView.setAdapter(adapter);
                    selectAllText.setText(this.getString(R.string.cancel_select_all));
                }
            }
            List resultMedia;
            if (id == R.id.btn_picture_right) {
                resultMedia = adapter.getSelectedMedia();
                if (resultMedia.size() != 0) {
                    // The copy in chosenMedia lets 2907 later remove exactly these items, even if
                    // the adapter selection changes while clearing runs.
                    chosenMedia.clear();
                    chosenMedia.addAll(resultMedia);
                    // needVerify is only recomputed on one ROM type. Elsewhere it keeps its last
                    // value, which initialize leaves false.
                    if (RomDetector.getRomType() == RomType.HUAWEI) {
                        needVerify = MediaUtils.needsVerify(resultMedia, false);
                    }

                    // An unpaid user with no verification need goes to the payment screen. That
                    // screen gets the selection through the static PriceConfig.selectedMediaList
                    // plus the bundle, with request code 1. Otherwise clearing starts here with
                    // the wait dialog.
                    if (!paid && !needVerify) {
                        Bundle bundle = new Bundle();
                        PriceConfig.selectedMediaList = new ArrayList();
                        PriceConfig.selectedMediaList.addAll(adapter.getSelectedMedia());
                        bundle.putString("businessType", "6");
                        bundle.putString("businessMimeType", config.businessMimeType);
                        launchActivity(PicturePaymentClearActivity.class, bundle, 1);
                    } else {
                        exporting = true;
                        showWaitDialog();
                        saveSelectedFiles();
                    }
                } else {
                    // Nothing selected: a toast asks for a selection and nothing else happens.
                    String tip = getString(R.string.wx_please_select_media);
                    ToastUtils.showToast(context, tip);
                }
            }
        } catch (Exception ex) {
            ;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this page is shown. The timed progress alone can take
        // close to four minutes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registered before initialize, which starts threads that post events. The check avoids
        // registering the same instance twice.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        try {
            setContentView(R.layout.wx_activity_selector);
            // Layout and initialize share one try, so a failure in either is logged and leaves the
            // page partly set up.
            initialize();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Dismisses every dialog that is still showing so none outlives the activity window.
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            if (this.confirmDialog != null && this.confirmDialog.isShowing()) {
                this.confirmDialog.dismiss();
            }

            if (this.waitDialog != null && this.waitDialog.isShowing()) {
                this.waitDialog.dismiss();
            }

            // Unregistering stops events from late-finishing threads reaching this destroyed
            // instance.
            if (RxBus.getDefault().isRegistered(this)) {
                RxBus.getDefault().unregister(this);
            }

            // Drops the list that openPreview stored in CacheManager.
            CacheManager.getInstance().clearCache();
            if (this.fadeAnimation != null) {
                this.fadeAnimation.cancel();
                this.fadeAnimation = null;
            }

            // closeActivity comes from the base class and is called even after super.onDestroy.
            closeActivity();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            if (this.adapter != null) {
                List<LocalMedia> selected = this.adapter.getSelectedMedia();
                // Appends rather than replaces, so each save adds the current selection to
                // PriceConfig.selectedMediaList again. Only initialize resets that list.
                PriceConfig.selectedMediaList.addAll(selected);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the scan dialog. The arc shows a percent driven by ProgressRunnable, the cancel text
     * stops the scan, and any dismissal, including the one ProgressRunnable does after 100, runs
     * the same stop sequence. The window is widened to 80% of screen width after show.
     */
    public final void showProgressDialog() {
        try {
            View dialogView = this.getLayoutInflater().inflate(R.layout.progress_bar, null);
            this.progressDialog = new CustomDialog(this, 800, ViewGroup.LayoutParams.WRAP_CONTENT, dialogView, R.style.Theme_dialog);
            this.progressLayout = (LinearLayout) this.progressDialog.findViewById(R.id.la_progress);
            // The bar layout is hidden, leaving the arc, the message and the cancel text.
            this.progressLayout.setVisibility(View.GONE);
            this.cancelText = (TextView) this.progressDialog.findViewById(R.id.tv_cancel);
            this.cancelText.setVisibility(View.VISIBLE);
            this.progressText = (TextView) this.progressDialog.findViewById(R.id.txt_msg);
            String progress = this.getString(R.string.scan_progress_text, String.valueOf(0));
            this.progressText.setText(progress);
            this.scanProgressView = (ArcProgress) this.progressDialog.findViewById(R.id.arc_4);
            this.scanProgressView.setOnCenterDraw(new ArcProgress.OnCenterDraw() {
                @Override
                public void draw(Canvas canvas, RectF oval, float centerX, float centerY, float radius, int currentProgress) {
                    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setStrokeWidth(35.0F);
                    textPaint.setTextSize(50.0F);
                    textPaint.setColor(PictureSelectorClearImageActivity.this.getResources().getColor(R.color.golden));
                    String progressStr = String.valueOf(currentProgress + "%");
                    float textWidth = textPaint.measureText(progressStr);
                    // Centres the text vertically. Ascent is negative, so with ascent -46 and
                    // descent 12 the baseline lands at centerY + 17.
                    float baselineY = centerY - (textPaint.descent() + textPaint.ascent()) / 2.0F;
                    // Centred horizontally by shifting left by half the measured width.
                    canvas.drawText(progressStr, centerX - textWidth / 2.0F, baselineY, textPaint);
                }
            });
            // The runnable only posts events; the arc itself is updated on the main thread by the
            // 2802 handler.
            this.startProgressTimer(this.scanProgressView);
            this.cancelText.setOnClickListener(new CancelClickListener());
            this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        // Same stop sequence as onBackPressed. Because it runs on every dismissal,
                        // stopRequested becomes 1 even after a normal finish, and from then on
                        // 2807 and 2917 add nothing.
                        ThumbnailDb.setStopped(true);
                        while (true) {
                            if (ThumbnailDb.isEnabled() && ThumbnailDb.isDone()) {
                                break;
                            }
                            if (!ThumbnailDb.isEnabled()) {
                                break;
                            }
                            SystemClock.sleep(50);
                        }

                        stopRequested = 1;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (scanner != null) {
                            extraScanFinished = 1;
                            scanner.stopScan(2919);
                            scanner.stopScan(2920);
                            scanner.stopScan(2921);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
            this.progressDialog.show();
            android.view.WindowManager.LayoutParams p = this.progressDialog.getWindow().getAttributes();
            p.width = (int) (ScreenUtils.getScreenWidth(this.context) * 0.8);
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.progressDialog.getWindow().setAttributes(p);
        } catch (Exception ex) {
            ;
        }
    }

    /**
     * Each call starts a separate background thread. Here it is called once, from
     * showProgressDialog.
     */
    public void startProgressTimer(ArcProgress progressView) {
        (new Thread(new ProgressRunnable(progressView))).start();
    }

    /**
     * Runs on each adapter selection change. The bottom bar is enabled only with at least one
     * item, and the select-all label switches to cancel when every grid item is selected. With
     * showSelectNum, the label reads count over limit (1 in single mode); without it, a badge
     * shows the count.
     */
    public void updateSelection(List<LocalMedia> selection) {
        try {
            String pictureType = "";
            if (selection.size() > 0) {
                pictureType = selection.get(0).getPictureType();
            }
            boolean enableOk = selection.size() != 0;
            if (enableOk) {
                this.bottomBar.setEnabled(true);
                this.selectCountText.setSelected(true);
                if (selection.size() == this.selectedMedia.size()) {
                    this.selectAllText.setText(this.getString(R.string.cancel_select_all));
                } else {
                    this.selectAllText.setText(this.getString(R.string.select_all));
                }

                if (this.showSelectNum) {
                    if (this.config.selectionMode == 1) {
                        this.selectCountText.setText(this.getString(R.string.picture_select_tips, selection.size(), 1));
                    } else {
                        if (this.config.maxSelectNum <= 0) {
                            this.selectCountText.setText(this.getString(R.string.picture_select_tips, selection.size(), this.config.maxSelectNum));
                        } else {
                            this.selectCountText.setText(this.getString(R.string.picture_select_tips, selection.size(), this.config.maxSelectNum));
                        }
                    }
                } else {
                    // animateNext comes from 2774. It skips the scale-in once and is cleared
                    // below, so the next change animates again.
                    if (!this.animateNext) {
                        this.badgeText.startAnimation(this.fadeAnimation);
                    }

                    this.badgeText.setVisibility(View.VISIBLE);
                    this.badgeIcon.setVisibility(View.VISIBLE);
                    this.badgeText.setText(String.valueOf(selection.size()));
                    this.selectCountText.setText(this.getString(R.string.not_watched_yet_selected_mode));
                    this.animateNext = false;
                }
            } else {
                // An empty selection disables the bottom bar and the count label's selected state.
                this.bottomBar.setEnabled(false);
                this.selectCountText.setSelected(false);
                if (this.showSelectNum) {
                    if (this.config.selectionMode == 1) {
                        this.selectCountText.setText(this.getString(R.string.picture_select_tips, 0, 1));
                    } else {
                        if (this.config.maxSelectNum <= 0) {
                            this.selectCountText.setText(this.getString(R.string.picture_select_tips, 0, this.config.maxSelectNum));
                        } else {
                            this.selectCountText.setText(this.getString(R.string.picture_select_tips, 0, this.config.maxSelectNum));
                        }
                    }
                } else {
                    // Invisible rather than gone, so the badge keeps its space in the layout.
                    this.badgeText.setVisibility(View.INVISIBLE);
                    this.badgeIcon.setVisibility(View.INVISIBLE);
                    this.selectCountText.setText(this.getString(R.string.select_items));
                }
            }
        } catch (Exception ex) {
            ;
        }

    }


    /**
     * Reads only the top level of the folder, skips subfolders, and stores one LocalMedia per file
     * whatever its type. A null or empty argument falls back to the app's external .ImageCache
     * folder. A missing folder leaves cacheMedia empty, while an exception keeps the previous
     * list.
     */
    public void loadCacheFolder(String folder) {
        try {
            List list = new ArrayList();
            if (folder == null || folder.isEmpty()) {
                String appCachePath = this.getExternalFilesDir(".ImageCache").getPath();
                folder = appCachePath;
            }

            File dir = new File(folder);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    File[] entries = files;
                    int count = files.length;

                    for (int i = 0; i < count; ++i) {
                        File file = entries[i];
                        if (!file.isDirectory()) {
                            LocalMedia m = new LocalMedia(file.getAbsolutePath(), file.lastModified(), 0, "", 0, 0, file.length(), file.getName());
                            list.add(m);
                        }
                    }
                }
            }

            // Assigned even when empty, replacing whatever an earlier call stored.
            this.cacheMedia = list;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does work only on API 30 and above with SAF access and source "1002". For each pathMap key
     * it calls SafUtils.copyFile with the mapped value and the key, and passes the mapped path to
     * releaseOrDeletePath only if that returns true. The method returns true at once, before the
     * task has run.
     */
    public boolean cleanMappedFiles() {
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            pool.submit(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT > 29) {
                        if (PictureSelectorClearImageActivity.this.useSaf) {
                            if (PictureSelectorClearImageActivity.this.sourceType.equals("1002")) {
                                Set<String> keys = PictureSelectorClearImageActivity.this.pathMap.keySet();
                                String key = "";
                                Iterator iterator = keys.iterator();

                                while (iterator.hasNext()) {
                                    String str_key = (String) iterator.next();

                                    try {
                                        key = str_key;
                                        String localPath = PictureSelectorClearImageActivity.this.pathMap.get(key);
                                        boolean result = SafUtils.copyFile(PictureSelectorClearImageActivity.this.context, localPath, str_key);
                                        if (result) {
                                            SafUtils.releaseOrDeletePath(context, localPath);
                                        }
                                    } catch (Exception ex) {
                                        // A failing entry is logged and the loop moves on to the
                                        // next key.
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // shutdown lets the submitted task run to the end and only refuses new ones.
        pool.shutdown();
        return true;
    }

    /**
     * Exports the adapter's current selection on a worker thread. It goes through SAF above API 29
     * when access was granted, and through MimeUtils.clearFiles otherwise. 2907 is posted when
     * the call returns, whatever it did, which removes the items from the grid and closes the wait
     * dialog. Returns true before the work finishes.
     */
    public boolean saveSelectedFiles() {
        ExecutorService pool = Executors.newFixedThreadPool(1);

        try {
            pool.submit(new Runnable() {
                @Override
                public void run() {
                    // The adapter selection is read when the task runs, not when it is submitted.
                    if (Build.VERSION.SDK_INT > 29 && PictureSelectorClearImageActivity.this.useSaf) {
                        SafUtils.clearThumbnailEntries(PictureSelectorClearImageActivity.this.context, PictureSelectorClearImageActivity.this.sourceType,
                                PictureSelectorClearImageActivity.this.pathMap, PictureSelectorClearImageActivity.this.adapter.getSelectedMedia());
                    } else {
                        MimeUtils.clearFiles(PictureSelectorClearImageActivity.this.sourceType, PictureSelectorClearImageActivity.this.romName, PictureSelectorClearImageActivity.this.adapter.getSelectedMedia());
                    }

                    EventEntity eventEntity = new EventEntity(2907, null);
                    RxBus.getDefault().post(eventEntity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        pool.shutdown();
        return true;
    }

    /**
     * Does nothing when no wait dialog was built or it is already closed.
     */
    public void dismissWaitDialog() {
        try {
            if (this.waitDialog != null && this.waitDialog.isShowing()) {
                this.waitDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs once from onCreate after the layout is set. It resets state, shows the progress dialog,
     * and picks SAF access and a scan root by API level and source. It then starts ClearScanner
     * when allowed, submits the walk to pool1 and the collector plus pollProgress to pool2, and
     * finally binds the grid views.
     */
    public final void initialize() throws Exception {
        // Fresh list for the payment screen. The confirm button and onSaveInstanceState fill it
        // later.
        PriceConfig.selectedMediaList = new ArrayList();
        countText = (TextView) this.findViewById(R.id.total_number);
        scanFinished = 0;
        listReady = 0;
        mediaCount = 0;
        romName = AppInitializer.getDeviceKey();
        packageName = AppInfo.getPackageName(context);
        sourceType = config.scanSource;
        paid = false;
        stopRequested = 0;
        uiIndex = 0;
        // ThumbnailDb flags start cleared. The stop paths call setStopped and then wait on isDone
        // or isEnabled.
        ThumbnailDb.setStopped(false);
        ThumbnailDb.setEnabled(false);
        ThumbnailDb.setDone(false);
        // The class lock serialises this setup across instances of the page. The tasks it submits
        // run outside the lock.
        synchronized (PictureSelectorClearImageActivity.class) {

            ExecutorService pool1 = Executors.newFixedThreadPool(1);
            // Two threads, so the first task's walk and wait can run alongside pollProgress.
            ExecutorService pool2 = Executors.newFixedThreadPool(2);
            showProgressDialog();
            // API 30 to 32 check SAF on Android/data as a whole; API 33 and above check it per
            // source. A source other than the three listed leaves useSaf false.
            if (Build.VERSION.SDK_INT > 29 && Build.VERSION.SDK_INT < 33) {
                useSaf = SafUtils.hasPersistedPermission(context, "Android/data");
                storagePath = "Android/data";
            } else if (Build.VERSION.SDK_INT >= 33) {
                if (sourceType.equals("1002") || sourceType.equals("1001")) {
                    useSaf = SafUtils.hasPermissionForGallery(context);
                    storagePath = "Android/data" + File.separator + SafUtils.getGalleryPackageName();
                } else if (sourceType.equals("1003")) {
                    useSaf = SafUtils.hasPermissionForSubdir(context, "com.tencent.mm");
                    storagePath = "Android/data/com.tencent.mm";
                }
            }

            // Above API 29 without SAF, no ClearScanner starts, so its flag is set now; with no
            // grant on API 31, only the local walks run. On API 29 and below the scanner starts
            // regardless of useSaf.
            if (!useSaf && Build.VERSION.SDK_INT > 29) {
                extraScanFinished = 1;
            } else {
                // The scanner tag and scan id depend on the source. "1003" also scans a second
                // path below API 33, under scan id 2921.
                if (sourceType.equals("1002")) {
                    scanner = new ClearScanner(this, "11");
                    scanner.startScan(storagePath, 2919);
                } else if (sourceType.equals("1001")) {
                    scanner = new ClearScanner(this, "65");
                    scanner.startScan(storagePath, 2919);
                } else if (sourceType.equals("1003")) {
                    scanner = new ClearScanner(this, "12");
                    scanner.startScan("Android/data/com.tencent.mm", 2920);
                    if (Build.VERSION.SDK_INT < 33) {
                        scanner.startScan("Android/data/com.tencent.mobileqq", 2921);
                    }
                }
            }

            // The pool1 task runs the main walk for the source. scanFinished is set to 1 at its
            // end whichever branch ran, even if that branch threw.
            pool1.submit(new Runnable() {
                @Override
                public void run() {
                    if (PictureSelectorClearImageActivity.this.sourceType.equals("1002")) {
                        try {
                            int safMode = 0;
                            // safMode reaches ExtractImags as 1 only when the SAF cache copy
                            // ran. pathMap then holds the entries that cleanMappedFiles and
                            // saveSelectedFiles use later.
                            if (Build.VERSION.SDK_INT > 29 && PictureSelectorClearImageActivity.this.useSaf) {
                                PictureSelectorClearImageActivity.this.pathMap = SafUtils.copyCacheFiles(PictureSelectorClearImageActivity.this.context);
                                safMode = 1;
                            }
                            ExtractImags(DeviceUtils.getBrandId(), 1,
                                    FileUtils2.getExternalStoragePath(), PictureSelectorClearImageActivity.this.context.getExternalFilesDir("").getPath(), safMode);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            // Runs in its own try, so it still happens when the native call threw.
                            ThumbnailDb.extractThumbnails(PictureSelectorClearImageActivity.this.context);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        if (PictureSelectorClearImageActivity.this.sourceType.equals("1001")) {
                            try {
                                // The root walk fills walkedPaths first, so the thumbnail and
                                // recycle walks that follow on this thread skip files it already
                                // added.
                                PictureSelectorClearImageActivity.this.scanFolder(FileUtils2.getExternalStoragePath());
                                String dcimPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM).getAbsolutePath();
                                PictureSelectorClearImageActivity.this.scanThumbnailDir(dcimPath + "/.thumbnails");
                                PictureSelectorClearImageActivity.this.scanRecycleBin(FileUtils2.getExternalStoragePath() + "/Pictures/.Gallery2/recycle");
                                PictureSelectorClearImageActivity.this.scanRecycleBin(FileUtils2.getExternalStoragePath() + "/.RecycleBinHW");
                                PictureSelectorClearImageActivity.this.scanRecycleBin(FileUtils2.getExternalStoragePath() + "/MIUI/Gallery/cloud/.trashBin");
                                // DCIM is passed through scanRecycleBin here, which keeps only
                                // entries inside the trash folder names it tests.
                                PictureSelectorClearImageActivity.this.scanRecycleBin(FileUtils2.getExternalStoragePath() + "/DCIM");
                                // Released only for one ROM name, and only where the gallery was
                                // reachable: with SAF, or on API 29 or lower.
                                if (PictureSelectorClearImageActivity.this.romName.equals("MIUI")
                                        && (PictureSelectorClearImageActivity.this.useSaf || Build.VERSION.SDK_INT <= 29)) {
                                    SafUtils.releaseMiuiGalleryPermission(PictureSelectorClearImageActivity.this.context);
                                }
                            } catch (Exception ex) {
                                ;
                            }
                        } else if (PictureSelectorClearImageActivity.this.sourceType.equals("1003")) {
                            try {
                                // Four fixed roots, each walked in full. A root that does not
                                // exist is passed over by the exists check in scanWeChatDir.
                                PictureSelectorClearImageActivity.this.scanWeChatDir(FileUtils2.getExternalStoragePath() + "/tencent");
                                PictureSelectorClearImageActivity.this.scanWeChatDir(FileUtils2.getExternalStoragePath() + "/com.tencent.mobileqq");
                                PictureSelectorClearImageActivity.this.scanWeChatDir(FileUtils2.getExternalStoragePath() + "/Android/data/com.tencent.mm");
                                PictureSelectorClearImageActivity.this.scanWeChatDir(FileUtils2.getExternalStoragePath() + "/Android/data/com.tencent.mobileqq");
                            } catch (Exception ex) {
                                ;
                            }
                        }
                    }

                    PictureSelectorClearImageActivity.this.scanFinished = 1;
                }
            });
            // For "1002", the first pool2 task walks a fixed set of camera, screenshot, DCIM and
            // Pictures folders plus the recycle bins. For every source it then waits for the scan
            // to end and posts 2903.
            pool2.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PictureSelectorClearImageActivity.this.sourceType.equals("1002")) {
                            PictureSelectorClearImageActivity.this.scanFolder(FileUtils2.getExternalStoragePath() + "/相机");
                            PictureSelectorClearImageActivity.this.scanFolder(FileUtils2.getExternalStoragePath() + "/Collage");
                            PictureSelectorClearImageActivity.this.scanFolder(FileUtils2.getExternalStoragePath() + "/Screenshot");
                            PictureSelectorClearImageActivity.this.scanFolder(FileUtils2.getExternalStoragePath() + "/截屏");
                            PictureSelectorClearImageActivity.this.scanFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
                            PictureSelectorClearImageActivity.this.scanFolder(FileUtils2.getExternalStoragePath() + "/Pictures");
                            PictureSelectorClearImageActivity.this.scanRecycleBin(FileUtils2.getExternalStoragePath() + "/Pictures/.Gallery2/recycle");
                            PictureSelectorClearImageActivity.this.scanRecycleBin(FileUtils2.getExternalStoragePath() + "/.RecycleBinHW");
                            PictureSelectorClearImageActivity.this.scanRecycleBin(FileUtils2.getExternalStoragePath() + "/MIUI/Gallery/cloud/.trashBin");
                            PictureSelectorClearImageActivity.this.scanRecycleBin(FileUtils2.getExternalStoragePath() + "/DCIM");
                            if (PictureSelectorClearImageActivity.this.romName.equals("MIUI") && (PictureSelectorClearImageActivity.this.useSaf || Build.VERSION.SDK_INT <= 29)) {
                                SafUtils.releaseMiuiGalleryPermission(PictureSelectorClearImageActivity.this.context);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Polls once a second until both completion flags are 1, or leaves early on
                    // stop. 2903 is posted either way, so a cancelled scan still lists what was
                    // found.
                    while (PictureSelectorClearImageActivity.this.scanFinished != 1 || PictureSelectorClearImageActivity.this.extraScanFinished != 1) {
                        if (PictureSelectorClearImageActivity.this.stopRequested == 1) {
                            break;
                        }
                        SystemClock.sleep(1000);
                    }

                    // Cache files are merged only for "1002"; other sources keep cacheMedia empty.
                    if (PictureSelectorClearImageActivity.this.sourceType.equals("1002")) {
                        PictureSelectorClearImageActivity.this.loadCacheFolder(PictureSelectorClearImageActivity.this.config.cachePath);
                    }

                    EventEntity eventEntity = new EventEntity(2903, null);
                    RxBus.getDefault().post(eventEntity);
                }
            });
            // Second pool2 task: pollProgress, running alongside the first.
            pool2.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        PictureSelectorClearImageActivity.this.pollProgress();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });


            // shutdown only refuses new tasks; those already submitted keep running.
            pool1.shutdown();
            pool2.shutdown();
        }

        try {
            // Membership is checked with the device id. A failure is logged and reported through
            // CrashReport without stopping setup.
            PayHttpClient.checkVipMember(DeviceUtils.getDeviceId(this.context), "65");
        } catch (Exception ex) {
            ex.printStackTrace();
            CrashReport.postCatchedException(ex);
        }

        // The views are bound after the scan threads have been started.
        RelativeLayout picture_title_bar = this.findViewById(R.id.picture_title_bar);
        this.backButton = this.findViewById(R.id.picture_left_back);
        this.selectCountText = this.findViewById(R.id.picture_right);
        this.badgeText = this.findViewById(R.id.picture_send_num);
        this.badgeIcon = this.findViewById(R.id.circle_background);
        this.selectAllText = this.findViewById(R.id.id_select_all);
        this.selectAllText.setOnClickListener(this);
        this.recyclerView = this.findViewById(R.id.wx_picture_recycler);
        this.bottomBar = this.findViewById(R.id.ll_bottom);
        this.tipText = this.findViewById(R.id.tv_PlaySound);
        // Must follow the binding of selectCountText. It sets the first label text and the badge
        // animation that updateSelection plays.
        this.updateHint(this.showSelectNum);
        this.backButton.setOnClickListener(this);
        this.nextButton = this.findViewById(R.id.btn_picture_right);
        this.nextButton.setOnClickListener(this);
        String title = this.getString(R.string.wx_image_quiklyclear);
        this.recyclerView.setHasFixedSize(true);
        // config.imageSpanCount sets both the grid column count and the spacing decoration, with 2
        // dp between cells.
        int spanCount = this.config.imageSpanCount;
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, ScreenUtils.dpToPx(this, 2.0F), false));
        GridLayoutManager manager = new GridLayoutManager(this, spanCount);
        this.recyclerView.setLayoutManager(manager);
        ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ClearReporter reporter = new ClearReporter(this, this.config.chooseMode, this.config.isGif, this.config.videoMaxSecond, this.config.videoMinSecond, "6", this.config.businessMimeType, this.config.cachePath);
        this.tipText.setText(this.getString(R.string.clean_tip_wx));
        TextViewUtil.setPrefixLabel(this.tipText, this.config.chooseMode);
        // The adapter starts with no items. selectionMedias from the base class seeds its
        // selection, and 2807 and 2903 supply the items.
        this.adapter = new MediaAdapter(this.context, this.config, false);
        this.adapter.setOnPhotoSelectChangedListener(PictureSelectorClearImageActivity.this);
        adapter.setSelectedMedia(selectionMedias);
        this.recyclerView.setAdapter(this.adapter);


    }

    /**
     * Asks before leaving. OK closes the dialog, runs cleanMappedFiles if clearing has started,
     * and closes the page; cancel only closes the dialog. The window is set to 80% of screen width
     * after show.
     */
    public final void showConfirmDialog() {
        try {
            View dialogView = this.getLayoutInflater().inflate(R.layout.cleaning_dialog_confirm, null);
            this.confirmDialog = new CustomDialog(this, 600, ViewGroup.LayoutParams.WRAP_CONTENT, dialogView, R.style.Theme_dialog);
            this.confirmButton = (Button) this.confirmDialog.findViewById(R.id.btn_ok);
            this.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (PictureSelectorClearImageActivity.this.confirmDialog != null && PictureSelectorClearImageActivity.this.confirmDialog.isShowing()) {
                            PictureSelectorClearImageActivity.this.confirmDialog.dismiss();
                        }

                        // exporting becomes true when clearing starts from the confirm button or
                        // from 2908.
                        if (PictureSelectorClearImageActivity.this.exporting) {
                            PictureSelectorClearImageActivity.this.cleanMappedFiles();
                        }

                        PictureSelectorClearImageActivity.this.closeActivity();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
            this.cancelButton = (Button) this.confirmDialog.findViewById(R.id.btn_cancel);
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (PictureSelectorClearImageActivity.this.confirmDialog != null && PictureSelectorClearImageActivity.this.confirmDialog.isShowing()) {
                            PictureSelectorClearImageActivity.this.confirmDialog.dismiss();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
            this.confirmDialog.show();
            android.view.WindowManager.LayoutParams p = this.confirmDialog.getWindow().getAttributes();
            p.width = (int) (ScreenUtils.getScreenWidth(this.context) * 0.8);
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.confirmDialog.getWindow().setAttributes(p);
        } catch (Exception ex) {

        }
    }

    /**
     * Implemented in native code and called only from the pool1 task for source "1002".
     */
    public native String ExtractImags(int brandId, int scanMode, String rootPath, String outputDir, int safMode);

    /**
     * Recursive walk that keeps only trash entries. Files under the two gallery recycle paths or
     * the three named trash folders count when MimeUtils reports jpg or png. Files under the
     * remaining recycle folder name count by a .jpg, .png or .jpeg name. Any other file is passed
     * over, so walking DCIM skips DCIM/Camera/a.jpg but can add a file under DCIM/.globalTrash.
     */
    public void scanRecycleBin(String folderPath) {
        try {
            File folder = new File(folderPath);
            if (folder.exists()) {
                File[] files = folder.listFiles();
                if (files != null && files.length > 0) {
                    File[] entries = files;
                    int count = files.length;

                    for (int i = 0; i < count; ++i) {
                        File file = entries[i];
                        // Each entry has its own try, so a failure skips only that entry.
                        try {
                            // Checked per entry: a stop ends this level at once, and each parent
                            // call returns at its next entry.
                            if (this.stopRequested == 1) {
                                return;
                            }

                            String fileName = file.getName();
                            // Paths already added by scanFolder are skipped, whether they are
                            // files or folders.
                            if (this.walkedPaths.contains(file.getAbsolutePath())) continue;
                            if (file.isDirectory()) {
                                this.scanRecycleBin(file.getAbsolutePath());
                            } else if (!file.getAbsolutePath().contains(".Gallery2/recycle") && !file.getAbsolutePath().contains("Gallery/cloud/.trashBin")) {
                                if (!file.getAbsolutePath().contains("/.RecycleBinHW/") && !file.getAbsolutePath().contains("DCIM/.deleteRecord") && !file.getAbsolutePath().contains("DCIM/.globalTrash")) {
                                    // Outside the named trash folders, a file counts only under
                                    // the last recycle folder name and only by its name suffix.
                                    if (file.getAbsolutePath().contains(".vivoRecycleBin/") && (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".png") || fileName.toLowerCase().endsWith(".jpeg"))) {
                                        LocalMedia m = new LocalMedia(file.getAbsolutePath(), file.lastModified(), 0, "", 0, 0, file.length(), file.getName());
                                        ++this.mediaCount;
                                        this.foundMedia.add(m);
                                        // Only the first 199 finds are posted one by one as 2807;
                                        // the rest wait in foundMedia for 2903.
                                        if (this.mediaCount < 200) {
                                            List list = new ArrayList();
                                            list.add(m);
                                            EventEntity eventEntity = new EventEntity(2807, list);
                                            RxBus.getDefault().post(eventEntity);
                                        }

                                        ++this.scannedCount;
                                    }
                                } else {
                                    // Inside the named trash folders, MimeUtils decides the type
                                    // from the path, so a file without an image suffix can still
                                    // count.
                                    String ext = MimeUtils.getExtension(file.getAbsolutePath());
                                    if (ext != null && (ext.equals("jpg") || ext.equals("png"))) {
                                        LocalMedia m = new LocalMedia(file.getAbsolutePath(), file.lastModified(), 0, "", 0, 0, file.length(), file.getName());
                                        ++this.mediaCount;
                                        this.foundMedia.add(m);
                                        if (this.mediaCount < 200) {
                                            List list = new ArrayList();
                                            list.add(m);
                                            EventEntity eventEntity = new EventEntity(2807, list);
                                            RxBus.getDefault().post(eventEntity);
                                        }

                                        ++this.scannedCount;
                                    }
                                }
                            } else {
                                String ext = MimeUtils.getExtension(file.getAbsolutePath());
                                if (ext != null && (ext.equals("jpg") || ext.equals("png"))) {
                                    LocalMedia m = new LocalMedia(file.getAbsolutePath(), file.lastModified(), 0, "", 0, 0, file.length(), file.getName());
                                    ++this.mediaCount;
                                    this.foundMedia.add(m);
                                    if (this.mediaCount < 200) {
                                        List list = new ArrayList();
                                        list.add(m);
                                        EventEntity eventEntity = new EventEntity(2807, list);
                                        RxBus.getDefault().post(eventEntity);
                                    }

                                    ++this.scannedCount;
                                }
                            }
                        } catch (Exception ex) {
                            ;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Recursive walk for thumbnail cache entries. A file counts only if its name does not end in
     * .jpg or .png, is exactly 32 characters long, sits under a .thumbnails/ folder, is at least
     * 1024 bytes, and MimeUtils reports jpg or png. A 40 KB file with such a name passes; a
     * 1000-byte one does not.
     */
    public void scanThumbnailDir(String rootPath) {
        try {
            File folder = new File(rootPath);
            if (folder.exists()) {
                File[] files = folder.listFiles();
                if (files != null && files.length > 0) {
                    File[] entries = files;
                    int count = files.length;

                    for (int i = 0; i < count; ++i) {
                        File file = entries[i];
                        try {
                            if (this.stopRequested == 1) {
                                return;
                            }

                            String fileName = file.getName();
                            // Files that scanFolder already added are not counted twice.
                            if (this.walkedPaths.contains(file.getAbsolutePath())) continue;
                            if (file.isDirectory()) {
                                this.scanThumbnailDir(file.getAbsolutePath());
                            } else if (!fileName.toLowerCase().endsWith(".jpg") && !fileName.toLowerCase().endsWith(".png") && fileName.length() == 32 && file.getAbsolutePath().contains(".thumbnails/") && file.length() >= 1024L) {
                                String ext = MimeUtils.getExtension(file.getAbsolutePath());
                                if (ext != null && (ext.equals("jpg") || ext.equals("png"))) {
                                    LocalMedia m = new LocalMedia(file.getAbsolutePath(), file.lastModified(), 0, "", 0, 0, file.length(), file.getName());
                                    ++this.mediaCount;
                                    this.foundMedia.add(m);
                                    if (this.mediaCount < 200) {
                                        List list = new ArrayList();
                                        list.add(m);
                                        EventEntity eventEntity = new EventEntity(2807, list);
                                        RxBus.getDefault().post(eventEntity);
                                    }

                                    ++this.scannedCount;
                                }
                            }
                        } catch (Exception ex) {
                            ;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sets the first label text: count over limit (1 in single mode) when isMulti is true,
     * otherwise the select-items text. fadeAnimation ends up loaded only when isMulti is false and
     * is null otherwise; updateSelection plays it on the badge.
     */
    public final void updateHint(boolean isMulti) {
        try {
            String msg;
            if (isMulti) {
                if (this.config.selectionMode == 1) {
                    msg = this.getString(R.string.picture_select_tips, 0, 1);
                } else {
                    if (this.config.maxSelectNum <= 0) {
                        msg = this.getString(R.string.picture_select_tips, 0, this.config.maxSelectNum);
                    } else {
                        msg = this.getString(R.string.picture_select_tips, 0, this.config.maxSelectNum);
                    }
                }

                this.selectCountText.setText(msg);
            } else {
                msg = this.getString(R.string.select_items);
                this.selectCountText.setText(msg);
            }

            if (!isMulti) {
                this.fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_scale_in);
            }

            this.fadeAnimation = isMulti ? null : AnimationUtils.loadAnimation(this, R.anim.anim_scale_in);
        } catch (Exception ex) {
            ;
        }

    }

    /**
     * Adapter callback; all the work is done in updateSelection.
     */
    @Override
    public void onSelectionChanged(List<LocalMedia> selection) {
        this.updateSelection(selection);
    }

    /**
     * Opens the preview for a tapped cell, using the adapter's current item list.
     */
    @Override
    public void onPreviewClick(LocalMedia media, int position) {
        try {
            List imageList = this.adapter.getMediaList();
            if (imageList.size() >= position) {
                this.openPreview(imageList, position);
            }
        } catch (Exception ex) {
            ;
        }

    }


    /**
     * Passes the whole grid list through CacheManager and only the tapped item in the bundle, with
     * paid as wx_is_vip. It starts with request code 1 and a custom enter animation. onDestroy
     * clears the cached list.
     */
    public void openPreview(List<LocalMedia> imageList, int position) {
        try {
            LocalMedia media = imageList.get(position);
            String pictureType = media.getPictureType();
            Bundle bundle = new Bundle();
            ArrayList tapped = new ArrayList();
            tapped.add(media);
            CacheManager.getInstance().saveSelection(imageList);
            bundle.putSerializable("selectList", tapped);
            bundle.putString("businessType", "6");
            bundle.putString("businessMimeType", this.config.businessMimeType);
            bundle.putBoolean("wx_is_vip", this.paid);
            this.launchActivity(PicturePreviewActivity.class, bundle, 1);
            this.overridePendingTransition(R.anim.anim_picture_enter, 0);
        } catch (Exception ex) {

        }
    }

    /**
     * Recursive walk for general folders. Files ending in .jpg, .png, .jpeg or .sxdaf are added by
     * name. Other files are added only if their extension is not in the exclusion list and
     * MimeUtils reports jpg or png. Every added path goes into walkedPaths, and subfolders whose
     * path contains /packageName/ are never entered.
     */
    public void scanFolder(String path) {
        try {
            File dir = new File(path);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    File[] entries = files;
                    int count = files.length;

                    for (int i = 0; i < count; ++i) {
                        File file = entries[i];
                        // There is no per-entry try here, so an exception ends this folder's loop.
                        // A parent keeps going, because each recursive call has its own catch.
                        if (this.stopRequested == 1) {
                            return;
                        }

                        String fileName = file.getName();
                        if (file.isDirectory()) {
                            String dpath = file.getAbsolutePath();
                            if (!dpath.contains("/" + this.packageName + "/")) {
                                this.scanFolder(dpath);
                            }
                        } else if (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".png") || fileName.toLowerCase().endsWith(".jpeg") || fileName.toLowerCase().endsWith(".sxdaf")) {
                            LocalMedia m = new LocalMedia(file.getAbsolutePath(), file.lastModified(), 0, "", 0, 0, file.length(), file.getName());
                            ++this.mediaCount;
                            this.foundMedia.add(m);
                            // Recorded so scanThumbnailDir and scanRecycleBin skip this path
                            // later.
                            this.walkedPaths.add(m.getPath());
                            if (this.mediaCount < 200) {
                                List list = new ArrayList();
                                list.add(m);
                                EventEntity eventEntity = new EventEntity(2807, list);
                                RxBus.getDefault().post(eventEntity);
                            }

                            ++this.scannedCount;
                        } else {
                            String filter = ".awb,.mp4,.3gp,.avi,.mpg,.mov,.amv,.mqcc,.3gpp,.ogg,.m4a,.mp3,.amr,.slk,.wav,.doc,.docx,.docm,.dotx,.wps,.ppt,.pptx,.pptm,.ppsx,.ppsm,.ppam,.potm,.potx,.xls,.xlsx,.xlsm,.txt,.text,.chm,.pdf,.zip,.rar,.apk,.fg,.art,.gif,.bmp,.tif,.avi,.mov,.mpg,.fws,.pst,.ost,.dbx,.idx,.mbx,.wpc,.htm,.html,.mail,.pgd,.pgp,.rpm,.ra,.asf,.wmv,.wma,.dat,.lnk,.chm,.cookie,.rdp,.java,.cpp,.max,.pins,.log,.sojs,.css,.dat,.ts,.ini,.DS_Store,.conf,.nomedia,.json,.cnt,.exo,.exi,.xlog,.property,.cache,.frag,.config,.ini1,.ttf,.xml,.blog,";
                            String ext = FileUtils2.getExtensionWithDot(file.getAbsolutePath());
                            // The extension, with its dot and a trailing comma, must appear in the
                            // list to be excluded: .mp4 matches ".mp4," and is skipped. A file
                            // with no extension goes on to the MimeUtils check.
                            if (ext == null || ext.isEmpty() || !filter.contains(ext + ",")) {
                                String eext = MimeUtils.getExtension(file.getAbsolutePath());
                                if (eext != null && (eext.equals("jpg") || eext.equals("png"))) {
                                    LocalMedia m = new LocalMedia(file.getAbsolutePath(), file.lastModified(), 0, "", 0, 0, file.length(), file.getName());
                                    ++this.mediaCount;
                                    this.foundMedia.add(m);
                                    this.walkedPaths.add(m.getPath());
                                    if (this.mediaCount < 200) {
                                        List list = new ArrayList();
                                        list.add(m);
                                        EventEntity eventEntity = new EventEntity(2807, list);
                                        RxBus.getDefault().post(eventEntity);
                                    }

                                    ++this.scannedCount;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Recursive walk over the roots listed in the "1003" branch. Files named .jpg, .png or .jpeg,
     * files under /CHATPIC/, and files under /sns whose names start with snsb_ or snsu_ or contain
     * snst_ are added with no type check. Other files are skipped when their extension occurs in
     * the exclusion text, and otherwise count only if MimeUtils reports jpg or png.
     */
    public void scanWeChatDir(String dirPath) {
        try {

            File folder = new File(dirPath);
            if (folder.exists()) {
                File[] files = folder.listFiles();
                if (files != null && files.length > 0) {
                    File[] entries = files;
                    int count = files.length;

                    for (int i = 0; i < count; ++i) {
                        File file = entries[i];
                        try {
                            if (this.stopRequested == 1) {
                                return;
                            }

                            String fileName = file.getName();
                            // Lowercased once, so the suffix and prefix tests below ignore case.
                            fileName = fileName.toLowerCase();
                            if (file.isDirectory()) {
                                this.scanWeChatDir(file.getAbsolutePath());
                            } else if (!fileName.toLowerCase().endsWith(".jpg") && !fileName.toLowerCase().endsWith(".png") && !fileName.toLowerCase().endsWith(".jpeg")
                                    && !file.getAbsolutePath().contains("/CHATPIC/")
                                    && (!file.getAbsolutePath().contains("/sns") || !fileName.startsWith("snsb_") && !fileName.startsWith("snsu_") && !fileName.contains("snst_"))) {
                                // The extension is taken after the last dot, without the dot, in
                                // lower case. A name with no dot leaves it empty and goes straight
                                // to the type check.
                                String ext = "";
                                if (file.getName().contains(".")) {
                                    ext = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase();
                                }

                                String filter = ".exe,.apk,.txt,.db,.js,.bak,.tar,.cfg,.dat,.xlog,.qlog,.tmp,.zip,.rar,.jar,.so,.css,.xml,.log,.html,.pdf,db,.js,.json,.db-journal,.avi,.rm,.vdex,.mkv,.mp3,.mp4,.amr,.flac,.ave,.mov,.3gp,.ans,.irf,.odex,.docx,.doc,.xls,.xlsx,.ppt,.pptx";
                                // A plain substring search of the list text: tmp matches .tmp, and
                                // an extension that appears only inside a longer entry also
                                // matches.
                                if (!ext.isEmpty() && filter.contains(ext)) {
                                    continue;
                                }

                                String mext = MimeUtils.getExtension(file.getAbsolutePath());
                                if (mext == null || !mext.equals("jpg") && !mext.equals("png")) {
                                    continue;
                                }

                                LocalMedia m = new LocalMedia(file.getAbsolutePath(), file.lastModified(), 0, "", 0, 0, file.length(), file.getName());
                                ++this.mediaCount;
                                this.foundMedia.add(m);
                                if (this.mediaCount < 200) {
                                    List list = new ArrayList();
                                    list.add(m);
                                    EventEntity eventEntity = new EventEntity(2807, list);
                                    RxBus.getDefault().post(eventEntity);
                                }

                                ++this.scannedCount;
                            } else {
                                // This branch takes the file on its name or folder alone, without
                                // asking MimeUtils.
                                LocalMedia m = new LocalMedia(file.getAbsolutePath(), file.lastModified(), 0, "", 0, 0, file.length(), file.getName());
                                ++this.mediaCount;
                                this.foundMedia.add(m);
                                if (this.mediaCount < 200) {
                                    List list = new ArrayList();
                                    list.add(m);
                                    EventEntity eventEntity = new EventEntity(2807, list);
                                    RxBus.getDefault().post(eventEntity);
                                }

                                ++this.scannedCount;
                            }
                        } catch (Exception ex) {
                            ;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Drives the progress arc from 0 to 100 on its own thread, posting each value as 2802, then
     * dismisses the progress dialog. It also stops early once the activity is finishing.
     */
    public class ProgressRunnable implements Runnable {
        /**
         * Next value to post. The loop ends after 100 has been posted and this reaches 101.
         */
        public int percent = 0;
        public ArcProgress progressView;

        public ProgressRunnable(ArcProgress progressView) {
            this.progressView = progressView;
        }

        @Override
        public void run() {
            while (percent <= 100) {

                if (isFinishing()) {
                    break;
                }
                // Once scanFinished, extraScanFinished and listReady are all 1, each remaining
                // step takes 10 ms, so from 40 the arc reaches 100 in about 0.6 s.
                if (scanFinished == 1 && extraScanFinished == 1 && listReady == 1) {
                    SystemClock.sleep(10);
                } else {
                    // Simulated progress: each percent step waits a fixed delay
                    stepDelay:
                    {
                        // While scanning, each step waits a fixed time before its value is posted.
                        // Steps 0 to 8 take 1.5 s each, 13.5 s in all. 0 to 38 together take 55.5
                        // s, and reaching 100 takes about 228.5 s if the flags never all become 1.
                        if (percent == 0 || percent == 1 || percent == 2 || percent == 3 || percent == 4
                                || percent == 5 || percent == 6 || percent == 7 || percent == 8) {
                            SystemClock.sleep(1500);
                            break stepDelay;
                        }

                        if (percent == 9 || percent == 10 || percent == 11 || percent == 12 || percent == 13 ||
                                percent == 14 || percent == 15 || percent == 16 || percent == 17 || percent == 18 ||
                                percent == 19 || percent == 20) {
                            SystemClock.sleep(600);
                            break stepDelay;
                        }

                        if (percent == 21 || percent == 22 || percent == 23 || percent == 24 || percent == 28 ||
                                percent == 29 || percent == 30 || percent == 31 || percent == 35 || percent == 36 ||
                                percent == 37 || percent == 38) {
                            SystemClock.sleep(2500);
                            break stepDelay;
                        }

                        if (percent == 25 || percent == 26 || percent == 27 || percent == 32 || percent == 33 || percent == 34) {
                            SystemClock.sleep(800);
                            break stepDelay;
                        }

                        // Steps 39 to 65 mix 3 s, 2.5 s and 0.8 s waits, about 64 s together.
                        if (percent == 39 || percent == 40 || percent == 41 || percent == 42 || percent == 48
                                || percent == 49 || percent == 50 || percent == 56 || percent == 57 || percent == 58) {
                            SystemClock.sleep(3000);
                            break stepDelay;
                        }
                        if (percent == 43 || percent == 44 || percent == 45 || percent == 46 || percent == 47
                                || percent == 59 || percent == 60 || percent == 61 || percent == 62 || percent == 63
                                || percent == 64 || percent == 65) {
                            SystemClock.sleep(2500);
                            break stepDelay;
                        }
                        if (percent == 51 || percent == 52 || percent == 53 || percent == 54 || percent == 55) {
                            SystemClock.sleep(800);
                            break stepDelay;
                        }

                        // Steps 66 to 99 mostly wait 2.5 to 4 s each, about 109 s together. The
                        // last seven, 93 to 99, take 4 s each.
                        if (percent == 66 || percent == 67 || percent == 68 || percent == 75 || percent == 76 || percent == 77
                                || percent == 84 || percent == 85 || percent == 86) {
                            SystemClock.sleep(3000);
                            break stepDelay;
                        }

                        if (percent == 69 || percent == 70 || percent == 71 || percent == 72 || percent == 73 || percent == 74) {
                            SystemClock.sleep(2500);
                            break stepDelay;
                        }

                        if (percent == 78 || percent == 79 || percent == 80 || percent == 81 || percent == 82 || percent == 83) {
                            SystemClock.sleep(3000);
                            break stepDelay;
                        }

                        if (percent == 87 || percent == 88 || percent == 89 || percent == 90 || percent == 91 || percent == 92) {
                            SystemClock.sleep(3500);
                            break stepDelay;
                        }

                        if (percent == 93 || percent == 94 || percent == 95 || percent == 96 || percent == 97 || percent == 98 || percent == 99) {
                            SystemClock.sleep(4000);
                        }
                    }

                    // At 100 it waits in 1 s steps until all three flags are 1, for at most 1000
                    // tries, before 100 is posted.
                    if (percent == 100) {
                        for (int i = 0; i < 1000 && (scanFinished != 1 || extraScanFinished != 1 || listReady != 1); i++) {
                            SystemClock.sleep(1000);
                        }
                    }
                }

                // The percent travels in the LocalMedia built here. 2802 reads it back with
                // getMimeType and passes it to the arc in event.obj.
                LocalMedia m = new LocalMedia("IMAGE_PROGRESS_UPDATE_FLAG", 0L, percent, "");
                List list = new ArrayList();
                list.add(m);
                EventEntity eventEntity = new EventEntity(2802, list, this.progressView);
                RxBus.getDefault().post(eventEntity);
                ++percent;
            }

            try {
                // This dismissal fires the progress dialog's OnDismissListener, which runs the
                // stop sequence and sets stopRequested.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Handler for the cancel text. It stops at once without waiting on ThumbnailDb, unlike back
     * and dismissal, but its own dismiss call then runs the dismiss listener, which does wait.
     */
    public class CancelClickListener implements View.OnClickListener {
        public CancelClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The id check keeps this handler tied to the cancel text even if it is attached to
            // another view.
            if (v.getId() == R.id.tv_cancel) {
                try {
                    PictureSelectorClearImageActivity.this.stopRequested = 1;
                    if (PictureSelectorClearImageActivity.this.progressDialog != null && PictureSelectorClearImageActivity.this.progressDialog.isShowing()) {
                        PictureSelectorClearImageActivity.this.progressDialog.dismiss();
                    }

                    if (PictureSelectorClearImageActivity.this.scanner != null) {
                        PictureSelectorClearImageActivity.this.extraScanFinished = 1;
                        PictureSelectorClearImageActivity.this.scanner.stopScan(2919);
                        PictureSelectorClearImageActivity.this.scanner.stopScan(2920);
                        PictureSelectorClearImageActivity.this.scanner.stopScan(2921);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }
}
