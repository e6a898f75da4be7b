/*
 * Drives the member screens (profile, bank details, PAN card, Business Zone grid, team and income
 * reports, complaints, refer and earn) against the stub server from StubServerTest and checks what
 * they show and store. Most tests first call session with a mobile and password, then start a
 * screen either directly or through the Business Zone grid or the dashboard drawer. They act on
 * views and use waitFor until the asynchronous answer has arrived. Saves are then checked by
 * starting a fresh copy of the screen, so the assertions see what the server kept and not what the
 * first copy still holds. The small helpers start activities, follow started intents, pick dates
 * and read dialog, table and list contents.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bcpdigital.app.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

/** Jobs J11-J23: profile, bank, PAN, Business Zone, the team and income reports, complaints, refer and earn. */
public class MemberJobsTest extends StubServerTest {

    /**
     * setup takes the activity through create, start and resume, so its views exist and the work
     * begun in onCreate has started.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A plain explicit intent with no extras, for screens that need nothing passed in.
     */
    private static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the screen that {@code from} opened, with its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so a later call sees the next
        // screen opened; the assert names both classes when a different screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static void clickGrid(GridView grid, int position) {
        // The row view comes from the adapter with no recycled view, and the position also serves
        // as the row id, so a listener reading either gets the same index.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static PrimeMember businessZone(String item) {
        PrimeMember zone = start(PrimeMember.class);
        // The position is looked up in the screen's own menuTitles, so the tests follow any
        // reordering; a title missing from that array gives -1.
        clickGrid(zone.findViewById(R.id.grid_view_prime), Arrays.asList(zone.menuTitles).indexOf(item));
        return zone;
    }

    /** Drawer item of the dashboard, for 9000000001 as the given user type. */
    private static <T extends Activity> T fromDrawer(int item, Class<T> type, String usertype) {
        // Everything after the password is key/value pairs; only Usertype changes between callers,
        // such as "Administrator" for complaints and "Member" for refer and earn.
        session("9000000001", "pass123", "Balance", "10000", "Balance2", "2000", "Earning", "1500", "mobile", "9000000001",
                "Name", "Admin User", "Email", "admin@example.com", "Usertype", usertype, "MemberStatus", "yes", "pinsecurity", "off");
        MainActivity main = start(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return next(main, type);
    }

    /** Message of the latest showing my_dialog, or null. */
    private static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null both when no AlertDialog was ever shown and when the latest one has been dismissed,
        // which lets tests assert that no message came up.
        return d == null || !d.isShowing() ? null : txt(d.findViewById(R.id.tvDialogText));
    }

    private static String txt(View v) { return ((TextView) v).getText().toString(); }
    private static String text(Activity a, int id) { return txt(a.findViewById(id)); }
    private static void type(Activity a, int id, String value) { ((EditText) a.findViewById(id)).setText(value); }
    /**
     * Counts every table row, header included; a report of n records gives n + 1 rows, or n + 2
     * with a total row as in J16.
     */
    private static int rows(Activity a) { return ((TableLayout) a.findViewById(R.id.table)).getChildCount(); }

    private static TextView cell(Activity a, int row, int col) {
        return (TextView) ((TableRow) ((TableLayout) a.findViewById(R.id.table)).getChildAt(row)).getChildAt(col);
    }

    /**
     * Advances the paused main looper's clock by 200 ms and runs what falls due in that window,
     * without waiting in real time.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); }

    private static String day(int offset) {
        // Day, month and four-digit year with dashes, the form the app's date fields hold; day(0)
        // is today.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /** Sets today+offset in the date picker the view opens. */
    private static void pickDate(View opener, int offset) {
        opener.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate date = LocalDate.now().plusDays(offset);
        // DatePicker months count from 0, so getMonthValue's 1 to 12 is lowered by one; April,
        // month 4, is passed as 3.
        d.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The positive button runs the app's date listener, which writes the chosen date into its
        // field; the idle lets that posted work finish.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Gives -1 before the screen has set an adapter, so a waitFor condition is simply false at
     * that point instead of throwing.
     */
    private static int count(RecyclerView list) { return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount(); }

    private static String firstName(RecyclerView list) {
        // Idling first lets the RecyclerView lay out rows after an adapter change; child 0 is the
        // top row on screen.
        idle();
        return txt(list.getChildAt(0).findViewById(R.id.tvName));
    }

    /** Taps the red, green and all filters; each hides the progress bar once it has filtered. */
    private static void tapFilters(Activity a) throws InterruptedException {
        for (int id : new int[] {R.id.buttonRed, R.id.buttonGreen, R.id.buttonAll}) {
            a.findViewById(id).performClick();
            // Waiting after each tap stops the next filter from starting while the previous one is
            // still running.
            waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        }
    }

    private static SearchView searchView(Activity a) {
        // The toolbar is found by walking the window's views, and the first one found is used; its
        // search item's action view is the SearchView.
        Toolbar bar = find(a.getWindow().getDecorView());
        return (SearchView) bar.getMenu().findItem(R.id.menuSearch).getActionView();
    }

    private static Toolbar find(View v) {
        if (v instanceof Toolbar) return (Toolbar) v;
        // Depth-first in pre-order: a Toolbar is returned before its children are searched, and a
        // view that is not a group ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Toolbar found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void J11_editProfile() throws Exception {
        session("9000000002", "pass123");
        EditProfilePrime screen = next(businessZone("My Profile"), EditProfilePrime.class);
        Spinner state = screen.findViewById(R.id.spState);
        // Both the name field and the state spinner must show the stored profile before the test
        // goes on, since either could be filled before the other.
        waitFor(() -> text(screen, R.id.firstName).equals("Asha Verma") && "Gujarat".equals(state.getSelectedItem()));
        assertEquals("07-04-1992", text(screen, R.id.date1));
        assertTrue(((RadioButton) screen.findViewById(R.id.rbFemale)).isChecked());

        type(screen, R.id.firstName, "Asha V Verma");
        type(screen, R.id.city, "Bengaluru");
        state.setSelection(3); // Karnataka
        // Lets the spinner's selection callback run before Save reads the chosen state.
        idle();
        screen.findViewById(R.id.bttnSave).performClick();
        waitFor(() -> "Profile updated successfully".equals(dialogText()));

        // A new screen loads the profile again from the server, so these checks see what the save
        // stored.
        EditProfilePrime reload = start(EditProfilePrime.class);
        Spinner state2 = reload.findViewById(R.id.spState);
        waitFor(() -> text(reload, R.id.firstName).equals("Asha V Verma") && "Karnataka".equals(state2.getSelectedItem()));
        assertEquals("Bengaluru", text(reload, R.id.city));
    }

    @Test
    public void J11_badDobOrNoStateRefused() throws Exception {
        session("9000000002", "pass123");
        EditProfilePrime screen = start(EditProfilePrime.class);
        Spinner state = screen.findViewById(R.id.spState);
        waitFor(() -> "Gujarat".equals(state.getSelectedItem()));
        // A partial date is refused on the field itself; the second attempt has a valid date but
        // selects spinner entry 0, which is refused through stateError.
        type(screen, R.id.date1, "07-0");
        screen.findViewById(R.id.bttnSave).performClick();
        assertNotNull(((EditText) screen.findViewById(R.id.date1)).getError());

        type(screen, R.id.date1, "07-04-1992");
        state.setSelection(0);
        idle();
        screen.findViewById(R.id.bttnSave).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.stateError).getVisibility());
        idle();
        // Neither refusal reached the server, so no result dialog is showing.
        assertNull(dialogText());
    }

    @Test
    public void J12_bankDetails() throws Exception {
        session("9000000001", "pass123");
        EditBankPrime shown = next(businessZone("Bank Details"), EditBankPrime.class);
        // 9000000001 already has bank details, which are shown; the save is then done as
        // 9000000002.
        waitFor(() -> text(shown, R.id.accountNo).equals("123456789012"));
        assertEquals("Test Bank", text(shown, R.id.bank));

        session("9000000002", "pass123");
        EditBankPrime screen = start(EditBankPrime.class);
        idle();
        type(screen, R.id.accountHolderName, "Asha Verma");
        type(screen, R.id.accountNo, "998877665544");
        type(screen, R.id.ifsc, "TEST0000999");
        type(screen, R.id.bank, "Other Bank");
        type(screen, R.id.branch, "Surat");
        screen.findViewById(R.id.bttnSave).performClick();
        waitFor(() -> "Bank details saved successfully".equals(dialogText()));

        EditBankPrime reload = start(EditBankPrime.class);
        waitFor(() -> text(reload, R.id.accountNo).equals("998877665544"));
        assertEquals("Other Bank", text(reload, R.id.bank));
    }

    @Test
    public void J12_eachEmptyFieldRefused() throws Exception {
        session("9000000001", "pass123");
        EditBankPrime screen = start(EditBankPrime.class);
        waitFor(() -> text(screen, R.id.accountNo).length() > 0);
        // Empties one field at a time, checks that field's error, and puts its value back, so each
        // refusal comes from that field alone.
        for (int id : new int[] {R.id.accountHolderName, R.id.accountNo, R.id.ifsc, R.id.bank, R.id.branch}) {
            String kept = text(screen, id);
            type(screen, id, "");
            screen.findViewById(R.id.bttnSave).performClick();
            assertNotNull(((EditText) screen.findViewById(id)).getError());
            type(screen, id, kept);
        }
        idle();
        assertNull(dialogText());
    }

    @Test
    public void J13_panCard() throws Exception {
        session("9000000001", "pass123");
        PanCard stored = next(businessZone("Pan Card"), PanCard.class);
        // ll_get_pan is the stored-PAN view, shown because this user already has one.
        waitFor(() -> stored.findViewById(R.id.ll_get_pan).getVisibility() == View.VISIBLE);
        assertEquals("ABCDE1234F", text(stored, R.id.tv_pancard));
        // Picasso delivers its results after a delay: let the clock run
        waitFor(() -> { idle(); return ((ImageView) stored.findViewById(R.id.uploadImage2)).getDrawable() != null; });

        session("9000000002", "pass123");
        // Storage permission is granted on this path;
        // J13_editBeforeImageLoadsAndPickerWithoutStoragePermission checks the picker without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PanCard screen = start(PanCard.class);
        waitFor(() -> screen.findViewById(R.id.ll_insert_pan).getVisibility() == View.VISIBLE);

        File file = new File(screen.getCacheDir(), "pan.png"); // the picture the user picks
        // A 1600 by 1000 single-colour PNG, large enough that the upload must be shrunk to meet
        // the size check below.
        Bitmap picture = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.uploadImage).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Delivers the chooser's result as if the user had picked the file, as a file Uri.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("Pan Card Image", text(screen, R.id.imageText));

        type(screen, R.id.et_pancard, "PQRSX6789Z");
        screen.findViewById(R.id.bttnRecharge).performClick();
        waitFor(() -> "PAN card submitted successfully".equals(dialogText()));
        // OK on the success dialog opens PanCard again, which next checks.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonOk).performClick();
        PanCard reload = next(screen, PanCard.class);
        waitFor(() -> text(reload, R.id.tv_pancard).equals("PQRSX6789Z"));
        byte[] image; // the server holds the compressed JPEG
        // The uploaded image is downloaded back from the stub server under this user's file name.
        try (InputStream in = new URL(server.baseUrl() + "pan/2.jpg").openStream()) {
            image = in.readAllBytes();
        }
        // At most 100 × 1024 = 102400 bytes.
        assertTrue(image.length <= 100 * 1024);
        // Joins the first two bytes big-endian; masking with 0xFF stops a negative byte from
        // sign-extending, so bytes FF and D8 give 0xFFD8, the JPEG start marker.
        assertEquals(0xFFD8, (image[0] & 0xFF) << 8 | image[1] & 0xFF);
    }

    @Test
    public void J13_noImageOrNumberRefused() throws Exception {
        session("9000000002", "pass123");
        PanCard screen = start(PanCard.class);
        waitFor(() -> screen.findViewById(R.id.ll_insert_pan).getVisibility() == View.VISIBLE);
        // An empty number is refused on the field first; with a number but no picked image the
        // refusal comes as the Select Image dialog.
        screen.findViewById(R.id.bttnRecharge).performClick();
        assertNotNull(((EditText) screen.findViewById(R.id.et_pancard)).getError());
        type(screen, R.id.et_pancard, "PQRSX6789Z");
        screen.findViewById(R.id.bttnRecharge).performClick();
        assertEquals("Select Image", dialogText());
    }

    @Test
    public void J13_editBeforeImageLoadsAndPickerWithoutStoragePermission() throws Exception {
        session("9000000001", "pass123"); // a stored PAN; no storage permission granted
        PanCard screen = start(PanCard.class);
        waitFor(() -> screen.findViewById(R.id.ll_get_pan).getVisibility() == View.VISIBLE);
        assertNull(((ImageView) screen.findViewById(R.id.uploadImage2)).getDrawable()); // Picasso not yet delivered
        // Edit switches to the upload form; because the stored image has not arrived yet there is
        // no image to send, so submitting is refused.
        screen.findViewById(R.id.tv_edit).performClick();
        screen.findViewById(R.id.bttnRecharge).performClick();
        assertEquals("Select Image", dialogText());

        screen.findViewById(R.id.uploadImage).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a GET_CONTENT request, which opens here with no storage permission
        // granted.
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
    }

    @Test
    public void J14_businessZoneAndActivation() throws Exception {
        // A non-member with balance 750, enough to pass the app's own balance check.
        session("9000000003", "pass123", "MemberStatus", "no", "Balance", "750");
        PrimeMember zone = start(PrimeMember.class);
        GridView grid = zone.findViewById(R.id.grid_view_prime);
        // Expected screen for each grid position; null means the item shows "Coming soon" and
        // starts nothing, and position 9, activation, is tested below.
        Class<?>[] opens = {EditProfilePrime.class, EditBankPrime.class, PanCard.class, LevelReport.class,
                LevelIncomeReport.class, DailySuperBonusReport.class, MyDirect.class, null, null, null,
                WebViewAffiliateActivity.class};
        for (int i = 0; i < opens.length; i++) {
            if (i == 9) continue; // Activation, below
            clickGrid(grid, i);
            Intent started = shadowOf(zone).getNextStartedActivity();
            if (opens[i] == null) {
                assertNull(started);
                assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(opens[i].getName(), started.getComponent().getClassName());
            }
        }

        clickGrid(grid, 9);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Purchase Prime Membership", txt(offer.findViewById(R.id.tvDialogTextTitle)));
        // Tapping Active sends the purchase; the wait ends once the stored MemberStatus becomes
        // "yes".
        offer.findViewById(R.id.Active).performClick();
        waitFor(() -> "yes".equals(prefs().getString("MemberStatus", null)));
        assertFalse(offer.isShowing());
        assertEquals("Your membership activation done successfully",
                txt(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)));
        // Once active, the same item only shows a toast instead of the offer.
        clickGrid(grid, 9);
        assertEquals("Membership Activated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void J14_activationRefused() throws Exception {
        // A balance of 250 is refused by the app itself with a toast.
        session("9000000005", "pass123", "MemberStatus", "no", "Balance", "250");
        PrimeMember zone = start(PrimeMember.class);
        clickGrid(zone.findViewById(R.id.grid_view_prime), 9);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Active).performClick();
        assertEquals("Sorry You Have Low Balance", ShadowToast.getTextOfLatestToast());
        // a stale stored balance: the server refuses and its message is shown
        session("9000000005", "pass123", "Balance", "700");
        // The same offer is tapped again after the stored balance was changed to 700, so the
        // balance is read at tap time; the server then refuses.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Active).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Insufficient balance"));
        // A refused purchase leaves the stored status unchanged.
        assertEquals("no", prefs().getString("MemberStatus", null));
    }

    @Test
    public void J15_levelReport() throws Exception {
        session("9000000001", "pass123", "Name", "Admin User");
        LevelReport report = next(businessZone("Level Report"), LevelReport.class);
        // Waiting on the total shows the summary has arrived; the green and red totals, 3 each,
        // add up to 6.
        waitFor(() -> text(report, R.id.tv_total_team).equals("6"));
        assertEquals("3", text(report, R.id.tv_green_total));
        assertEquals("3", text(report, R.id.tv_red_total));
        assertEquals("maharashtra", text(report, R.id.tv_state));
        assertEquals("Active", text(report, R.id.tv_membership_status));
        GridView levels = report.findViewById(R.id.gridView);
        // One grid cell per level, four here.
        waitFor(() -> levels.getAdapter().getCount() == 4);

        // Position 1 opens the second level, whose title is "Level 2".
        clickGrid(levels, 1);
        SingleLevelReport1 users = next(report, SingleLevelReport1.class);
        RecyclerView list = users.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        assertEquals("Level 2", users.getTitle().toString());
        assertEquals("Chitra Rao", firstName(list));
        // Mobile numbers are hidden in this list.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tvMobile).getVisibility());

        // The red, green and all filters leave 1, 1 and 2 members, each hiding the progress bar
        // when it is done.
        users.findViewById(R.id.buttonRed).performClick();
        waitFor(() -> count(list) == 1);
        assertEquals("Dev Shah", firstName(list));
        assertEquals(View.GONE, users.findViewById(R.id.progressBar).getVisibility());
        users.findViewById(R.id.buttonGreen).performClick();
        waitFor(() -> count(list) == 1 && "Chitra Rao".equals(firstName(list)));
        users.findViewById(R.id.buttonAll).performClick();
        waitFor(() -> count(list) == 2);
        // The lower-case query "dev" matches "Dev Shah", and the list updates at once, with no
        // idle needed.
        searchView(users).setQuery("dev", false);
        assertEquals(1, count(list));
    }

    @Test
    public void J15_J21_filtersAfterFailedLoad() throws Exception {
        session("9000000001", "pass123");
        // With the stub server stopped every request fails; the level and Users extras are passed
        // by hand because no level grid opened this screen.
        server.stop();
        Intent level = new Intent(RuntimeEnvironment.getApplication(), SingleLevelReport1.class)
                .putExtra("level", "2").putExtra("Users", "3,4");
        SingleLevelReport1 users = start(SingleLevelReport1.class, level);
        waitFor(() -> "Failed to fetch data!".equals(ShadowToast.getTextOfLatestToast()));
        // The filters must still finish, and hide the progress bar, over a list that never loaded.
        tapFilters(users);

        // Cleared so the next wait sees MyDirect's own failure toast and not the one just shown.
        ShadowToast.reset();
        MyDirect directs = start(MyDirect.class);
        waitFor(() -> "Failed to fetch data!".equals(ShadowToast.getTextOfLatestToast()));
        tapFilters(directs);
    }

    @Test
    public void J16_levelIncomeReport() throws Exception {
        session("9000000001", "pass123");
        PrimeMember zone = businessZone("Level Income Report");
        // Output is captured from here on so the log can be checked for the request name and for
        // the password.
        ByteArrayOutputStream log = printed();
        LevelIncomeReport screen = next(zone, LevelIncomeReport.class);
        waitFor(() -> rows(screen) == 6); // header, 4 levels, total
        assertTrue(log.toString().contains("getlevelincome.aspx"));
        assertFalse(log.toString().contains("pass123")); // no credentials in the log
        // Row 1 is the first level: column 1 holds 2, column 2 "25.00" and column 4 "75.0"; row 5
        // is the total row.
        assertEquals("2", txt(cell(screen, 1, 1)));
        assertEquals("25.00", txt(cell(screen, 1, 2)));
        assertEquals("75.0", txt(cell(screen, 1, 4)));
        assertEquals("90.0", txt(cell(screen, 5, 4)));
    }

    @Test
    public void J17_dailySuperBonus() throws Exception {
        session("9000000001", "pass123");
        DailySuperBonusReport screen = next(businessZone("Daily Super Bonus"), DailySuperBonusReport.class);
        waitFor(() -> rows(screen) == 5);
        // Row 1 column 3 holds today's date in the day(0) format; row 3 is a weekly entry.
        assertEquals(day(0), txt(cell(screen, 1, 3)));
        assertEquals("Weekly Super Bonus", txt(cell(screen, 3, 1)));
        assertEquals("220.5", txt(cell(screen, 4, 2)));
    }

    @Test
    public void J18_teamIncomeByDates() throws Exception {
        session("9000000001", "pass123");
        DailyIncomeReport screen = start(DailyIncomeReport.class);
        // Opens on today's records; moving From back 3 days brings two more, the last dated that
        // day.
        waitFor(() -> rows(screen) == 3); // header and today's two

        pickDate(screen.findViewById(R.id.imgFrom), -3);
        assertEquals(day(-3), text(screen, R.id.etFrom));
        screen.findViewById(R.id.bttnSearch).performClick();
        waitFor(() -> rows(screen) == 5);
        assertEquals(day(-3), txt(cell(screen, 4, 3)));

        // The From field opens the same picker as its icon; a range of just 2 days ago has no
        // records.
        pickDate(screen.findViewById(R.id.etFrom), -2);
        pickDate(screen.findViewById(R.id.imgTo), -2);
        screen.findViewById(R.id.bttnSearch).performClick();
        waitFor(() -> "No record(s) found".equals(ShadowToast.getTextOfLatestToast()));
        // With no records the table keeps the header and one placeholder row marked "-".
        assertEquals(2, rows(screen));
        assertEquals("-", txt(cell(screen, 1, 0)));
    }

    @Test
    public void J18_unreadableAnswer() throws Exception {
        // A local server on any free port answers every path with XML that lacks the fields the
        // report reads, and ApiConfig.baseUrl is pointed at it.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", exchange -> {
            byte[] body = "<NewDataSet><Recharge><Id>1</Id></Recharge></NewDataSet>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        bad.start();
        try {
            ApiConfig.baseUrl = "http://127.0.0.1:" + bad.getAddress().getPort() + "/";
            session("9000000001", "pass123");
            DailyIncomeReport screen = start(DailyIncomeReport.class);
            // The unreadable answer gives the "Error" toast, only the header row, and a hidden
            // progress bar.
            waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, rows(screen)); // the header alone
            assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            bad.stop(0);
        }
    }

    @Test
    public void J19_clubIncome() throws Exception {
        session("9000000001", "pass123");
        ClubIncomeReport screen = start(ClubIncomeReport.class);
        waitFor(() -> rows(screen) == 4);
        assertEquals("Achieved", txt(cell(screen, 1, 5)));
        // "Achieved" is coloured greendark and "Not Achieved" Color.RED.
        assertEquals(ContextCompat.getColor(screen, R.color.greendark), cell(screen, 1, 5).getCurrentTextColor());
        assertEquals("Not Achieved", txt(cell(screen, 2, 5)));
        assertEquals(Color.RED, cell(screen, 2, 5).getCurrentTextColor());
    }

    @Test
    public void J20_metroIncome() {
        // No session or server is used; the table is built with 11 rows, header included, and row
        // 10 is checked.
        MetroIncome screen = start(MetroIncome.class);
        assertEquals(11, rows(screen));
        assertEquals("9841500", txt(cell(screen, 10, 1)));
        assertEquals("110000", txt(cell(screen, 10, 4)));
    }

    @Test
    public void J21_myDirects() throws Exception {
        session("9000000001", "pass123");
        MyDirect screen = next(businessZone("My Direct"), MyDirect.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        // Red and green each leave one member, Bala Nair and Asha Verma, and all brings back both.
        screen.findViewById(R.id.buttonRed).performClick();
        waitFor(() -> count(list) == 1);
        assertEquals("Bala Nair", firstName(list));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        screen.findViewById(R.id.buttonGreen).performClick();
        waitFor(() -> count(list) == 1 && "Asha Verma".equals(firstName(list)));
        screen.findViewById(R.id.buttonAll).performClick();
        waitFor(() -> count(list) == 2);

        SearchView search = searchView(screen);
        search.setQuery("bala", false);
        assertEquals(1, count(list));
        // The search matches mobile numbers as well as names.
        search.setQuery("9000000002", false);
        assertEquals("Asha Verma", firstName(list));
    }

    @Test
    public void J22_complaints() throws Exception {
        ComplainHistory screen = fromDrawer(R.id.nav_complain, ComplainHistory.class, "Administrator");
        GridView grid = screen.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() == 2); // today's, of any type

        ((Spinner) screen.findViewById(R.id.spUsers)).setSelection(1); // Recharge
        // From moved back 3 days with type Recharge gives two complaints, the second of type
        // Recharge.
        pickDate(screen.findViewById(R.id.imgFrom), -3);
        screen.findViewById(R.id.bttnSearch).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("Type: Recharge", txt(grid.getAdapter().getView(1, null, grid).findViewById(R.id.tvComplainType)));

        ((Spinner) screen.findViewById(R.id.spUsers)).setSelection(2); // AddMoney
        // Type AddMoney from 30 to 1 days ago finds one complaint.
        pickDate(screen.findViewById(R.id.etFrom), -30);
        pickDate(screen.findViewById(R.id.etTo), -1);
        screen.findViewById(R.id.bttnSearch).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Complain: Payment stuck", txt(grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvComplainMsg)));

        // Moving To back to 25 days ago leaves no match: a toast, and an adapter emptied to 0.
        pickDate(screen.findViewById(R.id.imgTo), -25);
        screen.findViewById(R.id.bttnSearch).performClick();
        waitFor(() -> "No complain found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void J23_referAndEarn() {
        ReferEarn screen = fromDrawer(R.id.nav_refer_earn, ReferEarn.class, "Member");
        assertEquals("Refer & Earn", screen.getTitle().toString());
        // Read permission is granted before the tap so sharing goes ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.btn_refer_now).performClick();
        idle();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through the app's content provider as refer.png.
        assertEquals("content://com.bcpdigital.app.provider/images/refer.png", image.toString());
        // Both referrer fields carry the logged-in mobile, 9000000001.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("referrer=utm_source=9000000001&utm_medium=9000000001"));
    }

    @Test
    public void J23_otherUserTypesRefused() throws Exception {
        // the seed's 9000000008 is a Retailer; Login keeps the type the server reports
        Login login = start(Login.class);
        type(login, R.id.etUsername, "9000000008");
        type(login, R.id.etPassword, "pass123");
        login.findViewById(R.id.bttnLogin).performClick();
        // Login answers asynchronously; peek leaves the intent queued for next.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = next(login, MainActivity.class);
        assertEquals("Retailer", prefs().getString("Usertype", null));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_refer_earn, 0);
        ReferEarn screen = next(main, ReferEarn.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.btn_refer_now).performClick();
        idle();
        // A Retailer gets the refusal toast and no share is started.
        assertEquals("You can't refer code", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
