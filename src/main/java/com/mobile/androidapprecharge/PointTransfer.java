/*
 * Lets the user send a chosen number of recharge or utility points to another account, identified
 * by a 10-digit mobile number. onCreate shows the saved balances from SharedPreferences. It lets
 * one of two buttons put 1000 or 1250 into selectedAmount, and it checks the input before showing
 * a confirmation dialog. Submitting calls startTransfer, which builds a GET URL on a background
 * thread and passes it to sendRequest. The request callback stores the reply in responseXml and
 * posts message 0 to responseHandler. The handler parses the XML and, on success, saves the new
 * balances, refreshes the labels and clears the form.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bcpdigital.app.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PointTransfer extends AppCompatActivity {

	TextView rechargePointView, utilityPointView;
	EditText usernameField, remarksField;
	RadioButton rechargeRadio;
	RadioGroup balanceGroup;
	Button addButton, button1000, button1250;
	
	SharedPreferences prefs;
	/**
	 * Text shown as the wallet in the confirmation dialog and set by the balanceGroup listener;
	 * the request type itself is chosen in startTransfer from rechargeRadio.
	 */
	String pointType = "Recharge Point";
	/**
	 * Zero means no amount is chosen, and the add button rejects it. The amount buttons set it to
	 * 1000 or 1250, and a successful reply resets it to 0.
	 */
	int selectedAmount = 0;
	/**
	 * Written by sendRequest, either from the callback or from its catch block, and read by
	 * responseHandler once message 0 arrives.
	 */
	String responseXml = "";
	AlertDialog dialog;
	/**
	 * Shown by startTransfer, then dismissed either by responseHandler or by the request's onError
	 * callback.
	 */
	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_transfer);
		overridePendingTransition(R.anim.right_move, R.anim.move_left);
		setTitle("Point Transfer");
		prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		rechargePointView = (TextView) findViewById(R.id.tvMain);
		utilityPointView = (TextView) findViewById(R.id.tvDMR);
		usernameField = (EditText) findViewById(R.id.etUsername);
		remarksField = (EditText) findViewById(R.id.etRemarks);
		rechargeRadio = (RadioButton) findViewById(R.id.rbRecharge);
		RadioButton utilityRadio = (RadioButton) findViewById(R.id.rbUtility);
		RadioGroup rgType = (RadioGroup) findViewById(R.id.rgType);
		balanceGroup = (RadioGroup) findViewById(R.id.rgBalance);
		addButton = (Button) findViewById(R.id.bttnAdd);
		button1000 = (Button) findViewById(R.id.upi1000);
		button1250 = (Button) findViewById(R.id.upi1250);

		// With no saved balance, getString returns null, and string concatenation turns that into
		// the visible text "null".
		rechargePointView.setText(Html
				.fromHtml("<b>Recharge Point</b><br/><font color='#007239'>"
						+ prefs.getString("rpoint", null) + "</font>"));
		utilityPointView.setText(Html
				.fromHtml("<b>Utility Point</b><br/><font color='#00abea'>"
						+ prefs.getString("spoint", null) + "</font>"));

		String[] amounts = { " - Select Amount - ", "100", "200", "500",
				"1000", "2000", "5000" };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, amounts);
		adapter.setDropDownViewResource(R.layout.simple_dialog);

		balanceGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					// A checked button labelled neither "Recharge" nor "Utility" leaves pointType
					// unchanged.
					public void onCheckedChanged(RadioGroup group, int checkId) {
						RadioButton button = (RadioButton) PointTransfer.this
								.findViewById(checkId);
						if (button.getText().equals("Recharge")) {
							pointType = "Recharge Point";
						} else if (button.getText().equals("Utility")) {
							pointType = button.getText().toString() + " Point";
						} else
							return;
					}
				});

		// The two amount buttons act as a pair: each one tints itself as selected and resets the
		// other to white with black text, so only the last one pressed looks selected.
		button1000.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				button1250.setBackgroundTintList(getResources()
						.getColorStateList(R.color.white));
				button1250.setTextColor(Color.BLACK);
				button1000.setBackgroundTintList(getResources()
						.getColorStateList(R.color.colorPrimary));
				button1000.setTextColor(Color.WHITE);
				selectedAmount = 1000;
			}
		});

		button1250.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				button1000.setBackgroundTintList(getResources()
						.getColorStateList(R.color.white));
				button1000.setTextColor(Color.BLACK);
				button1250.setBackgroundTintList(getResources()
						.getColorStateList(R.color.colorPrimary));
				button1250.setTextColor(Color.WHITE);
				selectedAmount = 1250;
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// The checks run in order: empty, then exactly 10 characters, then an amount. For
				// example, "98765" passes the first check and fails the length check; digits are
				// not otherwise checked.
				if (usernameField.getText().toString().equals("")) {
					usernameField.requestFocus();
					showMessage("Please enter Mobile No.");
					return;
				}

				if (usernameField.getText().toString().length() != 10) {
					usernameField.requestFocus();
					showMessage("Please enter valid Mobile No.");
					return;
				}

				if (selectedAmount == 0) {
					showMessage("Please select amount.");
					return;
				}
				// setCancelable(false) means only Submit or Cancel closes the dialog. The two type
				// rows are hidden and the amount row is relabelled "Point :".
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PointTransfer.this);
				View dialogView = getLayoutInflater().inflate(
						R.layout.confirm_recharge2, null);

				TextView tvType = (TextView) dialogView.findViewById(R.id.tvType);
				TextView tvType1 = (TextView) dialogView.findViewById(R.id.Type1);

				TextView tvWallet = (TextView) dialogView
						.findViewById(R.id.tvWallet);
				TextView tvMobile = (TextView) dialogView
						.findViewById(R.id.tvUser);
				TextView tvAmount = (TextView) dialogView
						.findViewById(R.id.tvAmount);
				TextView type4View = (TextView) dialogView
						.findViewById(R.id.Type4);
				tvType.setVisibility(View.GONE);
				tvType1.setVisibility(View.GONE);
				tvWallet.setText(pointType);
				tvMobile.setText(usernameField.getText().toString());
				type4View.setText("Point :");
				tvAmount.setText(selectedAmount + "");

				builder.setCancelable(false);
				builder.setView(dialogView);

				Button submit = (Button) dialogView.findViewById(R.id.bttnSubmit);
				Button cancel = (Button) dialogView.findViewById(R.id.bttnCancel);
				final AlertDialog alertDialog = builder.create();
                submit.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
                        // startTransfer shows the loading dialog before this confirmation is
                        // dismissed, so the screen is never left without a dialog.
                        startTransfer();
						alertDialog.dismiss();
					}
				});
                cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				alertDialog.show();
			}
		});
	}

	/**
	 * Shows the loading dialog on the UI thread, then builds and sends the request on a new
	 * thread. Any exception there is only printed, and sendRequest is not called.
	 */
	private void startTransfer() {
        loadingDialog = LoadingDialog.getInstance();
        loadingDialog.show(PointTransfer.this, getString(R.string.app_name), false);
        new Thread(new Runnable() {

			public void run() {
				try {
					String urlString = "";
					// RPT transfers recharge points, UPT transfers utility points
					if (rechargeRadio.isChecked()) {
						// The two URLs differ only in the type parameter. Every text value is
						// URL-encoded as UTF-8, so remarks "gift card" become "gift+card", while
						// selectedAmount is appended as a plain int.
						urlString = ApiConfig.baseUrl + "PointTransfer.aspx?UserName="
								+ URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
								+ "&Password="
								+ URLEncoder.encode(prefs.getString("Password", null), "UTF-8")
								+ "&type=RPT&CreditUser="
								+ URLEncoder.encode(usernameField.getText().toString(), "UTF-8") + "&Point="
								+ selectedAmount + "&Remarks="
								+ URLEncoder.encode(remarksField.getText().toString(), "UTF-8");
					} else {
						urlString = ApiConfig.baseUrl + "PointTransfer.aspx?UserName="
								+ URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
								+ "&Password="
								+ URLEncoder.encode(prefs.getString("Password", null), "UTF-8")
								+ "&type=UPT&CreditUser="
								+ URLEncoder.encode(usernameField.getText().toString(), "UTF-8") + "&Point="
								+ selectedAmount + "&Remarks="
								+ URLEncoder.encode(remarksField.getText().toString(), "UTF-8");
					}
					sendRequest(urlString);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update views. Only message 0 is handled.
	 */
	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 0)
				return;
            loadingDialog.dismiss();
            try {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db = factory.newDocumentBuilder();
				InputSource is = new InputSource(new ByteArrayInputStream(
						responseXml.getBytes()));
				Document doc = db.parse(is);
				doc.getDocumentElement().normalize();
				// Only the first <data> element is read. If there is none, no message is shown,
				// though the loading dialog is already gone.
				NodeList nodeList = doc.getElementsByTagName("data");

				if (nodeList.getLength() > 0) {
					Element node = (Element) nodeList.item(0);
					String status = getXmlValue("status", node);
					String message = getXmlValue("message", node);

					// The status is compared case-sensitively with "Success"; any other status
					// shows the server message instead.
					if (status.equals("Success")) {
						String rpoint = getXmlValue("rpoint", node);
						String spoint = getXmlValue("spoint", node);
						// commit writes synchronously, so the balances shown the next time
						// onCreate runs match the values displayed here.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("rpoint", rpoint);
						editor.putString("spoint", spoint);
						editor.commit();
						
						rechargePointView.setText(Html
								.fromHtml("<b>Recharge Point</b><br/><font color='#007239'>"
										+ rpoint + "</font>"));
						utilityPointView.setText(Html
								.fromHtml("<b>Utility Point</b><br/><font color='#00abea'>"
										+ spoint + "</font>"));
						// Clearing the fields and resetting selectedAmount to 0 forces a fresh
						// amount choice, with both amount buttons returned to their unselected
						// colours.
						usernameField.setText("");
						remarksField.setText("");
						selectedAmount = 0;
						button1250.setBackgroundTintList(getResources()
								.getColorStateList(R.color.white));
						button1250.setTextColor(Color.BLACK);
						button1000.setBackgroundTintList(getResources()
								.getColorStateList(R.color.white));
						button1000.setTextColor(Color.BLACK);
						showMessage(message);
						if (dialog != null)
							dialog.cancel();
                    } else {
                        showMessage(message);
                    }

                }
            } catch (Exception e) {
				// Reached when the reply is not parseable XML, including when sendRequest stored
				// an exception message instead of a reply.
				showMessage(e.getMessage());
            }

		}
	};

	/**
	 * Finds the first descendant named tagName and returns the text of its first child node, or ""
	 * when that element is empty. For example, <status>Success</status> gives "Success" and
	 * <message/> gives "". A missing tag throws NullPointerException, which handleMessage's catch
	 * turns into a message dialog.
	 */
	private static String getXmlValue(String tagName, Element node) {
		NodeList elementsByTagName = node.getElementsByTagName(tagName).item(0)
				.getChildNodes();

		String Value = "";
		if (elementsByTagName.item(0) != null) {
			Value = elementsByTagName.item(0).getNodeValue();
		}
		return Value;
	}

	private void sendRequest(String urlString) {
		try {
			// the query carries the credentials, so only the address part is logged
			System.out.println("output:....." + urlString.split("\\?")[0]);
			// A success routes the reply through responseHandler for parsing. An error dismisses
			// the loading dialog and shows a fixed message without touching responseXml.
			ApiRequestTask requestTask = new ApiRequestTask(this, urlString, new ResponseCallback() {
				@Override
				public void onSuccess(String response) {
					responseXml = response;
					responseHandler.sendEmptyMessage(0);
				}

				@Override
				public void onError() {
					loadingDialog.dismiss();
					showMessage("Server Error");
				}
			});
			requestTask.execute();
		} catch (Exception e) {
			// If creating or starting the task throws, the exception text goes through the same
			// parsing path as a reply.
			responseXml = e.getMessage();
			responseHandler.sendEmptyMessage(0);
		}
	}

	private void showMessage(String msg) {
		// The content view is passed as the parent only to supply layout parameters; with
		// attachToRoot false, the inflated view is added to the dialog, not to the screen.
		ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
		View view = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup,
				false);
		TextView tv = (TextView) view.findViewById(R.id.tvDialogText);
		tv.setText(msg);
		Button bOk = (Button) view.findViewById(R.id.buttonOk);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		bOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.hide();
			}
		});
	}

	/**
	 * Returning true without inflating anything shows an empty options menu, while the Up arrow
	 * enabled in onCreate is handled below.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up arrow closes this screen and returns to the previous one.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
