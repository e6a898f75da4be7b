/*
 * Lets a user view and edit profile fields: name, birth date, email, mobile, father's name,
 * address, postal code, city, state and gender. onCreate binds the views, wires the state spinner,
 * then calls fetchStates to fill the spinner from getstate.aspx and fetchProfile to load current
 * values from getmemberprofile.aspx, which parseProfile copies into the views. The states and
 * stateNames lists run in parallel with a placeholder at index 0, and the spinner listener maps a
 * selected position to stateId, where "0" means no state chosen. Saving checks the birth-date
 * length and stateId, then updateProfile calls the same endpoint with update=true, and
 * parseUpdateResponse shows the server message.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

public class EditProfilePrime extends AppCompatActivity {
    Spinner stateSpinner;
    /**
     * Id of the chosen state; "0" is the placeholder's id and blocks saving until a real state is
     * picked.
     */
    String stateId="0";
    /**
     * Spinner labels, index-aligned with states so a spinner position also indexes the matching
     * BillOption.
     */
    ArrayList<String> stateNames;
    ArrayAdapter<String> stateAdapter;
    /**
     * Tapping it opens the state spinner, see the listener in onCreate.
     */
    ImageView errorImage;

    /**
     * Shown when saving without a state, hidden again once a real state is selected.
     */
    TextView stateErrorText;
    ArrayList<BillOption> states;
    RadioButton maleRadio, femaleRadio;
    RadioGroup genderGroup;

    TextInputEditText firstNameInput;
    TextInputEditText dobInput;
    TextInputEditText emailInput;
    TextInputEditText mobileInput;
    TextInputEditText fatherNameInput;
    TextInputEditText addressInput;
    TextInputEditText pincodeInput;
    TextInputEditText cityInput;

    Button saveButton;

    private ProgressBar progressBar;

    String xmlResponse = "";

    /**
     * Static, so it is shared by every instance; parseProfile writes it before fetchProfile's
     * callback reads it, which makes that call order matter.
     */
    static String status = "";

    SharedPreferences preferences;

    @SuppressLint("HandlerLeak")
    public EditProfilePrime() {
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

                            status.equals("Success");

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
     * Requests the state list without parameters; a reply goes to parseStates, and on failure only
     * a toast is shown, leaving the spinner without an adapter.
     */
    private void fetchStates() {
        try {
            String url = ApiConfig.baseUrl + "getstate.aspx";
            System.out.println("" + url);
            new ApiRequestTask(EditProfilePrime.this, url, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    parseStates(response);
                }

                @Override
                public void onError() {
                    Toast.makeText(EditProfilePrime.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns the text of the first child of the first descendant element named tag, or "" when
     * that element is empty. A missing tag makes item(0) null and the call throws, which the
     * callers' catch blocks handle.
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
     * Fetches the current profile with the stored credentials and update left empty, whereas
     * updateProfile calls the same endpoint with update=true and the form values.
     */
    private void fetchProfile(){
        String url = null;
        try {
            url = ApiConfig.baseUrl+"getmemberprofile.aspx?UserName="+ URLEncoder.encode(preferences.getString("Username",null),"UTF-8")
                    +"&Password="+URLEncoder.encode(preferences.getString("Password",null),"UTF-8")+"&update=";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // only the endpoint is logged, the query carries the credentials
        System.out.println("OUTPUT:............"+String.valueOf(url).split("\\?")[0]);

        new ApiRequestTask(EditProfilePrime.this,url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // parseProfile runs first, so the static status checked below already holds this
                // response's status.
                parseProfile(response);

                int u=1;
                if(u==1){
                    // When the status is not "Success" the raw response text is also toasted, in
                    // addition to the dialog parseProfile shows.
                    if(!status.equals("Success")){
                        Toast.makeText(EditProfilePrime.this, response, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
            }
        }).execute();
    }

    /**
     * Reads only the first data element; on "Success" it fills every input, the gender radio and
     * the state spinner, otherwise it shows the server message in a dialog. The progress bar is
     * hidden on every path, including parse failures.
     */
    private void parseProfile(String output){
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

                    if(status.equals("Success")){
                        // Each tag must exist, otherwise getElementText throws and no view is
                        // filled.
                        String city=getElementText("City",firstSlabElement);
                        String state=getElementText("StateId",firstSlabElement);
                        String stateName=getElementText("StateName",firstSlabElement);
                        String pincode=getElementText("PostalCode",firstSlabElement);
                        String address=getElementText("Address",firstSlabElement);
                        String dob=getElementText("DOB",firstSlabElement);
                        String custName=getElementText("CustName",firstSlabElement);
                        String fatherName=getElementText("Fathername",firstSlabElement);
                        String gender=getElementText("Gender",firstSlabElement);
                        String email=getElementText("Email",firstSlabElement);
                        String mobile=getElementText("Mobile",firstSlabElement);

                        firstNameInput.setText(custName);
                        // Keeps the text before the first space, so a value like "AB CD" shows as
                        // "AB"; a value without spaces is kept whole.
                        String dobArray[]=dob.split(" ");
                        dobInput.setText(dobArray[0]);
                        emailInput.setText(email);
                        mobileInput.setText(mobile);
                        fatherNameInput.setText(fatherName);
                        addressInput.setText(address);
                        pincodeInput.setText(pincode);
                        cityInput.setText(city);

                        // The gender text is compared case-insensitively with the radio labels; if
                        // neither label matches, the group keeps its current state.
                        if(maleRadio.getText().toString().equalsIgnoreCase(gender)){
                            maleRadio.setChecked(true);
                        }else if(femaleRadio.getText().toString().equalsIgnoreCase(gender)){
                            femaleRadio.setChecked(true);
                        }

                        // Only attempted when StateId is non-empty. The position comes from
                        // StateName in stateNames, which parseStates fills, and a new selection
                        // fires the spinner listener that sets stateId from states.
                        if(!state.equalsIgnoreCase("")){
                            stateSpinner.setSelection(stateNames.indexOf(stateName));
                        }

                    }else{
                        showMessageDialog(message);
                    }
                }
                progressBar.setVisibility(View.GONE);
            }
            catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(EditProfilePrime.this, "Error", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shows the server message in the dialog whatever the status; with no data element nothing is
     * shown and only the progress bar is hidden.
     */
    private void parseUpdateResponse(String output){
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

                    status.equals("Success");
                    showMessageDialog(message);
                }
                progressBar.setVisibility(View.GONE);
            }
            catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(EditProfilePrime.this, "Error", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds both lists on every call with the placeholder first, so the placeholder is always
     * index 0 and each later state keeps the same index in both lists.
     */
    private void parseStates(String output){
        try {
            System.out.println(output);
            states = new ArrayList<>();
            stateNames=new ArrayList<>();

            BillOption billOption = new BillOption();
            billOption.setName(" - Select State - ");
            billOption.setId("0");

            states.add(billOption);

            stateNames.add(" - Select State - ");

            try {
                DocumentBuilder builder;
                builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new ByteArrayInputStream(output.getBytes())));

                // normalize text representation
                doc.getDocumentElement().normalize();
                // Each state is one Recharge element holding name and id children.
                NodeList listOfSlabs = doc.getElementsByTagName("Recharge");

                if (listOfSlabs.getLength() > 0) {
                    for(int i=0; i<listOfSlabs.getLength(); i++) {
                        Node slabNode = listOfSlabs.item(i);

                        if(slabNode.getNodeType() == Node.ELEMENT_NODE) {

                            Element slabElement = (Element) slabNode;
                            billOption = new BillOption();
                            String name = getElementText("name", slabElement);
                            String id = getElementText("id", slabElement);

                            billOption.setName(name);
                            billOption.setId(id);
                            states.add(billOption);
                            stateNames.add(name);
                        }
                    }
                    // The adapter is set only when at least one Recharge element exists; otherwise
                    // a "No state found" toast appears and the spinner keeps any earlier adapter.
                    stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stateNames);
                    stateAdapter.setDropDownViewResource(R.layout.simple_dialog);
                    stateSpinner.setAdapter(stateAdapter);
                }
                else
                    Toast.makeText(getApplicationContext(), "No state found", Toast.LENGTH_LONG).show();
            }
            catch(Exception e) {
               e.printStackTrace();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates my_dialog with the content view as root and attachToRoot false, so it gets layout
     * params without joining the activity; the OK button dismisses the captured dialog.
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
     * type is the label of the checked gender radio button and is sent as gender. All values are
     * percent-encoded as UTF-8, and String.valueOf turns a null stateId or type into the text
     * "null".
     */
    private void updateProfile(String type){
        String url="";
        try {
            url = ApiConfig.baseUrl + "getmemberprofile.aspx?UserName=" + URLEncoder.encode(preferences.getString("Username", null),"UTF-8")
                    + "&Password=" + URLEncoder.encode(preferences.getString("Password", null),"UTF-8")
                    + "&firstName=" + URLEncoder.encode(firstNameInput.getText().toString(),"UTF-8")
                    + "&dob=" + URLEncoder.encode(dobInput.getText().toString(),"UTF-8")
                    + "&email=" + URLEncoder.encode(emailInput.getText().toString(),"UTF-8")
                    + "&mobile=" + URLEncoder.encode(mobileInput.getText().toString(),"UTF-8")
                    + "&fatherName=" + URLEncoder.encode(fatherNameInput.getText().toString(),"UTF-8")
                    + "&address=" + URLEncoder.encode(addressInput.getText().toString(),"UTF-8")
                    + "&pincode=" + URLEncoder.encode(pincodeInput.getText().toString(),"UTF-8")
                    + "&city=" + URLEncoder.encode(cityInput.getText().toString(),"UTF-8")
                    + "&state=" + URLEncoder.encode(String.valueOf(stateId),"UTF-8")
                    + "&gender=" + URLEncoder.encode(String.valueOf(type),"UTF-8")
                    + "&update=true";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // only the endpoint is logged, the query carries the credentials
        System.out.println("OUTPUT:............"+url.split("\\?")[0]);
        // Hidden again by parseUpdateResponse or by onError, whichever callback fires.
        progressBar.setVisibility(View.VISIBLE);
        new ApiRequestTask(EditProfilePrime.this,url, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                parseUpdateResponse(response);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
            }
        }).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_prime);
        overridePendingTransition(R.anim.right_move,R.anim.move_left);

        setTitle("Edit Profile");

        progressBar = findViewById(R.id.pBar3);
        firstNameInput = findViewById(R.id.firstName);
        dobInput = findViewById(R.id.date1);
        emailInput = findViewById(R.id.email);
        mobileInput = findViewById(R.id.mobile);
        fatherNameInput = findViewById(R.id.fatherName);
        addressInput = findViewById(R.id.address);
        pincodeInput = findViewById(R.id.pincode);
        cityInput = findViewById(R.id.city);
        saveButton = findViewById(R.id.bttnSave);
        maleRadio = findViewById(R.id.rbMale);
        femaleRadio = findViewById(R.id.rbFemale);
        genderGroup = findViewById(R.id.rgType);
        stateSpinner = findViewById(R.id.spState);
        errorImage = findViewById(R.id.imgErrow);
        stateErrorText = findViewById(R.id.stateError);
        // Must be assigned before fetchProfile below, because building its URL reads the stored
        // credentials.
        preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Compares the label with the placeholder text; any other position indexes states
        // directly, e.g. position 3 takes the id of the third state parsed, since index 0 is the
        // placeholder.
        stateSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!parent.getItemAtPosition(position).toString().equalsIgnoreCase(" - Select State - ")) {
                    System.out.println("state: "+parent.getItemAtPosition(position).toString());
                    stateId = states.get(position).getId();
                    stateErrorText.setVisibility(View.GONE);
                    System.out.println(stateId);
                }else{
                    stateId = "0";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        errorImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stateSpinner.performClick();
            }
        });

        // Both fetches start here and fill their views only when their callbacks fire; the
        // profile's state selection relies on stateNames filled by parseStates.
        fetchStates();


        // inserts the dashes of the date while typing
        dobInput.addTextChangedListener(new TextWatcher() {
            // Length before each edit, so afterTextChanged can tell typing (length grew) from
            // deleting (length shrank).
            int lastLength=0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastLength=dobInput.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Appends a dash when typing reaches 2 or 5 characters: typing "1" then "2" gives
                // "12-" with the cursor at 3, and three more digits give "12-34-". The setText
                // call re-enters the watcher with lastLength 2 and length 3, which matches neither
                // 2 nor 5, so it does not loop. Deleting never adds a dash because the length
                // shrinks.
                int length=s.length();
                if(lastLength<length){
                    if(length==2 ||length==5){
                        String etdob=dobInput.getText().toString();
                        dobInput.setText(etdob+"-");
                        dobInput.setSelection(++length);
                    }
                }
            }
        });

        fetchProfile();

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: 10 fits "12-34-5678", 8 fits "12-34-56"; the
                // characters themselves are not validated.
                if(dobInput.getText().length() != 10 && dobInput.getText().length() != 8){
                    dobInput.requestFocus();
                    dobInput.setError("Enter valid date format.(MM-DD-YYYY)");
                }
                else if(stateId.equalsIgnoreCase("0")){
                    stateErrorText.setVisibility(View.VISIBLE);
                }else{
                    // The label of the checked gender radio button becomes the type sent by
                    // updateProfile.
                    RadioButton selectedRadioButton = (RadioButton) genderGroup.findViewById(genderGroup.getCheckedRadioButtonId());
                    System.out.println(selectedRadioButton.getText().toString());
                    updateProfile(selectedRadioButton.getText().toString());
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
