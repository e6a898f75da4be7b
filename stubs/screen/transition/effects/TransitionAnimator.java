// Stand-in for the screen-transition-effects library: slides between activities by a named direction.
package screen.transition.effects;

import android.app.Activity;
import android.content.Context;

import com.bcpdigital.app.R;

/** Applies a slide as the pending transition of the activity that is starting or finishing. */
public final class TransitionAnimator {
    private TransitionAnimator() {
    }

    /**
     * @param context the activity whose transition to set (other contexts have none)
     * @param type "right-to-left" (screens move leftwards), "left-to-right" or "bottom-to-up"
     */
    public static void animate(Context context, String type) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        switch (type) {
            case "right-to-left":
                activity.overridePendingTransition(R.anim.right_move, R.anim.move_left);
                break;
            case "left-to-right":
                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case "bottom-to-up":
                activity.overridePendingTransition(R.anim.move, R.anim.move1);
                break;
            default:
                throw new IllegalArgumentException("Unknown transition: " + type);
        }
    }
}
