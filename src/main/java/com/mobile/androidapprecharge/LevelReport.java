/*
 * Shows a team summary and a grid of per-level member counts for the logged-in user. onCreate
 * binds the views, hides the summary card and calls fetchLevels as its last step. fetchLevels
 * sends the credentials stored in MyPrefs to getlevel.aspx through ApiRequestTask. On success,
 * populateReport parses the XML reply twice. The first <data> element fills the summary, and each
 * <Recharge> element is added to levels as one BillOption row. The grid's click listener indexes
 * that same levels list to open SingleLevelReport1 for the tapped level.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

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

public class LevelReport extends AppCompatActivity {

    private GridView gridView;
    /**
     * Rows of the level grid. Each fetchLevels call replaces it with a fresh list, populateReport
     * fills it, and the click listener reads the tapped row's level and Users from it.
     */
    private ArrayList<BillOption> levels;
    SharedPreferences prefs;
    private LevelAdapter levelAdapter;
    TextView tv_state;
    TextView tv_parent;
    TextView tv_name;
    TextView tv_total_team,tv_green_total,tv_red_total,tv_membership_status;
    private ProgressBar progressBar;
    @Override
    protected void onStart() {
        super.onStart();
        // The activity is about to become visible.
    }

    /**
     * Handles the action-bar up arrow, enabled in onCreate, by closing this screen. Any other item
     * goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Summary card. onCreate hides it, and populateReport shows it as soon as any response text
     * arrives, before parsing starts.
     */
    RelativeLayout cardLayout;
    /**
     * Returns the text of the first child of the first descendant named parName. It returns ""
     * when that descendant is empty, e.g. <Users/>. When no such descendant exists, item(0) is
     * null and getChildNodes throws NullPointerException, so callers depend on their enclosing try
     * blocks.
     */
    private static String getXmlValue(String parName, Element element) { NodeList nlList = element.getElementsByTagName(parName).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        if (nlList.item(0) != null) {
            return nValue.getNodeValue();
        } else {
            return "";
        }
    }
    /**
     * Sends the stored credentials to getlevel.aspx and fills the grid from the reply. If Username
     * or Password is missing from MyPrefs, URLEncoder.encode receives null and throws. The catch
     * then shows that exception's message as a toast, and no request is made.
     */
    private void fetchLevels() {
        try {
            String url = ApiConfig.baseUrl+ "getlevel.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");

            // A new empty list is bound to a new adapter before the request starts, so rows from
            // an earlier fetch are not shown while the reply is pending.
            levels = new ArrayList<>();
            levelAdapter = new LevelAdapter(this, R.layout.grid_item_layout_level_report, levels);
            gridView.setAdapter(levelAdapter);

            new ApiRequestTask(LevelReport.this, url, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // populateReport appends rows to levels and hides the progress bar. setItems
                    // then hands the filled list to the adapter.
                    populateReport(response);
                    levelAdapter.setItems(levels);
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(LevelReport.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                }
            }).execute();

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Parses the reply twice: first for the summary in the first <data> element, then for every
     * <Recharge> element as one grid row. Errors in the summary part are only printed, so the rows
     * can still load. An error in the row part jumps to the outer catch, which hides the progress
     * bar and shows the failure toast. Any rows added before the error stay in the list.
     */
    private void populateReport(String output){
        try {
            System.out.println(output);
            cardLayout.setVisibility(View.VISIBLE);
            try
            {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(output.getBytes())));
                // optional, but recommended
                doc.getDocumentElement().normalize();
                NodeList nlList = doc.getElementsByTagName("data");
                if (nlList.getLength() > 0)
                {
                    Element element = (Element) nlList.item(0);
                    String Total_Team = getXmlValue("TotalTeam", element);
                    String GreenTotal = getXmlValue("GreenTotal", element);
                    String RedTotal = getXmlValue("RedTotal", element);
                    String StateName = getXmlValue("statename", element);

                    // The parent text is "id - name". For example, ParentId 105 with an empty
                    // ParentName gives "105 - ", and that text is made visible. tv_parent stays
                    // hidden only when both values are empty.
                    String Parent="";
                    try
                    {
                        tv_parent.setVisibility(View.GONE);
                        String parentid = getXmlValue("ParentId", element);
                        String parentname = getXmlValue("ParentName", element);
                        String MemberStatus = getXmlValue("MemberStatus", element);
                        // Any case of "yes", e.g. "YES", counts as an active membership. Every
                        // other value, including an empty one, shows "Free".
                        if (MemberStatus.equalsIgnoreCase("yes"))
                        {
                            tv_membership_status.setText("Active");
                        }else {
                            tv_membership_status.setText("Free");
                        }
                        Parent = parentid+" - "+parentname;
                        if(parentid.equalsIgnoreCase("") && parentname.equalsIgnoreCase("")){
                            tv_parent.setVisibility(View.GONE);
                        }else{
                            tv_parent.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (Exception e_)
                    {
                        System.out.println(e_);
                    }


                    // Runs even if the parent block failed. In that case Parent is still empty,
                    // and tv_parent stays hidden from the first step of that block.
                    try
                    {
                        tv_total_team.setText(""+Total_Team);
                        tv_green_total.setText(""+GreenTotal);
                        tv_red_total.setText(""+RedTotal);
                        tv_state.setText(StateName);
                        tv_parent.setText(Parent);
                    }
                    catch (Exception e_)
                    {
                        e_.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(output.getBytes())));
            // optional, but recommended
            doc.getDocumentElement().normalize();
            NodeList nlList = doc.getElementsByTagName("Recharge");
            if (nlList.getLength() > 0)
            {
                // Non-element nodes are skipped. Each <Recharge> must contain Level, Levelcount,
                // Users, Active and Deactive; otherwise getXmlValue throws and the loop stops.
                for (int i = 0; i < nlList.getLength(); i++)
                {
                    Node nNode = nlList.item(i);
                    if (nNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element element = (Element) nNode;
                        String Level = getXmlValue("Level", element);
                        String Levelcount = getXmlValue("Levelcount", element);
                        String Users = getXmlValue("Users", element);
                        String Active = getXmlValue("Active", element);
                        String DeActive = getXmlValue("Deactive", element);

                        BillOption b = new BillOption();
                        b.setLevel(Level);
                        b.setLevelCount(Levelcount);
                        b.setUsers(Users);
                        b.setActive(Active);
                        b.setDeactive(DeActive);

                        levels.add(b);
                    }
                }
            }
            progressBar.setVisibility(View.GONE);

        }catch (Exception e){
            progressBar.setVisibility(View.GONE);
            Toast.makeText(LevelReport.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }
    /**
     * Binds every view before calling fetchLevels last, so all fields that populateReport and the
     * callbacks touch are already assigned when a reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_report);

        // Apply slide animation
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        setTitle("My Team Level Report");

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Initialize UI elements
        tv_state = findViewById(R.id.tv_state);
        tv_parent = findViewById(R.id.tv_parent);
        // tv_name shows the "Name" saved by the login screen. When no name is stored, getString
        // returns null and the text view is left empty.
        tv_name = findViewById(R.id.tv_name);

        // Set the stored name to the TextView
        tv_name.setText(prefs.getString("Name", null));

        tv_total_team = findViewById(R.id.tv_total_team);
        tv_green_total = findViewById(R.id.tv_green_total);
        tv_red_total = findViewById(R.id.tv_red_total);

        gridView = findViewById(R.id.gridView);
        tv_membership_status = findViewById(R.id.tv_membership_status);
        progressBar = findViewById(R.id.progressBar);

        cardLayout = findViewById(R.id.card_report);
        cardLayout.setVisibility(View.GONE);

        // Set item click listener for gridView
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes levels directly, so the list and the adapter's rows
                // must stay in the same order. The next screen receives that row's level and Users
                // strings.
                Intent intent = new Intent(LevelReport.this, SingleLevelReport1.class);
                intent.putExtra("level", levels.get(position).getLevel());
                intent.putExtra("Users", levels.get(position).getUsers());
                startActivity(intent);
            }
        });

        fetchLevels();
    }


    /**
     * Returns true without adding any items, so no options menu entries appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
