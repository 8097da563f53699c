/*
 * Shows one category of local media as a multi-select grid where the user can select some or all
 * items, preview a video, and copy the selection into a shared videos folder. onCreate registers
 * with RxBus and reads businessType and businessMimeType from the intent. initViews then builds
 * the grid, folderProvider and the adapter, and loadMedia fills allMedias from the first folder,
 * sorted largest first. MediaAdapter reports selection changes back through onSelectionChanged,
 * which drives the confirm bar and the select-all label, while RxBus events with codes 2774 and
 * 2771 refresh one cell or finish the pick. The selection is saved into the instance-state bundle
 * and restored in initViews.
 */
package com.calsatro.wx;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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

import app.PictureSelectionBuilder;
import app.PictureSelector;
import app.adapter.MediaAdapter;
import app.cache.CacheManager;
import app.config.FileConfig;
import app.decoration.GridSpacingDecoration;
import app.event.RxBus;
import app.event.Subscribe;
import app.clear.ClearReporter;
import app.util.AppInfo;
import app.util.FileUtils2;
import app.util.ScreenUtils;
import app.util.TextViewUtil;
import app.util.ToastUtils;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;
import com.calsatro.wx.entity.LocalMediaFolder;
import com.calsatro.wx.rxbus2.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频目录具体下载
 */
public class PictureOrderDetailVideoActivity extends PictureBaseActivity implements View.OnClickListener, MediaAdapter.OnPhotoSelectListener {
    /**
     * Intent extra read in onCreate; together with businessMimeType it picks the category
     * directory path passed to the selection builder.
     */
    public String businessType;
    public TextView selectAllText;
    public ImageView backButton;
    public TextView confirmText;
    public TextView emptyView;
    public TextView mediaNumText;
    public TextView imgNumText;
    public LinearLayout confirmLayout;
    public RecyclerView recyclerView;
    /**
     * Owns the current list and selection; the select-all, save and instance-state code all read
     * the selection from the adapter, not from a field of this class.
     */
    public MediaAdapter mediaAdapter;
    /**
     * 文件夹数据模型
     */
    public ClearReporter folderProvider;
    public TextView titleText;
    public Button saveButton;
    public String businessMimeType;
    /**
     * The full list shown in the grid. loadMedia fills it from the
     * first folder, and select-all compares the adapter's selection against its size.
     */
    public List<LocalMedia> allMedias = new ArrayList<>();
    List<LocalMedia> mediaList = new ArrayList<>();
    /**
     * Pulse played on the count badge; updateConfirmText loads it only when the count is not shown
     * inside the confirm text and leaves it null otherwise.
     */
    public Animation numAnimation = null;
    /**
     * Set by the 2774 event when the incoming selection is non-empty, so the next badge update
     * does not replay the pulse; updateSelectionUi clears it after one use.
     */
    public boolean skipNumAnimation = false;
    /**
     * Main-thread switch for the loading dialog: message 0 shows it and 1 dismisses it; loadMedia
     * posts 1 once the grid is filled.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showLoadingDialog();
                    break;
                case 1:
                    dismissLoadingDialog();
                    break;
            }
        }
    };

    /**
     * Redraws the confirm bar from the selection the adapter passes. With a selection the bar is
     * enabled; without one it is disabled. When showSelectedCount is set, the confirm text reads
     * as count over limit, where the limit is 1 in selection mode 1 and maxSelectNum otherwise.
     * Otherwise the separate count badge is shown and pulsed unless skipNumAnimation is set.
     */
    public void updateSelectionUi(List<LocalMedia> selectedList) {
        if (selectedList.size() > 0) {
            selectedList.get(0).getPictureType();
        }
        boolean hasSelection;
        hasSelection = selectedList.size() != 0;
        if (hasSelection) {
            confirmLayout.setEnabled(true);
            confirmText.setSelected(true);
            // Equal counts are taken as all selected, e.g. 12 of 12 shows the cancel label and 11
            // of 12 shows select all.
            if (selectedList.size() == allMedias.size()) {
                selectAllText.setText(getString(R.string.str_select_all_cancel_wx));
            } else {
                selectAllText.setText(getString(R.string.str_select_all_wx));
            }
            if (showSelectedCount) {
                confirmText.setText(getString(R.string.picture_num_selected,
                        selectedList.size(), config.selectionMode == 1 ? 1 : config.maxSelectNum));
            } else {
                if (!skipNumAnimation) {
                    mediaNumText.startAnimation(numAnimation);
                }
                mediaNumText.setVisibility(View.VISIBLE);
                imgNumText.setVisibility(View.VISIBLE);
                mediaNumText.setText(String.valueOf(selectedList.size()));
                confirmText.setText(getString(R.string.complete_wx_do));
                // Reset so later selection changes pulse the badge again.
                skipNumAnimation = false;
            }
        } else {
            confirmLayout.setEnabled(false);
            confirmText.setSelected(false);
            if (showSelectedCount) {
                confirmText.setText(getString(R.string.picture_num_selected,
                        0, config.selectionMode == 1 ? 1 : config.maxSelectNum));
            } else {
                // INVISIBLE keeps the badge's space, so the bar does not reflow when the count
                // disappears.
                mediaNumText.setVisibility(View.INVISIBLE);
                imgNumText.setVisibility(View.INVISIBLE);
                confirmText.setText(getString(R.string.str_select_files));
            }
        }
    }

    /**
     * Delivered on the main thread by RxBus. Code 2774 replaces the adapter's selection with the
     * event's list and redraws only the cell at entity.position. Code 2771 passes a non-empty list
     * to cropImages when cropping is on and the first item's type starts with "image", and to
     * onResult otherwise. Any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity entity) {
        switch (entity.what) {
            case 2774:
                List<LocalMedia> selectedMediaList = entity.medias;
                // A non-empty list suppresses the badge pulse on the next updateSelectionUi.
                skipNumAnimation = selectedMediaList.size() > 0 ? true : false;

                int itemPosition = entity.position;
                Log.i("刷新下标:", String.valueOf(itemPosition));
                mediaAdapter.setSelectedMedia(selectedMediaList);
                mediaAdapter.refreshItem(itemPosition);
                break;
            case 2771:
                List<LocalMedia> medias = entity.medias;
                if (medias.size() > 0) {
                    String pictureType = medias.get(0).getPictureType();
                    // Only the first item's type decides the branch for the whole list, and an
                    // empty list does nothing.
                    if (config.enableCrop && pictureType.startsWith("image")) {
                        cropImages(medias);
                    } else {
                        onResult(medias);
                    }
                }
                break;
        }
    }

    /**
     * Static accessor used by the anonymous Runnable in saveVideosToGallery to reach the enclosing
     * activity's adapter.
     */
    public static MediaAdapter getAdapter(PictureOrderDetailVideoActivity activity) {
        return activity.mediaAdapter;
    }

    /**
     * Registration is guarded by isRegistered, so this instance is never registered twice.
     * loadMedia must follow initViews because it uses folderProvider, mediaAdapter and titleText
     * created there. Any setup failure is printed and swallowed, leaving the screen as far as
     * setup got.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }

        try {
            this.setContentView(R.layout.picture_order_detail_media_download);
            businessMimeType = getIntent().getStringExtra("businessMimeType");
            businessType = getIntent().getStringExtra("businessType");
            AppInfo.getPackageName(context);
            // Category directory derived from the two extras; it becomes the builder's output tag.
            String outputTag = FileUtils2.getCategoryDirPath(context, businessType, businessMimeType);
            PictureSelectionBuilder builder = PictureSelector.fromActivity(PictureOrderDetailVideoActivity.this).createBuilder(chooseMode(), businessType
                    , businessMimeType);
            builder.withOutputTag(outputTag);
            // An upper limit of 100000 keeps select-all on a large folder within the maximum.
            builder.withMaxSelectNum(100000);
            builder.withMinSelectNum(1);
            builder.withGridSpan(4);
            builder.withSelectMode(2);
            builder.withCrop(true);
            builder.withCamera(false);
            builder.withCompress(true);
            builder.withSingle(true);
            builder.withImageSize(160, 160);
            this.initViews(savedInstanceState);
            this.loadMedia();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The media this screen lists; the order-detail screens of the other media types override it.
     */
    public int chooseMode() {
        return FileConfig.getChooseMode();
    }

    /**
     * Binds the views, sets up the grid, creates folderProvider from config and builds the
     * adapter. A view missing from the layout throws, and onCreate catches it.
     */
    public final void initViews(Bundle savedInstanceState) throws Exception {
        titleText = (TextView) this.findViewById(R.id.picture_title);
        File rootFile = Environment.getExternalStorageDirectory();
        String str = rootFile.getAbsolutePath();
        RelativeLayout picture_id_preview = (RelativeLayout) this.findViewById(R.id.picture_id_preview);
        backButton = (ImageView) this.findViewById(R.id.picture_left_back);
        confirmText = (TextView) this.findViewById(R.id.picture_right);
        mediaNumText = (TextView) this.findViewById(R.id.tv_media_num);
        imgNumText = (TextView) this.findViewById(R.id.tv_img_num);
        selectAllText = (TextView) this.findViewById(R.id.tv_all_select_num);
        selectAllText.setOnClickListener(this);
        recyclerView = (RecyclerView) this.findViewById(R.id.picture_recycler);
        confirmLayout = (LinearLayout) this.findViewById(R.id.ll_button_confirm);
        emptyView = (TextView) this.findViewById(R.id.tv_empty);
        // Must run after confirmText is bound; it also decides whether numAnimation is loaded.
        updateConfirmText(showSelectedCount);
        backButton.setOnClickListener(this);
        saveButton = (Button) this.findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        this.getString(R.string.picture_all_audio);

        recyclerView.setHasFixedSize(true);

        int spanCount = config.imageSpanCount;
        // Spacing of 2 dp converted to pixels; the span count matches the layout manager below, so
        // the gaps line up per column.
        recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, ScreenUtils.dpToPx(this, 2.0F), false));

        recyclerView.setLayoutManager(new GridLayoutManager(this, config.imageSpanCount));

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Reads config at this point, so chooseMode, durations and paths must be settled before
        // initViews runs.
        folderProvider = new ClearReporter(this, config.chooseMode, config.isGif,
                config.videoMaxSecond, config.videoMinSecond, config.typeCode, config.mimeTypeCode, config.outputPath);

        emptyView.setText(getString(R.string.picture_empty));
        TextViewUtil.setPrefixLabel(emptyView, 2);
        // Restores the selection written by onSaveInstanceState before the adapter is created, so
        // the adapter starts with it.
        if (savedInstanceState != null) {
            this.selectionMedias = PictureSelector.getResultMedia(savedInstanceState);
        }

        mediaAdapter = new MediaAdapter(this.context, config, true);
        mediaAdapter.setOnPhotoSelectChangedListener(this);
        mediaAdapter.setSelectedMedia(this.selectionMedias);
        recyclerView.setAdapter(mediaAdapter);


    }

    /**
     * Takes the first folder from folderProvider, marks it checked, and adopts its images only
     * when that list is at least as long as the current allMedias, so a shorter result never
     * replaces a longer one. The list is then sorted by size and given to the adapter. The title
     * shows the count, and the empty view appears only for zero items. Message 1 is posted at the
     * end even when there are no folders, so the loading dialog is always dismissed.
     */
    public void loadMedia() {
        List<LocalMediaFolder> albumList = folderProvider.getFolders();
        int folderCount = albumList.size();
        if (folderCount > 0) {
            LocalMediaFolder defaultFolder = albumList.get(0);
            defaultFolder.setChecked(true);
            List<LocalMedia> images = defaultFolder.getImages();
            if (images.size() >= allMedias.size()) {
                // allMedias now refers to the list returned by getImages, which sortBySize then
                // reorders in place.
                allMedias = images;
            }
        }
        if (mediaAdapter != null) {
            if (allMedias == null) allMedias = new ArrayList<>();
            sortBySize();
            mediaAdapter.setMediaList(allMedias);
            String allText = getString(R.string.str_all, String.valueOf(allMedias.size()));
            titleText.setText(allText);
            emptyView.setVisibility(allMedias.size() > 0 ? View.INVISIBLE : View.VISIBLE);
        }
        handler.sendEmptyMessage(1);
    }

    // 按文件大小从大到小排序
    public void sortBySize() {
        if (allMedias == null) return; // 如果list是空，函数直接返回。
        // Descending order: for sizes 300 and 120 this returns -1 and puts 300 first. Equal sizes
        // return 0, and because Collections.sort is stable they keep their folder order.
        Collections.sort(allMedias, new Comparator<LocalMedia>() {
            public int compare(LocalMedia o1, LocalMedia o2) {
                if (o1.getByteSize() < o2.getByteSize())
                    return 1;
                else if (o1.getByteSize() == o2.getByteSize())
                    return 0;
                else
                    return -1;
            }
        });
    }

    /**
     * Sets the initial confirm text. With enterAnim true it uses the count-over-limit form with 0
     * selected; otherwise it uses the plain select-files text. numAnimation is left loaded only
     * when enterAnim is false, matching the badge branch of updateSelectionUi.
     */
    public final void updateConfirmText(boolean enterAnim) {
        confirmText.setText(enterAnim ? getString(R.string.picture_num_selected, 0, config.selectionMode == 1 ? 1 : config.maxSelectNum)
                : getString(R.string.str_select_files));

        if (!enterAnim) {
            numAnimation = AnimationUtils.loadAnimation(this, R.anim.pic_anim_gallery_folder_enter);
        }
        numAnimation = enterAnim ? null : AnimationUtils.loadAnimation(this, R.anim.pic_anim_gallery_folder_enter);
    }

    @Override
    public void onSelectionChanged(List<LocalMedia> mediaList) {
        this.updateSelectionUi(mediaList);
    }

    @Override
    public void onPreviewClick(LocalMedia media, int position) {
        // The item is looked up by position in the adapter's current list.
        List<LocalMedia> images = mediaAdapter.getMediaList();
        if (images.size() >= position) {
            openVideoPreview(images,
                    position);
        }
    }

    /**
     * 视频预览
     */
    public void openVideoPreview(List<LocalMedia> images, int position) {
        try {
            // The player receives the file path, two true flags and a one-item list holding this
            // media. An out-of-range position throws inside the try and is only printed.
            LocalMedia media = images.get(position);
            String pictureType = media.getPictureType();

            Bundle bundle = new Bundle();
            ArrayList selectList = new ArrayList();
            selectList.add(media);
            bundle.putString("video_path", media.getPath());
            bundle.putBoolean("wx_is_vip", true);
            bundle.putBoolean("is_free", true);
            bundle.putSerializable("selectList", selectList);
            this.launchActivity(PictureVideoPlayActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each selected video into the external _Videos directory on a single-thread executor,
     * then broadcasts a media scan for each new file. A name loses a leading dot and gains .mp4
     * when it lacks that ending, e.g. .clip becomes clip.mp4 while a.MP4 is kept. A source whose
     * path or uri does not exist is skipped. A new executor is created per call and shut down
     * after the task is queued, so the queued copy still finishes.
     */
    public void saveVideosToGallery() {
        if (this.mediaAdapter == null) {
            return;
        }

        try {
            ExecutorService executorService = Executors.newFixedThreadPool(1);
            // 提交任务给ExecutorService进行处理
            try {
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        // 执行复制操作的代码
                        try {
                            File saveDirectory = FileUtils2.getOrCreateExternalDir("_Videos");
                            // The selection is read on the worker thread when the task runs, not
                            // when save is tapped.
                            for (LocalMedia media : getAdapter(PictureOrderDetailVideoActivity.this).getSelectedMedia()) {
                                try {
                                    // 发送广播通知更新系统相册
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    // 复制附件到指定文件夹
                                    String name = media.getName();
                                    // A leading dot would make the copy a hidden file.
                                    if (name.startsWith(".")) {
                                        name = name.substring(1);
                                    }
                                    String destFilePath = saveDirectory.getAbsolutePath() + "/" + name;
                                    if (!destFilePath.toLowerCase().endsWith(".mp4")) {
                                        destFilePath += ".mp4";
                                    }
                                    // Checked per item, so a missing source skips only that item;
                                    // an IOException from one copy is printed and the loop goes
                                    // on.
                                    boolean isExist = FileUtils2.uriOrFileExists(PictureOrderDetailVideoActivity.this.context, media.getPath());
                                    if (isExist) {
                                        String sourceFilePath = media.getPath();
                                        FileUtils2.copyFileOrUri(PictureOrderDetailVideoActivity.this.context, sourceFilePath, destFilePath);
                                    } else {
                                        continue;
                                    }
                                    // The scan targets the destination file, so the copy is what
                                    // gets indexed.
                                    intent.setData(Uri.fromFile(new File(destFilePath)));
                                    PictureOrderDetailVideoActivity.this.context.sendBroadcast(intent);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // 捕获并打印异常信息
                e.printStackTrace();
            }

            // 关闭ExecutorService
            executorService.shutdown();
            // The toast does not wait for the copy; it reports the selection size at this moment,
            // or the nothing-selected message when it is zero.
            if (mediaAdapter.getSelectedMedia().size() == 0) {
                String msg = getString(R.string.str_file_noselect);
                ToastUtils.show(PictureOrderDetailVideoActivity.this.context, msg);
            } else {
                String msg = getString(R.string.str_file_save_gallery_wx, String.valueOf(mediaAdapter.getSelectedMedia().size()), "_Videos");
                ToastUtils.show(PictureOrderDetailVideoActivity.this.context, msg);
            }
        } catch (Exception e) {
            // 捕获并打印异常信息
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int v = view.getId();
        if (v == R.id.picture_left_back) {
            closeActivity();
        }
        if (v == R.id.tv_all_select_num) {//全选
            // Equal counts clear the selection, e.g. 40 of 40 clears it while 39 of 40 selects all
            // 40.
            if (allMedias.size() == mediaAdapter.getSelectedMedia().size()) {
                mediaAdapter.setSelectedMedia(new ArrayList<>());
                recyclerView.setAdapter(mediaAdapter);
                selectAllText.setText(getString(R.string.str_select_all_wx));
            } else {
                mediaAdapter.setSelectedMedia(allMedias);
                recyclerView.setAdapter(mediaAdapter);
                selectAllText.setText(getString(R.string.str_select_all_cancel_wx));
            }
        }
        if (v == R.id.save) {
            saveVideosToGallery();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
        // closeActivity runs after the default back handling.
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void onDestroy() {
        // Unregisters from RxBus so events stop reaching this instance, clears the shared
        // CacheManager and cancels the badge animation.
        super.onDestroy();
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }

        CacheManager.getInstance().clear();
        if (numAnimation != null) {
            numAnimation.cancel();
            numAnimation = null;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the adapter's selection; initViews reads it back through
        // PictureSelector.getResultMedia.
        super.onSaveInstanceState(outState);
        if (mediaAdapter != null) {
            PictureSelector.setResultMedia(outState, mediaAdapter.getSelectedMedia());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

}
