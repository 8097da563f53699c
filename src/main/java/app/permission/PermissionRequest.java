/*
 * Asks for runtime permissions. First it checks which ones are already granted, and only the
 * missing ones go to the system. The request runs through a headless fragment that is found by
 * tag, or added at once with commitNow. A PublishSubject is stored in that fragment; subscribing
 * launches the request, and the fragment's onRequestPermissionsResult sends one answer and
 * completes the subject. Only one request per activity can be tracked at a time, because each new
 * call replaces the subject held by the fragment.
 */
package app.permission;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the system for runtime permissions through a headless fragment added to the activity:
 * new PermissionRequest(activity).permissions(...) emits once whether all of them are granted.
 */
public class PermissionRequest {

    private static final String TAG = "PermissionRequest";
    /**
     * Callbacks with any other request code are ignored, so this value only has to differ from the
     * other codes the fragment could receive.
     */
    private static final int REQUEST_CODE = 42;

    private final FragmentActivity activity;

    public PermissionRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Emits true at once when every permission is already granted. Otherwise the system dialog is
     * shown for the missing ones when subscribed, and its answer is emitted on the main thread.
     */
    public Observable<Boolean> permissions(String... permissions) {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // The answer is already known, so no fragment is added and no dialog appears.
            return Observable.just(true);
        }
        final RequestFragment fragment = getFragment();
        final PublishSubject<Boolean> result = PublishSubject.create();
        fragment.result = result;
        // The request starts when someone subscribes, not when permissions() is called. A second
        // subscription starts the request a second time.
        return result.doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            }
        });
    }

    private RequestFragment getFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // commitNow adds the fragment right away, so it can receive the callback. Like any
            // commit, it throws when the activity's state has already been saved.
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** The fragment without a view that receives the system's answer. */
    public static class RequestFragment extends Fragment {

        PublishSubject<Boolean> result;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || result == null) return;
            // An empty grantResults, which the system delivers when the request is interrupted,
            // counts as denied.
            boolean granted = grantResults.length > 0;
            for (int grant : grantResults) {
                granted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            result.onNext(granted);
            result.onComplete();
            // Cleared so that a later callback cannot send to a subject that has already
            // completed.
            result = null;
        }
    }
}
