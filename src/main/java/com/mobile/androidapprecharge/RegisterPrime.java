/*
 * Runs a member registration screen in which a new user joins under a sponsor's mobile number. On
 * creation it fetches a state list into a spinner. The sponsor number can be checked against the
 * server to reveal the form and show the sponsor's name. Register validates the fields and sends a
 * request without an OTP; each success body is stored in responseBody and parsed by
 * messageHandler. The field otpStage, shared by the handler and the OTP dialog, decides whether a
 * Success opens the OTP dialog or ends registration; the dialog resends the same request with the
 * OTP filled in.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bcpdigital.app.R;
import com.google.android.material.textfield.TextInputEditText;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RegisterPrime extends AppCompatActivity {
	
	EditText mobileInput,emailInput,nameInput,sponsorInput;
	Button registerButton,verifyButton;
	RadioGroup genderGroup;
	LoadingDialog progressHelper;
	SharedPreferences prefs;
	ProgressDialog progressDialog;
	/**
	 * Set by the request callback, or to an exception message, just before message 0 is posted;
	 * handler case 0 parses it as XML and case 2 renders it as HTML.
	 */
	String responseBody="";
	String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
	TextView usernameText;
	ImageView stateErrorIcon;
	ViewFlipper formFlipper;
	LinearLayout formLayout;
	ViewFlipper mainFlipper;
	
	AlertDialog otpDialog;
	/**
	 * gender starts as Male and changes only through the radio group; stateId "0" means no state
	 * chosen, and Register refuses to proceed while it is "0".
	 */
	String gender = "Male"; String stateId="0";
	
	Spinner stateSpinner;
	ArrayAdapter<String> stateAdapter;
	ArrayList<String> stateNames;
	/**
	 * states and stateNames are parallel lists with the placeholder at index 0 in both, so a
	 * spinner position is also an index into states.
	 */
	ArrayList<BillOption> states; TextView stateErrorText;
	
	/**
	 * Fetches getstate.aspx and hands the body to populateStates; on error only a toast is shown
	 * and the spinner keeps whatever adapter it had.
	 */
	private void loadStates() {
		try {
			String urlstr = ApiConfig.baseUrl+
			"getstate.aspx";
			System.out.println(""+urlstr);
			new ApiRequestTask(this, urlstr,new ResponseCallback() {

				@Override
				public void onSuccess(String response) {
					populateStates(response);
				}

				@Override
				public void onError() {
					Toast.makeText(RegisterPrime.this, "Error", Toast.LENGTH_SHORT).show();
				}
			}).execute();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the text of the first child of the first sTag element under eElement, or "" when
	 * that element is empty; a missing tag makes item(0) null and throws, which every caller
	 * catches.
	 */
	private static String getTagValue(String sTag, Element eElement) {
		NodeList nlList = eElement.getElementsByTagName(sTag).item(0)
				.getChildNodes();
		Node nValue = nlList.item(0);
		if (nValue != null)
			return nValue.getNodeValue();
		else
			return "";
	}
	/**
	 * Looks up the sponsor by number; both callbacks dismiss the loading dialog that the Verify
	 * click showed before calling this.
	 */
	private void loadCustomerName(String mobileNo) {
		try {
			 
			String urlstr = ApiConfig.baseUrl+ "getcustname.aspx?UserName="+mobileNo;
			System.out.println("OUTPUT:..............."+urlstr);
			new ApiRequestTask(this, urlstr,new ResponseCallback() {

				@Override
				public void onSuccess(String response) {
					handleSponsorResponse(response);
					progressHelper.dismiss();
				}

				@Override
				public void onError() {
					Toast.makeText(RegisterPrime.this, "Error", Toast.LENGTH_SHORT).show();
					progressHelper.dismiss();
				}
			}).execute();
		}
		catch (Exception e) {e.printStackTrace();
		}
	}
	/**
	 * Serves both registration stages; on success the body goes through messageHandler so the
	 * result is handled on the handler's thread. If the call throws, the exception message is
	 * parsed instead, fails as XML, and that parse error is what the user sees.
	 */
	private  void sendRegistrationRequest(String urlstr) {
		System.out.println(urlstr);
		try {
			new ApiRequestTask(this, urlstr,new ResponseCallback() {

				@Override
				public void onSuccess(String response) {
					responseBody = response;
					messageHandler.sendEmptyMessage(0);
				}

				@Override
				public void onError() {
					Toast.makeText(RegisterPrime.this, "Error", Toast.LENGTH_SHORT).show();
					progressHelper.dismiss();
				}
			}).execute();
		} catch (Exception e) {
			responseBody = e.getMessage();
			messageHandler.sendEmptyMessage(0);
		}
	}
	/**
	 * Built during activity construction, so it is tied to the main thread's looper; only message
	 * 0 is sent anywhere in this class, while cases 1 to 3 close progressDialog.
	 */
	Handler messageHandler= new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 0:
				// Dismissed before parsing so the loading dialog closes even when the body is not
				// valid XML.
				progressHelper.dismiss();
				try
				{
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					org.xml.sax.InputSource source = new org.xml.sax.InputSource(new ByteArrayInputStream(responseBody.getBytes()));
					Document doc = dBuilder.parse(source);
					doc.getDocumentElement().normalize();
					// Expects a data element with status and message children; a body with no data
					// element shows nothing at all.
					NodeList nList = doc.getElementsByTagName("data");
					if (nList.getLength() > 0) {
						Element recharge = (Element) nList.item(0);
						String status = getTagValue("status", recharge);
						String message = getTagValue("message", recharge);
						// With otpStage 0 a Success means the first request was accepted, so the
						// OTP dialog opens; with otpStage 1 it means the OTP was accepted.
						if(status.equalsIgnoreCase("Success")) {
							 if (otpStage == 0) {
								// Move to verification dialog
								 otpStage = 1;
								 showOtpDialog();
							 } else {
								// OTP verified, show the result and close
								 otpDialog.dismiss();
								 otpStage = 0;
								 showMessageAndFinish(message);
							 }
						} else {
							// otpStage is left as it is, so a rejected OTP keeps the dialog open
							// and the next Verify retries at stage 1.
							showMessage(message);
						}
					}
				} catch (Exception e) {
					showMessage(e.getMessage());
				}
				break;
			case 1:
				progressDialog.dismiss();
				break;
			case 2:
				progressDialog.dismiss();
				// Renders responseBody as an HTML page inside an OK dialog.
				WebView wb= new WebView(RegisterPrime.this);
				wb.loadData(responseBody, "text/html", "utf-8");
				AlertDialog alertDialog = new AlertDialog.Builder(RegisterPrime.this).create();
				alertDialog.setTitle(R.string.app_name);
				alertDialog.setView(wb);
				alertDialog.setIcon(R.drawable.ic_menu_gallery);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}});
				alertDialog.show();

				break;
			case 3:
				progressDialog.dismiss();
				break;

			}

		}
	};
	/**
	 * On Success the form appears, Verify and the sponsor field hide, and the returned name is
	 * shown; otherwise the form is hidden and an invalid-sponsor message is shown.
	 */
	private void handleSponsorResponse(String response) {
		   try
		   {
			   System.out.println(""+response);
			   try {
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					InputSource source = new InputSource(new ByteArrayInputStream(response.getBytes()));
					Document doc = dBuilder.parse(source);
					doc.getDocumentElement().normalize();
					NodeList nList = doc.getElementsByTagName("data");
					if (nList.getLength() > 0) {
						Element recharge = (Element) nList.item(0);
						String status = getTagValue("status", recharge);
						String message = getTagValue("message", recharge);
						if(status.equalsIgnoreCase("Success")) {
							formLayout.setVisibility(View.VISIBLE);
							verifyButton.setVisibility(View.GONE);
							sponsorInput.setVisibility(View.GONE);
							String customername = getTagValue("name", recharge);
							usernameText.setText(customername+"");
						} else {
							showMessage("Invalid Sponsor Mobile Number");
							formLayout.setVisibility(View.GONE);
						}
					}
			   } catch (Exception e) {
				   e.printStackTrace();
			   }
		    } catch (Exception ex) {
		    	ex.printStackTrace();
		    }

	}
	/**
	 * Rebuilds both lists from scratch, each starting with the " - Select State - " placeholder
	 * with id "0", then one entry per Recharge element carrying its name and id.
	 */
	private void populateStates(String response) {
		try
		{
			System.out.println(""+response);
			states= new ArrayList<BillOption>();
			stateNames = new ArrayList<String>();
			BillOption emptyOption = new BillOption();
			emptyOption.setName(" - Select State - ");
			emptyOption.setId("0");
			states.add(emptyOption);
			stateNames.add(" - Select State - ");
			try
			{
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				InputSource source = new org.xml.sax.InputSource(new ByteArrayInputStream(response.getBytes()));
				Document doc = dBuilder.parse(source);
				doc.getDocumentElement().normalize();
				NodeList nList = doc.getElementsByTagName("Recharge");
				if (nList.getLength() > 0) {
					for (int temp = 0; temp < nList.getLength(); temp++) {
						Node nNode = nList.item(temp);
						if (nNode.getNodeType() == Node.ELEMENT_NODE) {
							Element eElement = (Element) nNode;
							BillOption stateData= new BillOption();
							String name = getTagValue("name", eElement);
							String id = getTagValue("id", eElement);
							stateData.setName(name);
							stateData.setId(id);
							states.add(stateData);
							stateNames.add(name);
						}
					}
					// The adapter is set only when at least one Recharge exists; for example, two
					// states give three spinner rows, and position 2 maps to states.get(2).
					stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stateNames);
					stateAdapter.setDropDownViewResource(R.layout.simple_dialog);
					stateSpinner.setAdapter(stateAdapter);
				} else {
					Toast.makeText(getApplicationContext(), "No state found", Toast.LENGTH_LONG).show();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows a message in the custom dialog layout; OK only hides the dialog and the activity stays
	 * open.
	 */
	private void showMessage(String message) {
		ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
		TextView textView = (TextView) dialogView.findViewById(R.id.tvDialogText);
		textView.setText(message);
		Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.hide();
			}
		});
	}
	/**
	 * Used after the OTP stage succeeds; OK closes the dialog and then finishes the activity.
	 */
	private void showMessageAndFinish(String message) {
		ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
		TextView textView = (TextView) dialogView.findViewById(R.id.tvDialogText);
		textView.setText(message);
		Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				RegisterPrime.this.finish();
			}
		});
	}
	/**
	 * Builds the non-cancelable OTP dialog and keeps it in otpDialog so the handler and the Cancel
	 * button can dismiss it.
	 */
	private  void showOtpDialog() {
		ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
		Rect r = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_header_otp, viewGroup, false);

		final TextInputEditText editText = (TextInputEditText) dialogView.findViewById(R.id.otp);
		TextView tvTextView = (TextView) dialogView.findViewById(R.id.tv_text);
		// Bolds the email and mobile exactly as typed in the form.
		tvTextView.setText(Html.fromHtml("OTP has been sent to you on your <b>"+emailInput.getText().toString()+"</b> or <b>"+mobileInput.getText().toString()+"</b>. Please enter it below"));

		Button cancelOtpbtn = (Button) dialogView.findViewById(R.id.cancel);
		Button verifyotpbtn = (Button) dialogView.findViewById(R.id.verify);

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);
		builder.setCancelable(false);
		builder.setView(dialogView);

		otpDialog = builder.create();
		otpDialog.show();


		verifyotpbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the length is checked, so any six characters are sent as the OTP.
				if (editText.getText().toString().length() != 6) {
					editText.requestFocus();
					editText.setError("Enter Valid OTP");
				} else {

					progressHelper.show(RegisterPrime.this,getString(R.string.app_name), false);
					String otpstr = editText.getText().toString();
					try {
						// Same request as the first stage but with OTP filled in; only name and
						// email are URL-encoded, while mobile, sponsor, stateId and gender are
						// appended as they are.
						String urlstr = ApiConfig.baseUrl+"mlmregister.aspx?Mobile="+ mobileInput.getText().toString() +"&Sponsor="+ sponsorInput.getText().toString()+"&Name="+ URLEncoder.encode(nameInput.getText().toString().trim(), "UTF-8")+
								"&Email="+ URLEncoder.encode(emailInput.getText().toString().trim(), "UTF-8") + "&StateId=" + stateId +"&Gender="+gender+"&OTP="+otpstr;
						sendRegistrationRequest(urlstr);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});

		cancelOtpbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting to 0 makes the next Register click start again from the first stage.
				otpStage = 0;
				otpDialog.dismiss();
			}
		});

	}
	// 0 while the first registration request is pending, 1 while the OTP dialog is waiting for verification
	int otpStage = 0;

	/**
	 * Binds the views, starts the state download, wires the listeners, and finally advances both
	 * flippers with their animations.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.register_prime);
		overridePendingTransition(R.anim.right_move, R.anim.move_left);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		setTitle("Member Registration");
		prefs = this.getSharedPreferences("MyPrefs",  Context.MODE_PRIVATE);

		registerButton = (Button) findViewById(R.id.bttnRegister);
		formLayout = (LinearLayout) findViewById(R.id.ll_form);
		verifyButton = (Button) findViewById(R.id.bttnVerify);
		usernameText = (TextView) findViewById(R.id.tv_username);

		mobileInput = (EditText) findViewById(R.id.etMobile);
		sponsorInput = (EditText) findViewById(R.id.etMobileSponsor);
		nameInput = (EditText) findViewById(R.id.etName);
		emailInput = (EditText) findViewById(R.id.etEmail);

		formFlipper = (ViewFlipper) findViewById(R.id.view_flipper1);
		LinearLayout form1 = (LinearLayout) findViewById(R.id.ll_view21);
		mainFlipper= (ViewFlipper) findViewById(R.id.view_flipper);
		LinearLayout verifySponsorForm = (LinearLayout) findViewById(R.id.ll_view2);

		stateSpinner = (Spinner) findViewById(R.id.spState);
		stateErrorIcon = (ImageView) findViewById(R.id.imgErrow); stateErrorText = (TextView) findViewById(R.id.stateError);

		progressHelper = LoadingDialog.getInstance();
		stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The placeholder row is recognised by its text and resets stateId to "0", which
				// blocks Register again.
				if (!parent.getItemAtPosition(position).toString().equalsIgnoreCase(" - Select State - ")) {
					System.out.println("state: "+ parent.getItemAtPosition(position).toString());
					// Works because stateNames, which backs the adapter, and states share the same
					// index order.
					stateId = states.get(position).getId();
					stateErrorText.setVisibility(View.GONE);
					System.out.println(""+stateId);
				} else {
					stateId = "0";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Tapping the error icon opens the state spinner.
		stateErrorIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stateSpinner.performClick();
			}
		});

		loadStates();
		sponsorInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		verifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the length is checked here: exactly 10 characters are required before the
				// sponsor lookup runs.
				if(sponsorInput.getText().toString().length() != 10) {
					sponsorInput.requestFocus();
					sponsorInput.setError("Enter Valid Number");
				} else {
					progressHelper.show(RegisterPrime.this,getString(R.string.app_name), false);
					loadCustomerName(sponsorInput.getText().toString());
				}

			}
		});

		RadioButton maleBtn = (RadioButton) findViewById(R.id.rbMale);
		RadioButton femaleBtn = (RadioButton) findViewById(R.id.rbFemale);
		genderGroup = (RadioGroup) findViewById(R.id.rgGender);
        // Prefills the sponsor from the saved "refer" value unless it is "nodata"; a missing key
        // returns null, which is not "nodata", so null is passed to setText.
        if(!"nodata".equalsIgnoreCase(prefs.getString("refer", null)))
        {
            sponsorInput.setText(prefs.getString("refer", null));
    	}
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				// gender changes only when the checked button's label is exactly Male or Female.
				if (radioButton.getText().equals("Male") || radioButton.getText().equals("Female")) {
					gender = radioButton.getText().toString();
				}
			}
		});
		
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure; for example, a 9-digit
				// sponsor number sets an error on the sponsor field and the remaining fields are
				// not checked.
				if(sponsorInput.getText().toString().isEmpty()) {
					sponsorInput.setError("Please enter sponsor mobile number");
					return;
				} else if(sponsorInput.getText().toString().length() != 10) {
					sponsorInput.setError("Please enter valid mobile number");
					return;
				}
				else if(mobileInput.getText().toString().isEmpty()) {
					mobileInput.setError("Please enter your mobile number");
					return;
				} else if(mobileInput.getText().toString().length() != 10) {
					mobileInput.setError("Please enter valid mobile number");
					return;
				} else if(nameInput.getText().toString().isEmpty()) {
					nameInput.setError("Please enter name");
					return;
				} else if(emailInput.getText().toString().isEmpty()) {
					emailInput.setError("Please enter email address");
					return;
				} else if(!emailInput.getText().toString().trim().matches(emailPattern)) {
					emailInput.setError("Invalid email address");
					return;
				} else if (stateId.equalsIgnoreCase("0")) {
					stateErrorText.setVisibility(View.VISIBLE);
					return;
				} else {

					progressHelper.show(RegisterPrime.this,getString(R.string.app_name), false);
					// The first-stage request is built and sent from a new thread, and the result
					// reaches messageHandler.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// OTP is left empty here; this request relies on otpStage being 0
								// so that its Success opens the OTP dialog.
								String urlstr = ApiConfig.baseUrl+"mlmregister.aspx?Mobile="+ mobileInput.getText().toString() +"&Sponsor="+ sponsorInput.getText().toString()+"&Name="+ URLEncoder.encode(nameInput.getText().toString().trim(), "UTF-8")+
										"&Email="+ URLEncoder.encode(emailInput.getText().toString().trim(), "UTF-8") + "&StateId=" + stateId +"&Gender="+gender+"&OTP=";
								sendRegistrationRequest(urlstr);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					thread.start();
				}

			}
		});

		mainFlipper.setInAnimation(this, R.anim.move);
		mainFlipper.setOutAnimation(this, R.anim.move1);
		// Each flipper moves on from its first child once at start-up.
		mainFlipper.showNext();

		formFlipper.setInAnimation(this, R.anim.in_from_right);
		formFlipper.setOutAnimation(this, R.anim.out_to_left);
		formFlipper.showNext();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu items.
		return true;
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
