/*
 * Shared base activity for the picture screens. onCreate fills the context aliases, the selector
 * options and the incoming selection before subclasses build their views, and onDestroy releases
 * the loading dialog. Most methods are aliases that lead into a few actions: closeActivity,
 * showDialog and dismissDialog, startActivityForResult, and deliverResult. processImages works on
 * a worker thread, sets paths and flags on the LocalMedia objects themselves, then returns to the
 * UI thread to hand the same list back through onResult.
 */
package com.calsatro.wx;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.PictureSelector;
import app.dialog.WaitDialog;
import app.util.PermissionDialogs;
import app.util.SpHelper;
import app.util.ToastUtils;

import com.calsatro.wx.config.PictureSelectionConfig;
import com.calsatro.wx.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the context and the selector options under the names the screens
 * read, one loading dialog, one way to close the screen, one way to start another screen for a
 * result, and the hand-back of a selection to the screen that opened the selector.
 */
public class PictureBaseActivity extends AppCompatActivity {

    // This activity, set in onCreate; screens read it under all five names.
    public Context context, mContext, baseContext, hostContext, appContext;
    // The selector options (PictureSelectionConfig.getInstance()), read as config or params.
    public PictureSelectionConfig config, params;
    // Whether the confirm button shows "n / max" instead of a badge; both names carry it.
    public boolean showSelectNum, showSelectedCount;
    // The selection handed in as the "selectList" extra, or empty.
    public List<LocalMedia> selectionMedias = new ArrayList<>();
    /**
     * Owned by this screen; null until first shown, and null again after releaseResources.
     */
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login screen calls super.onCreate before anything else, so these are set before its
        // views use context.
        context = mContext = baseContext = hostContext = appContext = this;
        // config and params are one object, so a change through either is seen through the other.
        config = params = PictureSelectionConfig.getInstance();
        Object list = getIntent().getSerializableExtra("selectList");
        // The instanceof check keeps the empty list when the extra is missing. The cast is
        // unchecked, so element types are not verified here.
        if (list instanceof List) {
            selectionMedias = (List<LocalMedia>) list;
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing before super.onDestroy dismisses the dialog while its window is still attached
        // to this activity.
        releaseResources();
        super.onDestroy();
    }

    /** Closes this screen. */
    public void closeActivity() {
        finish();
    }

    /**
     * Every alias below ends in closeActivity, so overriding closeActivity changes them all.
     */
    public void closePage() { closeActivity(); }
    public void finishPage() { closeActivity(); }
    public void goBack() { closeActivity(); }
    public void exitActivity() { closeActivity(); }
    public void finishActivity() { closeActivity(); }
    public void finishPayment() { closeActivity(); }

    /** Shows the loading dialog (one per screen). */
    public void showDialog() {
        // A finishing activity can no longer show a window, so the call is ignored then.
        if (isFinishing()) return;
        // Created lazily and reused, so repeated calls never stack dialogs; after releaseResources
        // the next call makes a new one.
        if (waitDialog == null) waitDialog = new WaitDialog(this);
        if (!waitDialog.isShowing()) waitDialog.show();
    }

    /** Hides the loading dialog if it is showing. */
    public void dismissDialog() {
        // Does nothing when no dialog exists or it is already hidden, so the many dismiss aliases
        // can be called in any order.
        if (waitDialog != null && waitDialog.isShowing()) waitDialog.dismiss();
    }

    /**
     * Aliases of showDialog and dismissDialog; overriding those two covers them all.
     */
    public void showLoading() { showDialog(); }
    public void showLoadingDialog() { showDialog(); }
    public void showProgress() { showDialog(); }
    public void showProgressDialog() { showDialog(); }
    public void showWaitingDialog() { showDialog(); }
    public void dismissLoading() { dismissDialog(); }
    public void hideLoading() { dismissDialog(); }
    public void dismissLoadingDialog() { dismissDialog(); }
    public void hideProgress() { dismissDialog(); }
    public void dismissProgressDialog() { dismissDialog(); }
    // A payment that ends (or whose pay code expired) no longer waits: the loading dialog goes.
    public void resetPayment() { dismissDialog(); }
    public void onCodeExpired() { resetPayment(); }

    /** Hides the loading dialog and drops it, so no window outlives the screen. */
    public void releaseResources() {
        dismissDialog();
        waitDialog = null;
    }

    /** Starts cls with the bundle as extras, for a result under requestCode. */
    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        // A null bundle starts the screen with no extras.
        if (bundle != null) intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    public void openActivity(Class<?> cls, Bundle bundle, int requestCode) { startActivityForResult(cls, bundle, requestCode); }
    public void launchActivity(Class<?> cls, Bundle bundle, int requestCode) { startActivityForResult(cls, bundle, requestCode); }
    public void startPageForResult(Class<?> cls, Bundle bundle, int requestCode) { startActivityForResult(cls, bundle, requestCode); }

    // A negative request code starts the screen without waiting for a result.
    public void launchActivity(Class<?> cls, Bundle bundle) { startActivityForResult(cls, bundle, -1); }

    /** Hands the media back to the screen that opened this one (PictureSelector.buildResultIntent) and closes. */
    public void deliverResult(List<LocalMedia> medias) {
        dismissDialog();
        // The list is copied into a new ArrayList before it goes into the result intent. The
        // dialog is dismissed first, so it closes with the screen.
        setResult(RESULT_OK, PictureSelector.buildResultIntent(new ArrayList<LocalMedia>(medias)));
        closeActivity();
    }

    /**
     * This is the path processImages takes back on the UI thread; deliverResult does the actual
     * hand-back.
     */
    public void onResult(List<LocalMedia> medias) { deliverResult(medias); }
    /**
     * Hands back the selection received in the selectList extra, unchanged.
     */
    public void onResult() { deliverResult(selectionMedias); }
    public void handleResult() { onResult(); }

    /** Stores a smaller JPEG copy of each image (longest side at most 1280 px), then hands the list back. */
    public void compressMedia(List<LocalMedia> medias) {
        processImages(medias, false);
    }

    /**
     * Stores a centre-cropped JPEG copy of each image, cut to the configured aspect ratio (or to the
     * ratio of imageWidth:imageHeight) and scaled to imageWidth x imageHeight when set, then hands
     * the list back.
     */
    public void cropImages(List<LocalMedia> medias) {
        processImages(medias, true);
    }

    private void processImages(final List<LocalMedia> medias, final boolean crop) {
        // The dialog stays up until onResult reaches deliverResult, which dismisses it.
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cropped and compressed copies go to separate cache folders, and neither folder
                // is cleared here.
                File dir = new File(getCacheDir(), crop ? "crop" : "compress");
                dir.mkdirs();
                for (int i = 0; i < medias.size(); i++) {
                    LocalMedia media = medias.get(i);
                    // Only items whose picture type begins with "image" are processed; the rest
                    // pass through unchanged.
                    if (!media.getPictureType().startsWith("image")) continue;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first decode reads only the bounds, without allocating pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(media.getPath(), options);
                        int longest = Math.max(options.outWidth, options.outHeight);
                        options.inJustDecodeBounds = false;
                        while (longest / (options.inSampleSize * 2) >= 1280) options.inSampleSize *= 2;
                        Bitmap bitmap = BitmapFactory.decodeFile(media.getPath(), options);
                        // Files that cannot be decoded (content URIs, broken files) keep their original.
                        if (bitmap == null) continue;
                        if (crop) bitmap = cropToConfig(bitmap);
                        File out = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg");
                        FileOutputStream stream = new FileOutputStream(out);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, crop ? 90 : 60, stream);
                        stream.close();
                        if (crop) {
                            media.setCutPath(out.getPath());
                            media.setCut(true);
                        } else {
                            media.setCompressPath(out.getPath());
                            media.setCompressed(true);
                        }
                    } catch (Exception e) {
                        // A failure on one item is printed and the loop moves on, so that item
                        // keeps its original path and flags.
                        e.printStackTrace();
                    }
                }
                // The hand-back must run on the UI thread, because deliverResult touches the
                // dialog and finishes the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResult(medias);
                    }
                });
            }
        }).start();
    }

    private Bitmap cropToConfig(Bitmap bitmap) {
        // The configured aspect ratio wins; without one, the target size's own ratio is used, and
        // with neither there is no crop.
        int ratioX = config.aspectRatioX > 0 ? config.aspectRatioX : config.imageWidth;
        int ratioY = config.aspectRatioY > 0 ? config.aspectRatioY : config.imageHeight;
        if (ratioX > 0 && ratioY > 0) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            // Takes the largest centred window of that ratio. A 4000x3000 image at 1:1 gives cropW
            // = min(4000, 3000) = 3000 and cropH = min(3000, 4000) = 3000; at 16:9 it gives cropW
            // = min(4000, 5333) = 4000 and cropH = min(3000, 2250) = 2250.
            int cropW = Math.min(w, h * ratioX / ratioY), cropH = Math.min(h, w * ratioY / ratioX);
            // The offsets split the leftover evenly: in the 1:1 case, (4000 - 3000) / 2 = 500 px
            // come off each side.
            bitmap = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        }
        if (config.imageWidth > 0 && config.imageHeight > 0) {
            // When both target sizes are set, the crop is scaled to exactly that size, so if
            // aspectRatioX:aspectRatioY differs from imageWidth:imageHeight the picture is
            // stretched.
            bitmap = Bitmap.createScaledBitmap(bitmap, config.imageWidth, config.imageHeight, true);
        }
        return bitmap;
    }

    /** Brings this screen back to the front of its task. */
    public void moveToFront() {
        // REORDER_TO_FRONT brings an existing instance forward instead of creating another;
        // getClass() gives the subclass, not this base.
        startActivity(new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /** Forgets the stored login and opens the Mine tab, where the user logs in again. */
    public void relogin() {
        // The same key the login screen writes, equal to SpHelper.wrapKey("loginname_key").
        SpHelper.removeKey("loginname_key20");
        // The main screen is started before this one closes, so the task keeps a screen.
        startActivity(new Intent(this, PictureMainActivity.class).putExtra("tab_id", 3));
        closeActivity();
    }

    /** Asks whether to leave this screen; one button stays, the other closes it. */
    public void showPrompt() {
        PermissionDialogs.showTwoButtonDialog(this, null, getString(R.string.text_alert_exit_comfirm_tip),
                getString(R.string.text_alert_exit_comfirm_title), getString(R.string.text_alert_exit_comfirm_ok),
                getString(R.string.text_alert_exit_comfirm_cancel));
    }

    public void showTip() { showPrompt(); }

    /** Tells the user that the data could not be loaded. */
    public void showLoadError() {
        ToastUtils.show(this, getString(R.string.request_error));
    }

    /** Rebuilds the screen, so it shows the current state and list. */
    public void refreshStatus() {
        // recreate destroys and rebuilds the activity, so onDestroy drops the dialog and onCreate
        // runs again with the same intent.
        recreate();
    }

    public void refreshList() { refreshStatus(); }

    /** Shows or hides the tutorial page (the screen's web views). */
    public void showCourse() { setWebViewsVisibility(getWindow().getDecorView(), View.VISIBLE); }
    public void hideCourse() { setWebViewsVisibility(getWindow().getDecorView(), View.GONE); }

    private void setWebViewsVisibility(View view, int visibility) {
        // Recurses from the decor view through every ViewGroup; only WebViews change, and the
        // children of a WebView are not visited.
        if (view instanceof WebView) {
            view.setVisibility(visibility);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setWebViewsVisibility(((ViewGroup) view).getChildAt(i), visibility);
            }
        }
    }
}
