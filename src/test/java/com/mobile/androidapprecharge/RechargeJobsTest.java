/*
 * Drives the recharge, receipt, reward, scratch-card, prepaid-card and affiliate screens end to
 * end under Robolectric, against the HTTP server that StubServerTest exposes as server. Each test
 * seeds a session with login, builds a screen, presses its buttons, and then checks both the
 * widgets and what the server itself now reports through api. When one screen starts another, next
 * turns the recorded intent into a live activity. Work that completes off the main thread is
 * awaited with waitFor, and idle advances the main looper so views lay out before they are read.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.anupkumarpanwar.scratchview.ScratchView;
import com.bcpdigital.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RechargeJobsTest extends StubServerTest {
    /**
     * Member number used by most tests; login seeds it with RegisterCard set to Yes.
     */
    private static final String ADMIN = "9000000001";
    /**
     * TYPES and SCREENS are parallel arrays: TYPES[i] is the rechargetype extra sent to
     * SelectOperatorFilter, and SCREENS[i] is the activity that the first listed operator of that
     * type must open. For example, index 9 pairs "FASTag" with FastagRecharge, so both arrays must
     * keep the same length and order.
     */
    private static final String[] TYPES = {"Mobile", "DTH", "Data Card", "Postpaid", "Electricity", "Gas",
            "Insurance", "Landline", "DTH Connection", "FASTag"};
    private static final Class<?>[] SCREENS = {Prepaid.class, DTH.class, Datacard.class, Postpaid.class,
            Electricity.class, Gas.class, Insurance.class, LandLine.class, DTHConnection.class, FastagRecharge.class};

    // ---- helpers ----

    private static void login(String user, String registerCard) {
        // Stores the session through session with the fixed password pass123 and a main balance of
        // 100, so member() can later log in with the same password. registerCard is written under
        // RegisterCard, and tests pass No for a member who has no card yet.
        session(user, "pass123", "Balance", "100", "Balance2", "0", "Earning", "0", "mobile", user, "Name", "Test",
                "Email", "t@example.com", "Usertype", "Member", "MemberStatus", "yes", "RegisterCard", registerCard,
                "rpoint", "0", "spoint", "0", "pinsecurity", "off");
    }

    /** Asks the stand-in directly (to see the server-side effect). */
    private String api(String query) throws Exception {
        // Queries the server directly with a plain URL relative to server.baseUrl(), bypassing the
        // app, and reads the whole body as UTF-8. The stream is closed by try-with-resources even
        // if reading fails.
        try (InputStream in = new URL(server.baseUrl() + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String tag(String xml, String tag) {
        // Returns only the first match, or null. Because of [^<]*, a value that contains '<' or a
        // nested element does not match. The tag is placed into the regex as is, so only plain
        // element names should be passed.
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /** A login answer's value, e.g. the member's balance. */
    private String member(String user, String tag) throws Exception {
        // Logs in over the API with the password that login seeds and extracts one element; for
        // example, member(ADMIN, "balance") returns the text of the first <balance> element.
        return tag(api("login.aspx?UserName=" + user + "&Password=pass123"), tag);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) {
        // Takes the next intent that the given activity recorded as started, resolves its
        // component by class name, and builds and sets up that activity with the same intent, so
        // the screen receives its extras as in a real launch. The assertion fails the test when
        // nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into a test failure, so callers need no throws clause
            // for it.
            throw new AssertionError(e);
        }
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // Asks the adapter for a fresh view for the position and passes the position as both
        // position and id, which is what the list's OnItemClickListener then receives.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The latest android.app.AlertDialog if it shows a view with this id. */
    private static View dialogView(int id) {
        // Looks only at the most recent AlertDialog: an older dialog still on screen is never
        // seen, and a dismissed one yields null.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d.findViewById(id) : null;
    }

    private static String dialogText() throws InterruptedException {
        // Blocks until a showing dialog has tvDialogText, so messages posted from background
        // replies are not missed. A non-TextView at that id would throw ClassCastException in
        // text.
        waitFor(() -> dialogView(R.id.tvDialogText) != null);
        return text(dialogView(R.id.tvDialogText));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static int icon(View v) {
        // Compares by the resource id the drawable was created from, so assertions use R.drawable
        // constants rather than bitmaps.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        // Reads the adapter as it stands now, so after a search filter only the matching items are
        // listed. Each item is cast to BillOption, and any other item type throws
        // ClassCastException.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((BillOption) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due,
        // letting posted layout passes and animations complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drags a finger across the view in rows, top to bottom, until the condition holds. */
    private static void scratch(View v, java.util.function.BooleanSupplier done) {
        // The view must already be laid out; otherwise no row would be swiped and the condition
        // could never become true.
        assertTrue("scratch view not laid out", v.getWidth() > 0 && v.getHeight() > 0);
        // One timestamp serves every event, so the swipes carry no elapsed time.
        long t = SystemClock.uptimeMillis();
        // Swipes full-width rows 25 px apart, starting at y=5, each as down, move and up. For a
        // 100 px tall view that gives rows at 5, 30, 55 and 80. The loop stops as soon as done
        // holds, or after the last row otherwise.
        for (int y = 5; y < v.getHeight() && !done.getAsBoolean(); y += 25) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, v.getWidth(), y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth(), y, 0));
        }
    }

    // ---- J32 recharge and bill payment ----

    @Test
    public void J32_rechargeFromOperatorSearchToResult() throws Exception {
        // Operator search, bill fetch and recharge for a FASTag vehicle, ending with the
        // server-side balance.
        login(ADMIN, "Yes");
        SelectOperatorFilter list = Robolectric.buildActivity(SelectOperatorFilter.class,
                new Intent().putExtra("rechargetype", "FASTag")).setup().get();
        GridView grid = list.findViewById(R.id.gridView);
        // The FASTag operator list from the server holds two entries before filtering.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // Lets the toolbar and its menu lay out before the search item is looked up.
        idle(100);
        // The action bar is an appcompat Toolbar found through appcompat's own id on the window's
        // decor view.
        Toolbar bar = list.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        android.view.MenuItem search = bar.getMenu().findItem(R.id.menuSearch);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("alpha", false);
        // The grid is looked up again after filtering, so the names are read from the filtered
        // adapter.
        GridView filtered = list.findViewById(R.id.gridView);
        assertEquals(List.of("Alpha Toll Tag"), names(filtered));
        clickItem(filtered, 0);

        FastagRecharge screen = next(list);
        assertEquals("Alpha Toll Tag", text(screen, R.id.tvOperator));
        type(screen, R.id.etMobile, "MH12AB1234");
        // The stream returned by printed is inspected after submission to make sure the password
        // never appears in output.
        ByteArrayOutputStream printed = printed();
        screen.findViewById(R.id.bttnFetch).performClick();
        // liBilldetails becoming visible marks the end of the fetch; only after that do the bill
        // rows and the Recharge button exist.
        waitFor(() -> screen.findViewById(R.id.liBilldetails).getVisibility() == View.VISIBLE);
        RecyclerView rows = screen.findViewById(R.id.recyclerview);
        assertEquals(3, rows.getAdapter().getItemCount());
        // RecyclerView children exist only after a layout pass, so getChildAt needs this idle.
        idle(100);
        assertEquals("Alpha Toll Tag", text(rows.getChildAt(0).findViewById(R.id.tvValue)));
        // The third bill row carries the amount due.
        assertTrue(text(rows.getChildAt(2).findViewById(R.id.tvValue)).contains("500.00"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bttnRecharge).getVisibility());

        type(screen, R.id.etAmount, "150");
        screen.findViewById(R.id.bttnRecharge).performClick();
        // The confirmation dialog repeats the vehicle number before anything is sent.
        assertEquals("MH12AB1234", text(dialogView(R.id.tvMobile)));
        dialogView(R.id.bttnSubmit).performClick();
        // statusImage appears only in the result dialog, so it marks the server's reply.
        waitFor(() -> dialogView(R.id.statusImage) != null);
        assertFalse("password printed", printed.toString().contains("pass123"));
        assertEquals("Success", text(dialogView(R.id.title)));
        assertEquals(R.drawable.success, icon(dialogView(R.id.statusImage)));
        // After success the number is cleared and Recharge is hidden, so a further recharge needs
        // a new fetch.
        assertEquals("", text(screen, R.id.etMobile));
        assertEquals(View.GONE, screen.findViewById(R.id.bttnRecharge).getVisibility());
        // The debit is checked on the server rather than in the app's stored session.
        assertEquals("9850.00", member(ADMIN, "balance"));
    }

    @Test
    public void J32_eachTypeListsItsOperatorsAndOpensItsScreen() throws Exception {
        login(ADMIN, "Yes");
        // For each TYPES[i], lists its operators, clicks the first one and checks the screen that
        // opens.
        for (int i = 0; i < TYPES.length; i++) {
            Intent toList = new Intent().putExtra("rechargetype", TYPES[i]);
            SelectOperatorFilter list = Robolectric.buildActivity(SelectOperatorFilter.class, toList).setup().get();
            GridView grid = list.findViewById(R.id.gridView);
            waitFor(() -> grid.getAdapter().getCount() > 0);
            // Spaces are percent-encoded for the URL (for example "Data Card" becomes
            // Data%20Card). The first Name the server lists must be the first tile.
            String listed = tag(api("getoperator.aspx?rechargetype=" + TYPES[i].replace(" ", "%20")), "Name");
            assertEquals(listed, names(grid).get(0));
            clickItem(grid, 0);
            Activity screen = next(list);
            assertEquals(SCREENS[i], screen.getClass());
            // The opened screen's title is the type name itself.
            assertEquals(TYPES[i], screen.getTitle().toString());
            assertEquals(listed, text(screen, R.id.tvOperator));
        }
    }

    @Test
    public void J32_refusedInputAndFailedRecharge() throws Exception {
        // A member without a card, whose main wallet the server later reports as 250.00.
        login("9000000005", "No");
        Intent intent = new Intent().putExtra("title", "Alpha Mobile").putExtra("opcode", "MA")
                .putExtra("image", server.baseUrl() + "img/ma.png");
        Prepaid screen = Robolectric.buildActivity(Prepaid.class, intent).setup().get();
        // Fetching with an empty number is refused with a message dialog before any reply is
        // awaited.
        screen.findViewById(R.id.bttnFetch).performClick();
        assertEquals("Please Enter Vehicle number", dialogText());

        type(screen, R.id.etMobile, "9811111111");
        screen.findViewById(R.id.bttnFetch).performClick();
        // Recharge becomes visible only once the fetch has answered.
        waitFor(() -> screen.findViewById(R.id.bttnRecharge).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.bttnRecharge).performClick();
        assertEquals("Please enter amount", dialogText());
        // "0100" is refused as invalid rather than read as 100, so a leading zero fails the amount
        // check.
        type(screen, R.id.etAmount, "0100");
        screen.findViewById(R.id.bttnRecharge).performClick();
        assertEquals("Please enter valid amount", dialogText());

        // more than the main wallet holds: the server refuses, the failure icon shows
        type(screen, R.id.etAmount, "300");
        screen.findViewById(R.id.bttnRecharge).performClick();
        dialogView(R.id.bttnSubmit).performClick();
        waitFor(() -> dialogView(R.id.statusImage) != null);
        assertEquals("Failure", text(dialogView(R.id.title)));
        assertEquals(R.drawable.fail, icon(dialogView(R.id.statusImage)));
        assertTrue(dialogView(R.id.statusImage).isShown());
        // On failure the typed amount stays in place, unlike success, which clears the number
        // field.
        assertEquals("300", text(screen, R.id.etAmount));
        // The refused recharge leaves the member's balance unchanged on the server.
        assertEquals("250.00", member("9000000005", "balance"));
    }

    // ---- J33 recharge receipt ----

    @Test
    public void J33_receiptShownAndShared() throws Exception {
        login(ADMIN, "Yes");
        // Every receipt field arrives as an intent extra; the screen is given no query to make.
        Intent intent = new Intent().putExtra("image", server.baseUrl() + "img/ma.png").putExtra("amount", "199")
                .putExtra("status", "Success").putExtra("date", "01-01-2025").putExtra("opname", "Alpha Mobile")
                .putExtra("number", "9811111111").putExtra("txnid", "1").putExtra("Opref", "OP123")
                .putExtra("cashback", "2").putExtra("closingBal", "9801").putExtra("service", "Mobile");
        RechargeDetails receipt = Robolectric.buildActivity(RechargeDetails.class, intent).setup().get();
        assertEquals(ADMIN, text(receipt, R.id.tv_username));
        // Amounts are shown as the rupee sign, a space and the raw extra, e.g. "₹ 199".
        assertEquals("\u20B9 199", text(receipt, R.id.amountop));
        assertEquals("Alpha Mobile", text(receipt, R.id.opname));
        assertEquals("OP123", text(receipt, R.id.tvOpref));
        assertEquals("\u20B9 9801", text(receipt, R.id.tvbalance));

        receipt.findViewById(R.id.imgShare).performClick();
        // Gives the share handler time to write the image before the started intent is read.
        idle(200);
        // Sharing starts a chooser that wraps an ACTION_SEND intent carrying the image as
        // EXTRA_STREAM.
        Intent chooser = shadowOf(receipt).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's provider authority, not a file path.
        assertEquals("com.bcpdigital.app.provider", uri.getAuthority());
        // The shared image is written to images/image.jpeg in the cache directory and must not be
        // empty.
        assertTrue(new File(receipt.getCacheDir(), "images/image.jpeg").length() > 0);
        assertEquals(View.GONE, receipt.findViewById(R.id.tv_date).getVisibility());
    }

    // ---- J34 rewards ----

    private static View card(RecyclerView cards, int position) {
        // Scrolls the card into range and idles so a holder is bound.
        // findViewHolderForAdapterPosition returns null for an unbound position, which would throw
        // here.
        cards.scrollToPosition(position);
        idle(100);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView cardText(RecyclerView cards, int position) {
        return card(cards, position).findViewById(R.id.tvReward);
    }

    @Test
    public void J34_rewardsScratchCredits() throws Exception {
        // Loads the reward cards, scratches the open one, and checks the credit on screen and on
        // the server.
        login(ADMIN, "Yes");
        ActivityRedeem redeem = Robolectric.buildActivity(ActivityRedeem.class).setup().get();
        TextView total = redeem.findViewById(R.id.tv_total_rewards);
        // The server reports 10.0 in rewards before anything is scratched.
        waitFor(() -> total.getText().toString().equals("10.0"));
        waitFor(() -> redeem.findViewById(R.id.cv_slider_mainActivity).getVisibility() == View.VISIBLE);
        RecyclerView cards = redeem.findViewById(R.id.recyclerCard);
        assertEquals(3, cards.getAdapter().getItemCount());
        idle(100);
        // Card 0 was already scratched and shows its amount, and card 2 is expired.
        assertEquals("You won\n\u20B9 10 Cashback", cardText(cards, 0).getText().toString());
        assertEquals("Expired", cardText(cards, 2).getText().toString());

        // the open cashback card: scratched 40%, it is credited
        card(cards, 1).performClick();
        idle(100);
        // The scratch card opens in an AlertDialog, so its views are taken from the latest one.
        ScratchView coat = (ScratchView) dialogView(R.id.scratchView);
        TextView message = (TextView) dialogView(R.id.tvScratchMessage);
        // Swipes until the library reports the coat revealed.
        scratch(coat, coat::isRevealed);
        // The total rises from 10.0 by the 25 won, reaching 35.0.
        waitFor(() -> total.getText().toString().equals("35.0"));
        assertEquals("You won 25 Cashback", message.getText().toString());
        assertEquals("1525.00", member(ADMIN, "earning")); // seed 1500
        idle(100);
        // The scratched card in the list now shows its amount, like card 0.
        assertEquals("You won\n\u20B9 25 Cashback", cardText(cards, 1).getText().toString());

        // another reward type reloads its cards
        ((RadioButton) redeem.findViewById(R.id.btn_rechage_point)).setChecked(true);
        // The points type is served with a single card.
        waitFor(() -> cards.getAdapter().getItemCount() == 1);
        idle(100);
        assertEquals("Scratch\n& Win", cardText(cards, 0).getText().toString());
    }

    @Test
    public void J34_expiredAndScratchedCardsCannotBeScratched() throws Exception {
        login(ADMIN, "Yes");
        ActivityRedeem redeem = Robolectric.buildActivity(ActivityRedeem.class).setup().get();
        RecyclerView cards = redeem.findViewById(R.id.recyclerCard);
        // The adapter is attached only when the card list arrives, so it is null-checked first.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3);
        idle(100);
        // Kept so that the identity check below proves clicking a scratched card opens no new
        // dialog.
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        card(cards, 2).performClick();
        // An expired card only shows a toast.
        assertEquals("Expired", ShadowToast.getTextOfLatestToast());
        card(cards, 0).performClick();
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(qualifiers = "ja")
    public void J34_unreadableExpiryKeepsTheCards() throws Exception {
        // a Japanese device reads AM/PM as 午前/午後, so the server's "... 10:00:00 AM" expiry can't be parsed
        login(ADMIN, "Yes");
        ActivityRedeem redeem = Robolectric.buildActivity(ActivityRedeem.class).setup().get();
        TextView total = redeem.findViewById(R.id.tv_total_rewards);
        // Even with the expiry unreadable, the total and all three cards are still shown.
        waitFor(() -> total.getText().toString().equals("10.0"));
        RecyclerView cards = redeem.findViewById(R.id.recyclerCard);
        assertNotNull("cards not listed", cards.getAdapter());
        assertEquals(3, cards.getAdapter().getItemCount());
    }

    // ---- J35 scratch and win ----

    @Test
    public void J35_scratchingFortyPercentRevealsThePrize() throws Exception {
        login(ADMIN, "Yes");
        ScratchCardActivity card = Robolectric.buildActivity(ScratchCardActivity.class).setup().get();
        idle(100);
        // The prize is chosen at random, so either the no-win text or "You Won\nRs.<digits>" is
        // accepted.
        String prize = text(card, R.id.codeTxt);
        assertTrue(prize, prize.equals("Better luck\nnext time!") || prize.matches("You Won\nRs\\.\\d+"));
        ScratchView coat = card.findViewById(R.id.scratchCard);
        // Stops as soon as the coat hides itself rather than when it is fully revealed.
        scratch(coat, () -> coat.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, coat.getVisibility());
        // The coat is hidden while isRevealed is still false, so hiding happens before the whole
        // coat is scratched.
        assertFalse("hidden before the whole coat went", coat.isRevealed());
    }

    // ---- J36 prepaid card ----

    @Test
    public void J36_registerCardEachFieldChecked() throws Exception {
        // Checks each field of the card form in turn, then registers a card for a member who has
        // none.
        login("9000000002", "No");
        RegisterCardPrime screen = Robolectric.buildActivity(RegisterCardPrime.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_register).getVisibility());
        // fields, bad and good are parallel arrays. At step i, every earlier field already holds
        // its good value, so the error must come from field i's own check. For example, step 5
        // types the five-digit "98765" into mobile.
        int[] fields = {R.id.firstName, R.id.lastName, R.id.cardName, R.id.email, R.id.date1, R.id.mobile,
                R.id.address1, R.id.address2, R.id.city, R.id.state, R.id.country, R.id.pincode, R.id.amount,
                R.id.pancard_number};
        String[] bad = {"", "", "", "", "", "98765", "", "", "", "", "", "4110", "050", "ABCDE"};
        String[] good = {"Asha", "Verma", "Asha V", "asha@example.com", "04-07-1992", "9000000002", "4 Lake View",
                "Adajan", "Surat", "Gujarat", "India", "395003", "500", "ABCDE1234F"};
        for (int i = 0; i < fields.length; i++) {
            type(screen, fields[i], bad[i]);
            screen.findViewById(R.id.bttnSave).performClick();
            // Only the field just given its bad value is checked for an error; the index in the
            // message names it.
            assertNotNull("field " + i + " not checked", ((EditText) screen.findViewById(fields[i])).getError());
            type(screen, fields[i], good[i]);
            ((EditText) screen.findViewById(fields[i])).setError(null);
        }
        // 99 is below the 100 minimum; 500, typed next, passes.
        type(screen, R.id.amount, "99");
        screen.findViewById(R.id.bttnSave).performClick();
        assertEquals("Min amount 100 Rupees", ((EditText) screen.findViewById(R.id.amount)).getError().toString());
        type(screen, R.id.amount, "500");
        ((RadioButton) screen.findViewById(R.id.rbFemale)).setChecked(true);
        screen.findViewById(R.id.bttnSave).performClick();
        assertEquals("Prepaid card registered successfully", dialogText());
        String cards = api("getcard.aspx?UserName=9000000002&Password=pass123");
        // The card name typed in mixed case comes back upper-cased from the server.
        assertEquals("ASHA V", tag(cards, "Name"));
        // Registering a card flips the member's RegisterCard to Yes on the server.
        assertEquals("Yes", member("9000000002", "RegisterCard"));
    }

    @Test
    public void J36_cardsListedAndAdded() throws Exception {
        login(ADMIN, "Yes");
        RegisterCardPrime screen = Robolectric.buildActivity(RegisterCardPrime.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        idle(100);
        // A member who already has a card sees the card list instead of the form.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_cards).getVisibility());
        assertEquals("4000123412341234", text(list.getChildAt(0).findViewById(R.id.tvCardNumber)));

        screen.findViewById(R.id.tv_add_card).performClick();
        // Add card opens its own AlertDialog with mobile and amount fields.
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        EditText mobile = add.findViewById(R.id.etMobile);
        mobile.setText("98765");
        // A five-digit mobile is refused with a field error, and the dialog stays open.
        add.findViewById(R.id.bttnOK).performClick();
        assertNotNull(mobile.getError());
        mobile.setText("9000000001");
        ((EditText) add.findViewById(R.id.etAmount)).setText("200");
        add.findViewById(R.id.bttnOK).performClick();
        // Success closes the add dialog and shows a message starting with "Card ending".
        assertTrue(dialogText().startsWith("Card ending"));
        assertFalse(add.isShowing());
        // Counts <Number> elements in the card list: the card already listed plus the one added
        // makes 2.
        Matcher rows = Pattern.compile("<Number>").matcher(api("getcard.aspx?UserName=" + ADMIN + "&Password=pass123"));
        int n = 0;
        while (rows.find()) n++;
        assertEquals(2, n);
    }

    @Test
    public void J36_prepaidCardFlips() throws Exception {
        login(ADMIN, "Yes");
        PrepaidCard screen = Robolectric.buildActivity(PrepaidCard.class).setup().get();
        View front = screen.findViewById(R.id.card_front);
        View back = screen.findViewById(R.id.card_back);
        assertEquals("XXXX XXXX XXXX XXXX", text(screen, R.id.tv_card_number));
        screen.findViewById(R.id.flipCard).performClick();
        // Gives the flip animation a full second to complete before the end state is read.
        idle(1000);
        // After one flip the front is transparent and turned 180 degrees and the back is opaque; a
        // second flip restores both.
        assertEquals(0f, front.getAlpha(), 0.01f);
        assertEquals(1f, back.getAlpha(), 0.01f);
        assertEquals(180f, front.getRotationY(), 0.01f);
        screen.findViewById(R.id.flipCard).performClick();
        idle(1000);
        assertEquals(1f, front.getAlpha(), 0.01f);
        assertEquals(0f, back.getAlpha(), 0.01f);
        assertEquals(0f, front.getRotationY(), 0.01f);
    }

    // ---- J37 affiliate page ----

    @Test
    public void J37_affiliatePageLoaded() throws Exception {
        login(ADMIN, "Yes");
        PrimeMember zone = Robolectric.buildActivity(PrimeMember.class).setup().get();
        // Tile 10 of the prime grid opens the affiliate web page.
        clickItem(zone.findViewById(R.id.grid_view_prime), 10);
        WebViewAffiliateActivity page = next(zone);
        assertEquals("BDO/ DDO Login", page.getTitle().toString());
        WebView web = page.findViewById(R.id.webView);
        // The shadow records the last URL the WebView was asked to load.
        assertEquals("https://mlm-portal.example/m/loginl.aspx", shadowOf(web).getLastLoadedUrl());
    }
}
