/*
 * Lets the user change a credential on the server. onCreate sets up the screen from the layout and
 * title fields, then the submit button checks the three inputs in order and calls changePassword.
 * changePassword gets the address from requestUrl and sends it with ApiRequestTask. The reply
 * arrives on the main thread in handleResponse, which parses XML, reads status and message from
 * the first data element, calls changed only on "Success", and shows the message. requestUrl and
 * changed are the hooks a subclass such as ChangePin replaces, and the package-private text fields
 * let it reword the screen.
 */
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Changes the password on the server; the stored password follows. ChangePin is this screen for the PIN. */
public class ChangePwd extends AppCompatActivity {

    /**
     * Returns the text of the first child of the first tagName element under element, or "" when
     * that element is empty. If the tag is absent, item(0) is null and the call throws, which
     * handleResponse catches and shows as a message.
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

    /**
     * Opened in onCreate, so requestUrl and changed may run only after it.
     */
    SharedPreferences prefs;
    EditText oldPasswordField, newPasswordField, confirmPasswordField;
    LoadingDialog loader;
    /**
     * Package-private and non-final so a subclass's instance initializer can swap them before
     * onCreate reads them.
     */
    int layout = R.layout.activity_change_pwd;
    String title = "Change Password";
    String word = "password";
    String mismatch = "Passwords do not match";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // MyPrefs holds the Username used by requestUrl and the Password that changed overwrites.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        loader = LoadingDialog.getInstance();
        oldPasswordField = findViewById(R.id.etOld);
        newPasswordField = findViewById(R.id.etNew);
        confirmPasswordField = findViewById(R.id.etConfirm);
        Button submitButton = findViewById(R.id.bttnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so each tap marks one field.
                // For example, new "abc" with an empty confirm fails as a mismatch, since only
                // equality is checked there.
                String oldPassword = oldPasswordField.getText().toString();
                String newPassword = newPasswordField.getText().toString();
                if (oldPassword.isEmpty()) {
                    oldPasswordField.setError("Please enter old " + word);
                } else if (newPassword.isEmpty()) {
                    newPasswordField.setError("Please enter new " + word);
                } else if (!newPassword.equals(confirmPasswordField.getText().toString())) {
                    confirmPasswordField.setError(mismatch);
                } else {
                    changePassword(oldPassword, newPassword);
                }
            }
        });
    }

    /**
     * newPassword is final so the callback can hand it to handleResponse.
     */
    private void changePassword(String oldPassword, final String newPassword) {
        try {
            // The address is built before the loader appears, so an encoding exception leaves no
            // loader open.
            String url = requestUrl(oldPassword, newPassword);
            loader.show(ChangePwd.this, getString(R.string.app_name), false);
            new ApiRequestTask(ChangePwd.this, url, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // The loader is closed before parsing, so a reply that fails to parse still
                    // frees the screen.
                    loader.dismiss();
                    handleResponse(response, newPassword);
                }

                @Override
                public void onError() {
                    // A network failure gives only a short toast and keeps the typed values for a
                    // retry.
                    loader.dismiss();
                    Toast.makeText(ChangePwd.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * response.getBytes() uses the platform's default charset before parsing.
     */
    private void handleResponse(String response, String newPassword) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList nlList = doc.getElementsByTagName("data");
            // Without a data element nothing is shown at all.
            if (nlList.getLength() > 0) {
                Element element = (Element) nlList.item(0);
                String status = getXmlValue("status", element);
                String message = getXmlValue("message", element);
                // The match is exact and case-sensitive. Any other status still shows the server's
                // message but keeps the fields and stored values as they are.
                if (status.equals("Success")) {
                    // changed runs before the fields are cleared, while newPassword is still the
                    // value the server accepted.
                    changed(newPassword);
                    oldPasswordField.setText("");
                    newPasswordField.setText("");
                    confirmPasswordField.setText("");
                }
                showMessage(message);
            }
        } catch (Exception e) {
            // A parse failure or missing tag shows the exception's message in the same dialog.
            showMessage(e.getMessage());
        }
    }

    /**
     * Sends the typed old password as Password, not the stored one, while ChangePin sends the
     * stored password.
     */
    protected String requestUrl(String oldPassword, String newPassword) throws UnsupportedEncodingException {
        return ApiConfig.baseUrl + "changepassword.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", ""), "UTF-8")
                + "&Password=" + URLEncoder.encode(oldPassword, "UTF-8")
                + "&NewPassword=" + URLEncoder.encode(newPassword, "UTF-8");
    }

    /**
     * commit writes synchronously, so requests made after this use the new password.
     */
    protected void changed(String newPassword) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Password", newPassword);
        editor.commit();
    }

    /**
     * The dialog layout is inflated against the content view for its layout params but not
     * attached. The OK button closes the dialog through the final reference the click handler
     * captures.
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
        // The up arrow ends the screen without sending anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
