/*
 * Exercises launch routing, intro slides, login, OTP, password reset, registration, install
 * referral, in-app update, the dashboard and logout, each through real activities under
 * Robolectric against the server from StubServerTest. Tests press widgets and then read started
 * intents, dialogs and toasts from Robolectric shadows. They check the stored session through
 * prefs, and check server state through get replies and the texts recorded by server.lastSent.
 * Screens launched from background replies are caught by nextStarted, which polls the
 * application-wide record. login, registerForm and splashTo bundle steps that several tests share.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bcpdigital.app.R;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

public class SessionJobsTest extends StubServerTest {
    /**
     * Filled inside the waitFor lambda, since a lambda cannot assign a local variable; holds the
     * intent last found.
     */
    private Intent started;

    /** Waits for the next activity the app starts (recorded globally by Robolectric). */
    private Intent nextStarted() throws InterruptedException {
        // getNextStartedActivity removes what it returns, so each call consumes one launch.
        // Polling the application rather than one activity catches launches from any screen.
        waitFor(() -> (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started;
    }

    private static void assertPrefs(String... keyValues) {
        // Takes key/value pairs and uses the key as the failure message, e.g.
        // assertPrefs("Remember", "On"). An odd number of arguments throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            assertEquals(keyValues[i], keyValues[i + 1], prefs().getString(keyValues[i], null));
        }
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Compares only the target class name; extras are not checked.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    private static boolean messageShown() {
        // A message dialog is recognised by carrying tvDialogText, and only the latest dialog
        // counts.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogText) != null;
    }

    private static String dialogText() {
        // Assumes messageShown holds; otherwise this throws NullPointerException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogText)).getText().toString();
    }

    private String get(String query) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private Login login(String user, String password) {
        // Builds a fresh Login screen on each call, types both fields and presses Login. It
        // returns at once without waiting for the reply.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.etUsername, user);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.bttnLogin).performClick();
        return login;
    }

    private static void splashTo(Class<?> screen) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started at 1.9 s, but the splash has finished and opened the next screen by
        // 2.1 s, so its delay falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        assertOpens(screen, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void adminSession() {
        // Remember is On, which the launch and dashboard tests need to reach MainActivity.
        session("9000000001", "pass123", "Balance", "10000.00", "Balance2", "2000.00", "Name", "Admin User",
                "Email", "admin@example.com", "Usertype", "Administrator", "MemberStatus", "yes", "Remember", "On");
    }

    private MainActivity dashboard() throws InterruptedException {
        // Waits for the first dialog the dashboard shows, which J09 treats as the advert.
        adminSession();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return main;
    }

    @Test
    public void J01_launchRouting() {
        // The first launch goes to the intro and writes Remember2 "on" to MyPrefs2. The next
        // launch, still without a session, goes to Login. Only with Remember "On" does it reach
        // MainActivity.
        splashTo(ScreenPlay.class);
        assertEquals("on", RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs2", Context.MODE_PRIVATE)
                .getString("Remember2", ""));
        splashTo(Login.class);
        session("9000000001", "pass123", "Remember", "On");
        splashTo(MainActivity.class);
    }

    @Test
    public void J01_rememberMustBeExactlyOn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs2", Context.MODE_PRIVATE)
                .edit().putString("Remember2", "on").commit();
        // A lower-case "on" under Remember is not accepted, so the splash still routes to Login.
        session("9000000001", "pass123", "Remember", "on");
        splashTo(Login.class);
    }

    @Test
    public void J02_introSlides() {
        // Each button is tried on a fresh intro. Every one of them finishes the intro and opens
        // Login, and the intro has no action bar.
        for (int button : new int[] {R.id.btn_next, R.id.btn_skip, R.id.tv_next}) {
            ScreenPlay intro = Robolectric.buildActivity(ScreenPlay.class).setup().get();
            assertNull(intro.getSupportActionBar());
            intro.findViewById(button).performClick();
            assertTrue(intro.isFinishing());
            assertOpens(Login.class, shadowOf(intro).getNextStartedActivity());
        }
    }

    @Test
    public void J03_login() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.etUsername, "9000000001");
        type(login, R.id.etPassword, "pass123");
        // Ticking remember leads to Remember "On" being stored below.
        login.findViewById(R.id.chkRemember).performClick();
        login.findViewById(R.id.bttnLogin).performClick();
        assertOpens(MainActivity.class, nextStarted());
        // Runs the toast that is posted after the main screen opens.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Announcement subscribed successfully"));
        assertPrefs("Username", "9000000001", "Password", "pass123", "Remember", "On", "Balance", "10000.00",
                "Balance2", "2000.00", "Name", "Admin User", "Usertype", "Administrator", "MemberStatus", "yes",
                "pinsecurity", "off");
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("login.aspx")));
        // No request the server recorded contains the word Password or the password itself.
        assertTrue(server.requests.stream().noneMatch(r -> r.contains("Password") || r.contains("pass123")));
    }

    @Test
    public void J03_emptyFieldsAndWrongPasswordRefused() throws Exception {
        // An empty username is refused before the password is looked at.
        Login login = login("", "pass123");
        assertEquals("Please enter username", error(login, R.id.etUsername).toString());
        type(login, R.id.etUsername, "9000000001");
        type(login, R.id.etPassword, "");
        login.findViewById(R.id.bttnLogin).performClick();
        assertEquals("Please enter password", error(login, R.id.etPassword).toString());
        // After idling there is still no dialog, so the empty field stopped the login before any
        // reply was shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        login = login("9000000001", "wrong");
        waitFor(SessionJobsTest::messageShown);
        assertEquals("Invalid user name or password", dialogText());
        // A refused login stores no username and starts no screen.
        assertNull(prefs().getString("Username", null));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void J04_loginOtp() throws Exception {
        // This member is sent to OTP verification instead of straight to the dashboard.
        login("9000000004", "pass123");
        Intent otp = nextStarted();
        assertOpens(OtpClass.class, otp);
        // The OTP passed in the extras must match the SMS the server recorded for the number.
        String sent = server.lastSent("9000000004");
        assertEquals(sent, "Your login OTP is " + otp.getStringExtra("otp"));

        OtpClass screen = Robolectric.buildActivity(OtpClass.class, otp).setup().get();
        // Picks a code guaranteed to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(screen, R.id.etOtp, "000000".equals(otp.getStringExtra("otp")) ? "111111" : "000000");
        screen.findViewById(R.id.bttnVerify).performClick();
        assertEquals("Invalid OTP", error(screen, R.id.etOtp).toString());
        assertNull(prefs().getString("Username", null));

        // Cleared so the assertion below sees only toasts raised after the correct OTP.
        ShadowToast.reset();
        type(screen, R.id.etOtp, otp.getStringExtra("otp"));
        screen.findViewById(R.id.bttnVerify).performClick();
        assertOpens(MainActivity.class, nextStarted());
        assertFalse(ShadowToast.showedToast("OTP sent to your registered mobile number"));
        // Remember is "Off" because the checkbox was never ticked on this path.
        assertPrefs("Username", "9000000004", "Password", "pass123", "Remember", "Off", "Name", "Chitra Rao",
                "Balance", "1200.00");
    }

    @Test
    public void J05_forgotPassword() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.tvForgot).performClick();
        Intent intent = nextStarted();
        assertOpens(Forgot.class, intent);
        Forgot forgot = Robolectric.buildActivity(Forgot.class, intent).setup().get();
        forgot.findViewById(R.id.bttnSubmit).performClick();
        // An empty username is refused with a field error before any request.
        assertEquals("Please enter username", error(forgot, R.id.etUsername).toString());

        type(forgot, R.id.etUsername, "9000000099");
        forgot.findViewById(R.id.bttnSubmit).performClick();
        waitFor(SessionJobsTest::messageShown);
        assertEquals("Invalid user name", dialogText());

        type(forgot, R.id.etUsername, "9000000002");
        forgot.findViewById(R.id.bttnSubmit).performClick();
        // The success message shows the member's number masked except its last four digits.
        waitFor(() -> messageShown() && dialogText().contains("******0002"));
        // The new password is cut from the SMS by removing its fixed prefix. Logging in with it
        // over the API proves the server really changed it.
        String password = server.lastSent("9000000002").replace("Your new password is ", "");
        assertTrue(get("login.aspx?UserName=9000000002&Password=" + password).contains("<status>Success</status>"));
    }

    /** Fills RegisterPrime after the sponsor check; returns the screen. */
    private RegisterPrime registerForm(String sponsor) throws Exception {
        // Reaches RegisterPrime from Login's link and waits for the state list to load before
        // typing the sponsor and pressing Verify. The caller waits for the outcome itself.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.tvRegisterPremium).performClick();
        Intent intent = nextStarted();
        assertOpens(RegisterPrime.class, intent);
        RegisterPrime screen = Robolectric.buildActivity(RegisterPrime.class, intent).setup().get();
        Spinner states = screen.findViewById(R.id.spState);
        waitFor(() -> states.getAdapter() != null);
        type(screen, R.id.etMobileSponsor, sponsor);
        screen.findViewById(R.id.bttnVerify).performClick();
        return screen;
    }

    @Test
    public void J06_registration() throws Exception {
        RegisterPrime screen = registerForm("9000000002");
        View form = screen.findViewById(R.id.ll_form);
        waitFor(() -> form.getVisibility() == View.VISIBLE);
        assertEquals("Asha Verma", ((TextView) screen.findViewById(R.id.tv_username)).getText().toString());
        Spinner states = screen.findViewById(R.id.spState);
        // Six entries, with Gujarat at index 2, which the test then selects.
        assertEquals(6, states.getAdapter().getCount());
        assertEquals("Gujarat", states.getAdapter().getItem(2));
        type(screen, R.id.etMobile, "9000000099");
        type(screen, R.id.etName, "New Member");
        type(screen, R.id.etEmail, "new@example.com");
        screen.findViewById(R.id.rbFemale).performClick();
        states.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.bttnRegister).performClick();
        // The OTP dialog is told apart from other dialogs by its otp field.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.otp) != null);
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        String otp = server.lastSent("9000000099").replace("Your registration OTP is ", "");

        ((EditText) otpDialog.findViewById(R.id.otp)).setText("12345");
        otpDialog.findViewById(R.id.verify).performClick();
        assertEquals("Enter Valid OTP", ((EditText) otpDialog.findViewById(R.id.otp)).getError().toString());
        ((EditText) otpDialog.findViewById(R.id.otp)).setText(otp.equals("000000") ? "111111" : "000000");
        otpDialog.findViewById(R.id.verify).performClick();
        waitFor(SessionJobsTest::messageShown);
        assertEquals("Invalid OTP", dialogText());
        // A wrong OTP leaves the OTP dialog open so the code can be entered again.
        assertTrue(otpDialog.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        ((EditText) otpDialog.findViewById(R.id.otp)).setText(otp);
        otpDialog.findViewById(R.id.verify).performClick();
        waitFor(() -> messageShown() && dialogText().startsWith("Registration successful"));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(screen.isFinishing());

        // Keeps only the digits between "password " and the following comma in the welcome SMS.
        String password = server.lastSent("9000000099").replaceAll(".*password (\\d+),.*", "$1");
        String reply = get("login.aspx?UserName=9000000099&Password=" + password);
        assertTrue(reply.contains("<status>Success</status>"));
        // The new member can log in, carrying the typed name and memberstatus "no".
        assertTrue(reply.contains("<name>New Member</name>") && reply.contains("<memberstatus>no</memberstatus>"));
        // The sponsor's direct list now includes the new number.
        assertTrue(get("getdirect.aspx?UserName=9000000002&Password=pass123").contains("9000000099"));
    }

    @Test
    public void J06_registerWhileServerDown() throws Exception {
        RegisterPrime screen = registerForm("9000000002");
        View form = screen.findViewById(R.id.ll_form);
        waitFor(() -> form.getVisibility() == View.VISIBLE);
        type(screen, R.id.etMobile, "9000000099");
        type(screen, R.id.etName, "New Member");
        type(screen, R.id.etEmail, "new@example.com");
        ((Spinner) screen.findViewById(R.id.spState)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping the server before Register makes the registration request fail.
        server.stop();
        ShadowToast.reset();
        screen.findViewById(R.id.bttnRegister).performClick();
        // The loading dialog is already showing as soon as the click returns.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The failure ends with an "Error" toast, and the loading dialog is closed.
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
    }

    /** Types one field, presses Register and expects the first failing check's error. */
    private static void refused(Activity screen, int typed, String text, int field, String message) {
        // Clears any old error first so only a fresh one is read. typed and field may differ: once
        // typed holds a valid value, the first failing check moves on, e.g. a valid sponsor makes
        // etMobile the failing field.
        type(screen, typed, text);
        ((EditText) screen.findViewById(field)).setError(null);
        screen.findViewById(R.id.bttnRegister).performClick();
        assertEquals(message, error(screen, field).toString());
    }

    @Test
    public void J06_sponsorAndFieldsCheckedInOrder() throws Exception {
        // A five-digit sponsor is refused locally before any verify request.
        RegisterPrime screen = registerForm("12345");
        assertEquals("Enter Valid Number", error(screen, R.id.etMobileSponsor).toString());
        type(screen, R.id.etMobileSponsor, "9999999999");
        screen.findViewById(R.id.bttnVerify).performClick();
        waitFor(SessionJobsTest::messageShown);
        assertEquals("Invalid Sponsor Mobile Number", dialogText());
        // The form stays hidden while the sponsor is invalid.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_form).getVisibility());

        // The chain shows the check order: sponsor, own mobile, name, email and finally state.
        refused(screen, R.id.etMobileSponsor, "", R.id.etMobileSponsor, "Please enter sponsor mobile number");
        refused(screen, R.id.etMobileSponsor, "123", R.id.etMobileSponsor, "Please enter valid mobile number");
        refused(screen, R.id.etMobileSponsor, "9000000001", R.id.etMobile, "Please enter your mobile number");
        refused(screen, R.id.etMobile, "12", R.id.etMobile, "Please enter valid mobile number");
        refused(screen, R.id.etMobile, "9000000098", R.id.etName, "Please enter name");
        refused(screen, R.id.etName, "Neha", R.id.etEmail, "Please enter email address");
        refused(screen, R.id.etEmail, "neha@bad", R.id.etEmail, "Invalid email address");
        type(screen, R.id.etEmail, "neha@example.com");
        screen.findViewById(R.id.bttnRegister).performClick();
        // With no state chosen, stateError shows and no OTP is sent to the new number.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.stateError).getVisibility());
        assertNull(server.lastSent("9000000098"));
    }

    /** Answers the real install-referrer client as the Play Store's referrer service would (test side only). */
    private static void playStoreReferrer(String referrer) {
        // Registers a package named as the Play Store and a service that resolves for the referrer
        // bind intent. Binding to it yields a stub whose c method returns details for every
        // request, so the referrer client in the app receives the given string under
        // install_referrer.
        Context app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = service.getPackageName();
        resolve.serviceInfo.name = service.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolve);
        Bundle details = new Bundle();
        details.putString("install_referrer", referrer);
        // Tells the shadow application which component and binder answer a bindService call for
        // this intent.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        return details;
                    }
                });
    }

    @Test
    public void J07_referralInstall() throws Exception {
        // A referrer naming a member number makes Login store it as refer and open RegisterPrime,
        // with the sponsor field prefilled.
        playStoreReferrer("utm_source=9000000002");
        Robolectric.buildActivity(Login.class).setup();
        Intent intent = nextStarted();
        assertOpens(RegisterPrime.class, intent);
        assertEquals("9000000002", prefs().getString("refer", null));
        RegisterPrime screen = Robolectric.buildActivity(RegisterPrime.class, intent).setup().get();
        assertEquals("9000000002", ((EditText) screen.findViewById(R.id.etMobileSponsor)).getText().toString());
    }

    @Test
    public void J07_organicOrNoStoreKeepsLogin() {
        // Without the store installed, no refer is stored at all.
        Robolectric.buildActivity(Login.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prefs().getString("refer", null));
        // An organic install stores "nodata" and opens no registration screen.
        playStoreReferrer("utm_source=google-play&utm_medium=organic");
        Robolectric.buildActivity(Login.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nodata", prefs().getString("refer", null));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RegisterPrime screen = Robolectric.buildActivity(RegisterPrime.class).setup().get();
        // The sponsor field starts empty when there is no referral.
        assertEquals("", ((EditText) screen.findViewById(R.id.etMobileSponsor)).getText().toString());
    }

    /** Hands the app the update library's own fake in place of the Play Store's manager. */
    @Implements(AppUpdateManagerFactory.class)
    public static class PlayStoreUpdates {
        /**
         * The shadowed factory is static, so the fake is kept in a static field and replaced
         * before each screen is built.
         */
        static FakeAppUpdateManager store;

        @Implementation
        protected static AppUpdateManager create(Context context) {
            return store;
        }
    }

    @Test
    @Config(shadows = PlayStoreUpdates.class, instrumentedPackages = "com.google.android.play.core.appupdate")
    public void J08_inAppUpdate() {
        adminSession();
        // Every combination of screen and availability gets a new fake, so the immediate flow seen
        // belongs to that screen alone. It must be visible only when an update is offered.
        for (boolean available : new boolean[] {false, true}) {
            for (Class<? extends Activity> screen : List.of(Login.class, MainActivity.class)) {
                PlayStoreUpdates.store = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
                if (available) {
                    PlayStoreUpdates.store.setUpdateAvailable(2);
                }
                Robolectric.buildActivity(screen).setup();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(screen.getSimpleName(), available, PlayStoreUpdates.store.isImmediateFlowVisible());
            }
        }
    }

    @Test
    public void J09_dashboard() throws Exception {
        MainActivity main = dashboard();
        String balances = ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.tvBalance)).getText().toString();
        // The toolbar shows both wallets on two lines, each as the rupee sign and the stored
        // value.
        assertEquals("MAIN: \u20B9 10000.00\nDMR: \u20B9 2000.00", balances);
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // ids and shown are parallel: each header view id must show the value at the same index.
        int[] ids = {R.id.tvName, R.id.tvSubtitle, R.id.tvUsertype, R.id.tvUserName};
        String[] shown = {"Admin User", "admin@example.com", "Administrator", "9000000001"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) header.findViewById(ids[i])).getText().toString());
        }
        assertEquals(View.VISIBLE, header.findViewById(R.id.membericon).getVisibility());
        Dialog advert = ShadowDialog.getLatestDialog();
        assertTrue(advert.isShowing());
        advert.findViewById(R.id.btnClose).performClick();
        assertTrue(!advert.isShowing());

        // screens[0] is SelectOperatorFilter and serves all ten recharge types, so the grid has 10
        // + 12 - 1 = 21 tiles.
        Class<?>[] screens = {SelectOperatorFilter.class, ScanToPay.class, TransferWallet.class,
                TransferWalletService.class, PointTransfer.class, ActivityRedeem.class, ScratchCardActivity.class,
                RegisterCardPrime.class, PrepaidCard.class, DailyIncomeReport.class, ClubIncomeReport.class, MetroIncome.class};
        String[] types = {"Mobile", "DTH", "Data Card", "Postpaid", "Electricity", "Gas", "Insurance", "Landline",
                "DTH Connection", "FASTag"};
        GridView grid = main.findViewById(R.id.grid_view_home);
        assertEquals(types.length + screens.length - 1, grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            grid.performItemClick(tile, i, i);
            Intent intent = shadowOf(main).getNextStartedActivity();
            // Maps tiles to screens: tile 3 gives max(0, 3 - 9) = 0, which is
            // SelectOperatorFilter, and tile 10 gives 1, which is ScanToPay.
            assertOpens(screens[Math.max(0, i - types.length + 1)], intent);
            // Only recharge tiles carry rechargetype; the other tiles send none.
            assertEquals(i < types.length ? types[i] : null, intent.getStringExtra("rechargetype"));
            if (i < types.length) {
                assertEquals(types[i], ((TextView) tile.findViewById(R.id.menuTitle)).getText().toString());
            }
        }
    }

    @Test
    public void J09_refusedLoginClearsSession() throws Exception {
        // The server refuses the stored password "changed", so the dashboard logs out. It clears
        // every preference and returns to Login, and the empty email hides the subtitle.
        session("9000000001", "changed", "Name", "Admin User", "Email", "", "Remember", "On");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.tvSubtitle).getVisibility());
        assertOpens(Login.class, nextStarted());
        assertTrue(prefs().getAll().isEmpty());
        assertEquals("Logout successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void J09_sessionWithoutEmail() {
        session("9000000001", "pass123", "Name", "Admin User", "Remember", "On");
        // Pausing and resuming exercises the header refresh on resume; with no Email stored, the
        // subtitle stays hidden.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Admin User", ((TextView) header.findViewById(R.id.tvName)).getText().toString());
        assertEquals("9000000001", ((TextView) header.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.tvSubtitle).getVisibility());
    }

    @Test
    public void J10_logout() throws Exception {
        MainActivity main = dashboard();
        // Closes the advert so the logout dialogs are the latest ones.
        ShadowDialog.getLatestDialog().dismiss();
        RecordStore records = new RecordStore(main);
        // Two saved records make it visible that logout empties the table.
        records.getWritableDatabase().execSQL("INSERT INTO records (data) VALUES ('recharge 1'), ('recharge 2')");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm.findViewById(R.id.bttnSubmit));
        // Cancelling keeps the session intact.
        confirm.findViewById(R.id.bttnCancel).performClick();
        assertEquals("9000000001", prefs().getString("Username", null));
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bttnSubmit).performClick();

        assertOpens(Login.class, shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
        // After logout the only preference left is refer, holding "nodata".
        assertEquals(1, prefs().getAll().size());
        assertEquals("nodata", prefs().getString("refer", null));
        // The records table is empty, and the cursor is closed by try-with-resources.
        try (Cursor left = records.getAllRecords()) {
            assertEquals(0, left.getCount());
        }
        assertEquals("Logout successfully", ShadowToast.getTextOfLatestToast());
    }
}
