/*
 * Moves money between the user's Main and Utility wallets. The user picks a direction in the
 * spinner and an amount, either typed or built from three preset buttons, and the Add button sends
 * the request on a background thread. sendRequest puts the server's XML reply into responseXml and
 * signals responseHandler, which parses it on the main thread, saves the new balances under the
 * "MyPrefs" keys "Balance" and "Balance2", and shows the server's message in a dialog. Both
 * balance labels are built from those same preference keys, at start and after each successful
 * transfer. The LoadingDialog shown on Add is dismissed by the handler or by the error callback.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bcpdigital.app.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TransferWalletService extends AppCompatActivity {

    TextView mainBalanceView;
    TextView utilityBalanceView;
    Button addButton;
    Spinner serviceSpinner;
    ImageView errorImage;
    TextView amountField;
    /**
     * Sent as the Type query parameter. It holds the chosen spinner text, or "MtoU" or "UtoM" for
     * the two real choices.
     */
    String serviceType = "";
    int[] buttonIds;
    Button[] amountButtons;
    /**
     * Preset-button total. The Add check reads it together with the field text, and it is reset to
     * 0 after a successful transfer.
     */
    int amount = 0;
    SharedPreferences prefs;
    LoadingDialog progressHelper;

    /**
     * The three preset ids are kept in a fixed order, and amountButtons is sized to match so the
     * onCreate loop can index both arrays with the same i.
     */
    public TransferWalletService() {
        this.buttonIds = new int[]{R.id.upi100, R.id.upi200, R.id.upi500};
        this.amountButtons = new Button[this.buttonIds.length];
        this.amount = 0;
    }

    /**
     * Returns the text of the first child of the first element named tagName, or "" when that
     * element has no children. If no such tag exists, item(0) is null and the call throws, which
     * the handler's catch turns into a dialog.
     */
    private static String getTagValue(final String tagName, final Element element) {
        final NodeList nodeList = element.getElementsByTagName(tagName);
        if (nodeList.item(0).getChildNodes().item(0) != null) {
            return nodeList.item(0).getChildNodes().item(0).getNodeValue();
        }
        return "";
    }

    /**
     * Assigned in onCreate before the Add listener can start any request, so sendRequest always
     * finds it set.
     */
    Handler responseHandler;
    /**
     * Written by the request callback or the catch in sendRequest, then read by responseHandler;
     * the value only passes between them through this field.
     */
    String responseXml = "";

    /**
     * Called from the worker thread started by Add. On success the reply is stored before message
     * 0 is posted, so the handler parses this reply and not an older one.
     */
    private void sendRequest(final String url) {
        try {
            System.out.println("output:....." + url.split("\\?")[0]); // the query carries the credentials
            final ApiRequestTask requestTask = new ApiRequestTask(this, url, new ResponseCallback() {
                @Override
                public void onSuccess(final String text) {
                    TransferWalletService.this.responseXml = text;
                    TransferWalletService.this.responseHandler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                    Toast.makeText(TransferWalletService.this, "Error", Toast.LENGTH_SHORT).show();
                    TransferWalletService.this.progressHelper.dismiss();
                }
            });
            requestTask.execute();
        } catch (Exception e2) {
            // A failure to even start the task goes through the same handler path as a reply, with
            // the exception text in place of XML.
            this.responseXml = e2.getMessage();
            this.responseHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Shows text in the custom my_dialog layout with an OK button that closes it. Callers reach it
     * only from the main thread: click listeners and responseHandler.
     */
    private void showMessageDialog(final String text) {
        ViewGroup viewGroup = (ViewGroup) this.findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        ((TextView) dialogView.findViewById(R.id.tvDialogText)).setText(text);
        final Button button = (Button) dialogView.findViewById(R.id.buttonOk);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                alertDialog.dismiss();
            }
        });
    }

    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_transfer_wallet_service);
        this.overridePendingTransition(R.anim.right_move, R.anim.move_left);
        this.setTitle("Transfer Wallet");
        // The same preferences hold the login used in the request URL and the balances shown here.
        this.prefs = this.getSharedPreferences("MyPrefs", MODE_PRIVATE);
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.mainBalanceView = (TextView) this.findViewById(R.id.tvMain);
        this.utilityBalanceView = (TextView) this.findViewById(R.id.tvDMR);
        this.addButton = (Button) this.findViewById(R.id.bttnAdd);
        this.serviceSpinner = (Spinner) this.findViewById(R.id.spAmount);
        this.errorImage = (ImageView) this.findViewById(R.id.imgErrow);
        this.amountField = (TextView) this.findViewById(R.id.et_amount);
        this.progressHelper = LoadingDialog.getInstance();
        // If "Balance" was never stored, getString returns null and the label reads "₹ null".
        this.mainBalanceView.setText(Html.fromHtml("Main" + "<br/><font color='#007239'>" + "₹ " + this.prefs.getString("Balance", null) + "</font>"));
        this.utilityBalanceView.setText(Html.fromHtml("Utility<br/><font color='#212E78'>" + "₹ " + this.prefs.getString("Balance2", null) + "</font>"));
        // Index 0 is a placeholder; Add refuses to send while it is selected.
        final String[] services = {" - Select Service - ", "Main to Utility", "Utility to Main"};
        for (int i = 0; i < this.buttonIds.length; ++i) {
            (this.amountButtons[i] = (Button) this.findViewById(this.buttonIds[i])).setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    switch (view.getId()) {
                        case R.id.upi100: {
                            // Each preset sets a base value and adds whatever
                            // TransferWallet.typedAmount reads from the field. For example, if
                            // that is 300, tapping upi100 makes the field show 500.
                            TransferWalletService.this.amount = 200;
                            TransferWalletService.this.amount += TransferWallet.typedAmount(TransferWalletService.this.amountField);
                            TransferWalletService.this.amountField.setText(TransferWalletService.this.amount + "");
                            break;
                        }
                        case R.id.upi200: {
                            TransferWalletService.this.amount = 500;
                            TransferWalletService.this.amount += TransferWallet.typedAmount(TransferWalletService.this.amountField);
                            TransferWalletService.this.amountField.setText(TransferWalletService.this.amount + "");
                            break;
                        }
                        case R.id.upi500: {
                            TransferWalletService.this.amount = 1000;
                            TransferWalletService.this.amount += TransferWallet.typedAmount(TransferWalletService.this.amountField);
                            TransferWalletService.this.amountField.setText(TransferWalletService.this.amount + "");
                            break;
                        }
                        default: {
                        }
                    }
                }
            });
        }
        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, services);
        adapter.setDropDownViewResource(R.layout.simple_dialog);
        this.serviceSpinner.setAdapter(adapter);
        // Tapping the arrow image opens the spinner's dropdown.
        this.errorImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                TransferWalletService.this.serviceSpinner.performClick();
            }
        });
        this.serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final AdapterView adapterView, final View view, final int position, final long id) {
                System.out.println("Select Service: " + adapterView.getItemAtPosition(position).toString());
                TransferWalletService.this.serviceType = adapterView.getItemAtPosition(position).toString();
                // Positions 1 and 2 are replaced by the short codes the server's Type parameter
                // takes; position 0 keeps its display text.
                if (position == 1) {
                    TransferWalletService.this.serviceType = "MtoU";
                }
                if (position == 2) {
                    TransferWalletService.this.serviceType = "UtoM";
                }
            }

            public void onNothingSelected(final AdapterView adapterView) {
            }
        });
        // Created on the main thread in onCreate, so handleMessage runs there. This lets it touch
        // views after a network reply.
        this.responseHandler = new Handler() {
            public void handleMessage(final Message message) {
                if (message.what == 0) {
                    TransferWalletService.this.progressHelper.dismiss();
                    try {
                        // The reply text is parsed as an XML document; the fields used are read
                        // from its first "data" element.
                        final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(TransferWalletService.this.responseXml.getBytes())));
                        document.getDocumentElement().normalize();
                        final NodeList nodeList = document.getElementsByTagName("data");
                        // If the reply has no "data" element, the progress dialog has already been
                        // dismissed and nothing else is shown.
                        if (nodeList.getLength() > 0) {
                            final Element element = (Element) nodeList.item(0);
                            final String status = getTagValue("status", element);
                            final String messageText = getTagValue("message", element);
                            // The status must match "Success" exactly, with that case. Any other
                            // value only shows the message.
                            if (status.equals("Success")) {
                                final String balance = getTagValue("balance", element);
                                final String balance2 = getTagValue("balance2", element);
                                final SharedPreferences.Editor edit = TransferWalletService.this.prefs.edit();
                                edit.putString("Balance", balance);
                                edit.putString("Balance2", balance2);
                                // commit writes synchronously, so the labels rebuilt just below
                                // read the new balances.
                                edit.commit();
                                TransferWalletService.this.mainBalanceView.setText(Html.fromHtml("Main" + "<br/><font color='#007239'>" + "₹ " + TransferWalletService.this.prefs.getString("Balance", null) + "</font>"));
                                TransferWalletService.this.utilityBalanceView.setText(Html.fromHtml("Utility" + "<br/><font color='#212E78'>" + "₹ " + TransferWalletService.this.prefs.getString("Balance2", null) + "</font>"));
                                TransferWalletService.this.showMessageDialog(messageText);
                                // Clearing the amount after success means a second Add must choose
                                // an amount again.
                                TransferWalletService.this.amount = 0;
                                TransferWalletService.this.amountField.setText("" + TransferWalletService.this.amount);
                            } else {
                                TransferWalletService.this.showMessageDialog(messageText);
                            }
                        }
                    } catch (Exception ex) {
                        TransferWalletService.this.showMessageDialog(ex.getMessage());
                    }
                }
            }
        };
        this.addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Refuses to send until a direction is chosen, then until an amount is set. The
                // amount check needs both the field to read "0" and no preset total.
                if (TransferWalletService.this.serviceSpinner.getSelectedItemPosition() == 0) {
                    TransferWalletService.this.serviceSpinner.requestFocus();
                    TransferWalletService.this.showMessageDialog("Please select Service");
                } else if (TransferWalletService.this.amountField.getText().toString().equalsIgnoreCase("0") && TransferWalletService.this.amount == 0) {
                    TransferWalletService.this.showMessageDialog("Please Select Amount");
                } else {
                    // The progress dialog is shown before the thread starts; responseHandler or
                    // onError dismisses it.
                    TransferWalletService.this.progressHelper.show(TransferWalletService.this, TransferWalletService.this.getString(R.string.app_name), false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Username and Password are URL-encoded. Type and the field's text
                                // are appended unencoded, and the Amount sent is the field text,
                                // not the amount field.
                                TransferWalletService.this.sendRequest(ApiConfig.baseUrl + "transaferwalletutility.aspx?UserName=" + URLEncoder.encode(TransferWalletService.this.prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(TransferWalletService.this.prefs.getString("Password", null), "UTF-8") + "&Type=" + TransferWalletService.this.serviceType + "&Amount=" + TransferWalletService.this.amountField.getText().toString());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Returns true without inflating a menu, so no menu items are shown.
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    /**
     * The action bar's up arrow closes this screen.
     */
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
