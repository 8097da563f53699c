/*
 * Declares one callback, onViewTap, for the classes that handle taps.
 */
package app.view;

import android.view.View;

/** A single tap on a view, at x/y in the view's coordinates. */
public interface ViewTapListener {
    void onViewTap(View view, float x, float y);
}
