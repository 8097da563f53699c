/*
 * Lists the user's local files of one kind and lets them be previewed, selected, and then either
 * exported or paid for. onCreate registers with RxBus, picks the grid or row adapter by kind, asks
 * PayHttpClient for membership and starts a background scan. The scan walks scanDirs through
 * scanFolder, filtering with typeOf, and the sorted result reaches showMedia on the UI thread
 * unless the screen was destroyed. Selection lives in the active adapter and updateSelection
 * mirrors it into the count, select-all and confirm controls. The paid flag, set later by the
 * membership event, decides in confirm between export and payment, and is passed to every viewer.
 */
package com.calsatro.wx;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MediaAdapter;
import app.adapter.MediaAdapter2;
import app.cache.CacheManager;
import app.config.FileConfig;
import app.config.PriceConfig;
import app.event.RxBus;
import app.util.DeviceUtils;
import app.util.FileUtils2;
import app.util.MediaExporter;
import app.util.MimeUtils;
import app.util.PayHttpClient;
import app.util.ToastUtils;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The body of the five selector screens (images, WeChat/QQ images, videos, audio, files). It walks
 * the folders the configured businessMimeType implies for files of the screen's kind, lists them
 * (a thumbnail grid for images and videos, rows for audio and files), opens the preview or player
 * on a tap, and on confirm exports the selection for members or opens the payment screen with it.
 * Membership comes from PayHttpClient.checkVipMember and the event it posts for the mime type.
 * Subclasses pass their kind and receive the events (RxBus only finds handlers declared on the
 * subscriber's own class), forwarding them to onEvent.
 */
public abstract class PictureSelectorMediaActivity extends PictureBaseActivity
        implements View.OnClickListener, MediaAdapter.OnPhotoSelectListener {

    // Folders under the storage root per app; "" is the whole storage
    public static final List<String> WECHAT_DIRS = Arrays.asList("tencent/MicroMsg", "Android/data/com.tencent.mm",
            "Pictures/WeiXin", "Download/WeiXin");
    /**
     * Paths are relative to the storage root and are compared with the relative path built in
     * scanFolder, so entries must have no leading or trailing slash.
     */
    public static final List<String> QQ_DIRS = Arrays.asList("tencent/QQfile_recv", "tencent/MobileQQ",
            "tencent/QQ_Images", "Android/data/com.tencent.mobileqq", "Pictures/QQ");

    /**
     * All extension tables are lower case, because typeOf lower-cases the name's extension before
     * looking it up.
     */
    public static final List<String> IMAGE_EXTS = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic");
    public static final List<String> VIDEO_EXTS = Arrays.asList("mp4", "3gp", "avi", "mpg", "mpeg", "mov", "mkv",
            "webm", "flv", "wmv", "m4v", "amv");
    public static final List<String> AUDIO_EXTS = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr",
            "awb", "3gpp", "slk", "silk", "mqcc");
    public static final List<String> FILE_EXTS = Arrays.asList("doc", "docx", "docm", "dotx", "wps", "ppt", "pptx",
            "pptm", "ppsx", "ppsm", "ppam", "potm", "potx", "xls", "xlsx", "xlsm", "txt", "text", "chm", "pdf", "zip",
            "rar", "apk");

    // FileConfig.ofImage/ofVideo/ofAudio/ofFile
    public final int kind;
    /**
     * String resource id used as the screen title.
     */
    public final int titleRes;
    public String businessType, businessMimeType;
    // Set by the membership event for businessMimeType
    public boolean paid;
    /**
     * volatile because the scan thread reads it while onDestroy sets it on the UI thread. Once
     * set, the walk stops at the next file and the pending result is dropped.
     */
    public volatile boolean stopped;
    // Whether files without an extension are typed by content (only in the WeChat/QQ folders)
    public boolean sniffUnnamed;
    public String packageName;
    /**
     * Empty until the scan finishes, then replaced wholesale by showMedia; the select-all check
     * and the selected-of-total count compare against it.
     */
    public List<LocalMedia> mediaList = new ArrayList<>();
    /**
     * Exactly one of the two adapters is non-null, chosen by kind in onCreate; selection() and
     * showMedia rely on that.
     */
    public MediaAdapter gridAdapter;
    public MediaAdapter2 listAdapter;
    public RecyclerView recyclerView;
    public ImageView backButton;
    public TextView titleText, selectCountText, selectAllText, emptyText;
    public Button confirmButton;

    public PictureSelectorMediaActivity(int kind, int titleRes) {
        this.kind = kind;
        this.titleRes = titleRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_selector_media);
        // The guard keeps a second registration from happening; the @Subscribe method of the
        // subclass is what receives events.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        businessType = config.businessType;
        businessMimeType = config.businessMimeType;
        packageName = getPackageName();
        backButton = (ImageView) findViewById(R.id.picture_left_back);
        titleText = (TextView) findViewById(R.id.picture_title);
        selectCountText = (TextView) findViewById(R.id.picture_right);
        selectAllText = (TextView) findViewById(R.id.id_select_all);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        recyclerView = (RecyclerView) findViewById(R.id.picture_recycler);
        confirmButton = (Button) findViewById(R.id.btn_picture_right);
        backButton.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        titleText.setText(getString(titleRes));
        if (kind == FileConfig.ofImage() || kind == FileConfig.ofVideo()) {
            // Math.max keeps the span count at 1 or more, because GridLayoutManager rejects counts
            // below 1.
            recyclerView.setLayoutManager(new GridLayoutManager(this, Math.max(1, config.imageSpanCount)));
            gridAdapter = new MediaAdapter(this, config, kind == FileConfig.ofVideo());
            gridAdapter.setOnPhotoSelectChangedListener(this);
            recyclerView.setAdapter(gridAdapter);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            listAdapter = new MediaAdapter2(this, mediaList, true);
            recyclerView.setAdapter(listAdapter);
        }
        // Starts the controls at 0 selected with confirm disabled, before any data exists.
        updateSelection(new ArrayList<LocalMedia>());
        // The membership check runs before the scan, and its answer arrives later as an event, so
        // paid is false until then and confirm goes to payment. Failures are only logged.
        try {
            PayHttpClient.checkVipMember(DeviceUtils.getDeviceId(this), businessMimeType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startScan();
    }

    @Override
    protected void onDestroy() {
        // Set first so that the scan thread and its queued UI callback see it before the views go
        // away.
        stopped = true;
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        // Clears the shared cache that openItem fills with saveSelection for the image preview.
        CacheManager.getInstance().clear();
        super.onDestroy();
    }

    /** Handles the membership event and the row events of MediaAdapter2 (2901 check, 2902 uncheck, 2911 tap). */
    public void onEvent(EventEntity event) {
        // paid becomes true only for a Boolean TRUE payload; any other payload, including null,
        // sets it false. Events with other codes fall through to the row checks.
        if (event.what == vipEventCode(businessMimeType)) {
            paid = Boolean.TRUE.equals(event.obj);
        } else if (listAdapter != null && event.obj instanceof LocalMedia && mediaList.contains(event.obj)) {
            LocalMedia media = (LocalMedia) event.obj;
            if (event.what == 2901 || event.what == 2902) {
                media.setChecked(event.what == 2901);
                // The check state is written on the media first, so the adapter's selected list
                // read back afterwards includes the change.
                updateSelection(listAdapter.getSelectedList());
            } else if (event.what == 2911) {
                // indexOf uses the same equals lookup as contains above, so the index is valid
                // here.
                openItem(mediaList, mediaList.indexOf(media));
            }
        }
    }

    /** The event PayHttpClient.checkVipMember posts for a mime type; -1 where it posts none. */
    public static int vipEventCode(String mime) {
        // Parallel arrays: the code at index i belongs to the mime at index i, so both must change
        // together. For example, "21" sits at index 4 and maps to 2847, while "122" is absent and
        // gives -1.
        String[] mimes = {"11", "12", "121", "20", "21", "51", "50", "65", "30", "31"};
        int[] codes = {2815, 2816, 2848, 2846, 2847, 2849, 2850, 2855, 2910, 2909};
        int i = Arrays.asList(mimes).indexOf(mime);
        return i < 0 ? -1 : codes[i];
    }

    /** The folders under the storage root this mime type covers. */
    public List<String> scanDirs() {
        // For example, "12" walks all nine WECHAT_DIRS and QQ_DIRS folders, "122" only the QQ ones
        // and "121" only the WeChat ones. Every other mime, including null, gets the single ""
        // entry, which means the whole storage.
        if ("12".equals(businessMimeType)) {
            // Copied because the Arrays.asList constants are fixed-size and addAll on them would
            // throw.
            List<String> dirs = new ArrayList<>(WECHAT_DIRS);
            dirs.addAll(QQ_DIRS);
            return dirs;
        }
        if ("122".equals(businessMimeType)) return QQ_DIRS;
        if (Arrays.asList("121", "21", "31", "51").contains(businessMimeType)) return WECHAT_DIRS;
        return Collections.singletonList("");
    }

    public final void startScan() {
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getString(R.string.scan_progress_text, "0"));
        // Derived from the same scanDirs as the thread uses, so sniffing is on only when the walk
        // is limited to named folders and never for a whole-storage scan. It is set before the
        // thread starts, so the thread sees the value.
        sniffUnnamed = !scanDirs().contains("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<LocalMedia> found = new ArrayList<>();
                String root = FileUtils2.getExternalStoragePath();
                for (String dir : scanDirs()) {
                    // An empty entry means the root itself; other entries are joined under it with
                    // a slash.
                    scanFolder(new File(dir.isEmpty() ? root : root + "/" + dir), found);
                }
                // Largest first, as in the other media screens
                Collections.sort(found, new Comparator<LocalMedia>() {
                    @Override
                    public int compare(LocalMedia a, LocalMedia b) {
                        // The arguments are reversed to sort in descending order, so sizes of 5
                        // MB, 1 KB and 200 KB come out as 5 MB, 200 KB, 1 KB.
                        return Long.compare(b.getByteSize(), a.getByteSize());
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped if the screen was destroyed during the scan, so
                        // showMedia never touches views that are gone.
                        if (!stopped) showMedia(found);
                    }
                });
            }
        }).start();
    }

    /**
     * Recursive walk adding the files of this screen's kind. Skips this app's own folders, and for
     * phone images ("11") the WeChat and QQ folders (WECHAT_DIRS, QQ_DIRS and any com.tencent.mm or
     * com.tencent.mobileqq folder), which the WeChat/QQ image screen covers.
     */
    public void scanFolder(File dir, final List<LocalMedia> found) {
        // listFiles returns null for a missing or unreadable folder, which quietly ends that
        // branch.
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Checked for each entry so that destroying the screen stops the walk promptly; the
            // partial list is then discarded by the UI callback.
            if (stopped) return;
            String name = file.getName();
            if (file.isDirectory()) {
                // The path relative to the storage root: root/tencent/MicroMsg gives
                // "tencent/MicroMsg", which is the form WECHAT_DIRS and QQ_DIRS are matched in.
                String rel = file.getPath().substring(FileUtils2.getExternalStoragePath().length() + 1);
                boolean tencent = name.equals("com.tencent.mm") || name.equals("com.tencent.mobileqq")
                        || WECHAT_DIRS.contains(rel) || QQ_DIRS.contains(rel);
                // Folders whose name contains this app's package name are skipped for every kind;
                // the WeChat/QQ exclusion applies only to "11".
                if (!name.contains(packageName) && !("11".equals(businessMimeType) && tencent)) {
                    scanFolder(file, found);
                }
                continue;
            }
            String ext = typeOf(file);
            if (ext == null) continue;
            // Only documents get a type code from FileUtils2; every other kind stores 0.
            int mimeCode = kind == FileConfig.ofFile() ? FileUtils2.getDocTypeCode(ext) : 0;
            found.add(new LocalMedia(file.getAbsolutePath(), file.lastModified(), mimeCode, pictureType(ext),
                    0, 0, file.length(), name));
            // Progress is posted once per 50 finds (at 50, 100, 150, ...) to limit UI work. count
            // is captured because found keeps growing on this thread.
            if (found.size() % 50 == 0) {
                final int count = found.size();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyText.setText(getString(R.string.scan_progress_text, String.valueOf(count)));
                    }
                });
            }
        }
    }

    /**
     * The file's extension when it is of this screen's kind, else null. Images under 1 KB are
     * skipped. Files without an extension in the WeChat/QQ folders (chat images, moments videos)
     * are typed by their content.
     */
    public String typeOf(File file) {
        // Picks the extension table by kind; anything that is not image, video or audio uses
        // FILE_EXTS.
        List<String> exts = kind == FileConfig.ofImage() ? IMAGE_EXTS : kind == FileConfig.ofVideo() ? VIDEO_EXTS
                : kind == FileConfig.ofAudio() ? AUDIO_EXTS : FILE_EXTS;
        // Images under 1024 bytes are rejected before the name is looked at, so a 900-byte .png is
        // never listed.
        if (kind == FileConfig.ofImage() && file.length() < 1024) return null;
        String ext = FileUtils2.getFileExtension(file.getName()).toLowerCase();
        if (exts.contains(ext)) return ext;
        // Only names with no extension at all are sniffed, and only when sniffUnnamed is set; a
        // file with an unknown extension is never sniffed.
        if (ext.isEmpty() && sniffUnnamed) {
            String sniffed = MimeUtils.getExtension(file.getPath());
            // A sniffed type must still be in this kind's table, so content sniffed as a video is
            // not listed on the image screen.
            if (sniffed != null && exts.contains(sniffed)) return sniffed;
        }
        return null;
    }

    public String pictureType(String ext) {
        String prefix = kind == FileConfig.ofImage() ? "image/" : kind == FileConfig.ofVideo() ? "video/"
                : kind == FileConfig.ofAudio() ? "audio/" : "application/";
        // Builds a MIME-style string from the kind and the extension, normalising jpg to jpeg:
        // "jpg" gives "image/jpeg" and "pdf" gives "application/pdf".
        return prefix + ("jpg".equals(ext) ? "jpeg" : ext);
    }

    public void showMedia(List<LocalMedia> found) {
        mediaList = found;
        if (gridAdapter != null) {
            gridAdapter.setMediaList(mediaList);
        } else {
            listAdapter.setMediaList(mediaList);
        }
        // The progress text is swapped for the empty message, which stays visible only when
        // nothing was found.
        emptyText.setText(getString(R.string.picture_empty));
        emptyText.setVisibility(mediaList.isEmpty() ? View.VISIBLE : View.GONE);
        // The selection is read back from the adapter after the new list is set, so the counts
        // match what the adapter holds.
        updateSelection(selection());
    }

    public List<LocalMedia> selection() {
        return gridAdapter != null ? gridAdapter.getSelectedMedia() : listAdapter.getSelectedList();
    }

    public void updateSelection(List<LocalMedia> selected) {
        // Confirm is enabled only when at least one item is selected; the count shows selected of
        // total, for example 3 of 120.
        confirmButton.setEnabled(!selected.isEmpty());
        selectCountText.setText(getString(R.string.picture_num_selected, selected.size(), mediaList.size()));
        // An empty list never counts as all selected, so the label stays on select-all.
        boolean all = !mediaList.isEmpty() && selected.size() == mediaList.size();
        selectAllText.setText(getString(all ? R.string.cancel_select_all : R.string.select_all));
    }

    @Override
    public void onSelectionChanged(List<LocalMedia> selection) {
        updateSelection(selection);
    }

    @Override
    public void onPreviewClick(LocalMedia media, int position) {
        // Uses the grid's own list, so the position matches the item that was tapped.
        openItem(gridAdapter.getMediaList(), position);
    }

    /** Images open the preview, videos and audio their player; files have no preview. */
    public void openItem(List<LocalMedia> list, int position) {
        // Out-of-range positions, including -1 from a failed indexOf, are ignored.
        if (position < 0 || position >= list.size()) return;
        LocalMedia media = list.get(position);
        ArrayList<LocalMedia> one = new ArrayList<>();
        one.add(media);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectList", one);
        // The current membership flag travels with the item; it is false until the membership
        // event arrives.
        bundle.putBoolean("wx_is_vip", paid);
        if (kind == FileConfig.ofImage()) {
            // Only the image path stores the whole list in CacheManager, and onDestroy clears it.
            CacheManager.getInstance().saveSelection(list);
            bundle.putString("businessType", businessType);
            bundle.putString("businessMimeType", businessMimeType);
            // Request code 1 is used for every viewer and payment screen started here; documents
            // match no branch, so tapping one launches nothing.
            launchActivity(PicturePreviewActivity.class, bundle, 1);
        } else if (kind == FileConfig.ofVideo()) {
            bundle.putString("video_path", media.getPath());
            bundle.putBoolean("is_free", false);
            launchActivity(PictureVideoPlayActivity.class, bundle, 1);
        } else if (kind == FileConfig.ofAudio()) {
            bundle.putString("audio_path", media.getPath());
            bundle.putString("audio_name", media.getName());
            launchActivity(PicturePlayAudioActivity.class, bundle, 1);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picture_left_back) {
            closeActivity();
        } else if (id == R.id.id_select_all) {
            // Compares the size of the adapter's selection with the full list. When they match,
            // including when both are empty, the tap clears the selection; otherwise it selects
            // everything.
            boolean all = selection().size() == mediaList.size();
            List<LocalMedia> selected = all ? new ArrayList<LocalMedia>() : mediaList;
            if (gridAdapter != null) {
                gridAdapter.setSelectedMedia(selected);
                gridAdapter.refreshAll();
            } else {
                // Rows keep their own checked flag, so each media is updated as well as the
                // adapter's list, and the controls are refreshed here. The grid path leaves this
                // to its adapter.
                for (LocalMedia media : mediaList) media.setChecked(!all);
                listAdapter.setSelectedList(selected);
                listAdapter.notifyDataSetChanged();
                updateSelection(listAdapter.getSelectedList());
            }
        } else if (id == R.id.btn_picture_right) {
            confirm();
        }
    }

    /** Members export the selection; others go to the payment screen with it. */
    public void confirm() {
        // Copied before it is handed on, because PriceConfig keeps this reference after the screen
        // changes.
        List<LocalMedia> selected = new ArrayList<>(selection());
        if (selected.isEmpty()) {
            ToastUtils.show(this, getString(R.string.picture_please_select));
            return;
        }
        // Members export directly and never see a payment screen.
        if (paid) {
            export(selected);
            return;
        }
        // The selection is handed over in the static PriceConfig.selectedMediaList, not in the
        // bundle.
        PriceConfig.selectedMediaList = selected;
        Bundle bundle = new Bundle();
        bundle.putString("businessType", businessType);
        bundle.putString("businessMimeType", businessMimeType);
        Class<?> payment = kind == FileConfig.ofImage() ? PicturePaymentImagesActivity.class
                : kind == FileConfig.ofVideo() ? PicturePaymentVideosActivity.class
                : kind == FileConfig.ofAudio() ? PicturePaymentAudiosActivity.class : PicturePaymentAllActivity.class;
        // businessType "9" overrides the kind and always opens PicturePaymentAllActivity;
        // otherwise documents also go there, and each other kind goes to its own payment screen.
        launchActivity("9".equals(businessType) ? PicturePaymentAllActivity.class : payment, bundle, 1);
    }

    /** Copies the selection to Images, _Videos, _Audios or _Files (MediaExporter). */
    public void export(List<LocalMedia> selected) {
        // The toast fires as soon as the export call returns and names the target folder, for
        // example "5" and "_Videos" for five videos.
        String count = String.valueOf(selected.size());
        if (kind == FileConfig.ofImage()) {
            MediaExporter.exportImages(this, selected);
            ToastUtils.show(this, getString(R.string.picture_export_image_sucess, count, "Images"));
        } else if (kind == FileConfig.ofVideo()) {
            MediaExporter.exportVideos(this, selected);
            ToastUtils.show(this, getString(R.string.picture_export_video_sucess, count, "_Videos"));
        } else if (kind == FileConfig.ofAudio()) {
            MediaExporter.exportAudios(this, selected);
            ToastUtils.show(this, getString(R.string.picture_export_audio_sucess, count, "_Audios"));
        } else {
            MediaExporter.exportFiles(this, selected);
            ToastUtils.show(this, getString(R.string.picture_export_file_sucess, count, "_Files"));
        }
    }
}
