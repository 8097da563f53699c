package app.common.core.anim;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimUtils {

    /**
     * Thin pass-through that loads an animation resource by id through the platform's
     * AnimationUtils.
     */
    public static Animation loadAnimation(Context context, int id) {
        return AnimationUtils.loadAnimation(context, id);
    }
}
