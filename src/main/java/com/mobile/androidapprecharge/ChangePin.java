/*
 * Reuses ChangePwd's screen, checks and reply handling for the transaction PIN. Only the texts,
 * the request and the step after success differ.
 */
package com.mobile.androidapprecharge;

import com.bcpdigital.app.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Changes the transaction PIN on the server: ChangePwd's screen with the PIN's words and request. */
public class ChangePin extends ChangePwd {
    {
        // A subclass instance initializer runs after ChangePwd's field initializers and before
        // onCreate, so these values replace the password defaults in time.
        layout = R.layout.activity_change_pin;
        title = "Change PIN";
        word = "PIN";
        mismatch = "PINs do not match";
    }

    @Override
    protected String requestUrl(String oldPin, String newPin) throws UnsupportedEncodingException {
        // Sends the stored user name and password with the old and new PIN, each URL-encoded.
        // ApiRequestTask then POSTs this query as a form body.
        return ApiConfig.baseUrl + "changepin.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", ""), "UTF-8")
                + "&Password=" + URLEncoder.encode(prefs.getString("Password", ""), "UTF-8")
                + "&OldPin=" + URLEncoder.encode(oldPin, "UTF-8")
                + "&NewPin=" + URLEncoder.encode(newPin, "UTF-8");
    }

    /**
     * Does nothing, so a successful PIN change leaves the stored password in MyPrefs as it was.
     */
    @Override
    protected void changed(String newPin) {
    }
}
