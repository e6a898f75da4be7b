/*
 * Checks a one-time password against the value passed in the launching intent. On a match, it
 * turns the login reply XML from the same intent into saved session preferences. The click handler
 * only compares strings. storeSession parses the first data element, writes every field to the
 * MyPrefs store in one commit, subscribes to push announcements and hands over to MainActivity.
 * Everything it needs arrives as intent extras: otp, responseMobile, Username, Password and
 * Remember.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bcpdigital.app.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Login's OTP step: the typed OTP must match the one the login reply carried. */
public class OtpClass extends AppCompatActivity {

    /**
     * Returns the text of the first child of the first parName element, or "" when that element is
     * empty. A missing element makes item(0) null and throws a NullPointerException, which
     * storeSession catches.
     */
    private static String getXmlValue(String parName, Element element) {
        NodeList nlList = element.getElementsByTagName(parName).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        if (nValue != null) {
            return nValue.getNodeValue();
        } else {
            return "";
        }
    }

    SharedPreferences prefs;
    EditText otpField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Verify OTP");
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        otpField = findViewById(R.id.etOtp);
        Button verifyButton = findViewById(R.id.bttnVerify);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the launching intent at each click; a missing extra makes every entry
                // invalid.
                String otp = getIntent().getStringExtra("otp");
                // Both checks trim the typed text, so " 1234 " matches an expected "1234". Blank
                // input gets its own message before any comparison.
                if (otpField.getText().toString().trim().isEmpty()) {
                    otpField.setError("Please enter OTP");
                } else if (otp == null || !otp.equals(otpField.getText().toString().trim())) {
                    otpField.setError("Invalid OTP");
                } else {
                    storeSession();
                }
            }
        });
    }

    private void storeSession() {
        Intent intent = getIntent();
        String responseXml = intent.getStringExtra("responseMobile");
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // A null responseMobile extra or malformed XML throws here and falls to the catch,
            // leaving preferences unchanged.
            Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseXml.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList nlList = doc.getElementsByTagName("data");
            // With no data element nothing is saved, and the screen stays open with no message.
            if (nlList.getLength() > 0) {
                Element element = (Element) nlList.item(0);
                // Every value is read before the editor opens, so one missing tag aborts the whole
                // save instead of storing part of it.
                String balance = getXmlValue("balance", element);
                String balance2 = getXmlValue("balance2", element);
                String mobile = getXmlValue("mobile", element);
                String usertype = getXmlValue("usertype", element);
                String memberstatus = getXmlValue("memberstatus", element);
                String email = getXmlValue("email", element);
                String name = getXmlValue("name", element);
                String earning = getXmlValue("earning", element);
                String totalearn = getXmlValue("totalearn", element);
                String fail = getXmlValue("f", element);
                String success = getXmlValue("s", element);
                String pending = getXmlValue("p", element);
                String refund = getXmlValue("r", element);
                String color = getXmlValue("color", element);
                String news = getXmlValue("news", element);
                String rpoint = getXmlValue("rpoint", element);
                String spoint = getXmlValue("spoint", element);
                String PPI = getXmlValue("AePSService", element);
                String RegisterCard = getXmlValue("RegisterCard", element);
                String dmtstatus = getXmlValue("dmtstatus", element);
                String dmtplan = getXmlValue("dmtplan", element);
                String DMT = getXmlValue("DMT", element);
                String Kyc = getXmlValue("KycStatus", element);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("fail", fail);
                editor.putString("success", success);
                editor.putString("pending", pending);
                editor.putString("refund", refund);
                editor.putString("color", color);
                editor.putString("news", news);
                // The complete reply XML is kept as well, under the key images.
                editor.putString("images", responseXml);
                editor.putString("rpoint", rpoint);
                editor.putString("spoint", spoint);
                editor.putString("AePSService", PPI);
                editor.putString("dmtstatus", dmtstatus);
                editor.putString("dmtplan", dmtplan);
                editor.putString("DMT", DMT);
                // Each login starts with pinsecurity set to "off".
                editor.putString("pinsecurity", "off");

                // Credentials and the remember choice come from the intent, not from the reply.
                editor.putString("Username", intent.getStringExtra("Username"));
                editor.putString("Password", intent.getStringExtra("Password"));
                editor.putString("Remember", intent.getStringExtra("Remember"));

                editor.putString("RegisterCard", RegisterCard);
                editor.putString("Balance", balance);
                editor.putString("Balance2", balance2);
                editor.putString("mobile", mobile);
                editor.putString("Name", name);
                editor.putString("Email", email);
                editor.putString("Usertype", usertype);
                editor.putString("Earning", earning);
                editor.putString("totalearn", totalearn);
                editor.putString("MemberStatus", memberstatus);
                editor.putString("KycStatus", Kyc);
                // commit writes synchronously, so the values are stored before MainActivity starts
                // below.
                editor.commit();

                // Subscribes to a topic named after the app's package. The outcome only decides
                // which toast appears, and the navigation below does not wait for it.
                FirebaseMessaging.getInstance().subscribeToTopic(getApplication().getPackageName()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String msg = "Announcement subscribed successfully";
                        if (!task.isSuccessful()) {
                            msg = "Announcement subscription failed";
                        }
                        Toast.makeText(OtpClass.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });

                // finish removes the OTP screen from the back stack, so Back from MainActivity
                // does not return here.
                finish();
                startActivity(new Intent(OtpClass.this, MainActivity.class));
            }
        } catch (Exception e) {
            // Parse errors and missing tags end here: the exception message is shown and the user
            // stays on this screen.
            Toast.makeText(OtpClass.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
