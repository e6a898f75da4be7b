/*
 * Shows the phone number passed in the "Mobile" extra as text and as a QR code drawn from that
 * same string. Everything happens once in onCreate, and the up arrow in onOptionsItemSelected
 * closes the screen.
 */
package com.mobile.androidapprecharge;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bcpdigital.app.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

/** Shows the member's mobile number (extra "Mobile") as a QR code others can scan to pay. */
public class AcceptPayementQRCode extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_payement_qrcode);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("My QR Code");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A missing extra becomes the empty string, so the label below stays blank and the QR step
        // is skipped.
        String mobile = getIntent().getStringExtra("Mobile");
        if (mobile == null) {
            mobile = "";
        }
        ImageView qrImage = findViewById(R.id.imgQRCode);
        TextView mobileText = findViewById(R.id.tvMobile);
        mobileText.setText(mobile);
        // With no number, no bitmap is set, so the image view keeps whatever the layout gives it.
        if (mobile.length() > 0) {
            try {
                // Encodes the number's digits as they are into a 500 by 500 pixel QR bitmap.
                Bitmap bitmap = new BarcodeEncoder().encodeBitmap(mobile, BarcodeFormat.QR_CODE, 500, 500);
                qrImage.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow comes here as android.R.id.home, which ends this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
