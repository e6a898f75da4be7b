/*
 * Shows one recharge transaction passed in by the launching intent and lets the user share it as
 * an image. onCreate copies the intent extras into text views and loads the operator logo with
 * Picasso. The share button stamps the current time into a hidden date row and waits 100 ms. Then
 * screenShot draws the parent layout into a bitmap, and shareBitmap writes it as a JPEG in the
 * cache and opens a share chooser through a FileProvider URI. onStart and onResume hide the
 * progress bar shown while sharing.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bcpdigital.app.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RechargeDetails extends AppCompatActivity {

    /**
     * screenShotView shows an on-screen copy of the captured bitmap.
     */
    ImageView  operatorImage, screenShotView;
    LinearLayout parentLayout;
    TextView shareButton, usernameText, numberText, operatorRefText, tranNoText,
            statusText, operatorNameText, dateOpText, cashbackText, balanceText,
            dateTextView, amountText;

    SharedPreferences prefs;

    ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_details2);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        setTitle("Recharge Details");

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // This layout is what gets captured, so only views inside it appear in the shared image.
        parentLayout=(LinearLayout)findViewById(R.id.parent);

        progressBar=(ProgressBar)findViewById(R.id.pBar3);
        screenShotView = findViewById(R.id.screenShot);
        operatorImage =  findViewById(R.id.imageop);
        numberText =  findViewById(R.id.tv_number);
        amountText = findViewById(R.id.amountop);
        operatorRefText = findViewById(R.id.tvOpref);
        tranNoText = findViewById(R.id.tvTranNo);
        statusText = findViewById(R.id.status);
        operatorNameText = findViewById(R.id.opname);
        dateOpText =  findViewById(R.id.dateop);

        cashbackText = findViewById(R.id.tvcashback);
        balanceText =  findViewById(R.id.tvbalance);

        shareButton = findViewById(R.id.imgShare);

        dateTextView = findViewById(R.id.tv_date);

        usernameText = findViewById(R.id.tv_username);
        usernameText.setText(prefs.getString("Username", null));

        Intent detailIntent = getIntent();

        // These keys must match those set by the launching activity; the values are shown as
        // given.
        final String imgUrl = detailIntent.getStringExtra("image");
        final String amount = detailIntent.getStringExtra("amount");
        final String status = detailIntent.getStringExtra("status");
        final String date = detailIntent.getStringExtra("date");
        final String opname = detailIntent.getStringExtra("opname");
        final String number = detailIntent.getStringExtra("number");
        final String transactionNo = detailIntent.getStringExtra("txnid");
        final String oref = detailIntent.getStringExtra("Opref");
        final String cashback = detailIntent.getStringExtra("cashback");
        final String closingBal = detailIntent.getStringExtra("closingBal");

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pattern gives day-month-year, the literal word "at", then 24-hour time with
                // seconds.
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy 'at' HH:mm:ss");
                Date dateToday = new Date(System.currentTimeMillis());
                System.out.println(formatter.format(dateToday));

                // The date row is made visible before the capture so it appears in the image;
                // shareBitmap hides it again afterwards.
                dateTextView.setText(""+formatter.format(dateToday));
                dateTextView.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                // The 100 ms delay on the main looper gives the layout time to draw the newly
                // visible date row before the view is copied into the bitmap.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       screenShot(parentLayout);
                    }
                }, 100);
            }
        });

        Picasso.get().load(imgUrl).into(operatorImage);
        // Concatenating with an empty string shows a missing extra as the text "null" instead of
        // throwing.
        numberText.setText("" + number);
        amountText.setText("\u20B9 " + amount);
        operatorRefText.setText("" + oref);
        tranNoText.setText("" + transactionNo);
        statusText.setText("" + status);

        // Any status other than "Success" in any case, such as pending or failed, is shown in
        // yellow.
        if(status.equalsIgnoreCase("Success")){
            statusText.setTextColor(getResources().getColor(R.color.greendark));

        }
        else {

            statusText.setTextColor(getResources().getColor(R.color.yellow));
        }
        operatorNameText.setText("" + opname);
        dateOpText.setText("" + date);

        // Html.fromHtml renders any markup in the cashback and balance values; for example,
        // "<b>5</b>" appears as a bold 5.
        cashbackText.setText(Html.fromHtml("\u20B9 "+cashback));
        balanceText.setText(Html.fromHtml("\u20B9 "+closingBal));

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

    /**
     * The bitmap matches the view's current width and height, and view.draw paints the view's
     * present state into it, including the date row.
     */
    public void screenShot(View view) {

        // Define a bitmap with the same size as the view
        Bitmap  bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);

        // Bind a canvas to it
        Canvas canvas = new Canvas(bitmap);

        // draw the view on the canvas
        view.draw(canvas);

        // The on-screen preview is set before the chooser opens.
        screenShotView.setImageBitmap(bitmap);

        shareBitmap(bitmap);

    }
    /**
     * Each share writes to the same cache file, images/image.jpeg, so only the latest capture is
     * kept; mkdirs has no effect when the folder already exists.
     */
    private void shareBitmap(Bitmap  bitmap)
    {

        File imagesFolder = new File(getCacheDir(), "images");

        imagesFolder.mkdirs();

        File file = new File(imagesFolder, "/image.jpeg");

        try {

            FileOutputStream out = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();

            out.close();

        } catch (FileNotFoundException e) {

            // A write failure is only printed, and the URI is still built and shared for whatever
            // file exists.
            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        }

        // The authority string must match the FileProvider declared as the package name plus
        // ".provider", and that provider must expose the cache images folder.
        Uri uri = FileProvider.getUriForFile(
                RechargeDetails.this,
                getApplicationContext().getPackageName() + ".provider",

                file);

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The read grant lets the receiving app open the content URI without any storage
        // permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.putExtra(Intent.EXTRA_TEXT, "");

        intent.putExtra(Intent.EXTRA_STREAM, uri);

        intent.setType("image/jpeg");

        startActivity(Intent.createChooser(intent, "Share with"));

        // Hiding the date row here does not affect the shared image, which was captured before the
        // chooser started.
        dateTextView.setVisibility(View.GONE);

    }
    @Override
    protected void onStart() {
        // Hides the spinner again when the user comes back from the share chooser.
        progressBar.setVisibility(View.GONE);
        super.onStart();
    }

    @Override
    protected void onResume() {
        progressBar.setVisibility(View.GONE);
        super.onResume();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for request code 0 arrive here, but neither branch takes any action.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
            } else {
                // Permission denied
            }
            return;
        }
    }
}
