/*
 * Sends a typed user name to the server's password reset request and shows whatever message comes
 * back. Submitting trims and checks the name, then requestPassword builds the address and sends it
 * with ApiRequestTask behind a loader. handleResponse parses the XML reply on the main thread and
 * passes the first data element's message to showMessage. The flow is the same as ChangePwd's, but
 * without a status check or saved preferences.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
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

/** Asks the server to reset the password of a user name and shows its answer. */
public class Forgot extends AppCompatActivity {

    /**
     * Returns the first child text of the first tagName element, or "" if it is empty. A missing
     * tag makes this throw, and handleResponse shows the exception's message.
     */
    private static String getXmlValue(String tagName, Element element) {
        NodeList nlList = element.getElementsByTagName(tagName).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        if (nValue != null) {
            return nValue.getNodeValue();
        } else {
            return "";
        }
    }

    EditText usernameField;
    LoadingDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Forgot Password");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        loader = LoadingDialog.getInstance();
        usernameField = findViewById(R.id.etUsername);
        Button submitButton = findViewById(R.id.bttnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a name of only spaces count as empty. The trimmed name is the one
                // sent, so "  ab " becomes "ab".
                if (usernameField.getText().toString().trim().isEmpty()) {
                    usernameField.setError("Please enter username");
                } else {
                    requestPassword(usernameField.getText().toString().trim());
                }
            }
        });
    }

    private void requestPassword(String username) {
        try {
            // The name is URL-encoded into the query, which ApiRequestTask sends as a POST body
            // rather than in the address.
            String url = ApiConfig.baseUrl + "forgotpassword.aspx?UserName=" + URLEncoder.encode(username, "UTF-8");
            // Shown only after the address is built, so an encoding failure leaves no loader open.
            loader.show(Forgot.this, getString(R.string.app_name), false);
            new ApiRequestTask(Forgot.this, url, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // The loader is dismissed first so the dialog is not covered.
                    loader.dismiss();
                    handleResponse(response);
                }

                @Override
                public void onError() {
                    // A network failure shows only a short toast.
                    loader.dismiss();
                    Toast.makeText(Forgot.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the message is read and status is ignored, so success and refusal look the same to the
     * user.
     */
    private void handleResponse(String response) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList nlList = doc.getElementsByTagName("data");
            // A reply without a data element shows nothing.
            if (nlList.getLength() > 0) {
                Element element = (Element) nlList.item(0);
                showMessage(getXmlValue("message", element));
            }
        } catch (Exception e) {
            // Any parse error or missing message tag ends here and shows the exception's message
            // instead.
            showMessage(e.getMessage());
        }
    }

    /**
     * Builds a one-button dialog from my_dialog. The OK button closes the dialog through the final
     * reference it captures.
     */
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
            // The up arrow ends the screen without a request.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
