/*
 * Fetches the signed-in user's records from getdirect.aspx, using the username and password stored
 * in the "MyPrefs" preferences, and shows them in a RecyclerView. parseRecharges turns every
 * "Recharge" XML element into a RechargeRecord and appends it to the shared records list. The
 * adapter is then rebuilt over that list. Three buttons pass a constraint to the current adapter's
 * filter and show the progress bar until filtering reports back. The menu's search view builds a
 * new adapter from the records whose name or mobile matches the typed text. onCreate must bind
 * every view and read prefs before calling loadRecharges, because the callbacks and listeners use
 * those fields.
 */
package com.mobile.androidapprecharge;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bcpdigital.app.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MyDirect extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Replaced several times: once before the request, again after a successful response, and
     * again on each search keystroke; the filter buttons always act on whichever adapter this
     * field holds when they are clicked.
     */
    private RechargeAdapter adapter;
    /**
     * Set only in the success callback and reused by the search listener when it swaps adapters.
     */
    RecyclerView.LayoutManager layoutManager;
    private ProgressBar progressBar;
    /**
     * Filled by parseRecharges and read by the search listener as the full, unfiltered set; a new
     * empty list is assigned on each loadRecharges call.
     */
    private ArrayList<RechargeRecord> records;

    SharedPreferences prefs;
    Button buttonRed,buttonGreen,buttonAll;
    /**
     * Backgrounds that mark the selected filter; the layout for the All button is a local in
     * onCreate.
     */
    LinearLayout buttonRedColor,buttonGreenColor;


    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Finds the first descendant named tagName and returns the value of its first child node, or
     * "" when that element is empty (for example <Mobile/>). If the tag is absent, item(0) yields
     * null and getChildNodes throws, which ends parsing in the caller's catch.
     */
    private static String getElementText(String tagName, Element element) {
        NodeList nodeList = element.getElementsByTagName(tagName).item(0).getChildNodes();
        Node node = nodeList.item(0);
        return (node != null) ? node.getNodeValue() : "";
    }
    /**
     * Builds a GET URL with both stored credentials URL-encoded as UTF-8, prepares an empty list
     * and adapter, then hands the URL to ApiRequestTask, whose callback parses the reply and
     * attaches the list.
     */
    private void loadRecharges() {
        try {
            String url = ApiConfig.baseUrl + "getdirect.aspx?UserName=" +
                    URLEncoder.encode(prefs.getString("Username",null), "UTF-8")
                    + "&Password=" +
                    URLEncoder.encode(prefs.getString("Password",null), "UTF-8");

            // Log the endpoint only, the full URL carries the credentials
            System.out.println("OUTPUT:........"+ApiConfig.baseUrl + "getdirect.aspx");
            // A fresh list, so a reload does not add to old entries and the search listener has a
            // list to iterate even before any reply.
            records = new ArrayList<>();
            adapter = new RechargeAdapter(this, records); // the filters work before the answer and after a failure
            ApiRequestTask task = new ApiRequestTask(this, url, new ResponseCallback() {
                @Override
                public void onSuccess(String responseData) {
                    // Parsing must finish before the adapter below is built, so the adapter sees
                    // the filled list.
                    parseRecharges(responseData);

                    // Set up the RecyclerView and its adapter
                    recyclerView.setHasFixedSize(true);
                    layoutManager = new LinearLayoutManager(MyDirect.this);
                    // Replaces the placeholder adapter created before the request, so the buttons
                    // filter the loaded records from now on.
                    adapter = new RechargeAdapter(MyDirect.this, records);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                }

                @Override
                public void onError() {
                    // On failure the empty placeholder adapter remains, so the filter buttons
                    // still have an adapter to call.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(MyDirect.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                }
            });
           task.execute();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Parses the whole reply as a DOM document and copies seven child tags of each "Recharge"
     * element into a new RechargeRecord. Any parse or lookup exception is printed, and records
     * keeps only the entries added before it.
     */
    private void parseRecharges(String responseData) {
        try {
            System.out.println(responseData);
            // Parse the XML response and extract data
            // Create an instance of DocumentBuilderFactory
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // Create a DocumentBuilder
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                // Parse the XML
                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseData.getBytes())));

                // Normalize the XML structure
                doc.getDocumentElement().normalize();

                // Get all the root elements
                NodeList rootNodes = doc.getElementsByTagName("Recharge");

                // Check if there are any root nodes
                if (rootNodes.getLength() > 0) {
                    // Iterate through each root node
                    for (int i = 0; i < rootNodes.getLength(); i++) {
                        Node rootNode = rootNodes.item(i);

                        if (rootNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element rootElement = (Element) rootNode;

                            // Retrieve the values from the XML elements
                            String id = getElementText("Id", rootElement);
                            String name = getElementText("Name", rootElement);
                            String username = getElementText("Username", rootElement);
                            String adddate = getElementText("Adddate", rootElement);
                            String status = getElementText("Status", rootElement);
                            String mobile = getElementText("Mobile", rootElement);
                            String gender = getElementText(
                                    "Gender", rootElement);

                            RechargeRecord r=new RechargeRecord();
                            r.setId(id);
                            r.setName(name);
                            r.setUsername(username);
                            r.setAddDate(adddate);
                            r.setStatus(status);
                            r.setMobile(mobile);
                            r.setGender(gender);
                            // Appended to the shared list that the success callback then wraps in
                            // a new adapter and that the search listener scans.
                            records.add(r);
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                } else {
                    // With no "Recharge" element (for example a reply of <Root/>), all three
                    // filter buttons are disabled because there is nothing to filter, and a toast
                    // says so.
                    buttonAll.setEnabled(false);
                    buttonGreen.setEnabled(false);
                    buttonRed.setEnabled(false);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(this, "No record", Toast.LENGTH_SHORT).show();
                }

            }catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_direct);
        overridePendingTransition(R.anim.right_move,R.anim.move_left);

        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        buttonRed = findViewById(R.id.buttonRed);
        buttonGreen = findViewById(R.id.buttonGreen);
        buttonAll = findViewById(R.id.buttonAll);
        buttonRedColor=findViewById(R.id.buttonRedColor);
        buttonGreenColor=findViewById(R.id.buttonGreenColor);
        // Declared final because the anonymous click listeners below capture it.
        final LinearLayout buttonAllcolor=findViewById(R.id.buttonAllcolor);
        prefs= getSharedPreferences("MyPrefs", MODE_PRIVATE);
// Enable the back button in the app bar

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Check if the CALL_PHONE permission is already granted
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // Request the CALL_PHONE permission
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CALL_PHONE},
                    1);
        }

        setTitle("My Direct");

        // Must come after prefs and the views are assigned, since it reads the credentials and its
        // callbacks touch recyclerView and progressBar.
        loadRecharges();
        // Highlights its own layout, whites out the other two, and sends the constraint "no" to
        // the adapter's filter.
        buttonRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                buttonRedColor.setBackgroundColor(getResources().getColor(R.color.colorPrimarySelected));
                buttonGreenColor.setBackgroundColor(getResources().getColor(R.color.white));
                buttonAllcolor.setBackgroundColor(getResources().getColor(R.color.white));
                // The lambda is the filter listener; it runs once the filter publishes its result
                // and hides the progress bar shown at the start of the click.
                adapter.getFilter().filter("no", count -> progressBar.setVisibility(View.GONE));
            }
        });
        // Same pattern as the red button, with the constraint "yes" and the green layout
        // highlighted.
        buttonGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);

                buttonRedColor.setBackgroundColor(getResources().getColor(R.color.white));
                buttonGreenColor.setBackgroundColor(getResources().getColor(R.color.colorPrimarySelected));
                buttonAllcolor.setBackgroundColor(getResources().getColor(R.color.white));

                adapter.getFilter().filter("yes", count -> progressBar.setVisibility(View.GONE));

            }
        });
        // Sends an empty constraint; what the adapter shows for it is decided inside
        // RechargeAdapter.
        buttonAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);

                buttonRedColor.setBackgroundColor(getResources().getColor(R.color.white));
                buttonGreenColor.setBackgroundColor(getResources().getColor(R.color.white));
                buttonAllcolor.setBackgroundColor(getResources().getColor(R.color.colorPrimarySelected));

                adapter.getFilter().filter("", count -> progressBar.setVisibility(View.GONE));
            }
        });
    }

    /**
     * Inflates the search menu, restyles the search icon, and installs the listener that filters
     * records as the user types.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        //getting the search view item
        MenuItem item = menu.findItem(R.id.menuSearch);

        SearchView searchView = (SearchView) item.getActionView();

        // Get a reference to the magnifying glass icon in the search view
        ImageView searchButton = searchView.findViewById(getResources().getIdentifier("android:id/search_button", null, null));

        // Set the icon for the magnifying glass
        searchButton.setImageResource(R.drawable.ic_filter);

        // Set the color of the magnifying glass icon to white
        searchButton.setColorFilter(getResources().getColor(R.color.white));


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; filtering happens on
                // each text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                System.out.println("output:......."+newText);
                // Collects records whose name or mobile contains newText, ignoring case. For
                // example, "98" matches mobile "9876543210", and an empty string matches every
                // record because contains("") is true, which restores the full list.
                ArrayList<RechargeRecord> filteredList = new ArrayList<>();

                for (int i = 0; i < records.size(); i++) {

                    RechargeRecord record = records.get(i);
                    System.out.println("output:......."+newText);
                   if(record.getName().toUpperCase().contains(newText.toUpperCase()) || record.getMobile().toUpperCase().contains(newText.toUpperCase()) ){
                       filteredList.add(record);
                   }

                    // Rebuilt and attached on each pass, so after the last record it shows all
                    // matches. When records is empty the loop never runs and the current adapter
                    // stays. The field now points to the filtered adapter, so later button filters
                    // act on the search result.
                    adapter=new RechargeAdapter(MyDirect.this, filteredList);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);

                }

                // Returning false lets the SearchView also apply its default handling.
                return false;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen and returns to the previous one.
            case android.R.id.home:
                // Handle back button click
                finish();
                return true;
            // Handle other menu item clicks
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
