// Stand-in for the screen-transition-effects library: slides between activities.
package screen.transition.effects;

import android.app.Activity;
import android.content.Context;

import com.bcpdigital.app.R;

/** Applies a slide as the pending transition of the activity that is starting or finishing. */
public final class TransitionAnimator {
    private TransitionAnimator() {
    }

    /** The app asks for "right-to-left" (screens move leftwards), the one slide this stand-in has. */
    public static void animate(Context context, String type) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.right_move, R.anim.move_left);
        }
    }
}
