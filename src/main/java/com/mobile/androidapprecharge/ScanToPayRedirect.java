/*
 * Sends a credit transfer to the recipient passed in through ScanToPay's "Name" and "MobileNo"
 * extras. The user builds the amount with fixed-increment buttons that add to the shown total,
 * adds remarks, and presses pay, which shows loadingDialog and calls transferCredit with a
 * CreditTransfer URL. The response body is kept in responseXml and posted as message 0 to
 * responseHandler. That handler hides the loading dialog, stores the returned balance under
 * "Balance" on success, resets the amount and remarks, and shows the server's message either way.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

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

public class ScanToPayRedirect extends AppCompatActivity {
    TextView userNameText, mobileText, amountText;
    EditText remarksInput;
    Button payButton;
    SharedPreferences prefs;
    LoadingDialog loadingDialog;
    String recipientName = "";
    String recipientMobile = "";
    /**
     * Loop counter for wiring the amount buttons; as a field it still holds amountButtonIds.length
     * after onCreate.
     */
    int index;
    /**
     * amountButtons[i] is the view for amountButtonIds[i], and both arrays have the same length.
     */
    int amountButtonIds[] = {R.id.upi100,R.id.upi200, R.id.upi500};
    Button[] amountButtons = new Button[amountButtonIds.length];
    /**
     * The last total computed by an amount button, or 0 after a successful transfer; the pay check
     * reads it together with the shown text.
     */
    int amount = 0;

    /**
     * Returns the first child text of the first tagName element, or "" when that element is empty.
     * A missing tag makes item(0) null and throws a NullPointerException, which responseHandler's
     * catch turns into a dialog.
     */
    private static String getXmlValue(final String tagName, final Element element) {
        String textValue = "";
        final NodeList nodeList = element.getElementsByTagName(tagName).item(0).getChildNodes();

        if (nodeList.item(0) != null) {
            textValue = nodeList.item(0).getNodeValue();
        }
        return textValue;
    }

    String responseXml = "";
    /**
     * Bound to the main thread's looper at construction. It hides loadingDialog before parsing, so
     * every outcome, including a parse failure, clears the loading indicator.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadingDialog.hide();
                try{

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource(new ByteArrayInputStream(responseXml.getBytes()));
                    Document doc = db.parse(is);

                    doc.getDocumentElement().normalize();

                    NodeList nodeList = doc.getElementsByTagName("data");

                    if(nodeList.getLength() > 0) {
                        Element childElement = (Element)nodeList.item(0);

                        String Status = getXmlValue("status", childElement);
                        String message = getXmlValue("message", childElement);
                        // Status must equal "Success" exactly. The new balance is saved with
                        // commit(), which writes synchronously. The amount and remarks are then
                        // reset, so pressing pay again shows "Select amount" until a new amount is
                        // built.
                        if(Status.equals("Success")) {
                            String balance = getXmlValue("balance", childElement);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("Balance", balance);
                            editor.commit();

                            showMessageDialog(message);
                            amount = 0;
                            amountText.setText(amount+"");
                            remarksInput.setText("");

                        }else{

                            showMessageDialog(message);
                        }

                    }

                } catch (Exception e) {
                    showMessageDialog(e.getMessage());
                }
            }
        }
    };
    /**
     * Runs url in the background. Success hands parsing to responseHandler through responseXml,
     * while an error dismisses the loading dialog and shows "Server Error".
     */
    private void transferCredit(String url) {

        try {
            new ApiRequestTask(this, url, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    responseXml = response;
                    responseHandler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                    loadingDialog.dismiss();
                    showMessageDialog("Server Error");
                }
            }).execute();
        }
        catch(Exception e) {
            // A failure to start the task is posted with its message as the body; the handler
            // tries to parse that text and shows any failure in a dialog.
            responseXml = e.getMessage();
            responseHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Shows message in the my_dialog layout with an OK button that closes it; the content view
     * only supplies layout parameters, because attachToRoot is false.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scantopayredirect);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.actionbarlayout, null);
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        loadingDialog=LoadingDialog.getInstance();
        TextView Title=mCustomView.findViewById(R.id.title_text);
        Title.setText("Pay");
        ImageView imageView = mCustomView.findViewById(R.id.imgBack);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        amountText = findViewById(R.id.et_amount);
        remarksInput = findViewById(R.id.etRemarks);
        userNameText = findViewById(R.id.item_user_name);
        mobileText = findViewById(R.id.item_mobile_number);
        payButton = findViewById(R.id.bttnPay);

        Intent intent = getIntent();
        // Only "Name" and "MobileNo" are read from the intent; the mobile becomes the CreditUser
        // of the transfer.
        recipientName = intent.getStringExtra("Name");
        recipientMobile = intent.getStringExtra("MobileNo");

        userNameText.setText(recipientName);
        mobileText.setText(recipientMobile);

        // Each button gets an identical listener that switches on the clicked view's id, because
        // index is a field and holds amountButtonIds.length by the time any click happens.
        for (index = 0; index < amountButtonIds.length; index++) {
            amountButtons[index] = findViewById(amountButtonIds[index]);
            amountButtons[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Each case sets amount to that button's increment and adds the number
                    // currently shown, so presses accumulate: from a shown 0, a 500 press shows
                    // 500 and a second press shows 1000. parseInt throws on text that is not a
                    // whole number.
                    switch (view.getId()) {
                        case R.id.upi100:
                            amount = 200;
                            amount = amount + Integer.parseInt(amountText.getText().toString());
                            amountText.setText(""+amount);
                            break;
                        case R.id.upi200:
                            amount = 500;
                            amount = amount + Integer.parseInt(amountText.getText().toString());
                            amountText.setText(""+amount);
                            break;
                        case R.id.upi500:
                            amount = 1000;
                            amount = amount + Integer.parseInt(amountText.getText().toString());
                            amountText.setText(""+amount);
                            break;
                    }
                }
            });
        }

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The transfer is sent unless the field reads "0" and amount is 0 at the same
                // time. The amount in the URL is taken from the field text, not from amount.
                if(!amountText.getText().toString().equalsIgnoreCase("0") ||
                        amount != 0) {
                    loadingDialog.show(ScanToPayRedirect.this,
                            getString(R.string.app_name), false);
                    try {
                        // Credentials, recipient and remarks are URL-encoded as UTF-8, while the
                        // amount text is appended as is; TransType is always C.
                        transferCredit(ApiConfig.baseUrl + "CreditTransfer.aspx?" +
                                "UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +
                                "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") +
                                "&TransType=C&CreditUser=" + URLEncoder.encode(recipientMobile, "UTF-8") +
                                "&Amount=" + amountText.getText().toString() +
                                "&Remarks=" + URLEncoder.encode(remarksInput.getText().toString(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always supported, so this branch is not reached in practice.
                        e.printStackTrace();
                    }
                }else{

                    showMessageDialog("Select amount");
                }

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
        // android.R.id.home is the up button; it closes the screen like the custom back arrow.
        if(id==android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart(){

        super.onStart();

    }
}
