/*
 * Collects a vehicle number and amount for an operator chosen on a previous screen, can fetch bill
 * details first, and submits a recharge to the server. Control runs from the fetch button through
 * fetchBillInfo and parseBillInfo. These fill the bill list and swap the fetch button for the
 * recharge button. The recharge button validates input, asks for confirmation, then calls
 * sendRecharge from a worker thread; the reply is stored in the response field and handled by
 * responseHandler, which parses the XML and shows the result dialog. Both server replies are XML
 * with a data element holding status and message, read through getXmlValue.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bcpdigital.app.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FastagRecharge extends AppCompatActivity {

    /**
     * Latest recharge reply, written by the sendRecharge callback (or set to an exception message)
     * just before message 1 is posted, and read by responseHandler, so it must be assigned before
     * the message is sent.
     */
    String response ="";
    /**
     * Operator code from the "opcode" intent extra, appended to both the bill-fetch and the
     * recharge URLs.
     */
    String operatorCode="";
    TextView operatorText;
    EditText vehicleNumberInput,amountInput;
    Button rechargeButton,fetchButton;
    private BillOptionAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Rows parsed from the JSON inside a successful bill-fetch message; rebuilt on each successful
     * fetch and handed to a new adapter.
     */
    public ArrayList<BillOption> billOptions;
    LinearLayout billDetailsLayout;
    ImageView logoImage;
    SharedPreferences prefs;

    /**
     * Kept in fields so that later handlers can close them: the confirm dialog's OK button and
     * responseHandler cancel confirmDialog, and the result dialog's OK button dismisses
     * successDialog.
     */
    AlertDialog successDialog,confirmDialog;
    LoadingDialog loader;
    /**
     * Used both as the screen title and, URL-encoded, as the rechargeType query parameter; it is
     * protected, so a subclass can change both at once.
     */
    protected String rechargeType = "FASTag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastag_recharge);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // Credentials stored under "Username" and "Password" are read from these preferences each
        // time a request URL is built.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        setTitle(rechargeType);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        loader = LoadingDialog.getInstance();
        // The title may carry HTML, which is why it is rendered through Html.fromHtml here and
        // again in the confirmation dialog.
        String operatorname = getIntent().getStringExtra("title");
        String logourl = getIntent().getStringExtra("image");
        operatorCode = getIntent().getStringExtra("opcode");
        operatorText = (TextView) findViewById(R.id.tvOperator);
        vehicleNumberInput = (EditText) findViewById(R.id.etMobile);
        amountInput = (EditText) findViewById(R.id.etAmount);
        rechargeButton=(Button)findViewById(R.id.bttnRecharge);
        fetchButton = (Button)findViewById(R.id.bttnFetch);
        recyclerView = findViewById(R.id.recyclerview);
        billDetailsLayout = (LinearLayout) findViewById(R.id.liBilldetails);
        logoImage = (ImageView) findViewById(R.id.imgLogo);
        operatorText.setText(Html.fromHtml(operatorname));
        Picasso.get().load(logourl).into(logoImage);

        fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked before fetching; any non-empty text goes to
                // fetchBillInfo.
                if(vehicleNumberInput.getText().toString().equals("") ){
                    showMessageDialog("Please Enter Vehicle number");
                    vehicleNumberInput.requestFocus();
                }else{
                    fetchBillInfo();
                }
            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(vehicleNumberInput.getText().toString().equals("") ){
                    showMessageDialog("Please enter vehicle number");
                    vehicleNumberInput.requestFocus();
                }else if(amountInput.getText().toString().equals("") ){
                    showMessageDialog("Please enter amount");
                    amountInput.requestFocus();
                }
                else if(amountInput.getText().toString().startsWith("0")){
                    showMessageDialog("Please enter valid amount");
                    amountInput.requestFocus();
                }
                else {
                    // The confirmation dialog echoes operator, amount and vehicle number; it is
                    // non-cancelable, so only its own Cancel and Submit buttons close it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(FastagRecharge.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.confirm_recharge, null );
                    ImageView logo = (ImageView) dialogView.findViewById(R.id.imgLogo);
                    TextView tvoperator = (TextView) dialogView.findViewById(R.id.tvOperator);
                    TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
                    TextView tvmobile = (TextView) dialogView.findViewById(R.id.tvMobile);
                    tvoperator.setText(Html.fromHtml(operatorname));
                    tvAmount.setText("\u20B9 "+amountInput.getText().toString());
                    tvmobile.setText(vehicleNumberInput.getText().toString());
                    Picasso.get().load(logourl).into(logo);
                    builder.setCancelable(false);
                    builder.setView(dialogView);
                    TextView cancel =dialogView.findViewById(R.id.bttnCancel);
                    TextView ok =dialogView.findViewById(R.id.bttnSubmit);
                    confirmDialog = builder.create();
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closes the confirmation first, then shows the loader for the
                            // duration of the request; responseHandler hides the loader again when
                            // the reply arrives.
                            confirmDialog.cancel();
                            loader.show(FastagRecharge.this,getString(R.string.title_pleasewait),false);
                            // URL building and starting the request run off the main thread; the
                            // outcome comes back through the response field and responseHandler.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String Amount=amountInput.getText().toString();
                                        String vepartialno = vehicleNumberInput.getText().toString();
                                        // The recharge endpoint takes a dob parameter, sent here
                                        // as the fixed value "na", and circlecode is fixed at 12
                                        // in the URL below.
                                        String dob="na";
                                        String apiurl = ApiConfig.baseUrl + "MobRecharge.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")  + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&circlecode=12&operatorcode="+operatorCode+"&number="+vepartialno+"&amount="+Amount+"&rechargeType="+URLEncoder.encode(rechargeType, "UTF-8")+"&dob="+dob;
                                        sendRecharge(apiurl);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();

                        } });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog.dismiss();
                        } });


                    confirmDialog.show();
                }
            }
        });
    }

    /**
     * Sends the vehicle number and operator code to the bill-info endpoint. ApiRequestTask calls
     * back onSuccess with the raw reply, which parseBillInfo turns into bill rows, or onError,
     * which hides the loader and shows a toast.
     */
    private void fetchBillInfo() {
        try {
            loader.show(FastagRecharge.this, getString(R.string.title_pleasewait), false);
            String apiurl = ApiConfig.providerUrl + "offer/billinfodirect.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") +
                    "&operatorcode=" + operatorCode + "&number=" + vehicleNumberInput.getText().toString();

            System.out.println(""+apiurl.split("\\?")[0]); // the query carries the credentials
            ApiRequestTask apiManager = new ApiRequestTask(getApplicationContext(), apiurl, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    parseBillInfo(response);
                }

                @Override
                public void onError() {
                    Toast.makeText(FastagRecharge.this, "Error", Toast.LENGTH_SHORT).show();
                    loader.hide();
                }
            });

            apiManager.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }}
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper; messages
     * posted from other threads are handled there, where dialogs and views can be touched. Message
     * 1 handles a recharge reply, message 0 a plain status reply.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Hides the loader and shows the server's message, whatever the status value is.
                case 0:  // parsing data
                    loader.hide();
                    try {
                        System.out.println("OUTPUT:......."+response);
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = factory.newDocumentBuilder();
                        InputSource inStream = new InputSource(new ByteArrayInputStream(response.getBytes()));
                        Document doc = db.parse(inStream);
                        doc.getDocumentElement().normalize();
                        NodeList nList = doc.getElementsByTagName("data");
                        if (nList.getLength() > 0) {
                            Element line = (Element) nList.item(0);
                            String status = getXmlValue("status", line);
                            String message = getXmlValue("message", line);
                            if (status.equals("Success")) {
                                showMessageDialog(message);
                            } else {
                                showMessageDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showMessageDialog(e.getMessage());
                    }
                    break;

                case 1:  // parsing data
                    System.out.println("output: "+response);
                    loader.hide();
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = factory.newDocumentBuilder();
                        InputSource inStream = new InputSource(new ByteArrayInputStream(response.getBytes()));
                        Document doc = db.parse(inStream);
                        doc.getDocumentElement().normalize();
                        NodeList nList = doc.getElementsByTagName("data");
                        if (nList.getLength() > 0) {
                            Element line = (Element) nList.item(0);
                            String status = getXmlValue("status", line);
                            String message = getXmlValue("message", line);
                            // The rechargestatus tag is optional: if it is missing, getXmlValue
                            // throws, the exception is caught, and the dialog title falls back to
                            // the overall status.
                            String rechargeStatus = status;
                            try {
                                rechargeStatus = getXmlValue("rechargestatus", line);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // On success the amount is passed to the result dialog before the
                            // fields are cleared, so the dialog still shows it. The form then
                            // returns to its pre-fetch state, with fetch visible and the recharge
                            // button and bill details hidden.
                            if (status.equalsIgnoreCase("Success")) {
                                showRechargeResult(""+amountInput.getText().toString(),rechargeStatus,message);
                                vehicleNumberInput.setEnabled(true);
                                amountInput.setEnabled(true);
                                vehicleNumberInput.getText().clear();
                                amountInput.getText().clear();
                                fetchButton.setVisibility(View.VISIBLE);
                                rechargeButton.setVisibility(View.GONE);
                                billDetailsLayout.setVisibility(View.GONE);
                                if (confirmDialog != null) {
                                     confirmDialog.cancel();
                                }
                            } else {
                                showRechargeResult(""+amountInput.getText().toString(),rechargeStatus,message);
                            }
                        }
                    } catch (Exception e) {
                        showMessageDialog(e.getMessage());
                    }
                    break;
            }
        }
    };
    /**
     * Returns the text of the first child of the first tag element under line:
     * <status>Success</status> gives "Success", and an empty <message/> gives "". If the tag is
     * absent, item(0) is null and the call throws NullPointerException, which callers catch.
     */
    private static String getXmlValue(String tag, Element line) {
        NodeList nodes = line.getElementsByTagName(tag).item(0).getChildNodes();
        return (nodes.item(0) != null) ? nodes.item(0).getNodeValue() : "";
    }
    /**
     * Performs the recharge request. The success callback stores the reply and posts message 1. If
     * setting up the request fails, the exception text is stored as the response and the same
     * message is posted, so responseHandler reports it.
     */
    private void sendRecharge(final String apiurl) {
        try {
            System.out.println("output:....."+apiurl.split("\\?")[0]);
            ApiRequestTask apiManager = new ApiRequestTask(this, apiurl, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    FastagRecharge.this.response= response;
                    responseHandler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {

                }
            });
            apiManager.execute();
        } catch (Exception e) {
            response = e.getMessage();
            responseHandler.sendEmptyMessage(1);
        }
    }
    /**
     * Parses the bill-fetch reply: a data element whose status must be exactly "Success" and whose
     * message holds JSON such as {"data":[{"label":"Due","value":"120"}]}, where each entry
     * becomes one BillOption row.
     */
    private void parseBillInfo(String result) {
        loader.hide();
        System.out.println(result);
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource inStream = new InputSource(new ByteArrayInputStream(result.getBytes()));
            Document doc = db.parse(inStream);
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName("data");
            if (nList.getLength() > 0) {
                Element line = (Element) nList.item(0);
                String status = getXmlValue("status", line);
                String message = getXmlValue("message", line);
                if (status.equals("Success")){
                    billOptions = new ArrayList<BillOption>();
                    // Malformed JSON is only logged; the list then holds the rows parsed before
                    // the error, and the screen still switches to recharge mode.
                    try {
                        JSONObject jsonbject = new JSONObject(message);
                        JSONArray jsonArray = jsonbject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String dlabel = jsonObject1.getString("label");
                            String dvalue = jsonObject1.getString("value");
                            BillOption opt =new BillOption();
                            opt.setLabel(dlabel);
                            opt.setValue(dvalue);
                            billOptions.add(opt);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    adapter = new BillOptionAdapter(this,billOptions);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                    // Switches the screen to recharge mode and locks the vehicle number, so the
                    // recharge goes to the number whose bill was shown; a successful recharge
                    // unlocks it again.
                    fetchButton.setVisibility(View.GONE);
                    rechargeButton.setVisibility(View.VISIBLE);
                    billDetailsLayout.setVisibility(View.VISIBLE);
                    vehicleNumberInput.setEnabled(false);
                }
                else{
                    showMessageDialog(message);
                }
            }

        } catch (Exception e) {
            showMessageDialog(e.getMessage());
        }
    }
    /**
     * Shows a simple message dialog. The layout is inflated against the content view with
     * attachToRoot false, so its layout parameters resolve without adding it to the screen. The OK
     * button or cancelling closes it.
     */
    private void showMessageDialog(String message){
        ViewGroup viewGroup = (ViewGroup) this
                .findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView messageText=(TextView)dialogView.findViewById(R.id.tvDialogText);
        messageText.setText(message);
        Button okButton = (Button)dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Result dialog showing amount, status title and message. The status image is chosen
     * case-insensitively for success, failure and pending; any other value leaves the layout's
     * default image and visibility. It is non-cancelable, so only OK closes it.
     */
    private void showRechargeResult(String amount,String rechargeStatus,String message) {
        ViewGroup viewGroup = (ViewGroup) this
                .findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_recharge_dialog, viewGroup, false);
        TextView mAmount = (TextView) dialogView.findViewById(R.id.amount);
        mAmount.setText("Amount \u20B9" + amount);
        TextView mTitle = (TextView) dialogView.findViewById(R.id.title);
        mTitle.setText(rechargeStatus);
        TextView mMessage = (TextView) dialogView.findViewById(R.id.message);
        mMessage.setText(message);
        RelativeLayout successLayout = (RelativeLayout) dialogView.findViewById(R.id.successrechargeImage);
        ImageView mstatusImage = (ImageView) dialogView.findViewById(R.id.statusImage);

        if (rechargeStatus.equalsIgnoreCase("success")) {
            mstatusImage.setImageResource(R.drawable.success);
            successLayout.setVisibility(View.VISIBLE);
        } else if (rechargeStatus.equalsIgnoreCase("Failure")) {
            mstatusImage.setImageResource(R.drawable.fail);
            successLayout.setVisibility(View.GONE);
        } else if (rechargeStatus.equalsIgnoreCase("pending")) {
            mstatusImage.setImageResource(R.drawable.pending);
            successLayout.setVisibility(View.GONE);
        }
        Button okButton = (Button) dialogView.findViewById(R.id.button_positive);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);
        builder.setCancelable(false);
        builder.setView(dialogView);
        successDialog = builder.create();
        successDialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                successDialog.dismiss();
            }
        });
    }
    /**
     * Returns true without adding any items, so the options menu holds nothing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
