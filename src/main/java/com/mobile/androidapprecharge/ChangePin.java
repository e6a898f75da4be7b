package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bcpdigital.app.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Changes the transaction PIN on the server. */
public class ChangePin extends AppCompatActivity {

    private static String getXmlValue(String tagName, Element element) {
        NodeList nlList = element.getElementsByTagName(tagName).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        if (nValue != null) {
            return nValue.getNodeValue();
        } else {
            return "";
        }
    }

    SharedPreferences prefs;
    EditText oldPinField, newPinField, confirmPinField;
    LoadingDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Change PIN");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        loader = LoadingDialog.getInstance();
        oldPinField = findViewById(R.id.etOldPin);
        newPinField = findViewById(R.id.etNewPin);
        confirmPinField = findViewById(R.id.etConfirmPin);
        Button submitButton = findViewById(R.id.bttnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPin = oldPinField.getText().toString();
                String newPin = newPinField.getText().toString();
                if (oldPin.isEmpty()) {
                    oldPinField.setError("Please enter old PIN");
                } else if (newPin.isEmpty()) {
                    newPinField.setError("Please enter new PIN");
                } else if (!newPin.equals(confirmPinField.getText().toString())) {
                    confirmPinField.setError("PINs do not match");
                } else {
                    changePin(oldPin, newPin);
                }
            }
        });
    }

    private void changePin(String oldPin, String newPin) {
        try {
            String url = ApiConfig.baseUrl + "changepin.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", ""), "UTF-8")
                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", ""), "UTF-8")
                    + "&OldPin=" + URLEncoder.encode(oldPin, "UTF-8")
                    + "&NewPin=" + URLEncoder.encode(newPin, "UTF-8");
            loader.show(ChangePin.this, getString(R.string.app_name), false);
            new ApiRequestTask(ChangePin.this, url, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    loader.dismiss();
                    handleResponse(response);
                }

                @Override
                public void onError() {
                    loader.dismiss();
                    Toast.makeText(ChangePin.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleResponse(String response) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList nlList = doc.getElementsByTagName("data");
            if (nlList.getLength() > 0) {
                Element element = (Element) nlList.item(0);
                String status = getXmlValue("status", element);
                String message = getXmlValue("message", element);
                if (status.equals("Success")) {
                    oldPinField.setText("");
                    newPinField.setText("");
                    confirmPinField.setText("");
                }
                showMessage(message);
            }
        } catch (Exception e) {
            showMessage(e.getMessage());
        }
    }

    private void showMessage(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(msg);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
