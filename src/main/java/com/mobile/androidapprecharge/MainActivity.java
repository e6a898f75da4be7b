/*
 * Runs the main screen: a navigation drawer, a fragment area that starts on HomeFragment, and an
 * action-bar balance line, all filled from the "MyPrefs" preferences. At the end of onCreate,
 * fetchLoginStatus sends the stored credentials through ApiRequestTask. handleLoginResponse then
 * parses the XML reply and either may show a startup image dialog or clears the preferences and
 * opens Login. onStart fills the drawer header and starts an immediate Play in-app update check,
 * and onResume resumes an update already in progress. Drawer items open other screens; logout
 * clears the preferences and RecordStore before returning to Login.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import com.bcpdigital.app.R;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Returns the text of the first child node of the first tagName element under element, or ""
     * when that element has no children. For example, <status>Success</status> gives "Success" and
     * <message/> gives "". Precondition: element must contain at least one tagName element.
     */
    private static String getXmlValue(String tagName, Element element) {
        NodeList list = element.getElementsByTagName(tagName);
        Node nValue = list.item(0);
        NodeList idlist = nValue.getChildNodes();
        String text = "";

        if (idlist.item(0) != null)
            text = idlist.item(0).getNodeValue();

        return text;
    }

    NavigationView navigationView;

    // In-app update check
    private AppUpdateManager appUpdateManager;
    /**
     * Request code that lets onActivityResult pick out the result of the update flow from other
     * results.
     */
    private static final int MY_REQUEST_CODE = 530;
    /**
     * Recreates the manager and asks Play for update info; a successful reply goes to
     * startFlexibleUpdate. It is called from onStart and again after a failed or declined flow.
     */
    private void initAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::startFlexibleUpdate);
    }
    private void resumeUpdateCheck(){
        // When an immediate update started earlier is still in progress (for example, the user
        // left the app during it), the flow is launched again so the update screen comes back.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if(appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS){
                completeDownloadedUpdate(appUpdateInfo);
            }
        });
    }
    /**
     * Starts the flow only when an update is available and the IMMEDIATE type is allowed; no other
     * update type is requested here.
     */
    private void startFlexibleUpdate(AppUpdateInfo appUpdateInfo){
        if(appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE){
            if(appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                startUpdateFlow(appUpdateInfo);
            }
        }
    }
    /**
     * Checks the same in-progress state as resumeUpdateCheck before relaunching the flow.
     */
    private void completeDownloadedUpdate(AppUpdateInfo appUpdateInfo){
        if(appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS){
            startUpdateFlow(appUpdateInfo);
        }
    }
    /**
     * Launches the full-screen immediate update; its outcome comes back through onActivityResult
     * with MY_REQUEST_CODE. A SendIntentException is only printed.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo){
        try{
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                    AppUpdateType.IMMEDIATE, MainActivity.this, MY_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == MY_REQUEST_CODE){
            // Any result other than RESULT_OK (cancelled or failed) shows a toast and runs the
            // check again, so a declined update is offered again.
            if(resultCode != RESULT_OK){
                Toast.makeText(this, "Update flow failed!", Toast.LENGTH_SHORT).show();
                initAppUpdate();
            }
        }
    }

    // This is the callback method for the login response data field.
    private void handleLoginResponse(String responseText) {
        System.out.println(responseText);
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Reject DOCTYPE declarations so external entities are never resolved
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Parses the response using the platform default charset. A reply such as
            // <data><status>Success</status><startupimagestatus>Yes</startupimagestatus><startupimage>url</startupimage></data>
            // leads to showAdvertisement(url).
            Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseText.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList nodeList = doc.getElementsByTagName("data");
            // Only the first <data> element is read; with none, nothing happens.
            if (nodeList.getLength() > 0) {
                Element element = (Element) nodeList.item(0);
                String loginStatus = getXmlValue("status", element);
                String loginMsg = getXmlValue("message", element);
                // The status match is case-sensitive, while the image flag below is matched
                // ignoring case. Any status other than exactly "Success" is treated as a rejected
                // login.
                if (loginStatus.equals("Success")) {
                    String startUpall = getXmlValue("startupimagestatus", element);
                    final String image = getXmlValue("startupimage", element);
                    if (startUpall.equalsIgnoreCase("yes")) {
                        showAdvertisement(image);
                    }
                } else {
                    // Clear shared preferences data
                    SharedPreferences preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                    // Clears every stored key, including the credentials, so the next start cannot
                    // reuse them. This activity is not finished here, unlike the drawer logout.
                    preferences.edit().clear().commit();
                    Toast.makeText(MainActivity.this, "Logout successfully", Toast.LENGTH_LONG).show();

                    Intent i = new Intent(MainActivity.this, Login.class);
                    startActivityForResult(i,2000);
                }
            }

        } catch (Exception e) {
            // Parse errors and missing tags (getXmlValue fails on an absent tag) end up here and
            // are only printed.
            e.printStackTrace();
        }
    }

    // API call to fetch Data from Server.
    private void fetchLoginStatus() {
        try {
            // Builds the login URL from the stored Username and Password (URL-encoded as UTF-8)
            // plus the device ANDROID_ID as SerialNo. If either credential is missing,
            // URLEncoder.encode receives null and throws, so no request is sent.
            String url = ApiConfig.baseUrl + "login.aspx?" +
                    "UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") +
                    "&SerialNo=" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) +
                    "&SerialNoUpdate=false";

            // The response text goes to handleLoginResponse; any failure reported by the task only
            // shows a toast.
            ApiRequestTask apiRequestTask = new ApiRequestTask(MainActivity.this, url,
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            handleLoginResponse(response);
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(MainActivity.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                        }
                    });
            apiRequestTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Advertisement dialog
    Dialog advertisementDialog;
    /**
     * Builds a new dialog on each call and stores it in advertisementDialog so the close listener
     * can dismiss it. Picasso shows the progress drawable while loading and nopreview if the URL
     * fails.
     */
    private void showAdvertisement(String imageURL) {
        advertisementDialog =
                new Dialog(this);
        advertisementDialog.setContentView(R.layout.advertisement_dialog);
        ImageView btnClose = advertisementDialog.findViewById(R.id.btnClose);
        ImageView advertisementImage = advertisementDialog.findViewById(R.id.advertisementImage);

        RequestCreator image = Picasso.get().load(imageURL);
        image.placeholder(R.drawable.progress_animation);
        image.error(R.drawable.nopreview);
        image.into(advertisementImage);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                advertisementDialog.dismiss();
            }
        });

        // Back and outside taps are blocked, so the close button is the only way to dismiss the
        // dialog.
        advertisementDialog.setCancelable(false);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        advertisementDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        advertisementDialog.show();
    }

    /**
     * Puts fragment in R.id.rootLayout in place of any current fragment; a null fragment is
     * ignored. commit() applies the change asynchronously, not at once.
     */
    protected void replaceFragment(Fragment fragment) {
        if (fragment == null) return;
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            FragmentTransaction ft = manager.beginTransaction();
            if (ft != null) {
                ft.replace(R.id.rootLayout, fragment);
                ft.commit();
            }
        }
    }
    SharedPreferences prefs;
    TextView nameText;
    TextView subtitleText;
    TextView userTypeText;
    ImageView memberIcon;
    TextView userNameText;
    /**
     * The header views are looked up here and are used later in onStart, which the lifecycle
     * always runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView earnMony = (TextView) toolbar.findViewById(R.id.tvEarnAmount);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's hamburger icon to the drawer; syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        TextView editprofilelink = (TextView) header.findViewById(R.id.editprofilelink);
        editprofilelink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, EditProfilePrime.class);
                startActivity(i);
            }
        });
        
        // load fragment
        replaceFragment(new HomeFragment());

        // Show the balance view in the action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the balance layout and sets it as the action bar's custom view, which
        // setDisplayShowCustomEnabled(true) above lets the bar show.
        View mCustomView = mInflater.inflate(R.layout.custom_imageview, null);
        actionBar.setCustomView(mCustomView);

        balanceText = (TextView) mCustomView.findViewById(R.id.tvBalance);
        // Shows two lines from the stored balances. For example, Balance "150.00" and Balance2
        // "20" give "MAIN: ₹ 150.00" and "DMR: ₹ 20"; a missing key is concatenated as the text
        // "null".
        balanceText.setText(Html.fromHtml("<b>MAIN</b>: <font color='#ffffff'>\u20B9 " + prefs.getString("Balance", null) + "</font><br/><b>DMR</b>: <font color='#ffffff'>\u20B9 " + prefs.getString("Balance2", null) + "</font>"));

        header = navigationView.getHeaderView(0);
        nameText = (TextView) header.findViewById(R.id.tvName);
        subtitleText = (TextView) header.findViewById(R.id.tvSubtitle);
        userTypeText = (TextView) header.findViewById(R.id.tvUsertype);
        memberIcon = (ImageView) header.findViewById(R.id.membericon);
        userNameText = (TextView) header.findViewById(R.id.tvUserName);

        // Called last so the views exist before the reply can show a dialog or open Login.
        fetchLoginStatus();
    }
    TextView balanceText;
    /**
     * Refreshes the header from preferences each time the screen becomes visible, so edits made in
     * other activities show here. Any exception is printed, and the update check at the end is
     * then skipped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Set user name at nav_header
            nameText.setText(prefs.getString("Name", null));

            // Set user email at nav_header
            subtitleText.setText(prefs.getString("Email", null));

            // An absent or empty Email hides the subtitle line.
            if (prefs.getString("Email", "").equalsIgnoreCase("")) {
                subtitleText.setVisibility(View.GONE);
            }

            // Set user type at nav_header
            userTypeText.setText(prefs.getString("Usertype", null));

            // Set user username at nav_header
            userNameText.setText(prefs.getString("Username", null));

            // Membership Status
            if ("yes".equalsIgnoreCase(prefs.getString("MemberStatus", null))) {
                memberIcon.setVisibility(View.VISIBLE);
            } else {
                memberIcon.setVisibility(View.GONE);
            }
            initAppUpdate();
        } catch (Exception e) {
            System.out.println("Exception : " + e);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        resumeUpdateCheck();
    }
    
    /**
     * Back closes an open drawer first; only when it is closed does Back leave the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * Closes the drawer for every selection, then opens the screen for the chosen id. Every path
     * returns true, so the item is always shown as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        if (id == R.id.nav_profile) {
            Intent i = new Intent(MainActivity.this, EditProfilePrime.class);
            startActivity(i);
            return true;
        } else if (id == R.id.nav_kyc) {
            Intent i = new Intent(MainActivity.this, PanCard.class);
            startActivity(i);
        } else if (id == R.id.nav_prime_member) {
            Intent i = new Intent(MainActivity.this, PrimeMember.class);
            startActivity(i);
            return true;
        } else if (id == R.id.nav_complain) {
            Intent i = new Intent(MainActivity.this, ComplainHistory.class);
            startActivity(i);
            return true;
        } else if (id == R.id.nav_youtube) {
            // Opens the channel page in whatever app handles ACTION_VIEW for the URL.
            final String url = "https://www.youtube.com/channel/UC0000000000example0000";
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);

        } else if (id == R.id.nav_refer_earn) {
            Intent refer = new Intent(MainActivity.this, ReferEarn.class);
            refer.putExtra("title", "refer_earn");
            // Started for a result with request code 2000, with the extra "title" set to
            // "refer_earn".
            startActivityForResult(refer, 2000);
            return true;

        } else if (id == R.id.nav_changepwd) {
            Intent i = new Intent(MainActivity.this, ChangePwd.class);
            startActivity(i);
            return true;
        } else if (id == R.id.nav_changepin) {
            Intent i = new Intent(MainActivity.this, ChangePin.class);
            startActivity(i);
            return true;
        } else if (id == R.id.nav_contact) {
            Intent i = new Intent(MainActivity.this, ContactUs.class);
            startActivity(i);
            return true;
        }else if (id == R.id.nav_about) {
            Intent i = new Intent(MainActivity.this, AboutUs.class);
            startActivity(i);
            return true;
        }else if (id == R.id.nav_logout) {
            // Logout asks for confirmation first; the dialog cannot be cancelled, so only its two
            // buttons close it.
            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            LayoutInflater inflater = getLayoutInflater();

            View dialogView = inflater.inflate(R.layout.logout, null);
            builder.setCancelable(false);
            builder.setView(dialogView);

            TextView sbutton = (TextView) dialogView.findViewById(R.id.bttnSubmit);
            TextView cbutton = (TextView) dialogView.findViewById(R.id.bttnCancel);

            final AlertDialog alertDialog = builder.create();
            sbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clear shared preferences data
                    SharedPreferences preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                    // The clear is committed before "refer" is written, so "refer" = "nodata" is
                    // the only key that survives logout. Both editors act on the same "MyPrefs"
                    // file, and swapping the order would erase that key.
                    preferences.edit().clear().commit();

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("refer", "nodata");
                    editor.commit();

                    // Clear sql db
                    RecordStore rs = new RecordStore(MainActivity.this);
                    Cursor cursor = rs.getAllRecords();
                    // Deletes each stored record by its "Id" column, then closes the cursor.
                    if (cursor.moveToFirst()) {
                        do {
                            String recordId = cursor.getString(cursor.getColumnIndex("Id"));
                            System.out.println("adddate......:" + recordId);
                            rs.deleteRecord(recordId);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                    alertDialog.dismiss();
                    Toast.makeText(MainActivity.this, "Logout successfully", Toast.LENGTH_LONG).show();

                    Intent i = new Intent(MainActivity.this, Login.class);
                    startActivityForResult(i,2000);
                    // Finishes this activity so Back from Login cannot return to the logged-out
                    // main screen.
                    finish();
                }
            });

            cbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }
        return true;
    }
}
