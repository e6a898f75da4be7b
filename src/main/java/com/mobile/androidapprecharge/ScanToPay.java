/*
 * Looks up a recipient by mobile number and, if the server knows it and it is not the user's own
 * number, opens ScanToPayRedirect for that recipient. The number is either typed into mobileInput
 * or written there by a QR scan in onActivityResult, and in both cases the text watcher calls
 * checkMobile once the field holds ten characters. checkMobile's callback stores the body in
 * responseXml and posts message 0 to responseHandler, which parses it on the main thread. A second
 * path, from the action-bar QR icon, fetches the user's own profile and opens AcceptPayementQRCode
 * with the user's mobile. progressBar is shown when a request starts and hidden on most outcomes
 * and in onStart.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import com.bcpdigital.app.R;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ScanToPay extends AppCompatActivity {

    TextView qrCodeText;
    ImageView qrCodeImage;
    ProgressBar progressBar;
    /**
     * The "MyPrefs" file opened in onCreate; it supplies the stored Username and Password for the
     * profile request and the "mobile" value the lookup result is compared against.
     */
    SharedPreferences prefs;
    EditText mobileInput;


    /**
     * Returns the text of the first child node of the first tagName element under element, or ""
     * when that element is empty. If no such element exists, item(0) is null and the call throws a
     * NullPointerException, which each caller's catch block absorbs. For <data><id>42</id></data>
     * and tagName "id" it returns "42".
     */
    private static String getXmlValue(final String tagName, final Element element) {
        String textValue = "";
        final NodeList nodeList = element.getElementsByTagName(tagName).item(0).getChildNodes();

        if (nodeList.item(0) != null) {
            textValue = nodeList.item(0).getNodeValue();
        }
        return textValue;
    }


    /**
     * Created during construction on the main thread, so it is bound to that looper and may touch
     * views. Only message 0 is acted on, and it reads responseXml, so the body must be stored
     * before the message is sent, as checkMobile does.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try{

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource(new ByteArrayInputStream(responseXml.getBytes()));
                    Document doc = db.parse(is);

                    doc.getDocumentElement().normalize();

                    // Only the first <data> element is read; with none, the handler does nothing
                    // further.
                    NodeList nodeList = doc.getElementsByTagName("data");

                    if(nodeList.getLength() > 0) {
                        Element childElement = (Element)nodeList.item(0);
                        String status = getXmlValue("status", childElement);

                        // The status match ignores case here, unlike the profile path, which needs
                        // exactly "Success".
                        if(status.equalsIgnoreCase("Success")) {
                            String id = getXmlValue("id", childElement);
                            String name = getXmlValue("name", childElement);
                            progressBar.setVisibility(View.GONE);

                            // Compares against the "mobile" preference, falling back to the
                            // literal text "null" when it is unset, so a stored number equal to
                            // the input stops the user paying themselves.
                            if(prefs.getString("mobile","null").equalsIgnoreCase(
                                    mobileInput.getText().toString())) {

                                showMessageDialog("Your own mobile number");

                            }else{

                                // The recipient id, name and entered number go to
                                // ScanToPayRedirect as the extras "Id", "Name" and "MobileNo".
                                Intent intent =
                                        new Intent(getApplicationContext(), ScanToPayRedirect.class);
                                intent.putExtra("Id", id);
                                intent.putExtra("Name", name);
                                intent.putExtra("MobileNo", mobileInput.getText().toString());
                                startActivity(intent);

                                // Clearing the field fires the text watcher again, but at length 0
                                // it sends no new lookup.
                                mobileInput.setText("");

                        }

                        }else {

                            String message = getXmlValue("message", childElement);
                            progressBar.setVisibility(View.GONE);
                            showMessageDialog(message);
                        }

                    }

                } catch (Exception e) {
                    // Parse errors and a missing tag both end here, and the exception message is
                    // shown as is.
                    showMessageDialog(e.getMessage());
                }
            }
        }
    };

    /**
     * Written by checkMobile's callbacks and read by responseHandler; it holds only the latest
     * response.
     */
    String responseXml = "";

    /**
     * Requests the signed-in user's profile with the stored Username and Password, both
     * URL-encoded as UTF-8. UTF-8 is always supported, so the catch branch, which would leave an
     * empty URL, is not reached in practice. The success body goes straight to
     * handleProfileResponse rather than through responseHandler.
     */
    private void fetchProfile() {

        String url1;
        try {
            url1 = ApiConfig.baseUrl+"getprofile.aspx?" +
                    "UserName="+ URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    +"&Password="+ URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url1 = "";
        }

        new ApiRequestTask(this, url1, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                handleProfileResponse(response);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
            }
        }).execute();
    }

    /**
     * Parses the profile XML and, when status is exactly "Success", opens AcceptPayementQRCode
     * with the <Mobile> value as the "Mobile" extra. Any other status shows a toast and hides the
     * progress bar; exceptions are only printed.
     */
    private void handleProfileResponse(String response){
        try {
            System.out.println("OUTPUT:.........."+response);
            try{

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                Document doc = db.parse(is);

                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("data");

                if(nodeList.getLength() > 0) {
                    Element childElement = (Element)nodeList.item(0);

                    String Status = getXmlValue("status", childElement);
                    String message = getXmlValue("message", childElement);
                    if(Status.equals("Success")) {
                        String mobileno = getXmlValue("Mobile", childElement);

                        Intent intent = new Intent(getApplicationContext(), AcceptPayementQRCode.class);
                        intent.putExtra("Mobile", mobileno);
                        startActivity(intent);
                    }else{
                        Toast.makeText(ScanToPay.this,
                                "We can't find your mobile number",
                                Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows message in the my_dialog layout. The content view is passed only so the inflated root
     * gets layout parameters; attachToRoot is false so the dialog owns the view. The OK button's
     * listener is set after show() and closes the dialog.
     */
    private void showMessageDialog(String message){

        ViewGroup contentView = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, contentView, false);
        TextView dialogText = dialogView.findViewById(R.id.tvDialogText);
        dialogText.setText(message);

        Button btBuy = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        btBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }


    /**
     * Shows the progress bar and fetches url in the background. A success stores the body and
     * posts message 0, so parsing runs in responseHandler; an error only hides the bar, with no
     * dialog.
     */
    public void checkMobile(String url){
        try {
            System.out.println(url);
            progressBar.setVisibility(View.VISIBLE);
            new ApiRequestTask(this, url, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    responseXml = response;
                    responseHandler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                }
            }).execute();
        }
        catch(Exception e) {
            // If starting the task throws, its message is posted as if it were the response; the
            // handler then tries to parse that text and shows any failure in a dialog.
            responseXml = e.getMessage();
            responseHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not from the scanner, and those go
        // to the superclass; null contents mean the scan was cancelled.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if(scanResult.getContents()==null) {
                Toast.makeText(this, "Cancelled scan", Toast.LENGTH_LONG).show();

            }else {
                // Writing the scanned text triggers the text watcher, so a ten-character code
                // starts a lookup right away.
                mobileInput.setText(scanResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scantopay);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflated without a parent; the title, back arrow, QR icon and balance text are all
        // looked up from this view.
        View mCustomView = mInflater.inflate(R.layout.actionbarlayout, null);
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        TextView Title=mCustomView.findViewById(R.id.title_text);
        Title.setText("Scan To Pay");
        ImageView imageView = mCustomView.findViewById(R.id.imgBack);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView qrCodeImg = mCustomView.findViewById(R.id.qrcodeimage);
        qrCodeImg.setVisibility(View.VISIBLE);
        // The action-bar QR icon takes the profile path, not the recipient lookup.
        qrCodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                fetchProfile();
            }
        });

        TextView balText = mCustomView.findViewById(R.id.tvBalance);
        // This screen hides the balance text that the shared action-bar layout carries.
        balText.setVisibility(View.GONE);

        mobileInput = findViewById(R.id.etMobile);
        qrCodeText = findViewById(R.id.tvQRCodetext);
        qrCodeImage = findViewById(R.id.tvQRCodeimage);

        progressBar =  findViewById(R.id.pBar3);

        mobileInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so each time the length becomes exactly 10 a request goes
                // out; 9 or 11 characters send nothing. The number goes into the URL without
                // encoding.
                if(mobileInput.length() == 10){
                    progressBar.setVisibility(View.VISIBLE);
                    checkMobile(ApiConfig.baseUrl+"checkmobile.aspx?MobileNo="+mobileInput.getText().toString());
                }
            }
        });

        qrCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the zxing scanner for QR codes only, on camera 0, with no beep. This
                // trigger leaves orientation unlocked and does not keep the barcode image, while
                // the image trigger below locks orientation and keeps it. Either way the result
                // returns through onActivityResult.
                IntentIntegrator scanIntegrator = new IntentIntegrator(ScanToPay.this);
                scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                scanIntegrator.setPrompt("Scan code");
                scanIntegrator.setCameraId(0);
                scanIntegrator.setBeepEnabled(false);
                scanIntegrator.setBarcodeImageEnabled(false);
                scanIntegrator.setOrientationLocked(false);
                scanIntegrator.initiateScan();
            }
        });
        qrCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator scanIntegrator = new IntentIntegrator(ScanToPay.this);
                scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                scanIntegrator.setPrompt("Scan code");
                scanIntegrator.setCameraId(0);
                scanIntegrator.setBeepEnabled(false);
                scanIntegrator.setBarcodeImageEnabled(true);
                scanIntegrator.setOrientationLocked(true);
                scanIntegrator.initiateScan();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true with no items added shows an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up button; the back arrow in the custom bar calls finish() the
        // same way.
        if(id==android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart(){
        // Hides the bar each time the screen becomes visible again, such as after returning from
        // AcceptPayementQRCode, whose launch leaves it showing.
        progressBar.setVisibility(View.GONE);
        super.onStart();

    }

}
