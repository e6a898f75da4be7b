/*
 * Shows a grid of member menu tiles and routes each tap to a screen, a web page, a toast or the
 * membership upgrade flow. A tapped tile's position goes to openMenuItem, which looks up its title
 * and picks the target. For Activation with a saved MemberStatus of "no", a dialog opens whose
 * Active button checks the saved Balance and calls startUpgrade. The server reply reaches
 * handleUpgradeResponse, which parses the XML, saves the new status and replaces the activation
 * dialog with a success dialog. The "MyPrefs" preferences supply credentials, balance and status,
 * and activeDialog is shared between the dialog builder and the response handler.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bcpdigital.app.R;

import java.io.ByteArrayInputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrimeMember extends AppCompatActivity {

    GridView gridView;
    ProgressBar progressBar;
    SharedPreferences prefs;
    /**
     * Set by showActivationDialog and dismissed by handleUpgradeResponse on success, so a
     * successful reply is only handled after this dialog has been created.
     */
    AlertDialog activeDialog;
    /**
     * Kept as a field so the OK button's listener can dismiss the dialog it belongs to.
     */
    AlertDialog successDialog;

    /**
     * Titles and icons are parallel arrays of eleven entries each, and a grid position indexes
     * both, so an entry added to one needs an entry at the same index in the other. openMenuItem
     * matches these exact strings, so renaming a title also means changing its branch.
     */
    String[] menuTitles = {
            "My Profile", "Bank Details", "Pan Card", "Level Report",
            "Level Income Report", "Daily Super Bonus",
            "My Direct", "Total Earning",
            "Royalty Income", "Activation","BDO/ DDO Login"
    };

    /**
     * The icon at index i belongs to the title at index i; for example, position 9 is "Activation"
     * with prepaid_card.
     */
    int[] menuIcons = {
            R.drawable.profile_x, R.drawable.bankdetails, R.drawable.pancard1,
            R.drawable.dislist,R.drawable.level_income_report2,R.drawable.ic_bonus,
            R.drawable.datacard, R.drawable.paymentreq,
            R.drawable.pancard,R.drawable.prepaid_card,R.drawable.user_login};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prime_member);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Business Zone");

        // The same preferences file is read later for MemberStatus, Balance, Username and
        // Password.
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar=(ProgressBar)findViewById(R.id.progressBar);

        MenuGridAdapter adapter = new MenuGridAdapter(this,
                menuTitles, menuIcons);
        gridView = (GridView) findViewById(R.id.grid_view_prime);
        gridView.setAdapter(adapter);

        // Grid item click
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is the grid index, which is also the index into menuTitles.
                openMenuItem(position);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the only action handled is the up arrow in
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen and returns to the previous one on the back stack.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the value of the first child node of the first descendant named tagName, or "" when
     * that element has no children; for example, <status>Success</status> gives "Success" and
     * <message/> gives "". If the tag is absent, item(0) is null and the call throws, which the
     * caller's catch absorbs.
     */
    private static String getTagValue(String tagName, Element element) {
        NodeList nlList = element.getElementsByTagName(tagName).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        if (nValue == null)
            return "";
        return nValue.getNodeValue();
    }

    /**
     * Chooses the action by title text rather than position. Branches that set intent launch it at
     * the end, Activation only shows a dialog or toast, and titles with no branch, such as "Total
     * Earning" and "Royalty Income", get the "Coming soon" toast.
     */
    private void openMenuItem(int pos){
        String title = menuTitles[pos];

        Intent intent = null;

        if (title.equals("My Profile")) {

            intent = new Intent(this, EditProfilePrime.class);

        } else if (title.equals("Level Report")) {

            intent = new Intent(this, LevelReport.class);

        } else if (title.equals("Level Income Report")) {

            intent = new Intent(this, LevelIncomeReport.class);

        } else if (title.equals("Daily Super Bonus")) {

            intent = new Intent(this, DailySuperBonusReport.class);

        }
        else if (title.equals("Pan Card")) {

            intent = new Intent(this, PanCard.class);

        }
        else if (title.equals("Bank Details")) {

            intent = new Intent(this, EditBankPrime.class);

        }
        else if (title.equals("My Direct")) {

            intent = new Intent(this, MyDirect.class);

        }
        else if (title.equals("Metro Income")) {

            intent = new Intent(this, MetroIncome.class);

        }
        else if (title.equals("BDO/ DDO Login")) {

           // The web view screen receives an empty Id, the tile title as Name and the page address
           // as Url.
           intent=new Intent(this, WebViewAffiliateActivity.class);
            intent.putExtra("Id", "");
            intent.putExtra("Name", "BDO/ DDO Login");
            intent.putExtra("Url", "https://mlm-portal.example/m/loginl.aspx");

        }
        else if (title.equals("Activation")) {
            // Only a saved status of "no", in any case, offers the purchase dialog; any other
            // saved value is reported as already active.
            if(prefs.getString("MemberStatus", null).equalsIgnoreCase("no")){
                showActivationDialog("Purchase Prime Membership","Membership 599 rupees only. If your interested in prime membership then click on active button.");

            }
            else {
                Toast.makeText(PrimeMember.this,"Membership Activated",Toast.LENGTH_LONG).show();
            }

        }
        else{
            Toast.makeText(PrimeMember.this,"Coming soon",Toast.LENGTH_SHORT).show();
        }

        // intent stays null for the Activation and fallback branches, so nothing is launched for
        // them.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Expects an XML reply whose first data element holds status and message, plus memberstatus on
     * success.
     */
    private void handleUpgradeResponse(String response) {
        try {
            System.out.println(response);

            javax.xml.parsers.DocumentBuilderFactory dbf =
                    javax.xml.parsers.DocumentBuilderFactory.newInstance();

            try {
                javax.xml.parsers.DocumentBuilder builder = dbf.newDocumentBuilder();

                org.xml.sax.InputSource inputSource =
                        new org.xml.sax.InputSource(
                                new ByteArrayInputStream(response.getBytes()));

                org.w3c.dom.Document doc = builder.parse(inputSource);

                doc.getDocumentElement().normalize();

                // Only the first data element is read; a reply without one changes nothing and
                // leaves the progress bar as it was.
                NodeList data = doc.getElementsByTagName("data");

                if (data.getLength() > 0) {

                    Element element = (Element) data.item(0);

                    String status = getTagValue("status", element);
                    String message = getTagValue("message", element);

                    if (status.equalsIgnoreCase("Success")) {

                        String MemberStatus = getTagValue("memberstatus", element);

                        SharedPreferences.Editor editor = prefs.edit();
                        // Storing the server's memberstatus decides whether the next Activation
                        // tap shows the purchase dialog again.
                        editor.putString("MemberStatus", MemberStatus);
                        // commit writes synchronously, so the new status is stored before the
                        // dialogs change.
                        editor.commit();

                        activeDialog.dismiss();
                        progressBar.setVisibility(View.GONE);
                        // The message is passed as the title too, and showSuccessDialog shows its
                        // success image block only when that text equals "success", ignoring case.
                        showSuccessDialog("", message, message);

                    } else {

                        // On failure the activation dialog stays open, so the user can try again
                        // or cancel.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(this, "" + message, Toast.LENGTH_LONG).show();

                    }
                }

            } catch (Exception e) {
                // Parse errors and missing tags end here after printing the stack trace, with no
                // dialog change.
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the purchase dialog from a custom layout and stores it in activeDialog, where
     * handleUpgradeResponse can dismiss it.
     */
    private void showActivationDialog(String title,String text) {

        final ViewGroup parent = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        // Create a LayoutInflater
        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflate the custom layout
        final View dialogView = inflater.inflate(R.layout.my_dialog_prime_active, parent, false);

        TextView tvTitle=(TextView)dialogView.findViewById(R.id.tvDialogTextTitle);
        TextView tvContent=(TextView)dialogView.findViewById(R.id.tvDialogText);
        tvTitle.setText(title);
        tvContent.setText(text);

        TextView positive = dialogView.findViewById(R.id.Active);
        TextView cancel = dialogView.findViewById(R.id.Cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);
        // Set the custom layout as the dialog body
        builder.setCancelable(false);
        // The builder is non-cancelable, so back presses and outside taps are ignored; only Cancel
        // or a successful upgrade closes the dialog.
        builder.setView(dialogView);
        activeDialog = builder.create();
        activeDialog.show();

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Balance is stored as text and parsed here, and the upgrade starts only at 600.0
                // or more; for example, "599.5" shows the low-balance toast while "600" sends the
                // request.
                if(Double.parseDouble(prefs.getString("Balance",null))>=600.0){
                    // This spinner is hidden by handleUpgradeResponse once a reply with a data
                    // element arrives.
                    progressBar.setVisibility(View.VISIBLE);
                    startUpgrade();
                }
                else{
                    Toast.makeText(PrimeMember.this,"Sorry You Have Low Balance",Toast.LENGTH_LONG).show();
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               activeDialog.dismiss();
            }
        });
    }

    /**
     * Reuses the recharge result layout, hiding its amount and title rows and showing a fixed body
     * text.
     */
    private void showSuccessDialog(String oPref,String title,String message) {

        final ViewGroup parent = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        // Create a LayoutInflater
        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflate the custom layout
        final View dialogView = inflater.inflate(R.layout.custom_recharge_dialog, parent, false);

        TextView tvHeading=(TextView)dialogView.findViewById(R.id.congratulations);
        tvHeading.setVisibility(View.VISIBLE);

        TextView tvAmount=(TextView)dialogView.findViewById(R.id.amount);

        tvAmount.setVisibility(View.GONE);

        TextView tvTitle=(TextView)dialogView.findViewById(R.id.title);
        tvTitle.setText(title);
        tvTitle.setVisibility(View.GONE);

        TextView tvMessage=(TextView)dialogView.findViewById(R.id.message);
        // The body text is fixed and does not depend on the message argument.
        tvMessage.setText("Your membership activation done successfully");

        RelativeLayout realSuccessImage=(RelativeLayout)dialogView.findViewById(R.id.successrechargeImage);

        ImageView statusImage = dialogView.findViewById(R.id.statusImage);

        // Set your success image here (in the small circle)
        if(title.equalsIgnoreCase("success")) {
            // For a "success" title, the small status icon is hidden and the larger success block
            // is shown instead; other titles keep the layout's defaults.
            statusImage.setImageResource(R.drawable.success);
            statusImage.setVisibility(View.GONE);
            realSuccessImage.setVisibility(View.VISIBLE);
        }

        // Find the OK button in the custom layout

        Button okButton = dialogView.findViewById(R.id.button_positive);

        // Create an AlertDialog with the custom layout

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);
        // Set the custom layout as the dialog body
        builder.setCancelable(false);
        // Non-cancelable as well, so the OK button is the only way to close it.
        builder.setView(dialogView);
        successDialog = builder.create();
        successDialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                successDialog.dismiss();


            }
        });
    }

    /**
     * URL-encoding keeps characters in the saved username or password from breaking the query; for
     * example, "a&b" is sent as "a%26b".
     */
    private void startUpgrade(){
        try {
            String QUrl = ApiConfig.baseUrl + "upgrademlm.aspx?UserName=" + java.net.URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + java.net.URLEncoder.encode(prefs.getString("Password", null), "UTF-8");

            // onSuccess passes the body to handleUpgradeResponse; onError takes no action.
            new ApiRequestTask(this, QUrl, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    handleUpgradeResponse(response);
                }

                @Override
                public void onError() {

                }
            }).execute();
        }
        catch (Exception ex){
            // An encoding failure is printed and no request is sent.
            ex.printStackTrace();
        }
    }
}
