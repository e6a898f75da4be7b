/*
 * Shows the users listed for one level as RechargeRecord rows, with status filter buttons and a
 * name search. onCreate reads the level number and user ids from the launching intent. It posts
 * them, together with the stored login, to getlevelusers.aspx through fetchUsers, and parseUsers
 * then fills the shared users list from the XML reply. The red, green and all buttons set
 * statusFilter and run the adapter's own filter. The search box rebuilds the adapter from the full
 * users list using the same statusFilter, so the two filters combine. The level also decides
 * whether mobile numbers are kept.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bcpdigital.app.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SingleLevelReport1 extends AppCompatActivity {
    private  ProgressBar progressBar;
    /**
     * Holds the full result of the fetch; the search always starts from this list, never from the
     * adapter's filtered view.
     */
    private ArrayList<RechargeRecord> users;


    RecyclerView recyclerView;

    private  RechargeAdapter recordAdapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Returns the value of the first child node of the first matching tag, or an empty string when
     * that tag is empty; the tag itself has to be present.
     */
    private static String getElementText(String tagName, Element element) {
        NodeList nodeList = element.getElementsByTagName(tagName).item(0).getChildNodes();
        Node node = nodeList.item(0);
        if (node != null)
            return nodeList.item(0).getNodeValue();
        return "";
    }
    LinearLayout greenColorLayout,redColorLayout;
    /**
     * Holds yes, no, or empty for all. The buttons set it and the search reads it, so both filters
     * agree on the status.
     */
    String statusFilter="";
    Button redButton,greenButton,allButton;
SharedPreferences prefs;
String userIds;
/**
 * Parsed from the level extra; at level 2 or higher parseUsers stores an empty mobile number for
 * every record.
 */
int level;
    /**
     * Starts an asynchronous form post. The layout manager and the adapter reach the RecyclerView
     * only in onSuccess, after parseUsers has filled users. onError hides the progress bar and
     * shows a toast. An exception while setting up the request is shown as a toast carrying its
     * message.
     */
    private void fetchUsers(final String url, HashMap<String, String> params)
    {
        try{

            System.out.println(url);
            // only the parameter names are logged, the values include the password
            System.out.println(params.keySet());

            // A new list is created rather than the old one cleared, so parseUsers fills a fresh
            // list for this fetch.
            users= new ArrayList<>();
            recordAdapter = new RechargeAdapter(this, users); // the filters work before the answer and after a failure
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(this);
            FormPostTask task = new FormPostTask(this, url, params, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    parseUsers(response);
                    // A new adapter over the filled list replaces the placeholder made before the
                    // request, so later button filters work on the received rows.
                    recordAdapter = new RechargeAdapter(SingleLevelReport1.this,users);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(recordAdapter);
                }
                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                    // Handle the error case

                    Toast.makeText(SingleLevelReport1.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                }
            });
            task.execute();

        }catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Appends one RechargeRecord per Recharge element to users. The progress bar is hidden whether
     * records are found, none are found, or parsing fails.
     */
    private void parseUsers(String xml) {
        try {
            System.out.println(xml);
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(xml.getBytes()));
                Document doc = db.parse(is);
                // Normalizing merges adjacent text nodes so each tag's value is read as one first
                // child.
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("Recharge");
                if (nList.getLength() > 0) {
                    for (int i = 0; i < nList.getLength(); i++) {
                        Node node = nList.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {

                            Element elem = (Element) node;

                            String Id = getElementText("Id", elem);
                            String Name = getElementText("Name", elem);
                            String Username = getElementText("Username", elem);
                            String Adddate = getElementText("Adddate", elem);
                            String Status = getElementText("Status", elem);
                            String Mobile = getElementText("Mobile", elem);
                            String Gender = getElementText("Gender", elem);
                            // mobile numbers are only shown for the first level
                            if(level>1){
                                Mobile="";
                            }
                            RechargeRecord user=new RechargeRecord();
                            user.setId(Id);
                            user.setName(Name);
                            user.setUsername(Username);
                            user.setAddDate(Adddate);
                            user.setStatus(Status);
                            user.setMobile(Mobile);
                            user.setGender(Gender);
                            users.add(user);
                        }

                    }
                    progressBar.setVisibility(View.GONE);
                } else {
                    // With no records there is nothing to filter, so all three status buttons are
                    // disabled.
                    allButton.setEnabled(false);
                    greenButton.setEnabled(false);
                    redButton.setEnabled(false);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(SingleLevelReport1.this, "No record", Toast.LENGTH_SHORT).show();

                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A parse failure shows the same failure toast as a network error.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SingleLevelReport1.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_level_report1);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        redButton=findViewById(R.id.buttonRed);
        greenButton=findViewById(R.id.buttonGreen);
        allButton=findViewById(R.id.buttonAll);
        redColorLayout=findViewById(R.id.buttonRedColor);
        greenColorLayout=findViewById(R.id.buttonGreenColor);
        final LinearLayout allColorLayout=findViewById(R.id.buttonAllcolor);
        recyclerView=findViewById(R.id.recyclerView);
        // Username and Password are read from the MyPrefs store; a missing key puts null into the
        // request parameters.
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Asks for phone-call permission with request code 1; the request below goes ahead without
        // waiting for the answer.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
        }
        Intent intent=getIntent();
        String levs=intent.getStringExtra("level");
        // The level extra has to be a whole-number string; otherwise Integer.parseInt throws
        // before any request is made.
        level=Integer.parseInt(levs);
       userIds=intent.getStringExtra("Users");
        // The title shows the raw extra, for example Level 2.
        setTitle("Level "+levs );

        String url=ApiConfig.baseUrl + "getlevelusers.aspx";
        HashMap<String, String> params = new HashMap<>();
        params.put("UserName", prefs.getString("Username", null));
        params.put("Password", prefs.getString("Password", null));
        // The Users extra is sent unchanged as the userid parameter.
        params.put("userid", userIds);
        fetchUsers(url, params);

        // Each of the three buttons records its filter value, highlights its own colour strip and
        // resets the other two to white. It then runs the adapter filter, showing the progress bar
        // until the filter reports back.
        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusFilter="no";
                System.out.println("no");
                progressBar.setVisibility(View.VISIBLE);
                redColorLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimarySelected));
                greenColorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                allColorLayout.setBackgroundColor(getResources().getColor(R.color.white));

                Filter filter = recordAdapter.getFilter();
                // The listener hides the progress bar once the filter has published its result.
                filter.filter("no", count -> progressBar.setVisibility(View.GONE));

            }
        });
        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusFilter="yes";
                System.out.println("yes");
                progressBar.setVisibility(View.VISIBLE);

                redColorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                greenColorLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimarySelected));
                allColorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                Filter filter = recordAdapter.getFilter();
                filter.filter("yes", count -> progressBar.setVisibility(View.GONE));
            }
        });
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty value is the all state, which the search treats as no status check.
                statusFilter="";
                System.out.println("");
                progressBar.setVisibility(View.VISIBLE);

                redColorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                greenColorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                allColorLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimarySelected));
                Filter filter = recordAdapter.getFilter();
                filter.filter("", count -> progressBar.setVisibility(View.GONE));
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search,menu);
        MenuItem mSearchMenuItem = menu.findItem(R.id.menuSearch);
        SearchView searchView=(SearchView) mSearchMenuItem.getActionView();

        int searchIconId = getResources().getIdentifier("android:id/search_button", null, null);

        ImageView searchIcon = searchView.findViewById(searchIconId);

        // replace the search icon and tint it white
        searchIcon.setImageResource(R.drawable.ic_filter);
        searchIcon.setColorFilter(getResources().getColor(R.color.white));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Runs on every keystroke over the full users list. When statusFilter is yes or
                // no, a record must match that status, ignoring case, and contain the query in its
                // name or username; otherwise name or username alone decides. For example, after
                // the red button (no), the query ra01 keeps a record with username ra01 and status
                // No but drops one with status Yes.
                System.out.println("output:......."+query);
                ArrayList<RechargeRecord> filteredList = new ArrayList<>();

                for (int i=0; i<users.size(); i++){
                    RechargeRecord rechargeRecord = users.get(i);
                    System.out.println("output:......."+query);
                    if(statusFilter.equalsIgnoreCase("yes") || statusFilter.equalsIgnoreCase("no")) {
                        if((rechargeRecord.getName().toUpperCase().contains(query.toUpperCase()) ||  rechargeRecord.getUsername().toUpperCase().contains(query.toUpperCase())) && rechargeRecord.getStatus().equalsIgnoreCase(statusFilter) ) {
                            filteredList.add(rechargeRecord);
                        }
                    }else {
                        if(rechargeRecord.getName().toUpperCase().contains(query.toUpperCase()) ||  rechargeRecord.getUsername().toUpperCase().contains(query.toUpperCase())) {
                            filteredList.add(rechargeRecord);
                        }
                    }
                    // The adapter is rebuilt after each record, so the list ends up showing every
                    // match. If users is empty the shown adapter is left unchanged. Because
                    // recordAdapter now points at the search result, a later button filter works
                    // on these matches only.
                    recordAdapter = new RechargeAdapter(SingleLevelReport1.this, filteredList);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(recordAdapter);
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up arrow closes this screen and returns to the one that opened it.
                finish();


                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
