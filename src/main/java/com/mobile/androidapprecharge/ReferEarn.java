/*
 * Shares a referral image with an app-store link, gated by the saved user type and by the storage
 * read permission. onCreate reads the "title" extra into referMode and sets the screen title from
 * it. The refer button shows a progress bar and, after 100 ms, decides whether this user may share
 * in the current mode. "refer_earn" allows only Member or Administrator, and "refer_merchant"
 * allows only other user types. Sharing first calls checkStoragePermission, then shareReferImage,
 * which writes a drawable to a cached PNG and sends it with text through ACTION_SEND.
 */
package com.mobile.androidapprecharge;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bcpdigital.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReferEarn extends AppCompatActivity {

    Button referButton;
    ProgressBar progressBar;
    SharedPreferences prefs;
    /**
     * Replaced in onCreate by the intent's "title" extra and always compared ignoring case.
     */
    String referMode="";

    /**
     * Returns true when the permission is already held. Otherwise it asks with request code 0 and
     * returns false, so the caller stops; because onRequestPermissionsResult does not resume
     * sharing, the user must tap again after granting.
     */
    public boolean checkStoragePermission(){
        // Check for the READ_EXTERNAL_STORAGE permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // If the permission is not granted, request it
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            return false;
        } else {
            // If the permission is already granted, proceed with your file-related operations
            return true;
        }
    }

    /**
     * Decodes the drawable, writes it to images/refer.png in the cache (replacing it each time),
     * wraps it in a FileProvider URI and starts ACTION_SEND directly on the given context.
     */
    public void shareReferImage(Context context, int imageResource) {
        try {
            // Get the bitmap from the drawable resource
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageResource);

            // Create a File object for the image file
            File imagesFolder = new File(getCacheDir(), "images");
            imagesFolder.mkdirs();
            File imageFile = new File(imagesFolder, "/refer.png");

            // Create a file and write the bitmap data to it
            try {
                FileOutputStream outputStream = new FileOutputStream(imageFile);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (FileNotFoundException e) {
                // A write failure is only printed, and sharing continues with whatever file
                // exists.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Get the URI for the image file using FileProvider
            Uri imageUri = FileProvider.getUriForFile(
                    this,
                    getApplicationContext().getPackageName() + ".provider",
                    imageFile);

            // Create an intent to share the image
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // The text ends with a store link built from the package name, with the saved "mobile"
            // value used as both the referrer source and the medium.
            intent.putExtra(Intent.EXTRA_TEXT,  "India's No.1 Daily Cashback App Download. Earn Rs 20 Points to use on Recharge & Utility Services.\n\n" +
                    "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() +
                    "&referrer=utm_source="+prefs.getString("mobile",null)+
                    "&utm_medium="+ prefs.getString("mobile",null));
            intent.setType("image/png");

            // Start the activity with the intent to share the image
            context.startActivity(intent);
        } catch (Exception e) {
            // Any exception, such as no app handling the send, ends in a generic "error" toast.
            Toast.makeText(context,"error",Toast.LENGTH_LONG).show();

            // Handle exceptions, such as file not found
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_earn);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        // Only "refer_earn", in any case, gives the "Refer & Earn" title; every other value gives
        // "Refer Merchant".
        referMode=getIntent().getStringExtra("title");
        String title="";
        if(referMode.equalsIgnoreCase("refer_earn")){
            title="Refer & Earn";
        }
        else{
            title="Refer Merchant";
        }

        setTitle(title);

        referButton=(Button)findViewById(R.id.btn_refer_now);

        progressBar=(ProgressBar)findViewById(R.id.pBar3);
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        referButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                // The 100 ms delay lets the spinner appear before the checks and file work run on
                // the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The two modes have opposite rules, and a mode matching neither does
                        // nothing after showing the spinner.
                        if (referMode.equalsIgnoreCase("refer_earn")) {
                            if (prefs.getString("Usertype", null).equalsIgnoreCase("Member") || prefs.getString("Usertype", null).equalsIgnoreCase("Administrator")) {
                                boolean isGranted = checkStoragePermission();

                                // When a permission request has just been made, the dialog pauses
                                // this screen, and onResume hides the spinner once it closes.
                                if (!isGranted)
                                    return;

                                shareReferImage(ReferEarn.this, R.drawable.refer_and_earn_offers);
                            } else {
                                Toast.makeText(ReferEarn.this, "You can't refer code", Toast.LENGTH_SHORT).show();
                            }
                        } else if (referMode.equalsIgnoreCase("refer_merchant")) {
                            // In merchant mode, members and administrators are refused, and every
                            // other user type may share.
                            if (prefs.getString("Usertype", null).equalsIgnoreCase("Member") || prefs.getString("Usertype", null).equalsIgnoreCase("Administrator")) {
                                Toast.makeText(ReferEarn.this, "You can't refer code", Toast.LENGTH_SHORT).show();
                            } else {
                                boolean isGranted = checkStoragePermission();

                                if (!isGranted)
                                    return;

                                shareReferImage(ReferEarn.this, R.drawable.refer_and_earn_offers);

                            }
                        }

                    }
                }, 100);

            }
        });
    }

    @Override
    protected void onResume() {
        // Clears the spinner after returning from the share sheet or the permission dialog.
        progressBar.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    protected void onStart() {
        progressBar.setVisibility(View.GONE);
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 0 matches checkStoragePermission's request, but neither outcome is acted on
        // here, so sharing waits for another tap.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
            } else {
                // Permission denied
            }
        }
    }
}
