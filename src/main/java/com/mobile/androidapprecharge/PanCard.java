/*
 * Lets the user view the PAN number saved on the server or submit a new one with an image. On
 * start it calls getpancard.aspx with the stored credentials. handlePanResponse then shows either
 * the saved number and image or the entry form. A picked image is scaled to 1024 px on its longer
 * side, recompressed to at most 200 KB and shown in panImageView. Submit validates the form,
 * recompresses the image to at most 100 KB, Base64-encodes it and posts it to addpancard.aspx.
 * After success the screen restarts so the new data is fetched. The imageLabel text acts as the
 * flag for whether an image has been chosen, and each request shows progressBar until its handler
 * hides it.
 */
package com.mobile.androidapprecharge;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bcpdigital.app.R;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PanCard extends AppCompatActivity {

    TextInputEditText panNumberInput,otpInput;
    Button submitButton;
    TextView editButton,panCardText,imageLabel;
    /**
     * Shared instance from LoadingDialog.getInstance(); the Handler built in the constructor hides
     * it.
     */
    LoadingDialog loader;
    ImageView panImageView,uploadedImageView;
    /**
     * Request code that ties both picker launches to onActivityResult.
     */
    private static int PICK_IMAGE_REQUEST = 1;
    int panStatus;
    String responseXml="";

    SharedPreferences prefs;
    /**
     * insertPanLayout is the entry form and getPanLayout the saved-PAN view; the handlers below
     * show exactly one of them at a time.
     */
    LinearLayout otpLayout,insertPanLayout,getPanLayout;
    ProgressBar progressBar;

    /**
     * Builds a Handler that, on message 0, hides the loader and parses responseXml for a "data"
     * element. On "Success" it shows the server message, relabels submit to "UPDATE", reveals the
     * OTP layout and sets panStatus to 1; otherwise it shows the message.
     */
    public PanCard() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {

                    loader.hide();
                    // Create an instance of DocumentBuilderFactory
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    try {
                        // Create a DocumentBuilder
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        // Parse the XML
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseXml.getBytes())));

                        // Normalize the XML structure
                        doc.getDocumentElement().normalize();

                        // Get all the root elements
                        NodeList rootNodes = doc.getElementsByTagName("data");

                        // Check if there are any root nodes
                        if (rootNodes.getLength() > 0) {
                                Node rootNode = rootNodes.item(0);

                                Element rootElement = (Element) rootNode;

                                // Retrieve the values from the XML elements
                                String status=getElementText("status",rootElement);
                                String message=getElementText("message",rootElement);

                                // The status comparison ignores case, so "SUCCESS" and "success"
                                // also take this branch.
                                if(status.equalsIgnoreCase("Success")){
                                    showMessageDialog(message);
                                    submitButton.setText("UPDATE");
                                    otpLayout.setVisibility(View.VISIBLE);
                                    panStatus=1;

                                }else{
                                    showMessageDialog(message);
                                }
                        }

                    }catch (Exception e) {
                        // A parse failure is shown to the user as the exception message in the
                        // same dialog.
                        showMessageDialog(e.getMessage());
                    }

                }
            }
        };
    }

    /**
     * Needs panImageView to hold a BitmapDrawable, which is the case after a pick (setImageBitmap)
     * or after the edit button copies the loaded image. The submit handler only calls this after
     * the label changes from its placeholder text.
     */
    private void uploadPanCard() {
           progressBar.setVisibility(View.VISIBLE);

        Bitmap bitmap = ((BitmapDrawable) panImageView.getDrawable()).getBitmap();

        byte[] compressedBytes = compressBitmapUnder100Kb(bitmap);
        // Base64.DEFAULT wraps lines. A 100 KB JPEG (102400 bytes) becomes about 136534 characters
        // before the line breaks.
        String base64Image = Base64.encodeToString(compressedBytes, Base64.DEFAULT);

        String url = ApiConfig.baseUrl + "addpancard.aspx";
            HashMap<String, String> postData = new HashMap<>();
            // getString returns null when nothing is saved, so the field is then put as null in
            // the map.
            postData.put("UserName", prefs.getString("Username",null));
            postData.put("Password", prefs.getString("Password",null));
            postData.put("PanNo", panNumberInput.getText().toString());
            postData.put("Image", base64Image);
            // Log the field names only, the values carry the credentials
            System.out.println(postData.keySet());

            // Create an instance of FormPostTask
            FormPostTask formPostTask = new FormPostTask(this, url, postData, new ResponseCallback() {
                @Override
                public void onSuccess(String responseData) {
                    // The String returned by handleUploadResponse is not used here.
                    handleUploadResponse(responseData);

                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(PanCard.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                }
            });

            // Execute the form post task
            formPostTask.execute();
    }
    // Compress a bitmap to be under 100Kb
    private byte[] compressBitmapUnder100Kb(Bitmap originalBitmap) {
        int maxSize = 100; // 100 KB
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        int quality = 100; // Initial quality
        int compressedSize;
        do {
            // Without reset, each pass would append to the previous encoding and the measured size
            // would only grow.
            outputStream.reset(); // Reset the output stream for each iteration
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            compressedSize = outputStream.toByteArray().length / 1024; // Size in KB

            // Decrease the quality for the next iteration
            quality -= 10;
        } while (compressedSize > maxSize);

        // The bytes of the last pass, the first encoding that fit.
        return outputStream.toByteArray();
    }

    /**
     * Same shrinking loop with a 200 KB limit, but decoded back to a Bitmap for display. The image
     * therefore passes through JPEG loss here and again when uploadPanCard encodes it under 100
     * KB.
     */
    private Bitmap compressBitmapUnder200Kb(Bitmap originalBitmap) {
        int maxSize = 200; // 200 KB
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        int quality = 100; // Initial quality
        int compressedSize;
        do {
            outputStream.reset(); // Reset the output stream for each iteration
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            compressedSize = outputStream.toByteArray().length / 1024; // Size in KB

            // Decrease the quality for the next iteration
            quality -= 10;
        } while (compressedSize > maxSize);

        // Decode the compressed byte array into a Bitmap
        ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        // With null options the bitmap is decoded at full size.
        return BitmapFactory.decodeStream(inputStream, null, null);
    }
    /**
     * Returns the text of the first tagName descendant, or "" when it has no child node; a missing
     * tag makes item(0) null and getChildNodes throw.
     */
    private static String getElementText(String tagName, Element element) {
        NodeList nodeList = element.getElementsByTagName(tagName).item(0).getChildNodes();
        Node node = (Node) nodeList.item(0);
        return (node != null) ? node.getNodeValue() : "";
    }
    /**
     * Parses the upload reply's first "data" element. On "Success" it resets the form and shows a
     * dialog whose OK restarts the screen; otherwise it shows the server message. The return value
     * is always "notfound".
     */
    private String handleUploadResponse(String response) {
        try {
            System.out.println(response);
            // Parse the XML response and extract data
            // Create an instance of DocumentBuilderFactory
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // Create a DocumentBuilder
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                // Parse the XML
                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));

                // Normalize the XML structure
                doc.getDocumentElement().normalize();

                // Get all the root elements
                NodeList rootNodes = doc.getElementsByTagName("data");

                // Check if there are any root nodes
                if (rootNodes.getLength() > 0) {
                    Node rootNode = rootNodes.item(0);

                    Element rootElement = (Element) rootNode;

                    // Retrieve the values from the XML elements
                    String status = getElementText("status", rootElement);
                    String message = getElementText("message", rootElement);


                    if (status.equalsIgnoreCase("Success")){

                       // Resetting the image and the placeholder label puts the form back in its
                       // "no image chosen" state, so the submit check asks for a new pick.
                       panImageView.setImageResource(R.drawable.pancardimage);
                       imageLabel.setText("Upload PanCard image");
                       panNumberInput.setText("");
                       otpInput.setText("");
                       otpLayout.setVisibility(View.GONE);
                        showMessageDialogAndReload(message);
                    }else {
                        showMessageDialog(message);
                    }
                }

                // Reached for both statuses and when no "data" element exists, so the spinner is
                // cleared in each of those cases.
                progressBar.setVisibility(View.GONE);

            }catch (Exception e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                // A parse failure, including a missing status or message tag, clears the spinner
                // and shows a toast.
                Toast.makeText(PanCard.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "notfound";
    }

    /**
     * Chooses which layout to show. The saved-PAN view appears only when status is "Success" and
     * the PanCard tag is non-empty; every other parsed outcome shows the entry form. Parse
     * exceptions are only printed, so neither layout is changed and the spinner stays.
     */
    private void handlePanResponse(String response) {
        try {
            System.out.println(response);
            // Parse the XML response and extract data
            // Create an instance of DocumentBuilderFactory
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // Create a DocumentBuilder
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                // Parse the XML
                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));

                // Normalize the XML structure
                doc.getDocumentElement().normalize();

                // Get all the root elements
                NodeList rootNodes = doc.getElementsByTagName("data");

                // Check if there are any root nodes
                if (rootNodes.getLength() > 0) {
                    Node rootNode = rootNodes.item(0);

                    Element rootElement = (Element) rootNode;

                    // Retrieve the values from the XML elements
                    String status = getElementText("status", rootElement);
                    // The value is not kept, but the lookup still throws if the reply has no
                    // message tag, which sends control to the catch before any layout change.
                    getElementText("message", rootElement);


                    if (status.equalsIgnoreCase("Success")){

                        String pancard=getElementText("PanCard",rootElement);
                        String panPicture=getElementText("PanCardimage",rootElement);

                        // A successful reply with an empty PanCard tag means nothing is saved yet,
                        // so the entry form is shown.
                        if(pancard.length()==0){
                                insertPanLayout.setVisibility(View.VISIBLE);
                                getPanLayout.setVisibility(View.GONE);

                        }else{
                                insertPanLayout.setVisibility(View.GONE);
                                getPanLayout.setVisibility(View.VISIBLE);
                               panCardText.setText(pancard+"");

                            // Picasso loads the image from the PanCardimage value. NO_CACHE skips
                            // the memory-cache lookup, so a freshly uploaded image is fetched
                            // again rather than served from an earlier load.
                            RequestCreator creator = Picasso.get().load(panPicture);
                            creator.memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE);
                            creator.into(uploadedImageView);
                        }

                    }else {
                        insertPanLayout.setVisibility(View.VISIBLE);
                        getPanLayout.setVisibility(View.GONE);
                    }
                }else {
                    insertPanLayout.setVisibility(View.VISIBLE);
                    getPanLayout.setVisibility(View.GONE);
                }

                progressBar.setVisibility(View.GONE);

            }catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the spinner and requests the saved PAN with URL-encoded credentials. handlePanResponse
     * or onError hides the spinner, and a failure while building the URL is only printed.
     */
    private void fetchPanCard() {
        try {
            progressBar.setVisibility(View.VISIBLE);

            String urlString = ApiConfig.baseUrl + "getpancard.aspx?UserName="+
                    URLEncoder.encode(prefs.getString("Username",null), "UTF-8")
                    + "&Password=" +
                    URLEncoder.encode(prefs.getString("Password",null), "UTF-8");

            // Log the endpoint only, the full URL carries the credentials
            System.out.println("OUTPUT:..............."+ApiConfig.baseUrl + "getpancard.aspx");
            // Create and execute the API request task with GET method
            ApiRequestTask task = new ApiRequestTask(this, urlString, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    handlePanResponse(response);
                }

                @Override
                public void onError() {
                    // API request or response processing failed
                    progressBar.setVisibility(View.GONE);
                }
            });

            // Execute the API request task
            task.execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Scales uniformly so the longer side becomes maxSize, which also enlarges small images. For
     * example, 3000x2000 with 1024 gives min(0.3413, 0.512) = 0.3413, so 1024x683; 800x600 gives
     * min(1.28, 1.7067) = 1.28, so 1024x768.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float maxSize, boolean filter) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        float scaleFactor = Math.min(maxSize / width, maxSize / height);

        int scaledWidth = Math.round(width * scaleFactor);
        int scaledHeight = Math.round(height * scaleFactor);

        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, filter);
    }

    /**
     * Inflates the shared dialog layout against the content view for layout parameters only
     * (attachToRoot false). The OK button just dismisses the dialog.
     */
    private void showMessageDialog(String message) {
        // Inflate the dialog layout
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The OK listener can be attached after show() because the button belongs to the dialog's
        // own view.
        View dialogView = LayoutInflater.from(PanCard.this).inflate(R.layout.my_dialog, viewGroup, false);

        // Find the TextView and Button in the dialog layout
        TextView textView = dialogView.findViewById(R.id.tvDialogText);
        Button button = dialogView.findViewById(R.id.buttonOk);

        // Set the text for the TextView
        textView.setText(message);

        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(PanCard.this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        // Show the dialog
        dialog.show();
        // Set click listener for the button
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close the dialog
                dialog.dismiss();
            }
        });

    }

    /**
     * Same dialog, but OK also finishes this screen and starts a new PanCard, whose onCreate
     * fetches the data that was just saved.
     */
    private void showMessageDialogAndReload(String message) {
        // Inflate the dialog layout
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(PanCard.this).inflate(R.layout.my_dialog, viewGroup, false);

        // Find the TextView and Button in the dialog layout
        TextView textView = dialogView.findViewById(R.id.tvDialogText);
        Button button = dialogView.findViewById(R.id.buttonOk);

        // Set the text for the TextView
        textView.setText(message);

        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(PanCard.this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        // Show the dialog
        dialog.show();
        // Set click listener for the button
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close the dialog
                dialog.dismiss();
                finish();
                startActivity(new Intent(PanCard.this, PanCard.class));
            }
        });

    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already granted or the API level is below 23.
     * Otherwise it requests the permission with code 1 and returns false;
     * onRequestPermissionsResult only acts on code 2001.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted, request it
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                return false;
            }
            // Permission is granted
            return true;
        } else {
            // Permissions are automatically granted on devices running Android versions below Marshmallow
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and empty results.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();
            try {
                // Loads the full-size picked image, shrinks it to at most 1024 px per side, then
                // recompresses it to at most 200 KB before display.
                Bitmap selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                Bitmap resizedBitmap = scaleBitmap(selectedBitmap, 1024 ,true);
                Bitmap compressedBitmap = compressBitmapUnder200Kb(resizedBitmap);
                 panImageView.setImageBitmap(compressedBitmap);
                // Changing the label marks an image as chosen, which is what the submit check
                // tests. If loading fails, the exception is printed and the label keeps its
                // placeholder.
                imageLabel.setText("Pan Card Image");
            }catch (Exception e){
                System.out.println(e);
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pancard);
        overridePendingTransition(R.anim.right_move,R.anim.move_left);

        prefs= getSharedPreferences("MyPrefs", MODE_PRIVATE);
// Enable the back button in the app bar

        setTitle("Pan Card");
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        if (!checkStoragePermission()) {
            // Permissions not granted, request them
            checkStoragePermission();
        }


        // Must be assigned before the constructor's Handler hides the loader.
        loader = LoadingDialog.getInstance();


        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String image = intent.getStringExtra("image");
        progressBar = findViewById(R.id.pBar3);
        // Runs before the layouts below are looked up; its callbacks use insertPanLayout,
        // getPanLayout and the image views, so they must arrive only after onCreate has assigned
        // them.
        fetchPanCard();

        editButton=findViewById(R.id.tv_edit);
        panCardText=findViewById(R.id.tv_pancard);
        uploadedImageView=findViewById(R.id.uploadImage2);
        otpLayout=findViewById(R.id.ll_otp);
        insertPanLayout=findViewById(R.id.ll_insert_pan);
        getPanLayout=findViewById(R.id.ll_get_pan);
        submitButton=findViewById(R.id.bttnRecharge);
        panNumberInput=findViewById(R.id.et_pancard);
        otpInput = findViewById(R.id.et_otp);
        imageLabel=findViewById(R.id.imageText);
        panImageView=findViewById(R.id.uploadImage);

        // Switches to the entry form, prefilled with the saved number and, once loaded, the saved
        // image, so the user can resubmit without picking again.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertPanLayout.setVisibility(View.VISIBLE);
                getPanLayout.setVisibility(View.GONE);
                panNumberInput.setText(panCardText.getText().toString());
                if (uploadedImageView.getDrawable() != null) { // else the saved image hasn't loaded: one must be picked
                    panImageView.setImageDrawable(uploadedImageView.getDrawable());
                    imageLabel.setText("Pan Card Image");
                }

            }
        });
        panImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check for storage permission, which Android 11 and later no longer grant (the picker needs none)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Permission not granted, request permission
                    ActivityCompat.requestPermissions(PanCard.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2001);
                } else {
                    // Permission already granted, open image picker
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);

                    // Wrapped in a chooser; the result returns to onActivityResult under
                    // PICK_IMAGE_REQUEST.
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
                }
            }
        });
        // Set click listener for the "Submit" button
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order. An empty number puts an error on the field. A label still
                // reading the placeholder (compared ignoring case), such as when a number was
                // typed but no image picked, shows "Select Image". Only then does the upload
                // start.
                if(panNumberInput.getText().toString().length()==0){
                    panNumberInput.requestFocus();
                    panNumberInput.setError("Enter PanCard Number");
                  return;
                }else if (imageLabel.getText().toString().equalsIgnoreCase("Upload PanCard image")){
                    showMessageDialog("Select Image");
                    return;
                }
                uploadPanCard();
            }
        });


    }

    /**
     * Returns true without inflating anything, so the menu stays empty while the up arrow still
     * works.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Closes the screen when the up arrow enabled in onCreate is pressed.
            case android.R.id.home:
                // Handle back button click
                finish();
                return true;
            // Handle other menu item clicks
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the picker's permission code is handled; a grant opens the same picker as the image
        // click, and a denial is only logged.
        if (requestCode == 2001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, open image picker
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
            } else {
                // Permission denied
                Log.d("PERMISSION", "DENIED");
            }
        }
    }
}
