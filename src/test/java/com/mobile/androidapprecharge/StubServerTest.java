package com.mobile.androidapprecharge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;

import apistub.ApiStub;

/** Starts a fresh API stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
    private static final PrintStream STDOUT = System.out;
    protected ApiStub server;

    @Before
    public void startServer() throws Exception {
        // Robolectric creates manifest providers only on first query; the app starts Picasso's at launch
        Robolectric.setupContentProvider(PicassoProvider.class);
        // FileProvider keeps its roots for the process; Robolectric gives each test a new data dir
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
        server = ApiStub.start(0);
        ApiConfig.baseUrl = server.baseUrl();
        ApiConfig.providerUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        // the app's one loading dialog must not outlive the test's activities
        LoadingDialog.getInstance().dismiss();
        server.stop();
        System.setOut(STDOUT);
    }

    /** Keeps what is printed to standard output from now until the test ends. */
    protected static ByteArrayOutputStream printed() {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        return printed;
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** Stores a session as Login does for the keys the screens read. */
    protected static void session(String user, String password, String... keyValues) {
        SharedPreferences.Editor editor = prefs().edit().putString("Username", user).putString("Password", password);
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        editor.commit();
    }

    /** Runs the main looper, where the app's requests answer, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
