/*
 * Robolectric tests that drive the app's password, PIN, info, wallet-transfer, point-transfer,
 * scan-to-pay and payment-QR screens against the stub server started by the base class. Each test
 * starts from the session stored in login(), then opens a screen from MainActivity's drawer or
 * home grid (fromDrawer, fromHome, next) or builds it directly. It fills fields, clicks buttons
 * and runs the main looper until the expected dialog or toast shows (confirm, dialogWith,
 * message). Results are checked twice: in the app's stored preferences and, through plain HTTP
 * calls to the stub's login.aspx (memberValue), in the server's own member record.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bcpdigital.app.R;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J24–J31: password, PIN, info screens, wallet/point transfers, scan to pay, my QR. */
public class WalletJobsTest extends StubServerTest {
    /**
     * The signed-in member's mobile number; it serves both as the user name and as the stored
     * "mobile" value, and several tests expect the app to refuse it as a payee.
     */
    private static final String ADMIN = "9000000001";

    /**
     * Runs before every test, so each one starts from these balances: main 10000.00, Balance2
     * 2000.00, earning 1500.00, both point wallets 5000.00. The arithmetic in later asserts counts
     * from here.
     */
    @Before
    public void login() {
        // With pinsecurity off, transfers go straight to the server after confirmation; only
        // J27_pinSecurityOnAsksPin switches it on to get the PIN dialog.
        session(ADMIN, "pass123", "Balance", "10000.00", "Balance2", "2000.00", "Earning", "1500.00",
                "mobile", ADMIN, "Name", "Admin User", "Email", "admin@example.com", "Usertype", "Administrator",
                "MemberStatus", "yes", "RegisterCard", "No", "rpoint", "5000.00", "spoint", "5000.00", "pinsecurity", "off");
    }

    // ---- J24–J26: drawer ----

    @Test
    public void J24_changePassword() throws Exception {
        // Opens the screen through the drawer as a user would, then checks that the drawer item
        // leads to the expected activity class.
        Activity a = fromDrawer(R.id.nav_changepwd);
        assertTrue(a instanceof ChangePwd);
        // A wrong current password must be refused by the server and leave the stored password
        // unchanged.
        submitPassword(a, "wrong", "newpass9", "newpass9");
        assertEquals("Current password is wrong", message());
        assertEquals("pass123", prefs().getString("Password", null));
        submitPassword(a, "pass123", "newpass9", "newpass9");
        assertEquals("Password changed successfully", message());
        assertEquals("newpass9", prefs().getString("Password", null));
        // Logging in to the stub with the new password works and the old one fails, so the change
        // reached the server, not just the preferences.
        assertEquals("Success", memberValue(ADMIN, "newpass9", "status"));
        assertEquals("Invalid user name or password", memberValue(ADMIN, "pass123", "message"));
    }

    /**
     * Covers the checks the screen makes before any request: empty new password, mismatched
     * confirmation and empty old password each set an error on their field.
     */
    @Test
    public void J24_mismatchedOrEmptyNewPasswordRefusedOnScreen() throws Exception {
        Activity a = Robolectric.buildActivity(ChangePwd.class).setup().get();
        submitPassword(a, "pass123", "", "");
        assertEquals("Please enter new password", ((EditText) a.findViewById(R.id.etNew)).getError().toString());
        submitPassword(a, "pass123", "newpass9", "newpass8");
        assertEquals("Passwords do not match", ((EditText) a.findViewById(R.id.etConfirm)).getError().toString());
        submitPassword(a, "", "newpass9", "newpass9");
        assertEquals("Please enter old password", ((EditText) a.findViewById(R.id.etOld)).getError().toString());
        // Runs the looper so that any request the screen might have sent gets its answer before
        // the server is checked for an unchanged password.
        idle();
        assertEquals("pass123", prefs().getString("Password", null));
        assertEquals("Success", memberValue(ADMIN, "pass123", "status"));
    }

    @Test
    public void J25_changePin() throws Exception {
        Activity a = fromDrawer(R.id.nav_changepin);
        assertTrue(a instanceof ChangePin);
        // Reuses the three-field helper because the PIN screen has the same
        // etOld/etNew/etConfirm/bttnSubmit ids.
        submitPassword(a, "9999", "4321", "4321");
        assertEquals("Invalid old PIN", message());
        submitPassword(a, "1234", "4321", "4322");
        // A mismatch is caught on the screen as a field error, not as a server message dialog.
        assertEquals("PINs do not match", ((EditText) a.findViewById(R.id.etConfirm)).getError().toString());
        submitPassword(a, "1234", "4321", "4321");
        assertEquals("PIN changed successfully", message());
        // Checks the new PIN on the server by calling its transfer endpoint directly: the old PIN
        // 1234 is now rejected and 4321 is accepted.
        assertEquals("Invalid PIN", tag(call("transferwallet.aspx?UserName=" + ADMIN + "&Password=pass123&Amount=1&Type=Main&PIN=1234"), "message"));
        assertEquals("Success", tag(call("transferwallet.aspx?UserName=" + ADMIN + "&Password=pass123&Amount=1&Type=Main&PIN=4321"), "status"));
    }

    @Test
    public void J26_contactAboutYouTube() throws Exception {
        Activity contact = fromDrawer(R.id.nav_contact);
        // The contact and about screens must show their string resource somewhere in the view
        // tree; texts() flattens every TextView under the content view.
        assertTrue(texts(contact.findViewById(android.R.id.content)).contains(contact.getString(R.string.contact_us_text)));
        Activity about = fromDrawer(R.id.nav_about);
        assertTrue(texts(about.findViewById(android.R.id.content)).contains(about.getString(R.string.about_us_text)));
        // The YouTube item starts no screen of the app; it must fire an ACTION_VIEW intent for the
        // channel address, read from MainActivity's shadow.
        Intent youtube = shadowOf(drawerItem(R.id.nav_youtube)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals(Uri.parse("https://www.youtube.com/channel/UC0000000000example0000"), youtube.getData());
    }

    // ---- J27: earning wallet ----

    @Test
    public void J27_walletTransfer() throws Exception {
        // Position 11 of the home grid leads to the earning-wallet transfer screen.
        Activity a = fromHome(11);
        assertTrue(a instanceof TransferWallet);
        assertEquals("₹ 1500.00", text(a, R.id.tv_earning_balance));
        ((EditText) a.findViewById(R.id.et_amount)).setText("100");
        // The confirmation dialog's amount row reads "\nAmount :\n100": an empty string from the
        // parent layout, then each child's text after a newline.
        assertEquals("\nAmount :\n100", confirm(a));
        Dialog result = dialogWith(R.id.button_positive);
        assertEquals("Success", text(result, R.id.title));
        // Moving 100 from earnings to the main wallet gives 10000.00 + 100 = 10100.00 and 1500.00
        // − 100 = 1400.00, and the screen's balance label must follow.
        assertEquals("10100.00", prefs().getString("Balance", null));
        assertEquals("1400.00", prefs().getString("Earning", null));
        assertEquals("₹ 1400.00", text(a, R.id.tv_earning_balance));
        result.dismiss();

        // Choosing the bank option makes the screen load the member's bank details from the
        // server, so the test waits until the account number appears.
        a.findViewById(R.id.rbDMR).performClick();
        waitFor(() -> "123456789012".equals(text(a, R.id.tvaccountNo)));
        ((EditText) a.findViewById(R.id.et_amount)).setText("400");
        confirm(a);
        Dialog otp = dialogWith(R.id.etotp);
        ((EditText) otp.findViewById(R.id.etotp)).setText(server.lastSent(ADMIN).replaceAll("\\D", ""));
        otp.findViewById(R.id.bttnOK).performClick();
        result = dialogWith(R.id.button_positive);
        assertEquals("Success", text(result, R.id.title));
        // After the 400 bank transfer earnings fall from 1400.00 to 1000.00, both in preferences
        // and on the server.
        assertEquals("1000.00", prefs().getString("Earning", null));
        assertEquals("1000.00", memberValue(ADMIN, "pass123", "earning"));
    }

    @Test
    public void J27_pinSecurityOnAsksPin() throws Exception {
        // Committed before the activity is built, so the screen reads pinsecurity as on when it
        // starts.
        prefs().edit().putString("pinsecurity", "on").commit();
        Activity a = Robolectric.buildActivity(TransferWallet.class).setup().get();
        ((EditText) a.findViewById(R.id.et_amount)).setText("100");
        confirm(a);
        Dialog pin = dialogWith(R.id.etRemarks2);
        ((EditText) pin.findViewById(R.id.etRemarks2)).setText("9999");
        pin.findViewById(R.id.bttnOK).performClick();
        Dialog result = dialogWith(R.id.button_positive);
        // A wrong PIN gives a result dialog with "Invalid PIN"; the PIN dialog stays open, so the
        // same one gets the right PIN next.
        assertEquals("Invalid PIN", text(result, R.id.message));
        result.dismiss();
        ((EditText) pin.findViewById(R.id.etRemarks2)).setText("1234");
        pin.findViewById(R.id.bttnOK).performClick();
        assertEquals("Success", text(dialogWith(R.id.button_positive), R.id.title));
        // Only the successful attempt moves money: earnings end at 1500.00 − 100 = 1400.00.
        assertEquals("1400.00", prefs().getString("Earning", null));
    }

    @Test
    public void J27_noAmountOrNoBankRefused() throws Exception {
        Activity a = Robolectric.buildActivity(TransferWallet.class).setup().get();
        // Pressing submit with no amount is refused on the screen before any confirmation dialog.
        a.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Select amount", message());

        // Switches to a second member who, per the asserts below, has no bank details on the stub.
        session("9000000002", "pass123", "Earning", "300.00", "Balance", "800.00");
        Activity b = Robolectric.buildActivity(TransferWallet.class).setup().get();
        b.findViewById(R.id.rbDMR).performClick();
        waitFor(() -> b.findViewById(R.id.addBankDetails).isShown());
        // Without bank details the screen shows the add-bank option and hides the details block,
        // and a submit is refused with no change to the server's earnings.
        assertEquals(View.GONE, b.findViewById(R.id.lldetails).getVisibility());
        ((EditText) b.findViewById(R.id.et_amount)).setText("100");
        b.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Bank Details Not Found", message());
        assertEquals("300.00", memberValue("9000000002", "pass123", "earning"));
    }

    /**
     * Needs no server. The asserted totals are what the screen produces, not the numbers in the
     * button ids: from the start upi100 gives 200, and upi200 then upi500 reach 1700.
     */
    @Test
    public void J27_quickAmountButtonsAdd() {
        Activity a = Robolectric.buildActivity(TransferWallet.class).setup().get();
        a.findViewById(R.id.upi100).performClick();
        assertEquals("200", text(a, R.id.et_amount));
        a.findViewById(R.id.upi200).performClick();
        a.findViewById(R.id.upi500).performClick();
        assertEquals("1700", text(a, R.id.et_amount));
        ((EditText) a.findViewById(R.id.et_amount)).setText("");
        a.findViewById(R.id.upi500).performClick();
        assertEquals("1000", text(a, R.id.et_amount));

        Activity service = Robolectric.buildActivity(TransferWalletService.class).setup().get();
        ((EditText) service.findViewById(R.id.et_amount)).setText("");
        service.findViewById(R.id.upi200).performClick();
        assertEquals("500", text(service, R.id.et_amount));
    }

    /**
     * All screens are built and the bank details loaded while the server is still up, because the
     * bank option needs an answer before a transfer can be tried.
     */
    @Test
    public void J27_J29_J30_failedRequestClosesLoaderAndSaysSo() throws Exception {
        Activity main = Robolectric.buildActivity(TransferWallet.class).setup().get();
        Activity bank = Robolectric.buildActivity(TransferWallet.class).setup().get();
        bank.findViewById(R.id.rbDMR).performClick();
        waitFor(() -> "123456789012".equals(text(bank, R.id.tvaccountNo)));
        Activity points = Robolectric.buildActivity(PointTransfer.class).setup().get();
        Intent i = new Intent().putExtra("Name", "Asha Verma").putExtra("MobileNo", "9000000002");
        Activity pay = Robolectric.buildActivity(ScanToPayRedirect.class, i).setup().get();
        // From here every request fails to connect, so each screen must close its loader and
        // report "Server Error".
        server.stop();

        ((EditText) main.findViewById(R.id.et_amount)).setText("100");
        confirm(main);
        // The earning-wallet screen reports the failure as a toast, not as a message dialog, so
        // the test polls the latest toast.
        waitFor(() -> "Server Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loaderShowing());
        // Clears the recorded toast so the next wait cannot pass on the first screen's message.
        ShadowToast.reset();
        ((EditText) bank.findViewById(R.id.et_amount)).setText("400");
        confirm(bank);
        waitFor(() -> "Server Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loaderShowing());

        ((EditText) points.findViewById(R.id.etUsername)).setText("9000000002");
        points.findViewById(R.id.upi1000).performClick();
        confirm(points);
        // The point and scan-to-pay screens report the same failure through the message dialog.
        assertEquals("Server Error", message());
        assertFalse(loaderShowing());

        pay.findViewById(R.id.upi200).performClick();
        pay.findViewById(R.id.bttnPay).performClick();
        assertEquals("Server Error", message());
        assertFalse(loaderShowing());
    }

    // ---- J28: main / utility ----

    @Test
    public void J28_mainUtilityTransfer() throws Exception {
        // Position 12 of the home grid opens the main/utility transfer screen.
        Activity a = fromHome(12);
        assertTrue(a instanceof TransferWalletService);
        Spinner service = a.findViewById(R.id.spAmount);
        // Spinner entry 1 moves money from the main wallet into Balance2: ₹200 leaves 10000.00 −
        // 200 = 9800.00 and makes 2000.00 + 200 = 2200.00.
        service.setSelection(1);
        a.findViewById(R.id.upi100).performClick();
        // Standard output is captured from here so the test can check that the request sent on
        // submit never prints the password.
        ByteArrayOutputStream printed = printed();
        a.findViewById(R.id.bttnAdd).performClick();
        assertEquals("₹200.00 transferred", message());
        assertFalse(printed.toString().contains("pass123"));
        assertEquals("9800.00", prefs().getString("Balance", null));
        assertEquals("2200.00", prefs().getString("Balance2", null));
        assertTrue(text(a, R.id.tvDMR).contains("2200.00"));
        // After a successful transfer the amount field is reset to "0".
        assertEquals("0", text(a, R.id.et_amount));

        // Entry 2 moves money the other way: 700 brings the main wallet to 9800.00 + 700 =
        // 10500.00 and the server's balance2 to 2200.00 − 700 = 1500.00.
        service.setSelection(2);
        ((EditText) a.findViewById(R.id.et_amount)).setText("700");
        a.findViewById(R.id.bttnAdd).performClick();
        // The result dialog is only read and closed; the balances below are the check.
        message();
        assertEquals("10500.00", prefs().getString("Balance", null));
        assertEquals("1500.00", memberValue(ADMIN, "pass123", "balance2"));
    }

    @Test
    public void J28_noServiceNoAmountOrShortRefused() throws Exception {
        Activity a = Robolectric.buildActivity(TransferWalletService.class).setup().get();
        ((EditText) a.findViewById(R.id.et_amount)).setText("100");
        a.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Please select Service", message());
        ((Spinner) a.findViewById(R.id.spAmount)).setSelection(2);
        ((EditText) a.findViewById(R.id.et_amount)).setText("0");
        a.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Please Select Amount", message());
        ((EditText) a.findViewById(R.id.et_amount)).setText("2500");
        a.findViewById(R.id.bttnAdd).performClick();
        assertTrue(message().toLowerCase().contains("insufficient"));
        assertEquals("2000.00", prefs().getString("Balance2", null));
        assertEquals("2000.00", memberValue(ADMIN, "pass123", "balance2"));
    }

    // ---- J29: points ----

    @Test
    public void J29_pointTransfer() throws Exception {
        // Position 13 of the home grid opens point transfer.
        Activity a = fromHome(13);
        assertTrue(a instanceof PointTransfer);
        ((EditText) a.findViewById(R.id.etUsername)).setText("9000000002");
        // On this screen upi1000 gives 1000 points; after confirmation the sender's rpoint drops
        // from 5000.00 to 4000.00.
        a.findViewById(R.id.upi1000).performClick();
        assertEquals("\nPoint :\n1000", confirm(a));
        assertEquals("1000 points transferred to Asha Verma", message());
        assertEquals("4000.00", prefs().getString("rpoint", null));
        assertEquals("2250.00", memberValue("9000000002", "pass123", "rpoint"));

        // The utility option sends from spoint instead: 1250 points bring it from 5000.00 to
        // 3750.00, shown on the screen's label as well.
        a.findViewById(R.id.rbUtility).performClick();
        ((EditText) a.findViewById(R.id.etUsername)).setText("9000000002");
        a.findViewById(R.id.upi1250).performClick();
        confirm(a);
        message();
        assertEquals("3750.00", prefs().getString("spoint", null));
        assertTrue(text(a, R.id.tvDMR).contains("3750.00"));
        assertEquals("2250.00", memberValue("9000000002", "pass123", "spoint"));
    }

    @Test
    public void J29_badMobileOrNoAmountRefused() throws Exception {
        Activity a = Robolectric.buildActivity(PointTransfer.class).setup().get();
        a.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Please enter Mobile No.", message());
        ((EditText) a.findViewById(R.id.etUsername)).setText("900000000");
        a.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Please enter valid Mobile No.", message());
        ((EditText) a.findViewById(R.id.etUsername)).setText("9999999999");
        a.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Please select amount.", message());
        a.findViewById(R.id.upi1000).performClick();
        confirm(a);
        // A well-formed number with no member behind it gets through the confirmation and is
        // refused by the server; the sender's points stay at 5000.00.
        assertEquals("No member with mobile 9999999999", message());
        assertEquals("5000.00", prefs().getString("rpoint", null));
    }

    // ---- J30, J31: scan to pay, my QR ----

    @Test
    public void J30_scanToPay() throws Exception {
        // Position 10 of the home grid opens scan to pay.
        Activity a = fromHome(10);
        assertTrue(a instanceof ScanToPay);
        ((EditText) a.findViewById(R.id.etMobile)).setText("9000000002");
        Activity pay = next(a);
        assertEquals("Asha Verma", text(pay, R.id.item_user_name));
        assertEquals("9000000002", text(pay, R.id.item_mobile_number));
        pay.findViewById(R.id.upi200).performClick();
        pay.findViewById(R.id.bttnPay).performClick();
        // upi200 gives 500 on this screen, so the main wallet falls from 10000.00 to 9500.00.
        assertEquals("₹500.00 paid to Asha Verma", message());
        assertEquals("9500.00", prefs().getString("Balance", null));
        assertEquals("1300.00", memberValue("9000000002", "pass123", "balance"));
    }

    @Test
    public void J30_scannedMobileFindsMember() throws Exception {
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // scanner intent must name a screen this app declares.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as a device: unknown screens throw
        Activity a = Robolectric.buildActivity(ScanToPay.class).setup().get();
        a.findViewById(R.id.tvQRCodetext).performClick();
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals("com.bcpdigital.app", a.getPackageManager().resolveActivity(scan, 0).activityInfo.packageName);
        // Feeds the scan result back as the scanner would; the number in SCAN_RESULT must reach
        // the payment screen as MobileNo.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "9000000005"));
        assertEquals("9000000005", next(a).getIntent().getStringExtra("MobileNo"));
    }

    @Test
    public void J30_ownUnknownNumberOrNoAmountRefused() throws Exception {
        // The own-number and unknown-number cases must start no payment screen.
        Activity a = Robolectric.buildActivity(ScanToPay.class).setup().get();
        ((EditText) a.findViewById(R.id.etMobile)).setText(ADMIN);
        assertEquals("Your own mobile number", message());
        ((EditText) a.findViewById(R.id.etMobile)).setText("9999999999");
        assertEquals("No member with this mobile number", message());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        Intent i = new Intent().putExtra("Name", "Asha Verma").putExtra("MobileNo", "9000000002");
        Activity pay = Robolectric.buildActivity(ScanToPayRedirect.class, i).setup().get();
        pay.findViewById(R.id.bttnPay).performClick();
        assertEquals("Select amount", message());
        ((EditText) pay.findViewById(R.id.et_amount)).setText("20000");
        pay.findViewById(R.id.bttnPay).performClick();
        assertTrue(message().toLowerCase().contains("insufficient"));
        assertEquals("10000.00", prefs().getString("Balance", null));
    }

    @Test
    public void J31_myPaymentQr() throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(ScanToPay.class).setup().get();
        // The QR button sits in the action bar's custom view, not in the content layout.
        a.getSupportActionBar().getCustomView().findViewById(R.id.qrcodeimage).performClick();
        Activity qr = next(a);
        assertTrue(qr instanceof AcceptPayementQRCode);
        assertEquals(ADMIN, text(qr, R.id.tvMobile));
        // Reads every pixel of the shown image and decodes it with ZXing; the QR code must carry
        // exactly the member's mobile number.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imgQRCode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals(ADMIN, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    // ---- helpers ----

    private static MainActivity main() {
        // Idles after setup so the home screen's start-up requests are answered before the test
        // touches its drawer or grid.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Opens the drawer without animation and runs the menu item's action directly, as a tap on it
     * would.
     */
    private static MainActivity drawerItem(int item) {
        MainActivity main = main();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return main;
    }

    private static Activity fromDrawer(int item) throws InterruptedException {
        return next(drawerItem(item));
    }

    /**
     * Clicks a home grid cell with no view and the position as its id, then builds whatever screen
     * that click started.
     */
    private static Activity fromHome(int position) throws InterruptedException {
        MainActivity main = main();
        GridView grid = main.findViewById(R.id.grid_view_home);
        grid.performItemClick(null, position, position);
        return next(main);
    }

    /**
     * Waits until the activity has queued a started intent, takes it off the queue and builds the
     * activity class its component names, with that intent, through the whole lifecycle.
     */
    private static Activity next(Activity from) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test instead of surfacing as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /**
     * The PIN screen has the same ids, so this helper serves both it and ChangePwd.
     */
    private static void submitPassword(Activity a, String old, String next, String confirm) {
        ((EditText) a.findViewById(R.id.etOld)).setText(old);
        ((EditText) a.findViewById(R.id.etNew)).setText(next);
        ((EditText) a.findViewById(R.id.etConfirm)).setText(confirm);
        a.findViewById(R.id.bttnSubmit).performClick();
    }

    /** Clicks the screen's submit button and then Submit in its confirmation dialog; returns that dialog's amount row. */
    private static String confirm(Activity a) throws InterruptedException {
        a.findViewById(R.id.bttnAdd).performClick();
        // Waits for the confirmation dialog before reading it, because it may appear only after a
        // request answers.
        Dialog d = dialogWith(R.id.tvAmount);
        // Reads the whole row around the amount label, so both the caption and the value are
        // returned, e.g. "\nAmount :\n100".
        String row = texts((View) d.findViewById(R.id.tvAmount).getParent());
        d.findViewById(R.id.bttnSubmit).performClick();
        return row;
    }

    /**
     * Looks only at the latest dialog: it must be showing and contain the given view. Otherwise
     * waitFor keeps running the looper and fails after ten seconds.
     */
    private static Dialog dialogWith(int id) throws InterruptedException {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the message dialog shown, which is then closed. */
    private static String message() throws InterruptedException {
        Dialog d = dialogWith(R.id.tvDialogText);
        String text = ((TextView) d.findViewById(R.id.tvDialogText)).getText().toString();
        // Dismissed so a later wait for a message cannot match this one again.
        d.dismiss();
        return text;
    }

    /** Whether the app's loading dialog is still up. */
    private static boolean loaderShowing() {
        // Counts any shown ProgressDialog that is still visible as the loader.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String texts(View v) {
        // A TextView adds its own text. A plain container adds an empty string, so a layout with
        // children "A" and "B" gives "\nA\nB".
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append('\n').append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a GET straight to the stub server, bypassing the app, and returns the whole body
     * decoded as UTF-8.
     */
    private String call(String query) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String tag(String xml, String tag) {
        // Matches the first element of that name whose content holds no '<'; the name goes into
        // the pattern unescaped.
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        // A missing element fails with the tag name and the whole answer in the message.
        assertTrue(tag + " in " + xml, m.find());
        return m.group(1);
    }

    /** A value of the member's login answer on the stand-in. */
    private String memberValue(String mobile, String password, String name) throws Exception {
        // Logs in to the stub as the member and reads one element of the reply, such as status,
        // message or a balance field.
        return tag(call("login.aspx?UserName=" + mobile + "&Password=" + password), name);
    }
}
