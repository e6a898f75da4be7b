/*
 * Lets a signed-in user either register a prepaid card or, once registered, list their cards and
 * add one, choosing the screen from the stored RegisterCard preference. onCreate finds the views,
 * fills the title spinner, sets up the date picker and validates the form on save. Each network
 * action builds a GET URL from the stored Username and Password plus URL-encoded inputs and runs
 * it through ApiRequestTask with a ResponseCallback. The shared LoadingDialog is shown before each
 * request and dismissed either in onError or at the start of the matching response handler.
 * Replies are XML: status and message come from the first data element and are shown in a dialog,
 * while the card list is built from Recharge elements.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bcpdigital.app.R;
import com.google.android.material.textfield.TextInputEditText;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RegisterCardPrime extends AppCompatActivity {
    TextInputEditText firstNameField, lastNameField, cardNameField, emailField, dobField, mobileField, address1Field, address2Field, cityField, stateField, countryField, pincodeField, amountField, panCardField;
    RadioGroup typeRadioGroup;
    /**
     * Sent unencoded as the title parameter of the registration URL; it starts as "0" and the
     * spinner listener replaces it with the selected BillOption's title.
     */
    String title = "0";
    Spinner titleSpinner;
    /**
     * titleOptions and titleNames are filled in the same order, so one spinner position indexes
     * both lists.
     */
    ArrayList<BillOption> titleOptions;
    ArrayList<String> titleNames;
    ArrayAdapter<String> titleAdapter;
    LoadingDialog progressManager;
    String responseXml = "";
    SharedPreferences prefs;
    /**
     * Today's year, zero-based month and day, read once in onCreate; onDateSet never writes them,
     * so the picker always opens at today.
     */
    int year, month, dayOfMonth;
    Button saveButton;
    TextView addCardLabel;
    LinearLayout cardsLayout;
    LinearLayout registerLayout;
    RecyclerView recyclerView;
    CardAdapter cardAdapter;
    /**
     * Replaced with a new list by loadCards and again by showCards before a CardAdapter is built
     * over it.
     */
    private ArrayList<CardItem> cards;
    TextView noCardText;
    /**
     * Assigned each time showAddCardDialog runs; closed by its Cancel button or by
     * handleAddCardResponse when the status is Success.
     */
    AlertDialog addCardDialog;
    /**
     * Passed to every CardAdapter that showCards creates.
     */
    CardSelectListener cardSelectListener;

    public RegisterCardPrime() {
        // Handler that parses the stored response; it is created but never kept
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message code 0 is handled; it parses responseXml with the same
                // data/status/message layout the response handlers use.
                if (msg.what == 0) {
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseXml.getBytes())));
                        doc.getDocumentElement().normalize();

                        NodeList nList = doc.getElementsByTagName("data");
                        if (nList.getLength() > 0) {
                            Element info = (Element) nList.item(0);
                            String status = getXmlValue("status", info);
                            String message = getXmlValue("message", info);

                            if (status.equals("Success")) {
                                showMessage(message);
                            } else {
                                showMessage(message);
                            }
                        }
                    } catch (Exception e) {
                        showMessage(e.getMessage());
                    }
                }
            }
        };
    }

    /**
     * Sends the dialog's mobile number and amount plus the stored login to addcard.aspx; success
     * goes to handleAddCardResponse, which dismisses the progress dialog, and onError dismisses it
     * after a toast.
     */
    private void addCard(final String mobile, String amount) {
        progressManager.show(this, getString(R.string.app_name), false);
        String url = "";
        try {

            // URLEncoder.encode with UTF-8 escapes reserved characters and turns spaces into +, so
            // a value such as "a&b" is sent as "a%26b" and cannot add a parameter.
            url = ApiConfig.baseUrl + "addcard.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&amount=" + URLEncoder.encode(amount, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, url would keep its initial value.
            e.printStackTrace();
        }

        new ApiRequestTask(RegisterCardPrime.this, url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                handleAddCardResponse(response);
            }

            @Override
            public void onError() {
                Toast.makeText(RegisterCardPrime.this, "Server Error!", Toast.LENGTH_SHORT).show();
                progressManager.dismiss();
            }
        }).execute();
    }

    /**
     * Returns the value of the first child node of the first descendant named tagName, or "" when
     * that element has no children, as for <status/>. Because callers normalize() first, adjacent
     * text nodes are merged, so <status>Success</status> yields "Success". With mixed content only
     * the first child counts: <message>a<b/>c</message> yields "a". If the tag is absent, item(0)
     * is null and the exception reaches the caller's catch block.
     */
    private static String getXmlValue(String tagName, Element element) {
        NodeList list = element.getElementsByTagName(tagName).item(0).getChildNodes();
        String value = "";
        if (list.item(0) != null) {
            value = list.item(0).getNodeValue();
        }
        return value;
    }

    /**
     * Fetches the user's cards from getcard.aspx. The list and layout manager are set before the
     * request, so showCards only has to attach an adapter and switch visibility.
     */
    private void loadCards() {
        progressManager.show(this, getString(R.string.app_name), false);
        String url = "";
        try {
            url = ApiConfig.baseUrl + "getcard.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");

            cards = new ArrayList<CardItem>();
            // A span count of 1 lays the cards out as a single vertical column.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
            recyclerView.setLayoutManager(gridLayoutManager);
            // Tells RecyclerView that adapter changes do not change its own size, so it can skip
            // measuring itself again when items change.
            recyclerView.setHasFixedSize(true);

            new ApiRequestTask(this, url, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    showCards(response);
                }

                @Override
                public void onError() {
                    Toast.makeText(RegisterCardPrime.this, "Server Error!", Toast.LENGTH_SHORT).show();
                    progressManager.dismiss();
                }
            }).execute();
        } catch (Exception e) {
            // Catches encoding or view errors raised while building the request and shows their
            // message as a toast.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Builds the three titles Mr, Mrs and Miss at matching indexes in both lists; spinner position
     * 2, for example, maps to titleOptions.get(2), whose title is Miss.
     */
    private void setupTitleSpinner() {
        titleOptions = new ArrayList<>();
        titleNames = new ArrayList<>();

        BillOption bo = new BillOption();
        bo.setTitle("Mr");
        titleOptions.add(bo);
        titleNames.add("Mr");

        bo = new BillOption();
        bo.setTitle("Mrs");
        titleOptions.add(bo);
        titleNames.add("Mrs");

        bo = new BillOption();
        bo.setTitle("Miss");
        titleOptions.add(bo);
        titleNames.add("Miss");

        titleAdapter = new ArrayAdapter<String>(RegisterCardPrime.this, android.R.layout.simple_spinner_item, titleNames);
        // The closed spinner uses the platform simple_spinner_item row, while the open drop-down
        // uses the app's simple_dialog layout.
        titleAdapter.setDropDownViewResource(R.layout.simple_dialog);
        titleSpinner.setAdapter(titleAdapter);
    }

    /**
     * Handles the cardregister.aspx reply. The progress dialog is dismissed first, so it is gone
     * even when parsing throws. Whatever the status, the message from the first data element is
     * shown. With no data element nothing is shown, and any parse or missing-tag error is shown as
     * the exception's toString.
     */
    private void handleRegisterResponse(String response) {
        try {
            progressManager.dismiss();

            System.out.println("OUTPUT:.........." + response);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("data");
            if (nList.getLength() > 0) {
                Element info = (Element) nList.item(0);
                String status = getXmlValue("status", info);
                String message = getXmlValue("message", info);

                if (status.equals("Success")) {
                }
                showMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showMessage("" + e);
        }
    }

    /**
     * Parses the same data/status/message layout as handleRegisterResponse. A Success status also
     * closes the add-card dialog before the message appears. Any other status leaves the dialog
     * open with its inputs, so the user can correct them and press OK again.
     */
    private void handleAddCardResponse(String response) {
        try {
            System.out.println("OUTPUT:.........." + response);
            progressManager.dismiss();
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("data");
            if (nList.getLength() > 0) {

                Element info = (Element) nList.item(0);
                String status = getXmlValue("status", info);
                String message = getXmlValue("message", info);

                if (status.equals("Success")) {
                    addCardDialog.dismiss();
                }
                showMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showMessage("" + e);
        }
    }

    /**
     * Turns each Recharge element into a CardItem holding Id, Name, Number, Validity and CVV, then
     * shows either the list or the no-card text. The outer try only guards the dismiss; the inner
     * one guards parsing. If an exception is thrown partway through, the adapter and visibility
     * steps are skipped, so the screen keeps its previous state.
     */
    private void showCards(String response) {
        try {
            progressManager.dismiss();

            cards = new ArrayList<CardItem>();
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                doc.getDocumentElement().normalize();

                // getElementsByTagName returns matching elements at any depth, in document order,
                // which becomes the display order of the cards.
                NodeList nList = doc.getElementsByTagName("Recharge");
                if (nList.getLength() > 0) {

                    for (int i = 0; i < nList.getLength(); i++) {
                        Node nNode = nList.item(i);
                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element info = (Element) nNode;
                            CardItem item = new CardItem();
                            String Id = getXmlValue("Id", info);
                            String Name = getXmlValue("Name", info);
                            String Number = getXmlValue("Number", info);
                            String Validity = getXmlValue("Validity", info);
                            String CVV = getXmlValue("CVV", info);

                            item.setId(Id);
                            item.setName(Name);
                            item.setNumber(Number);
                            item.setValidity(Validity);
                            item.setCvv(CVV);

                            cards.add(item);

                        }
                    }

                    // A new adapter is attached only when at least one Recharge element exists;
                    // with none, the earlier adapter stays but is hidden by the visibility step
                    // below.
                    cardAdapter = new CardAdapter(this, cards, cardSelectListener);
                    recyclerView.setAdapter(cardAdapter);
                }

                // An empty result, including a reply with no Recharge elements, shows the no-card
                // text and hides the list; one or more cards does the reverse.
                if (cards.size() <= 0) {
                    noCardText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noCardText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call inflates my_dialog into a new AlertDialog, so messages shown in quick succession
     * appear as separate dialogs. The OK button hides only its own dialog.
     */
    private void showMessage(String message) {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        // Passing the content view as parent with attachToRoot false lets the layout's root
        // attributes resolve without adding the view to the screen.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        final AlertDialog.Builder builder1 = new AlertDialog.Builder(RegisterCardPrime.this);
        builder1.setView(dialogView);
        final AlertDialog alertDialog1 = builder1.create();
        alertDialog1.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.hide();
            }
        });
    }

    private void showAddCardDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.input_dailog_add_card, viewGroup, false);
        final EditText mobileInput = dialogView.findViewById(R.id.etMobile);
        final EditText amountInput = dialogView.findViewById(R.id.etAmount);
        Button okButton = dialogView.findViewById(R.id.bttnOK);
        Button cancelButton = dialogView.findViewById(R.id.bttnCan);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(RegisterCardPrime.this, R.style.NewDialog);
        // A non-cancelable dialog ignores back presses and outside touches, so only Cancel or a
        // Success reply closes it.
        builder1.setCancelable(false);
        builder1.setView(dialogView);
        addCardDialog = builder1.create();
        addCardDialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile input must be exactly 10 characters, so 9 digits keeps the dialog
                // open with an error. The amount is passed on exactly as typed.
                if (mobileInput.getText().toString().length() != 10) {
                    mobileInput.requestFocus();
                    mobileInput.setError("Enter Valid Mobile Number");
                    return;
                }

                addCard(mobileInput.getText().toString(), amountInput.getText().toString());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCardDialog.dismiss();
            }
        });
    }

    /**
     * cType is the label of the checked radio button. Only a label equal to "male", ignoring case,
     * becomes M; any other label becomes F, so "Male" gives M and "Female" gives F.
     */
    private void registerCard(String cType) {
        progressManager.show(this, getString(R.string.app_name), false);
        String url = "";
        String gender = "";
        if (cType.equalsIgnoreCase("male")) {
            gender = "M";
        } else {
            gender = "F";
        }
        try {

            // title and gender are appended without encoding; their possible values (Mr, Mrs,
            // Miss, "0", M, F) contain no reserved characters.
            url = ApiConfig.baseUrl + "cardregister.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&firstName=" + URLEncoder.encode(firstNameField.getText().toString(), "UTF-8") + "&lastName=" + URLEncoder.encode(lastNameField.getText().toString(), "UTF-8") + "&title=" + title + "&cardName=" + URLEncoder.encode(cardNameField.getText().toString(), "UTF-8") + "&email=" + URLEncoder.encode(emailField.getText().toString(), "UTF-8") + "&gender=" + gender + "&dob=" + URLEncoder.encode(dobField.getText().toString(), "UTF-8") + "&mobile=" + URLEncoder.encode(mobileField.getText().toString(), "UTF-8") + "&address1=" + URLEncoder.encode(address1Field.getText().toString(), "UTF-8") + "&address2=" + URLEncoder.encode(address2Field.getText().toString(), "UTF-8") + "&city=" + URLEncoder.encode(cityField.getText().toString(), "UTF-8") + "&state=" + URLEncoder.encode(stateField.getText().toString(), "UTF-8") + "&country=" + URLEncoder.encode(countryField.getText().toString(), "UTF-8") + "&pincode=" + URLEncoder.encode(pincodeField.getText().toString(), "UTF-8") + "&amount=" + URLEncoder.encode(amountField.getText().toString(), "UTF-8") + "&pancardnumber=" + URLEncoder.encode(panCardField.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        new ApiRequestTask(RegisterCardPrime.this, url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                handleRegisterResponse(response);
            }

            @Override
            public void onError() {
                Toast.makeText(RegisterCardPrime.this, "Server Error!", Toast.LENGTH_SHORT).show();
                progressManager.dismiss();
            }
        }).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_card_prime);
        // Called right after setContentView, this sets the enter animation for this activity.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        progressManager = LoadingDialog.getInstance();
        setTitle("Prepaid Card");
        // MyPrefs supplies the Username, Password and RegisterCard values read by this activity.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        cardsLayout = findViewById(R.id.ll_cards);
        registerLayout = findViewById(R.id.ll_register);

        noCardText = (TextView) findViewById(R.id.tv_no_card);
        // recyclerView and noCardText must be found before loadCards runs below, because loadCards
        // configures recyclerView immediately and showCards later uses both.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // A value of "Yes", in any letter case, shows the card list and starts loading; any other
        // value shows the registration form instead.
        if (prefs.getString("RegisterCard", null).equalsIgnoreCase("Yes")) {
            cardsLayout.setVisibility(View.VISIBLE);
            registerLayout.setVisibility(View.GONE);
            loadCards();
        } else {
            cardsLayout.setVisibility(View.GONE);
            registerLayout.setVisibility(View.VISIBLE);
        }

        addCardLabel = findViewById(R.id.tv_add_card);

        firstNameField = findViewById(R.id.firstName);
        lastNameField = findViewById(R.id.lastName);
        cardNameField = findViewById(R.id.cardName);
        emailField = findViewById(R.id.email);
        dobField = findViewById(R.id.date1);
        mobileField = findViewById(R.id.mobile);
        address1Field = findViewById(R.id.address1);
        address2Field = findViewById(R.id.address2);
        address2Field = findViewById(R.id.address2);
        cityField = findViewById(R.id.city);
        stateField = findViewById(R.id.state);
        countryField = findViewById(R.id.country);
        pincodeField = findViewById(R.id.pincode);
        amountField = findViewById(R.id.amount);
        panCardField = findViewById(R.id.pancard_number);
        saveButton = findViewById(R.id.bttnSave);

        RadioButton radioMale = findViewById(R.id.rbMale);
        RadioButton radioFemale = findViewById(R.id.rbFemale);

        typeRadioGroup = findViewById(R.id.rgType);

        titleSpinner = findViewById(R.id.sptitle);
        setupTitleSpinner();
        // The selected position indexes titleOptions directly, which relies on setupTitleSpinner
        // having added titles in the same order as the adapter's names.
        titleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                System.out.println("title: " + parent.getItemAtPosition(position).toString());

                BillOption bo = titleOptions.get(position);
                title = bo.getTitle();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // One Calendar is shared by the listener below; it provides the picker's starting date and
        // receives each picked date.
        final Calendar c = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // monthOfYear is zero-based, so 1 is added. Month and day are zero-padded to two
                // digits: 5 March 1990 arrives as monthOfYear 2 and day 5, giving "05-03-1990".
                String strMonth = monthOfYear + 1 + "";
                if (strMonth.length() == 1) {
                    strMonth = "0" + (monthOfYear + 1);
                }
                String strDay = dayOfMonth + "";
                if (strDay.length() == 1) {
                    strDay = "0" + dayOfMonth;
                }
                dobField.setText(strDay + "-" + strMonth + "-" + year);
            }
        };

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

        dobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the year, month and day fields set below from today's date,
                // using DialogTheme.
                new DatePickerDialog(RegisterCardPrime.this, R.style.DialogTheme, date, year, month, dayOfMonth).show();
            }
        });

        addCardLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddCardDialog();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run top to bottom, and the first failing field gets focus and an error
                // before returning. Later fields are not checked until that one passes, and
                // registerCard runs only when every check passes.
                if (firstNameField.getText().length() == 0) {
                    firstNameField.requestFocus();
                    firstNameField.setError("Enter first name");
                    return;
                }

                if (lastNameField.getText().length() == 0) {
                    lastNameField.requestFocus();
                    lastNameField.setError("Enter last name");
                    return;
                }

                if (cardNameField.getText().length() == 0) {
                    cardNameField.requestFocus();
                    cardNameField.setError("Enter card name");
                    return;
                }

                if (emailField.getText().length() == 0) {
                    emailField.requestFocus();
                    emailField.setError("Enter email address");
                    return;
                }

                if (dobField.getText().length() == 0) {
                    dobField.requestFocus();
                    dobField.setError("Please select DOB");
                    return;
                }

                // Exactly 10 characters are required, so both shorter and longer numbers are
                // rejected.
                if (mobileField.getText().length() != 10) {
                    mobileField.requestFocus();
                    mobileField.setError("Enter valid mobile no.");
                    return;
                }

                if (address1Field.getText().length() == 0) {
                    address1Field.requestFocus();
                    address1Field.setError("Enter Address line 1");
                    return;
                }

                if (address2Field.getText().length() == 0) {
                    address2Field.requestFocus();
                    address2Field.setError("Enter Address line 2");
                    return;
                }


                if (cityField.getText().length() == 0) {
                    cityField.requestFocus();
                    cityField.setError("Enter city");
                    return;
                }

                if (stateField.getText().length() == 0) {
                    stateField.requestFocus();
                    stateField.setError("Enter state");
                    return;
                }

                if (countryField.getText().length() == 0) {
                    countryField.requestFocus();
                    countryField.setError("Enter country");
                    return;
                }

                // The pin code must be exactly 6 characters long.
                if (pincodeField.getText().length() != 6) {
                    pincodeField.requestFocus();
                    pincodeField.setError("Enter valid pin code");
                    return;
                }

                if (amountField.getText().length() == 0) {
                    amountField.requestFocus();
                    amountField.setError("Enter amount");
                    return;
                }

                // Leading zeros are rejected before the numeric check, so "050" fails here even
                // though it parses as 50.
                if (amountField.getText().toString().startsWith("0")) {
                    amountField.requestFocus();
                    amountField.setError("Enter valid amount");
                    return;
                }

                // The amount is parsed as a double, so "99.5" fails the 100 minimum while "100"
                // and "100.50" pass.
                if (Double.parseDouble(amountField.getText().toString()) < 100) {
                    amountField.requestFocus();
                    amountField.setError("Min amount 100 Rupees");
                    return;
                }

                // The PAN field must be exactly 10 characters; its content is not checked further.
                if (panCardField.getText().length() != 10) {
                    panCardField.requestFocus();
                    panCardField.setError("Enter pan card number");
                    return;
                }

                // The checked button's text, for example Male, is passed to registerCard, which
                // maps it to the gender parameter.
                int selectedId = typeRadioGroup.getCheckedRadioButtonId();
                RadioButton rb = typeRadioGroup.findViewById(selectedId);
                System.out.println("" + rb.getText().toString());

                registerCard(rb.getText().toString());
            }
        });
    }

    /**
     * Returning true without inflating anything gives an empty options menu; the Up arrow is
     * handled separately in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the action bar Up arrow enabled in onCreate. Finishing returns to
        // the previous screen, and every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: // This is the ID for the Up button
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
