/*
 * Holds weak references to the calling activity and an optional fragment, so that keeping a
 * selector does not keep those screens alive. It passes itself to each PictureSelectionBuilder,
 * which reads both references back when it launches. Static helpers pack a result list into an
 * Intent and keep picked media in PriceConfig.selectedMediaList, which getResultMedia returns.
 */
package app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.config.PriceConfig;

import com.calsatro.wx.entity.LocalMedia;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    public final WeakReference<Activity> activityRef;
    public final WeakReference<Fragment> fragmentRef;

    public PictureSelector(Activity activity) {

        // No fragment is given, so getFragment returns null and launches go through the activity.
        this(activity, null);
    }

    public static PictureSelector fromActivity(Activity activity) {

        return new PictureSelector(activity);
    }

    public Fragment getFragment() {

        return fragmentRef != null ? fragmentRef.get() : null;
    }

    public PictureSelector(Fragment fragment) {

        // fragment.getActivity() is null for a detached fragment, and the builder then skips the
        // launch.
        this(fragment.getActivity(), fragment);
    }

    public static PictureSelector fromFragment(Fragment fragment) {

        return new PictureSelector(fragment);
    }


    public PictureSelector(Activity activity, Fragment fragment) {

        activityRef = new WeakReference(activity);
        fragmentRef = new WeakReference(fragment);
    }


    public PictureSelectionBuilder createBuilder(int chooseMode, String businessType, String businessMimeType) {

        return new PictureSelectionBuilder(this, chooseMode, businessType, businessMimeType);
    }

    public static Intent buildResultIntent(List<LocalMedia> localMedias) {

        // The cast needs a Serializable list, such as an ArrayList; the list is stored under
        // "extra_result_media".
        return new Intent().putExtra("extra_result_media", (Serializable) localMedias);
    }


    public static List<LocalMedia> getResultMedia(Bundle bundle) {

        if (bundle != null) {

            // The bundle serves only as a presence check; its contents are never read, and the
            // shared list is returned as it is.
            return PriceConfig.selectedMediaList;

        } else {

            // Returns a fresh empty list, so callers can iterate without a null check.
            return new ArrayList<LocalMedia>();
        }
    }

    public static void setResultMedia(Bundle bundle, List<LocalMedia> localMediaList) {

        // Replaces the shared list with a new copy, so later changes to localMediaList do not show
        // through. The bundle argument is ignored, and a null list throws from addAll.
        PriceConfig.selectedMediaList = new ArrayList<>();
        PriceConfig.selectedMediaList.addAll(localMediaList);
    }


    public Activity getActivity() {

        return activityRef.get();
    }
}
