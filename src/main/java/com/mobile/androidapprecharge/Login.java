/*
 * Runs the login screen together with install-referrer capture and Play in-app updates. A login
 * tap validates both fields, waits for the messaging token, shows a loader and builds the login
 * URL on a background thread. requestLogin then sends it through ApiRequestTask, stores the reply
 * in responseXml and posts message 0. The main-thread handler parses that reply. It shows an error
 * dialog, hands off to OtpClass when the server asks for an OTP, or saves the account fields to
 * MyPrefs and opens MainActivity. onStart looks for an immediate update, onResume relaunches one
 * already in progress, and onActivityResult checks again whenever the flow ends without RESULT_OK.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.bcpdigital.app.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Login extends AppCompatActivity {
    /**
     * checkForUpdate creates a new manager on every onStart. resumeUpdate relies on onStart having
     * run first, which the activity lifecycle ensures before onResume.
     */
    private AppUpdateManager updateManager;
    @Override
    protected void onStart() {
        checkForUpdate();
        super.onStart();
    }

    /**
     * Brings the user back into an immediate update they left while it was running; see
     * resumeUpdateIfInProgress.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumeUpdate();
    }
    /**
     * Asks Play for update info asynchronously. The listener runs only on success, so a failed
     * query launches nothing.
     */
    private void checkForUpdate() {
        updateManager = AppUpdateManagerFactory.create(this);
        updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> startUpdateIfAvailable(appUpdateInfo));
    }

    private void resumeUpdate() {
        updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> resumeUpdateIfInProgress(appUpdateInfo));
    }
    /**
     * Same lookup as in the level report: the text of the first child of the first matching
     * descendant, or "" when that descendant is empty. A missing tag throws NullPointerException,
     * which case 0 of the handler catches and shows in a dialog.
     */
    private static String getXmlValue(String parName, Element element) { NodeList nlList = element.getElementsByTagName(parName).item(0).getChildNodes();
        Node nValue = (Node) nlList.item(0);
        if (nlList.item(0) != null) {
            return nValue.getNodeValue();
        } else {
            return "";
        }
    }
    /**
     * Shared between the request callback and the handler. It is written just before message 0 is
     * sent and read when the handler runs.
     */
    String responseXml="";
    SharedPreferences prefs;
    EditText usernameField;
    EditText passwordField;
    ImageView passwordToggle;

    ViewFlipper topFlipper;
    ViewFlipper bottomFlipper;
    CheckBox rememberCheck;
    TextView forgotText;
    TextView registerText;
    Button loginButton;

    /**
     * Static, so the latest messaging token outlives this activity instance. It is set just before
     * the login thread builds its URL.
     */
    static String deviceToken="";
    LoadingDialog loader;
    ProgressDialog progressDialog;

    /**
     * Created during activity construction on the main thread, so it uses the main looper. Every
     * message is handled on the UI thread, where dialogs and activities can be started.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Dismisses the loader first so it disappears on every outcome, including a parse
                // error.
                case 0:
                    loader.dismiss();
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseXml.getBytes())));

                        doc.getDocumentElement().normalize();
                        NodeList nlList = doc.getElementsByTagName("data");
                        if (nlList.getLength() > 0)
                        {
                            Element element = (Element) nlList.item(0);
                            String status = getXmlValue("status", element);
                            String message = getXmlValue("message", element);
                            // status must equal "Success" exactly; any other value shows the
                            // server's message in a dialog. askotp is likewise compared
                            // case-sensitively against "yes".
                            if (status.equals("Success"))
                            {
                                String askotp = getXmlValue("askotp", element);
                                // In the OTP branch nothing is saved. The OTP screen receives the
                                // expected code, the whole reply, the remember choice and the
                                // typed credentials, and this screen closes.
                                if (askotp.equals("yes"))
                                {
                                    String Otp = getXmlValue("otp", element);

                                    Intent otpIntent = new Intent(Login.this, OtpClass.class);
                                    otpIntent.putExtra("otp", Otp);
                                    otpIntent.putExtra("responseMobile", responseXml);
                                    if (rememberCheck.isChecked())
                                    {
                                        otpIntent.putExtra("Remember", "On");
                                    } else
                                    {
                                        otpIntent.putExtra("Remember", "Off");
                                    }
                                    otpIntent.putExtra("Username", usernameField.getText().toString());
                                    otpIntent.putExtra("Password", passwordField.getText().toString());
                                    Toast.makeText(Login.this, message, Toast.LENGTH_SHORT).show();
                                    startActivity(otpIntent);
                                    finish();
                                } else
                                {
                                    // In a direct login, every tag read below must be present,
                                    // because a missing tag throws and the catch shows the error
                                    // instead of logging in. The short tags f, s, p and r are
                                    // stored as fail, success, pending and refund.
                                    String balance = getXmlValue("balance", element);
                                    String balance2 = getXmlValue("balance2", element);
                                    String mobile = getXmlValue("mobile", element);
                                    String usertype = getXmlValue("usertype", element);
                                    String memberstatus = getXmlValue("memberstatus", element);
                                    String email = getXmlValue("email", element);
                                    String name = getXmlValue("name", element);
                                    String earning = getXmlValue("earning", element);
                                    String totalearn = getXmlValue("totalearn", element);
                                    String fail = getXmlValue("f", element);
                                    String success = getXmlValue("s", element);
                                    String pending = getXmlValue("p", element);
                                    String refund = getXmlValue("r", element);
                                    String color = getXmlValue("color", element);
                                    String news = getXmlValue("news", element);
                                    String rpoint = getXmlValue("rpoint", element);
                                    String spoint = getXmlValue("spoint", element);
                                    String PPI = getXmlValue("AePSService", element);
                                    String RegisterCard = getXmlValue("RegisterCard", element);
                                    String dmtstatus = getXmlValue("dmtstatus", element);
                                    String dmtplan = getXmlValue("dmtplan", element);
                                    String DMT = getXmlValue("DMT", element);
                                    String Kyc = getXmlValue("KycStatus", element);

                                    String imgss = responseXml;
                                    SharedPreferences.Editor editor = prefs.edit();
                                    try
                                    {
                                        editor.putString("fail", fail);
                                        editor.putString("success", success);
                                        editor.putString("pending", pending);
                                        editor.putString("refund", refund);
                                        editor.putString("color", color);
                                        editor.putString("news", news);
                                        // images holds the entire reply XML, not a single field.
                                        editor.putString("images", imgss);
                                        editor.putString("news", news);
                                        editor.putString("rpoint", rpoint);
                                        editor.putString("spoint", spoint);
                                        editor.putString("AePSService", PPI);
                                        editor.putString("dmtstatus", dmtstatus);
                                        editor.putString("dmtplan", dmtplan);
                                        editor.putString("DMT", DMT);
                                        // Each direct login resets pinsecurity to off.
                                        editor.putString("pinsecurity", "off");
                                    } catch (Exception e_)
                                    {
                                        throw e_;
                                    }


                                    // Username and Password are saved whether or not Remember is
                                    // checked, and the level report later reads them back to build
                                    // its request. Remember only records the choice as On or Off.
                                    editor.putString("Username", usernameField.getText().toString());
                                    editor.putString("Password", passwordField.getText().toString());
                                    if (rememberCheck.isChecked())
                                    {
                                        editor.putString("Remember", "On");
                                    } else
                                    {
                                        editor.putString("Remember", "Off");
                                    }

                                    editor.putString("RegisterCard", RegisterCard);
                                    editor.putString("Balance", balance);
                                    editor.putString("Balance2", balance2);
                                    editor.putString("mobile", mobile);
                                    editor.putString("Name", name);
                                    editor.putString("Email", email);
                                    editor.putString("Usertype", usertype);
                                    editor.putString("Earning", earning);
                                    editor.putString("totalearn", totalearn);
                                    editor.putString("MemberStatus", memberstatus);
                                    editor.putString("KycStatus", Kyc);

                                    // commit writes synchronously, so all values are stored before
                                    // the dashboard starts.
                                    editor.commit();


                                    // Subscribes to a topic named after the package. The toast
                                    // reports the outcome whenever the task completes, which may
                                    // be after this activity has finished.
                                    FirebaseMessaging.getInstance().subscribeToTopic(getApplication().getPackageName()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            String msg = "Announcement subscribed successfully";
                                            if (!task.isSuccessful()) {
                                                msg = "Announcement subscription failed";
                                            }
                                            Toast.makeText(Login.this, msg, Toast.LENGTH_SHORT).show();

                                        }
                                    });


                                    Toast.makeText(Login.this, message, Toast.LENGTH_LONG).show();
                                    // Calling finish before starting the dashboard still launches
                                    // it, and it keeps the login screen off the back stack. The
                                    // dashboard also receives the four status counts, color and
                                    // news as extras.
                                    finish();
                                    Intent dashboard = new Intent(Login.this, MainActivity.class);
                                    dashboard.putExtra("fail", fail);
                                    dashboard.putExtra("success", success);
                                    dashboard.putExtra("pending", pending);
                                    dashboard.putExtra("refund", refund);
                                    dashboard.putExtra("color", color);
                                    dashboard.putExtra("news", news);

                                    startActivity(dashboard);
                                }
                            } else
                            {
                                showMessageDialog(message);
                            }
                        }
                    }catch (Exception e){
                        showMessageDialog(e.getMessage());
                    }
                    break;
                case 1:
                    progressDialog.dismiss();
                    break;
                // Renders responseXml as HTML in a WebView inside an alert, whose OK button
                // cancels it.
                case 2:
                    progressDialog.dismiss();
                    WebView wv = new WebView(Login.this);
                    wv.loadData(responseXml, "text/html", "utf-8");
                    AlertDialog alert = new AlertDialog.Builder(Login.this).create();
                    alert.setTitle(R.string.app_name);
                    alert.setView(wv);
                    alert.setIcon(R.drawable.ic_menu_gallery);
                    alert.setButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick (DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                    break;
                case 3:
                    progressDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Sets up the screen. It reads the install referrer, wires the links to Forgot and
     * RegisterPrime, the password toggle and the login button, then plays the flipper animations.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Login - "+getString(R.string.app_name));
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        // A referrer connection opens on every create, but the callback acts only while no "refer"
        // value is stored. Once "refer" is set, later starts change nothing.
        final InstallReferrerClient referrerClient=InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        ReferrerDetails response = null;
                        try {
                            response = referrerClient.getInstallReferrer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            break; // no referrer details: asked again at the next start
                        }

                        if (prefs.getString("refer", null) == null) {
                            String referrerUrl = response.getInstallReferrer();
                            System.out.println(referrerUrl);
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            long appInstallTime = response.getInstallBeginTimestampSeconds();
                            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

                            // Organic Play installs and referrers with an unset source are stored
                            // as "nodata". They are therefore not examined again, and no
                            // registration screen opens.
                            if (referrerUrl.equalsIgnoreCase("utm_source=google-play&utm_medium=organic")) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("refer", "nodata");
                                editor.commit();
                            } else if (referrerUrl.contains("utm_source=(not%20set)")) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("refer", "nodata");
                                editor.commit();
                            } else {

                                // Any other referrer keeps the text between the first and second
                                // '='. For example, "code=AB12" stores "AB12", while
                                // "utm_source=x&ref=y" stores "x&ref". The registration screen
                                // then opens.
                                String[] seperated = referrerUrl.split("=");
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("refer", seperated[1]);
                                editor.commit();
                                Intent registerIntent = new Intent(getApplicationContext(), RegisterPrime.class);
                                startActivity(registerIntent);
                            }
                            System.out.println(prefs.getString("refer", null));
                        }
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // Ends the client when the referrer service drops; no reconnection is attempted.
                referrerClient.endConnection();
            }
        });
        usernameField = (EditText) findViewById(R.id.etUsername);
        passwordField = (EditText) findViewById(R.id.etPassword);
        passwordToggle =findViewById(R.id.imgPassword);
        // The tag holds the drawable id of the icon currently shown and is the toggle's only
        // state. It starts as the hide icon.
        passwordToggle.setTag(R.drawable.ic_hide_password);

        topFlipper =  (ViewFlipper) findViewById(R.id.view_flipper);
        LinearLayout l1 = (LinearLayout) findViewById(R.id.ll_view2);

        bottomFlipper =  (ViewFlipper) findViewById(R.id.view_flipper1);
        LinearLayout l2 = (LinearLayout) findViewById(R.id.ll_view21);

        rememberCheck =findViewById(R.id.chkRemember);
        forgotText =findViewById(R.id.tvForgot);
        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Forgot.class));
            }
        });

        registerText =findViewById(R.id.tvRegisterPremium);
        loginButton =findViewById(R.id.bttnLogin);

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RegisterPrime.class));
            }
        });

        passwordToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                 // getTag returns the boxed id, so both sides are compared as strings. With the
                 // hide icon showing, the input type becomes the password variation without
                 // TYPE_CLASS_TEXT, which is the form this toggle uses to display the characters.
                 // The else branch adds TYPE_CLASS_TEXT back to mask them again.
                 if (String.valueOf(passwordToggle.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))) {
                    //      Show Password
                    passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordToggle.setImageResource(R.drawable.ic_show_password);
                    passwordToggle.setTag(R.drawable.ic_show_password);
                } else {
                    //     Hide Password
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordToggle.setTag(R.drawable.ic_hide_password);
                    passwordToggle.setImageResource(R.drawable.ic_hide_password);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                passwordField.setSelection(passwordField.length());
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // Username is checked before password, so only one error appears at a time. No
                // request is sent while either field is empty.
                if (usernameField.getText().toString().equals(""))
                {
                    usernameField.setError("Please enter username");
                }
                else if (passwordField.getText().toString().equals(""))
                {
                    passwordField.setError("Please enter password");
                }
                else {

                    // The login request waits for the messaging token. If fetching it fails, the
                    // tap only logs a warning, and no loader or request follows.
                    FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.w("Login", "getInstanceId failed", task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            deviceToken = task.getResult().getToken();
                            SharedPreferences.Editor editor = prefs.edit();
                            // The loader shown here is dismissed in handler case 0.
                            loader = LoadingDialog.getInstance();
                            loader.show(Login.this,getString(R.string.app_name), false);

                            // The URL is built and sent off the main thread. It carries the typed
                            // credentials, update=true, the token, the device's ANDROID_ID as
                            // SerialNo and SerialNoUpdate=false.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String url = ApiConfig.baseUrl+"login.aspx?UserName=" + URLEncoder.encode(usernameField.getText().toString(), "UTF-8")
                                                + "&Password=" + URLEncoder.encode(passwordField.getText().toString(), "UTF-8")
                                                + "&update=true" + "&token=" + deviceToken
                                                + "&SerialNo=" + Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                                Settings.Secure.ANDROID_ID)
                                                +"&SerialNoUpdate=" + "false";
                                        requestLogin(url);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }).start();

                        }
                    });

                }

            }});

        // Each flipper advances once with its own in and out animations, moving from its first
        // child to its second.
        topFlipper.setInAnimation(this, R.anim.move);
        topFlipper.setOutAnimation(this, R.anim.move1);
        topFlipper.showNext();

        bottomFlipper.setInAnimation(this, R.anim.in_from_right);
        bottomFlipper.setOutAnimation(this, R.anim.out_to_left);
        bottomFlipper.showNext();

    }
    /**
     * Hands the URL to ApiRequestTask, and a reply is stored in responseXml and handled by message
     * 0. onError is empty, so a failed request sends no message. If creating or starting the task
     * throws, the exception message takes the reply's place and goes through the same handler
     * path, where it is parsed as XML.
     */
    private void requestLogin(String url) {
        try {
            new ApiRequestTask(Login.this, url, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    responseXml = response;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {

                }
            }).execute();
        } catch (Exception e) {
            responseXml = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Shows msg in the my_dialog layout. The content view is passed only as the layout parent; the
     * dialog view is not attached to it. The OK button hides the dialog.
     */
    private  void showMessageDialog(String msg){
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(msg);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.hide();
                }
            });

    }
    /**
     * Starts the immediate flow only when an update is available and Play allows the immediate
     * type for it. Otherwise login continues without a prompt.
     */
    private void startUpdateIfAvailable(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                launchUpdate(appUpdateInfo);
            }
        }
    }
    /**
     * DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS means an immediate flow started by this app is still
     * running, so it is relaunched to bring the user back into it.
     */
    private void resumeUpdateIfInProgress(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            launchUpdate(appUpdateInfo);
        }
    }
    /**
     * Request code that onActivityResult matches to recognise the update flow's result.
     */
    private static final int UPDATE_REQUEST_CODE = 530;
    private void launchUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, UPDATE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == UPDATE_REQUEST_CODE && resultCode != RESULT_OK) {
            Toast.makeText(this, "Update flow failed!", Toast.LENGTH_SHORT).show();
            checkForUpdate();
        }
    }
}
