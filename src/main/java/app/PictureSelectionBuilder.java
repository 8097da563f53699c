/*
 * Collects picker options for one launch and then starts one of six selector activities. Each
 * setter writes its value straight into the PictureSelectionConfig obtained in the constructor and
 * returns the builder, so calls can be chained. No option is placed on the Intent, so an option
 * set after an open call is written after the activity has already been launched. Each open call
 * runs the same sequence. It drops the tap when ClickThrottle reports a rapid click, then gets the
 * activity and optional fragment from the owning PictureSelector. It starts the activity for a
 * result through the fragment when one is still alive, and finally sets R.anim.activity_in as the
 * enter transition.
 */
package app;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.util.ClickThrottle;

import com.calsatro.wx.PictureSelectorAudioActivity;
import com.calsatro.wx.PictureSelectorClearImageActivity;
import com.calsatro.wx.PictureSelectorFileActivity;
import com.calsatro.wx.PictureSelectorImageActivity;
import com.calsatro.wx.PictureSelectorVideoActivity;
import com.calsatro.wx.PictureSelectorWechatImageActivity;
import com.calsatro.wx.R;
import com.calsatro.wx.config.PictureSelectionConfig;

public class PictureSelectionBuilder {

    /**
     * Target of every setter; assigned once, in the constructor, from
     * PictureSelectionConfig.getInstance().
     */
    public PictureSelectionConfig config;
    /**
     * Supplies the activity and fragment at open time; it holds both weakly, so either can be null
     * by then.
     */
    public PictureSelector selector;

    public PictureSelectionBuilder(PictureSelector selector, int chooseMode, String businessType, String businessMimeType) {

        this.selector = selector;
        config = PictureSelectionConfig.getInstance();
        config.chooseMode = chooseMode;
        // The business type fills three fields and the mime code two more. For example, type "3"
        // and code "31" set businessType, scanSource and typeCode to "3", and businessMimeType and
        // mimeTypeCode to "31".
        config.businessType = config.scanSource = config.typeCode = businessType;
        config.businessMimeType = config.mimeTypeCode = businessMimeType;
    }

    public PictureSelectionBuilder withOutputTag(String outputTag) {
        // One tag serves as both cachePath and outputPath.
        config.cachePath = config.outputPath = outputTag;
        return this;
    }

    public PictureSelectionBuilder withPreview(boolean enablePreview) {
        config.enablePreview = enablePreview;
        return this;
    }
    public PictureSelectionBuilder withGif(boolean enableGif) {

        config.isGif = enableGif;
        return this;
    }
    public PictureSelectionBuilder withCamera(boolean enableCamera) {

        config.enableCamera = enableCamera;
        return this;
    }

    public PictureSelectionBuilder withCompress(boolean enableCompress) {

        config.isCompress = enableCompress;
        return this;
    }

    public PictureSelectionBuilder withCrop(boolean enableCrop) {

        config.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionBuilder withVideoCover(boolean enableVideoCover) {

        config.enableVideoCover = enableVideoCover;
        return this;
    }

    /**
     * 等同于maxSelectNum
     */
    public PictureSelectionBuilder withMaxSelectNum(int maxSelectNum) {

        config.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionBuilder withMinSelectNum(int minSelectNum) {

        config.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelectionBuilder withSelectMode(int selectMode) {

        config.selectionMode = selectMode;
        return this;
    }

    public PictureSelectionBuilder withImageSize(int width, int height) {

        // Width and height are stored as given, with no range check; RestoreFragment passes 160 by
        // 160.
        config.imageWidth = width;
        config.imageHeight = height;
        return this;
    }


    public PictureSelectionBuilder withAspectRatio(int ratioX, int ratioY) {

        config.aspectRatioX = ratioX;
        config.aspectRatioY = ratioY;
        return this;
    }


    /**
     * Starts PictureSelectorFileActivity. The requestCode comes back in onActivityResult of the
     * fragment when one is present, otherwise of the activity.
     */
    public void openFileSelector(int requestCode) {

        // A throttled tap returns before any lookup, so nothing is launched and no transition is
        // set.
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        Activity activity = selector.getActivity();
        // The activity is weakly held; once it is gone, or the fragment was detached when the
        // selector was built, the call does nothing.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PictureSelectorFileActivity.class);

        Fragment fragment = selector.getFragment();
        // Launching through the fragment routes the result to the fragment's onActivityResult.
        // Selectors built from an activity alone have no fragment and fall back to the activity.
        if (fragment != null) {

            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

        // R.anim.activity_in is the enter animation, and 0 for the exit means the calling screen
        // leaves with no animation.
        activity.overridePendingTransition(R.anim.activity_in, 0);

    }
    /**
     * Same launch sequence as openFileSelector, but it starts PictureSelectorImageActivity.
     */
    public void openImageSelector(int requestCode) {

        if (ClickThrottle.isRapidClick()) {
            return;
        }
        Activity activity = selector.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PictureSelectorImageActivity.class);

        Fragment fragment = selector.getFragment();
        if (fragment != null) {

            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

        activity.overridePendingTransition(R.anim.activity_in, 0);

    }


    /**
     * Same launch sequence as openFileSelector, but it starts PictureSelectorVideoActivity.
     */
    public void openVideoSelector(int requestCode) {

        if (ClickThrottle.isRapidClick()) {
            return;
        }
        Activity activity = selector.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PictureSelectorVideoActivity.class);

        Fragment fragment = selector.getFragment();
        if (fragment != null) {

            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

        activity.overridePendingTransition(R.anim.activity_in, 0);

    }

    /**
     * Same launch sequence as openFileSelector, but it starts PictureSelectorWechatImageActivity.
     */
    public void openWechatImageSelector(int requestCode) {

        if (ClickThrottle.isRapidClick()) {
            return;
        }
        Activity activity = selector.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PictureSelectorWechatImageActivity.class);

        Fragment fragment = selector.getFragment();
        if (fragment != null) {

            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

        activity.overridePendingTransition(R.anim.activity_in, 0);

    }

    public PictureSelectionBuilder withGridSpan(int spanCount) {

        // Stored in imageSpanCount; RestoreFragment passes 4 for its image, audio and video
        // pickers and 2 for files.
        config.imageSpanCount = spanCount;
        return this;
    }

    public PictureSelectionBuilder withSingle(boolean single) {

        // Stored in config.single, a field separate from selectionMode, which withSelectMode sets.
        config.single = single;
        return this;
    }

    /**
     * Same launch sequence as openFileSelector, but it starts PictureSelectorClearImageActivity.
     */
    public void openClearImageSelector(int requestCode) {

        if (ClickThrottle.isRapidClick()) {
            return;
        }
        Activity activity = selector.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PictureSelectorClearImageActivity.class);

        Fragment fragment = selector.getFragment();
        if (fragment != null) {

            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

        activity.overridePendingTransition(R.anim.activity_in, 0);

    }

    /**
     * Same launch sequence as openFileSelector, but it starts PictureSelectorAudioActivity.
     */
    public void openAudioSelector(int requestCode) {

        if (ClickThrottle.isRapidClick()) {
            return;
        }
        Activity activity = selector.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PictureSelectorAudioActivity.class);

        Fragment fragment = selector.getFragment();
        if (fragment != null) {

            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

        activity.overridePendingTransition(R.anim.activity_in, 0);

    }

}
