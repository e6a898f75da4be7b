/*
 * Fetches the user's super bonus records with their stored credentials and shows them in a table
 * that ends in a total row. onCreate starts a single load. The success callback rebuilds the
 * header with addHeaderRow, then parseBonusReport reads Recharge elements into four parallel
 * arrays, appends one row per record and a last row with the summed Amount values. The header must
 * come first because addHeaderRow clears the table. A parse, missing-tag or number error leaves
 * just the header and shows "Server Error".
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bcpdigital.app.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DailySuperBonusReport extends AppCompatActivity implements View.OnClickListener {
    private ProgressBar progressBar;
    SharedPreferences preferences;
    /**
     * The "1" placeholders are replaced only when a response has at least one record; they are
     * never drawn on their own.
     */
    String[] ids = {"1"};
    String[] types = {"1"};
    String[] amounts ={"1"};
    String[] dates = {"1"};

    private TableRow.LayoutParams createRowParams() {
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT);
        params.setMargins(2, 0, 0, 2);
        return params;
    }

    /**
     * Layout for label cells (header and total row): 20dp high with wider margins; at density 3.0
     * the height is 60.1, truncated to 60 px.
     */
    private TableRow.LayoutParams createTotalRowParams() {
        int height = (int) (20 * getApplicationContext()
                .getResources().getDisplayMetrics().density + 0.1f);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, height);
        params.setMargins(12, 5, 5, 12);
        return params;
    }


    /**
     * Data cells are 22dp high; at density 2.0 this is 44.1, giving 44 px.
     */
    private TableRow.LayoutParams createCellParams() {
        int height = (int) (22 * getApplicationContext()
                .getResources().getDisplayMetrics().density + 0.1f);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, height);
        params.setMargins(2, 0, 0, 2);
        return params;
    }
    private TableLayout.LayoutParams createTableParams() {
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        return params;
    }


    /**
     * Unlike label cells, data text is kept in its original case and has a white background.
     */
    private TextView createCell(int id, String label, int textColor,
                                int tF, int bgColor) {
        TextView text = new TextView(this);
        text.setId(id);
        text.setText(label);
        text.setTextColor(textColor);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setPadding(20, 0, 20, 0);
        text.setTextSize(15);
        text.setTypeface(Typeface.DEFAULT, tF);
        text.setBackgroundColor(bgColor);
        text.setLayoutParams(createCellParams());
        text.setOnClickListener(this);
        return text;
    }

    /**
     * Returns the first child's text, or "" for an empty tag; a missing tag throws and is handled
     * by parseBonusReport's inner catch.
     */
    private static String getXmlValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodeList.item(0) != null ?
                nodeList.item(0).getNodeValue() : "";
    }

    /**
     * Uppercases its label, so "Total Income:" is shown as "TOTAL INCOME:"; no background is set.
     */
    private TextView createLabelCell(int id, String label, int textColor,
                                     int tF) {
        TextView text = new TextView(this);
        text.setId(id);
        text.setText(label.toUpperCase());
        text.setTextColor(textColor);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setPadding(20, 0, 20, 0);
        text.setTextSize(15);
        text.setTypeface(Typeface.DEFAULT, tF);
        text.setLayoutParams(createTotalRowParams());
        text.setOnClickListener(this);
        return text;
    }

    /**
     * Cells register the activity as their listener; taps do nothing.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Only the credentials are sent; this report takes no date range.
     */
    private void loadBonusReport() {
        try {
            String url = ApiConfig.baseUrl + "superbonus.aspx?UserName="
                    + URLEncoder.encode(preferences.getString("Username", null), "UTF-8")
                    + "&Password="
                    + URLEncoder.encode(preferences.getString("Password", null), "UTF-8");
            // the password is masked before logging
            System.out.println("" + url.replaceAll("Password=[^&]*", "Password=***"));
            ApiRequestTask task = new ApiRequestTask(DailySuperBonusReport.this, url, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // Header first because addHeaderRow clears the table; parseBonusReport then
                    // appends data rows after it.
                    addHeaderRow();
                    parseBonusReport(response);
                }
                @Override
                public void onError() {
                    // Handle error
                    Toast.makeText(DailySuperBonusReport.this, "Server Error", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            });
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the response, draws the data rows and the total row itself, and returns "found" only
     * when at least one record was drawn.
     */
    private String parseBonusReport(String response) {
        try{
            System.out.println(response);
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // reject DOCTYPE declarations so no external entities are resolved
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                DocumentBuilder dBuilder = factory.newDocumentBuilder();
                InputSource input = new InputSource(new ByteArrayInputStream(response.getBytes()));
                Document doc = dBuilder.parse(input);
                doc.getDocumentElement().normalize();
                NodeList list = doc.getElementsByTagName("Recharge");
                if (list.getLength() > 0) {
                    ids = new String[list.getLength()];
                    types = new String[list.getLength()];
                    amounts = new String[list.getLength()];
                    dates = new String[list.getLength()];
                    // Sum of every Amount, shown in the total row.
                    double totalIncome = 0.0;
                    for (int i = 0; i < list.getLength(); ++i) {
                        Node node = list.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) node;
                            String id = getXmlValue("Id", element);
                            String type = getXmlValue("Type", element);
                            String amount = getXmlValue("Amount", element);
                            String date = getXmlValue("AddDate", element);
                            // A non-numeric Amount throws here before any data row is added, so
                            // the table keeps only the header.
                            totalIncome += Double.parseDouble(amount);
                            ids[i] = id;
                            types[i] = type;
                            amounts[i] = amount;
                            dates[i] = date;
                        }
                    }
                    int length = ids.length;
                    TableLayout tableLayout = findViewById(R.id.table);
                    TableRow tableRow = null;
                    // Rows are appended after the header that the callback added, one per record,
                    // and each row's cells share the id i.
                    for (int i = 0; i < length; ++i) {
                        tableRow = new TableRow(this);
                        tableRow.setLayoutParams(createRowParams());
                        tableRow.addView(createCell(i, ids[i], Color.BLACK,
                                Typeface.NORMAL, ContextCompat.getColor(this, R.color.white)));
                        tableRow.addView(createCell(i, types[i],
                                Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(this, R.color.white)));
                        tableRow.addView(createCell(i, amounts[i], Color.BLACK,
                                Typeface.NORMAL, ContextCompat.getColor(this, R.color.white)));
                        tableRow.addView(createCell(i, dates[i],
                                Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(this, R.color.white)));
                        tableLayout.addView(tableRow, createTableParams());
                    }
                    // Four cells, with blanks in the first and last, put the label under Type and
                    // the total under Income.
                    tableRow = new TableRow(this);
                    tableRow.setLayoutParams(createTotalRowParams());
                    tableRow.addView(createLabelCell(length + 1, "", Color.WHITE,Typeface.BOLD));
                    tableRow.addView(createLabelCell(length + 1, "Total Income:", Color.WHITE,Typeface.BOLD));
                    // The double is printed as-is: amounts "10.5" and "4.5" give "15.0".
                    tableRow.addView(createLabelCell(length + 1, "" + totalIncome, Color.WHITE,Typeface.BOLD));
                    tableRow.addView(createLabelCell(length + 1, "", Color.WHITE,Typeface.BOLD));
                    tableLayout.addView(tableRow, createTableParams());
                    progressBar.setVisibility(View.GONE);
                    return "found";
                }else{
                    // With no records the table keeps only the header and the method returns
                    // "notfound".
                    progressBar.setVisibility(View.GONE);
                }
            }catch (Exception e) {
                e.printStackTrace();
                // Any parse or number error ends here, after the header is already drawn.
                Toast.makeText(DailySuperBonusReport.this, "Server Error", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        return "notfound";
    }

    public void addHeaderRow() {
        // Column header row
        TableLayout tableLayout = findViewById(R.id.table);
        // Clearing first removes rows from any earlier load before the header is added.
        tableLayout.removeAllViews();
        TableRow tableRow = new TableRow(this);
        tableRow.setLayoutParams(createRowParams());
        tableRow.addView(createLabelCell(0, "Id", Color.WHITE,Typeface.BOLD));
        tableRow.addView(createLabelCell(0, "Type", Color.WHITE,Typeface.BOLD));
        tableRow.addView(createLabelCell(0, "Income", Color.WHITE,Typeface.BOLD));
        tableRow.addView(createLabelCell(0, "Date", Color.WHITE,Typeface.BOLD));
        tableLayout.addView(tableRow, createTableParams());
    }
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_super_bonus_report);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // The title holds no markup, so fromHtml yields the same plain text.
        setTitle(Html.fromHtml("Daily Super Bonus Report"));
        preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        progressBar = findViewById(R.id.progressBar);
        loadBonusReport();
    }

    /**
     * No menu items are inflated; returning true still lets an empty options menu be shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Handles the up arrow enabled in onCreate by closing the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
