/*
 * Lets the user move money from the wallet, either to the main wallet or to a saved bank account,
 * by calling server pages and reading their XML replies. onCreate wires the amount field, the
 * quick-amount buttons, the type radio group and the Add button. Add opens a confirmation whose
 * Submit either sends the transfer, after a PIN when PIN security is on (Main), or first requests
 * an OTP and then sends the transfer with that code as the PIN (bank). Picking bank transfer
 * fetches the member's bank details, and a bank transfer is refused until that fetch has reported
 * Success. Replies to the OTP and transfer requests are stored in responseXml and passed to
 * responseHandler by message code, which parses them on the main thread, saves new balances to
 * shared preferences and shows the outcome.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bcpdigital.app.R;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Screen state is kept in fields so the many anonymous listeners and callbacks below can read and
 * change it; transferType, bankStatus and responseXml decide which request is sent and how its
 * reply is read.
 */
public class TransferWallet extends AppCompatActivity {

    TextView accountHolderView;
    TextView accountNumberView;
    TextView addBankLink;
    Button addButton;
    AlertDialog otpDialog;
    TextView bankView;
    TextView branchView;
    RadioGroup balanceGroup;
    LinearLayout bankDetailsLayout;
    TextView dmrBalanceView;
    TextView earningBalanceView;
    TextView amountInput;
    LinearLayout detailsLayout;
    TextView ifscView;
    LoadingDialog loadingDialog;
    TextView mainBalanceView;
    AlertDialog resultDialog;
    SharedPreferences prefs;
    /**
     * Sent as the Type query value; the shown code only ever sets it to Main or bank, and the
     * radio listener switches between the two.
     */
    String transferType = "Main";
    String accountHolder = "";
    String accountNumber = "";
    String ifsc = "";
    String bank = "";
    String branch = "";
    /**
     * Status text from the last bank-details reply; it stays empty until parseBankDetails reads
     * one, and Add refuses a bank transfer unless it equals Success ignoring case.
     */
    String bankStatus = "";
    /**
     * upiButtons is sized from this array, so the two always have the same length.
     */
    int[] upiButtonIds = {R.id.upi100, R.id.upi200, R.id.upi500,};
    Button[] upiButtons = new Button[upiButtonIds.length];


    /**
     * Scratch total for the quick-amount buttons; it is also reset to 0 after a successful
     * transfer.
     */
    int selectedAmount = 0;
    /**
     * Loop counter for wiring the quick buttons; the listeners don't read it and tell buttons
     * apart by view id instead.
     */
    int buttonIndex;

    /**
     * Returns the value of the first child node of the first element named tagName, which for a
     * plain text element is its text, and an empty string when that element has no children. When
     * no element has that name, item(0) is null and the call throws a NullPointerException, which
     * the callers' surrounding catch blocks receive.
     */
    private static String getElementText(String tagName, Element rootElement) {
        NodeList nodeList = rootElement.getElementsByTagName(tagName).item(0).getChildNodes();
        if (nodeList.item(0) != null) {
            return nodeList.item(0).getNodeValue();
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_wallet);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Transfer Wallet");


        // Username, Password, Balance, Earning and pinsecurity are all read from this one
        // preferences file, and the handler writes new balances back into it.
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        loadingDialog = LoadingDialog.getInstance();
        accountHolderView = findViewById(R.id.tvaccountHolderName);
        accountNumberView = findViewById(R.id.tvaccountNo);
        ifscView = findViewById(R.id.tvifsc);
        bankView = findViewById(R.id.tvbank);
        branchView = findViewById(R.id.tvbranch);

        addBankLink = findViewById(R.id.addBankDetails);
        bankDetailsLayout = findViewById(R.id.ll_bank_details);
        detailsLayout = findViewById(R.id.lldetails);
        amountInput = findViewById(R.id.et_amount);
        dmrBalanceView = findViewById(R.id.tvDMR);

        mainBalanceView = findViewById(R.id.tv_main_balance);
        // Shows the last balances saved in preferences; the handler refreshes these views after a
        // successful transfer.
        mainBalanceView.setText("₹ " + prefs.getString("Balance", null));

        earningBalanceView = findViewById(R.id.tv_earning_balance);
        earningBalanceView.setText("₹ " + prefs.getString("Earning", null));

        RadioButton mainRadioButton = findViewById(R.id.rbMain);
        RadioButton dmrRadioButton = findViewById(R.id.rbDMR);
        balanceGroup = findViewById(R.id.rgBalance);


        // Buttons are matched by their displayed label, so a label that is neither string leaves
        // transferType unchanged. Every switch to Bank Transfer fetches the bank details again and
        // shows the loading dialog until the reply arrives.
        balanceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = findViewById(i);

                if (radioButton.getText().equals("Main Wallet")) {
                    transferType = "Main";
                    bankDetailsLayout.setVisibility(View.GONE);
                } else if (radioButton.getText().equals("Bank Transfer")) {
                    transferType = "bank";
                    fetchBankDetails();
                }
            }
        });

        addButton = findViewById(R.id.bttnAdd);
        // This view and earningBalanceView both show the Earning value, and the handler updates
        // both together.
        dmrBalanceView.setText(Html.fromHtml("₹ " + prefs.getString("Earning", null) + "</font>"));

        addBankLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(TransferWallet.this, EditBankPrime.class));
                // finish() removes this screen, so leaving the bank editor does not come back
                // here.
                finish();
            }
        });

        for (buttonIndex = 0; buttonIndex < upiButtonIds.length; buttonIndex++) {
            upiButtons[buttonIndex] = findViewById(upiButtonIds[buttonIndex]);
            upiButtons[buttonIndex].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {

                    // Each quick-amount button adds its value to the amount already entered
                    switch (clickedView.getId()) {
                        case R.id.upi100:
                            // This button adds 200: a field holding 75 becomes 275, and an empty
                            // or non-numeric field becomes 200.
                            selectedAmount = 200;
                            selectedAmount += typedAmount(amountInput);
                            amountInput.setText("" + selectedAmount);
                            break;
                        case R.id.upi200:
                            // Adds 500; typedAmount accepts a sign, so a field holding -50 becomes
                            // 450.
                            selectedAmount = 500;
                            selectedAmount += typedAmount(amountInput);
                            amountInput.setText("" + selectedAmount);
                            break;
                        case R.id.upi500:
                            // Adds 1000 to the whole number typed, e.g. 300 becomes 1300.
                            selectedAmount = 1000;
                            selectedAmount += typedAmount(amountInput);
                            amountInput.setText("" + selectedAmount);
                            break;
                    }
                }
            });
        }


        this.addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The amount must parse as a whole number above zero; an empty field, 0, a
                // negative or a decimal falls through to the Select amount dialog.
                if (typedAmount(amountInput) > 0) {
                    if (transferType.length() == 0) {
                        showMessageDialog("Please select Type");
                        return;
                    } else if (transferType.equalsIgnoreCase("bank") && !bankStatus.equalsIgnoreCase("Success")) {
                        showMessageDialog("Bank Details Not Found");
                        return;
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TransferWallet.this);
                        View inflatedView = getLayoutInflater().inflate(R.layout.confirm_recharge2, null);
                        TextView type1 = inflatedView.findViewById(R.id.Type1);
                        TextView type2 = inflatedView.findViewById(R.id.Type2);
                        TextView type3 = inflatedView.findViewById(R.id.Type3);
                        TextView type4 = inflatedView.findViewById(R.id.Type4);
                        TextView tvType = inflatedView.findViewById(R.id.tvType);
                        TextView tvWallet = inflatedView.findViewById(R.id.tvWallet);
                        TextView tvUser = inflatedView.findViewById(R.id.tvUser);
                        TextView tvAmount = inflatedView.findViewById(R.id.tvAmount);
                        // The shared confirmation layout is used with its type, wallet and user
                        // rows hidden so mainly the amount shows.
                        type1.setVisibility(View.GONE);
                        type2.setVisibility(View.GONE);
                        type3.setVisibility(View.GONE);
                        tvType.setVisibility(View.GONE);
                        tvWallet.setVisibility(View.GONE);
                        tvUser.setVisibility(View.GONE);
                        tvAmount.setText(amountInput.getText().toString());
                        builder.setCancelable(false);
                        builder.setView(inflatedView);
                        Button bttnCancel = inflatedView.findViewById(R.id.bttnCancel);
                        Button bttnSubmit = inflatedView.findViewById(R.id.bttnSubmit);
                        // Held in a final local so the Submit and Cancel listeners can close it.
                        final AlertDialog confirmDialog = builder.create();
                        bttnSubmit.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View clickedView) {

                                // A missing pinsecurity key counts as on, so the PIN dialog
                                // appears unless the saved setting is something other than on.
                                String pinSecurity = prefs.getString("pinsecurity", "on");
                                // Bank transfers skip the PIN path: an OTP is requested first, and
                                // the transfer is sent from showOtpDialog once the server accepts
                                // that request.
                                if (transferType.equalsIgnoreCase("bank")) {
                                    confirmDialog.cancel();
                                    requestOtp();
                                    return;
                                }

                                if (pinSecurity.equals("on")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(TransferWallet.this);

                                    View inflatedView = getLayoutInflater().inflate(R.layout.input_dailog2, null);
                                    EditText etRemarks = inflatedView.findViewById(R.id.etRemarks2);
                                    builder.setCancelable(false);

                                    builder.setView(inflatedView);
                                    Button bttnCan = inflatedView.findViewById(R.id.bttnCan);
                                    Button bttnOK = inflatedView.findViewById(R.id.bttnOK);

                                    // Kept in otpDialog so the handler can close it after a
                                    // successful transfer; after a failure it stays open.
                                    otpDialog = builder.create();
                                    bttnOK.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View view) {
                                            // Each press sends a new transfer with the field's
                                            // current amount and the typed PIN.
                                            submitTransfer(etRemarks.getText().toString());
                                        }
                                    });

                                    bttnCan.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View view) {
                                            etRemarks.getText().clear();
                                            otpDialog.dismiss();
                                        }
                                    });

                                    otpDialog.show();

                                } else {
                                    // With PIN security off, the transfer is sent at once with an
                                    // empty PIN.
                                    submitTransfer("");
                                }


                                // Runs on the Main path after the PIN dialog is shown or the
                                // transfer sent, closing the confirmation beneath.
                                confirmDialog.cancel();
                            }
                        });
                        bttnCancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.show();
                        return;
                    }
                }
                // Reached only when the amount is not above zero, since every other branch
                // returns.
                showMessageDialog("Select amount");
            }
        });

    }

    /**
     * Asks addotp.aspx to issue an OTP for the stored user. The URL is built on a new thread, and
     * the reply comes back through requestTransferStatus as handler message 1, which opens the OTP
     * entry dialog on success. URLEncoder.encode throws on a missing username or password, and
     * that exception is only printed.
     */
    private void requestOtp() {

        this.loadingDialog.show(this, getString(R.string.app_name), false);

        new Thread(new Runnable() {
            public void run() {
                try {
                    requestTransferStatus(ApiConfig.baseUrl + "addotp.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends a transfer of the typed amount for the current transferType with otp as the PIN
     * parameter; this path serves Main transfers. The field is read when the thread runs, and the
     * reply reaches the handler as message 0. transferType is appended unencoded because the class
     * only sets it to one of two plain words.
     */
    private void submitTransfer(String otp) {


        this.loadingDialog.show(this, getString(R.string.app_name), false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ApiConfig.baseUrl + "transferwallet.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +
                            "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") +
                            "&Amount=" + URLEncoder.encode(amountInput.getText().toString(), "UTF-8") +
                            "&Type=" + transferType +
                            "&PIN=" + URLEncoder.encode(otp, "UTF-8");
                    requestBalanceUpdate(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Requests the member's saved bank account from getmemberbankdetails.aspx. A reply goes to
     * parseBankDetails, which closes the loading dialog; a failed request shows a toast and closes
     * it here.
     */
    private void fetchBankDetails() {
        this.loadingDialog.show(this, getString(R.string.app_name), false);
        String url = "";
        try {

            url = ApiConfig.baseUrl + "getmemberbankdetails.aspx?UserName=" + URLEncoder.encode(this.prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(this.prefs.getString("Password", null), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new ApiRequestTask(this, url, new ResponseCallback() {
            @Override
            public void onSuccess(String output) {
                parseBankDetails(output);
            }

            @Override
            public void onError() {
                Toast.makeText(TransferWallet.this, "Server Error", Toast.LENGTH_SHORT).show();
                TransferWallet.this.loadingDialog.dismiss();
            }
        }
        ).execute();
    }


    /**
     * Latest OTP or transfer reply; each callback stores the body here before sending its message,
     * so the handler parses the reply that triggered it.
     */
    String responseXml = "";
    // what == 0: transfer response, what == 1: OTP request response
    Handler responseHandler = new Handler() {
        // Runs on the thread that created the Handler, the main thread here because the field is
        // set while the activity is constructed, so views and dialogs may be touched. Both cases
        // read the first data element; a parse failure or missing tag leaves the switch with the
        // exception and shows its message.
        public void handleMessage(Message message) {
            Exception e;
            switch (message.what) {
                case 0:
                    loadingDialog.dismiss();
                    try {
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseXml.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nodeList = doc.getElementsByTagName("data");
                        // A reply without a data element only closes the loading dialog.
                        if (nodeList.getLength() > 0) {
                            Element element = (Element) nodeList.item(0);
                            String status = getElementText("status", element);
                            String messageText = getElementText("message", element);
                            if (status.equalsIgnoreCase("Success")) {
                                String balance = getElementText("balance", element);
                                String earning = getElementText("earning", element);

                                // commit stores both values before the views below read them back
                                // from preferences.
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putString("Balance", balance);
                                edit.putString("Earning", earning);
                                edit.commit();

                                mainBalanceView.setText(Html.fromHtml("₹ " + prefs.getString("Balance", null) + "</font>"));
                                dmrBalanceView.setText(Html.fromHtml("₹ " + prefs.getString("Earning", null) + "</font>"));
                                earningBalanceView.setText(Html.fromHtml("₹ " + prefs.getString("Earning", null) + "</font>"));

                                // otpDialog is null until a PIN or OTP dialog has been built; it
                                // is closed only on success.
                                if (otpDialog != null)
                                    otpDialog.dismiss();
                                // The amount is read for the dialog before the lines below reset
                                // the field to 0.
                                showResultDialog("" + amountInput.getText().toString(), status, messageText);
                                selectedAmount = 0;
                                amountInput.setText("" + selectedAmount);
                                return;
                            }
                            // A non-success status shows the result but keeps the typed amount, so
                            // the user can try again.
                            showResultDialog("" + amountInput.getText().toString(), status, messageText);
                        }
                        return;
                    } catch (Exception e2) {
                        e = e2;
                    }
                    break;
                case 1:
                    loadingDialog.dismiss();
                    try {
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseXml.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nodeList = doc.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {
                            Element element = (Element) nodeList.item(0);
                            String status = getElementText("status", element);
                            String messageText = getElementText("message", element);
                            // Only Success opens the OTP entry dialog; any other status shows the
                            // server's message text.
                            if (status.equalsIgnoreCase("Success")) {
                                showOtpDialog();
                            } else {
                                showMessageDialog(messageText);
                            }
                        }
                        return;
                    } catch (Exception e3) {
                        e = e3;
                    }
                    break;
                default:
                    return;
            }
            // Reached only from an exception caught in case 0 or 1, since every other path
            // returns.
            showMessageDialog(e.getMessage());

        }
    };

    /**
     * Sends a transfer URL and routes the reply to the handler as message 0. If building or
     * starting the request throws, the exception message takes the reply's place and goes down the
     * same handler path.
     */
    private void requestBalanceUpdate(String url) {
        try {
            ApiRequestTask apiRequestTask = new ApiRequestTask(this, url, new ResponseCallback() {
                @Override
                public void onSuccess(String output) {
                    responseXml = output;
                    responseHandler.sendEmptyMessage(0);
                    System.out.println(output);
                }

                @Override
                public void onError() {
                    Toast.makeText(TransferWallet.this, "Server Error", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            });
            apiRequestTask.execute();
        } catch (Exception e) {
            responseXml = e.getMessage();
            responseHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Same pattern as requestBalanceUpdate for the OTP request, using message 1 so the handler
     * reads the reply as an OTP status.
     */
    private void requestTransferStatus(String url) {
        try {
            ApiRequestTask apiRequestTask = new ApiRequestTask(this, url, new ResponseCallback() {
                @Override
                public void onSuccess(String output) {
                    responseXml = output;
                    responseHandler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {
                    Toast.makeText(TransferWallet.this, "Server Error", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            });
            apiRequestTask.execute();
        } catch (Exception e) {
            responseXml = e.getMessage();
            responseHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Reads the bank-details reply, records its status in bankStatus and switches the bank section
     * between showing the account and showing the add-bank link. The loading dialog is closed
     * first so it goes away whatever the reply holds.
     */
    private void parseBankDetails(String output) {
        this.loadingDialog.dismiss();
        try {
            System.out.println("OUTPUT:.........." + output);
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(output.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("data");
                // Without a data element, bankStatus and the views keep their earlier state.
                if (nodeList.getLength() > 0) {
                    Element element = (Element) nodeList.item(0);
                    this.bankStatus = getElementText("status", element);
                    getElementText("message", element);
                    // Matched case-sensitively here, so only that exact text fills in the account.
                    if (this.bankStatus.equals("Success")) {
                        this.accountHolder = getElementText("AccountName", element);
                        this.accountNumber = getElementText("AccountNo", element);
                        this.ifsc = getElementText("IFSCode", element);
                        this.branch = getElementText("Branch", element);
                        this.bank = getElementText("Bank", element);

                        accountHolderView.setText(this.accountHolder);
                        accountNumberView.setText(this.accountNumber);
                        ifscView.setText(this.ifsc);
                        branchView.setText(this.branch);
                        bankView.setText(this.bank);
                        addBankLink.setVisibility(View.GONE);
                        detailsLayout.setVisibility(View.VISIBLE);
                        bankDetailsLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Any other status shows the bank section with only the link to add bank
                    // details.
                    bankDetailsLayout.setVisibility(View.VISIBLE);
                    addBankLink.setVisibility(View.VISIBLE);
                    detailsLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /** The whole amount typed in the field; an empty field or one that isn't a whole number counts as none. */
    static int typedAmount(TextView field) {
        // Integer.parseInt accepts a leading sign, so -50 gives -50, while 12.5, surrounding
        // spaces or a value past Integer.MAX_VALUE throw and give 0.
        try {
            return Integer.parseInt(field.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Shows message in the simple dialog layout with an OK button that hides it. Inflating against
     * the content view without attaching lets the layout's root take its size rules from that
     * parent.
     */
    private void showMessageDialog(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        ((TextView) dialogView.findViewById(R.id.tvDialogText)).setText(message);
        Button button = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.hide();
            }
        });
    }

    /**
     * Shows amount, status and message in the result layout, with success, fail or pending art
     * picked by status ignoring case; any other status keeps the layout's own image and
     * visibility. The dialog is kept in resultDialog so the OK listener can dismiss it, and back
     * or an outside touch cannot cancel it.
     */
    private void showResultDialog(String amount, String status, String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_recharge_dialog, viewGroup, false);
        ((TextView) dialogView.findViewById(R.id.amount)).setText("Amount ₹" + amount);
        ((TextView) dialogView.findViewById(R.id.title)).setText(status);
        ((TextView) dialogView.findViewById(R.id.message)).setText(message);
        RelativeLayout successLayout = dialogView.findViewById(R.id.successrechargeImage);
        ImageView statusImageView = dialogView.findViewById(R.id.statusImage);
        if (status.equalsIgnoreCase("success")) {
            statusImageView.setImageResource(R.drawable.success);
            successLayout.setVisibility(View.VISIBLE);
        } else if (status.equalsIgnoreCase("Failure")) {
            statusImageView.setImageResource(R.drawable.fail);
            successLayout.setVisibility(View.GONE);
        } else if (status.equalsIgnoreCase("pending")) {
            statusImageView.setImageResource(R.drawable.pending);
            successLayout.setVisibility(View.GONE);
        }
        Button button = dialogView.findViewById(R.id.button_positive);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);
        builder.setCancelable(false);
        builder.setView(dialogView);
        this.resultDialog = builder.create();
        this.resultDialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resultDialog.dismiss();
            }
        });
    }

    /**
     * Collects the OTP for a bank transfer and sends the transfer with it as the PIN parameter.
     * Unlike submitTransfer, the URL is built on the calling thread; the reply still arrives as
     * handler message 0, which closes this dialog only on success, so a rejected code leaves it
     * open for another try. Cancel clears the field before closing.
     */
    private void showOtpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.input_dailog_otp, null);
        final EditText etRemarks = dialogView.findViewById(R.id.etotp);
        builder.setCancelable(false);
        builder.setView(dialogView);
        Button bttnCan = dialogView.findViewById(R.id.bttnCan);
        Button bttnOK = dialogView.findViewById(R.id.bttnOK);
        this.otpDialog = builder.create();
        bttnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    loadingDialog.show(TransferWallet.this, TransferWallet.this.getString(R.string.app_name), false);

                    String url = ApiConfig.baseUrl + "transferwallet.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +
                            "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") +
                            "&Amount=" + URLEncoder.encode(amountInput.getText().toString(), "UTF-8") +
                            "&Type=" + transferType +
                            "&PIN=" + URLEncoder.encode(etRemarks.getText().toString(), "UTF-8");

                    requestBalanceUpdate(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        bttnCan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                etRemarks.getText().clear();
                otpDialog.dismiss();
            }
        });
        this.otpDialog.show();
    }

    /**
     * Returning true without inflating a menu leaves the options menu empty.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * Only the up arrow enabled in onCreate is handled here, closing the screen; other items get
     * the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

}
