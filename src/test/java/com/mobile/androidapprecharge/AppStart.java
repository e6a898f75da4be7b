/*
 * Runs the app under Robolectric and prints each screen it reaches, from the launcher onward.
 * start builds the first activity, advances the paused main looper, and hands each screen to next.
 * next builds whatever activity the previous screen started, using that screen's own intent, and
 * prints it through show. show and texts walk the window's view tree and print its visible
 * non-empty texts, so the output reads like the screen. Typing and logging in happen only when the
 * user property is given.
 */
package com.mobile.androidapprecharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bcpdigital.app.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app under Robolectric (the Android host here) at its launcher, SplashActivity,
 * against the server at ApiConfig.baseUrl (-Dapi.baseUrl=...), and prints each screen it reaches.
 * With -Duser=... -Dpassword=... it goes on through the intro and logs in.
 * Run by the README's start command only (not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The Picasso provider is set up before the first activity, so it is in place before any
        // screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(screen);
        // The main looper is paused, so this advances it by 3 seconds, which runs any work the
        // splash screen posted with a delay up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen = next(screen);
        String user = System.getProperty("user");
        // Without a user there is nothing more to do; a null screen means the splash screen
        // started nothing within those 3 seconds.
        if (user == null || screen == null) {
            return;
        }
        // The intro screen comes first only on some runs, so it is skipped through its button when
        // present; otherwise the screen is taken to be the login screen.
        if (screen instanceof ScreenPlay) {
            screen.findViewById(R.id.btn_skip).performClick();
            screen = next(screen);
        }
        ((EditText) screen.findViewById(R.id.etUsername)).setText(user);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(System.getProperty("password", ""));
        screen.findViewById(R.id.bttnLogin).performClick();
        // Polls for up to 15 real seconds, idling the main looper each turn so results posted back
        // from network work are delivered; peek leaves the intent queued for next.
        long end = System.currentTimeMillis() + 15000;
        Intent started;
        while ((started = shadowOf(screen).peekNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (started == null) {
            // Prints what the login screen shows when it never moves on, which is where any
            // refusal message appears.
            System.out.println("Login did not finish: " + texts(screen.getWindow().getDecorView()));
            return;
        }
        next(screen);
    }

    private static Activity next(Activity from) {
        // This call removes the intent from the queue, so each started screen is built once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // The started intent is passed on so the new screen sees its extras; setup takes it
        // through create, start and resume.
        Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        show(screen);
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Works only for explicit intents, whose component names the activity class to load.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        System.out.println(texts(screen.getWindow().getDecorView()));
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden view returns nothing, so its whole subtree is skipped as well.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // EditText extends TextView, so typed field contents are printed too; empty texts are left
        // out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
