/*
 * Lets a signed-in user view and edit payout bank account details through two XML-over-HTTP
 * endpoints. onCreate binds the five input fields, opens the "MyPrefs" preferences for the stored
 * credentials and calls fetchBankDetails, whose response parseBankDetails copies into the fields
 * when the first data element's status is "Success". The save button requires every field to be
 * non-empty, then saveBankDetails sends the five values with the credentials and parseSaveResponse
 * shows the server message in a dialog. Both requests go through ApiRequestTask with a
 * ResponseCallback, and both parse paths hide the progress bar on success and on error.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bcpdigital.app.R;
import com.google.android.material.textfield.TextInputEditText;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EditBankPrime extends AppCompatActivity {
    TextInputEditText accountHolderInput;
    TextInputEditText accountNoInput;
    TextInputEditText ifscInput;

    TextInputEditText bankNameInput;
    TextInputEditText branchInput;


    Button saveButton;

    private ProgressBar progressBar;
    SharedPreferences preferences;

    /**
     * Static, so it is shared by every instance; parseBankDetails and parseSaveResponse overwrite
     * it with the status text of the latest response.
     */
    static String status = "";
    String xmlResponse = "";

    @SuppressLint("HandlerLeak")
    public EditBankPrime() {
        new Handler() {
            public void handleMessage(Message msg) {
                if(msg.what == 0) {
                    DocumentBuilder builder;
                    try {
                    builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document doc = builder.parse(new InputSource(new ByteArrayInputStream(xmlResponse.getBytes())));

                    // normalize text representation
                    doc.getDocumentElement().normalize();
                    NodeList listOfSlabs = doc.getElementsByTagName("data");

                    if(listOfSlabs.getLength() > 0) {
                        Node firstSlabNode = listOfSlabs.item(0);
                        Element firstSlabElement = (Element) firstSlabNode;
                        String status = getElementText("status", firstSlabElement);
                        String message = getElementText("message", firstSlabElement);

                        if (status.equals("Success")) {
                            preferences.edit().commit();
                        }

                        showMessageDialog(message);


                    }

                } catch (Exception e) {
                    showMessageDialog(e.getMessage());
                }
                }
            }
        };
    }

    /**
     * Returns the text of the first child of the first descendant element named tag, e.g.
     * <status>Success</status> gives "Success" and <status/> gives "". If no such element exists,
     * item(0) is null and the chained getChildNodes call throws a NullPointerException, which the
     * parse methods' catch blocks turn into an "Error" toast. The callers normalize the document
     * first, so adjacent text nodes are merged and the first child holds the whole value.
     */
    private static String getElementText(String tag, Element element) {
        NodeList list = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = list.item(0);
        String value = "";
        if(node != null) {
            value = node.getNodeValue();
        }

        return value;


    }

    /**
     * Percent-encodes one query value as UTF-8, e.g. "a b&c" becomes "a+b%26c". String.valueOf
     * turns a null argument into the text "null", which is then encoded. Java requires every
     * platform to support UTF-8, so the wrap into IllegalStateException only satisfies the checked
     * exception.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a GET URL holding only the stored username and password; the reply is handed to
     * parseBankDetails through the callback.
     */
    private void fetchBankDetails(){
        String url=ApiConfig.baseUrl+"getmemberbankdetails.aspx?UserName="+encodeParam(preferences.getString("Username",null))
                +"&Password="+encodeParam(preferences.getString("Password",null));

        // only the endpoint is logged, the query carries the credentials
        System.out.println("OUTPUT:............"+url.split("\\?")[0]);

        new ApiRequestTask(EditBankPrime.this,url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                parseBankDetails(response);
            }

            // On failure the spinner is hidden and the fields stay as laid out, so the user can
            // still fill them by hand.
            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
            }
        }).execute();
    }

    /**
     * Reads only the first data element; when there is none, or its status is not "Success", the
     * fields are left untouched and the message is ignored, but the progress bar is still hidden.
     * The outer try catches anything thrown from the inner catch block itself, such as the toast.
     */
    private void parseBankDetails(String output){
        try {
            System.out.println("OUTPUT:.........." + output);
            try {
                DocumentBuilder builder;
                builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new ByteArrayInputStream(output.getBytes())));

                // normalize text representation
                doc.getDocumentElement().normalize();
                NodeList listOfSlabs = doc.getElementsByTagName("data");
                if (listOfSlabs.getLength() > 0) {
                    Node firstSlabNode = listOfSlabs.item(0);
                    Element firstSlabElement = (Element) firstSlabNode;
                    status = getElementText("status", firstSlabElement);
                    String message = getElementText("message", firstSlabElement);

                    // The match is case-sensitive, so a status of "success" would leave the fields
                    // empty.
                    if(status.equals("Success")){
                        // Each tag must exist in the data element, otherwise getElementText throws
                        // and the whole fill is abandoned before any field is set.
                        String accountName = getElementText("AccountName", firstSlabElement);
                        String accountNo = getElementText("AccountNo", firstSlabElement);
                        String ifscCode = getElementText("IFSCode", firstSlabElement);
                        String branch = getElementText("Branch", firstSlabElement);
                        String bank = getElementText("Bank", firstSlabElement);

                        accountHolderInput.setText(accountName);
                        accountNoInput.setText(accountNo);
                        ifscInput.setText(ifscCode);
                        branchInput.setText(branch);
                        bankNameInput.setText(bank);
                    }
                }
                progressBar.setVisibility(View.GONE);
            }
            catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(EditBankPrime.this, "Error", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shows the server's message in the dialog whatever the status says; a reply without a data
     * element shows nothing, and only the progress bar is hidden.
     */
    private void parseSaveResponse(String output){
        try {
            System.out.println("OUTPUT:.........." + output);
            try {
                DocumentBuilder builder;
                builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new ByteArrayInputStream(output.getBytes())));

                // normalize text representation
                doc.getDocumentElement().normalize();
                NodeList listOfSlabs = doc.getElementsByTagName("data");
                if (listOfSlabs.getLength() > 0) {
                    Node firstSlabNode = listOfSlabs.item(0);
                    Element firstSlabElement = (Element) firstSlabNode;
                    status = getElementText("status", firstSlabElement);
                    String message = getElementText("message", firstSlabElement);

                    status.equalsIgnoreCase("Success");
                    showMessageDialog(message);
                }
                progressBar.setVisibility(View.GONE);
            }
            catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(EditBankPrime.this, "Error", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Inflates my_dialog with the content view as root and attachToRoot false, so the layout gets
     * proper layout params without being added to the activity. The OK listener is attached after
     * show; it captures alertDialog and only dismisses it.
     */
    private void showMessageDialog(String message){
        ViewGroup viewGroup=findViewById(android.R.id.content);
        View dialogView= LayoutInflater.from(this).inflate(R.layout.my_dialog,viewGroup,false);
        TextView tvDialogText=(TextView)dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);

        Button bttnOk=(Button)dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder b=new AlertDialog.Builder(this);
        b.setView(dialogView);

        AlertDialog alertDialog=b.create();
        alertDialog.show();

        bttnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Sends the field text exactly as typed, without trimming, together with the credentials. The
     * progress bar shown here is hidden either by parseSaveResponse or by onError, whichever
     * callback fires.
     */
    private void saveBankDetails(){
        String url = ApiConfig.baseUrl + "memberbankdetails.aspx?UserName=" + encodeParam(preferences.getString("Username", null))
                + "&Password=" + encodeParam(preferences.getString("Password", null))
                + "&AccountName=" + encodeParam(accountHolderInput.getText().toString())
                + "&AccountNo=" + encodeParam(accountNoInput.getText().toString())
                + "&IFSCode=" + encodeParam(ifscInput.getText().toString())
                + "&Branch=" + encodeParam(branchInput.getText().toString())
                + "&BankName=" + encodeParam(bankNameInput.getText().toString());

        // only the endpoint is logged, the query carries the credentials
        System.out.println("OUTPUT:............" + url.split("\\?")[0]);
        progressBar.setVisibility(View.VISIBLE);
        new ApiRequestTask(EditBankPrime.this, url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                parseSaveResponse(response);
            }

            @Override
            public void onError() {
                Toast.makeText(EditBankPrime.this, "Error", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        }).execute();
    }

    /**
     * preferences must be assigned before fetchBankDetails runs, because building its URL reads
     * the stored credentials.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bank_prime);
        // Plays the slide-in animation for this screen instead of the default transition.
        overridePendingTransition(R.anim.right_move,R.anim.move_left);

        setTitle("Bank Details");

        progressBar = findViewById(R.id.pBar3);
        accountHolderInput = findViewById(R.id.accountHolderName);
        accountNoInput = findViewById(R.id.accountNo);
        ifscInput = findViewById(R.id.ifsc);
        bankNameInput = findViewById(R.id.bank);
        branchInput = findViewById(R.id.branch);
        saveButton = findViewById(R.id.bttnSave);
        preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The fields are filled only when the fetch callback fires, so text typed before then can
        // be overwritten by the server values.
        fetchBankDetails();

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks fields in form order and stops at the first empty one, giving it focus
                // and an error, so one tap reports one field. Only length is checked, so a field
                // holding just spaces passes.
                if(accountHolderInput.getText().length() == 0){
                    accountHolderInput.requestFocus();
                    accountHolderInput.setError("Enter Account Holder Name");
                }else if(accountNoInput.getText().length() == 0){
                    accountNoInput.requestFocus();
                    accountNoInput.setError("Enter Account No");
                }else if(ifscInput.getText().length() == 0){
                    ifscInput.requestFocus();
                    ifscInput.setError("Enter Bank IFSC Code");
                }else if(bankNameInput.getText().length() == 0){
                    bankNameInput.requestFocus();
                    bankNameInput.setError("Enter Bank Name");
                }else if(branchInput.getText().length() == 0){
                    branchInput.requestFocus();
                    branchInput.setError("Enter Branch");
                }else{
                    saveBankDetails();
                }
            }
        });


    }

    /**
     * Returns true without inflating any items, so the menu stays empty; the Up arrow is handled
     * in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow enabled in onCreate finishes this activity and returns to the previous
        // screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
