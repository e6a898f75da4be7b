/*
 * Loads the user's level income report from the server and draws it as a table with one row per
 * level and a totals footer. onCreate starts fetchReport at once. On success the callback first
 * calls buildHeaderRow, which clears the table and adds the header, then parseReport, which reads
 * each Recharge element into five parallel arrays, adds one row per entry and ends with a footer
 * carrying the summed totals. The cell and layout-parameter helpers give every row the same
 * styling.
 */
package com.mobile.androidapprecharge;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bcpdigital.app.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LevelIncomeReport extends AppCompatActivity implements View.OnClickListener {
    SharedPreferences prefs;
    Button searchButton;
    TableLayout reportTable;
    private ProgressBar progressBar;
    /**
     * Parallel column arrays in which index i describes the same level; the single "1" entries are
     * placeholders until parseReport resizes each array to the number of Recharge elements.
     */
    String[] levels={"1"},directCounts={"1"},dailyIncomes={"1"},teamSizes={"1"}, totalIncomes={"1"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_income_report);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle(Html.fromHtml("Level Income Report"));
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The progress bar stays visible until parseReport or the error callback hides it; the tl1
        // table and the search button are hidden here, and this activity's code does not show them
        // again.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        reportTable = (TableLayout) findViewById(R.id.tl1);
        reportTable.setVisibility(View.GONE);
        searchButton = (Button) findViewById(R.id.bttnSearch);
        searchButton.setVisibility(View.GONE);
        fetchReport();
    }

    /**
     * Requests the report with the stored credentials. onSuccess rebuilds the header before
     * parsing, so the table is cleared on each load. onError hides the progress bar and shows a
     * toast.
     */
    private void fetchReport() {
        try {
            String apiUrl = ApiConfig.baseUrl + "getlevelincome.aspx?UserName="
                    + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");

            System.out.println("" + apiUrl.split("\\?")[0]); // the query carries the credentials
            ApiRequestTask apiManager = new ApiRequestTask(this, apiUrl, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    buildHeaderRow();
                    parseReport(response);
                }

                @Override
                public void onError() {
                    Toast.makeText(LevelIncomeReport.this, "Server Error", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            });
            apiManager.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns "found" when at least one Recharge element was drawn, else "notfound". If any
     * Recharge element lacks one of the five tags, getXmlValue throws inside the loop, so no data
     * rows are drawn; the inner catch then shows "Server Error" and hides the progress bar.
     */
    private String parseReport(String result){
        try {
            System.out.println(result);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = null;
            try {
                db = factory.newDocumentBuilder();
                InputSource inStream = new InputSource(new ByteArrayInputStream(result.getBytes()));
                Document doc = db.parse(inStream);
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("Recharge");
                if (nList.getLength() > 0) {
                    double total=0.00;
                    levels=new String[nList.getLength()];
                    directCounts=new String[nList.getLength()];
                    dailyIncomes=new String[nList.getLength()];
                    teamSizes=new String[nList.getLength()];
                    totalIncomes=new String[nList.getLength()];
                    for (int temp = 0; temp < nList.getLength(); temp++) {
                        Node nNode = nList.item(temp);
                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement = (Element) nNode;
                            String level=getXmlValue("level", eElement);
                            String directCount=getXmlValue("direct", eElement);
                            String teamSize=getXmlValue("teamSize", eElement);
                            String dailyIncome=getXmlValue("daily", eElement);
                            String totalAmount=getXmlValue("totalDailyIncome", eElement);
                            // Only non-empty totals are summed: totals "10" and "2.5" plus one
                            // blank give 12.5 in the footer, and the blank is displayed as "-".
                            if(!totalAmount.equalsIgnoreCase("")){
                                total+=Double.parseDouble(totalAmount);
                            }
                            if(teamSize.equalsIgnoreCase("")){
                                teamSize="-";
                            }
                            if(totalAmount.equalsIgnoreCase("")){
                                totalAmount="-";
                            }
                            levels[temp]=level;
                            directCounts[temp]=directCount;
                            dailyIncomes[temp]=dailyIncome;
                            teamSizes[temp]=teamSize;
                            // Non-blank totals are re-rendered through Double.parseDouble, so "12"
                            // displays as "12.0", and an unparsable value throws into the catch
                            // below.
                            totalIncomes[temp]=totalAmount.equals("-") ? totalAmount : ""+Double.parseDouble(totalAmount);
                        }
                    }
                    final int N = levels.length;
                    final TableLayout tableLayout = (TableLayout) findViewById(R.id.table);
                    // Each cell's view id is its row index, so the five cells of a row share one
                    // id; the footer cells use 1500 to 1504.
                    for(int i=0;i<N;i++) {
                        final TableRow tableRow = new TableRow(this);
                        tableRow.setLayoutParams(rowParams());
                        tableRow.addView(createCell(i, levels[i],Color.BLACK,Typeface.NORMAL, ContextCompat.getColor(this,R.color.white)));
                        tableRow.addView(createCell(i,directCounts[i],Color.BLACK,Typeface.NORMAL, ContextCompat.getColor(this,R.color.white)));
                        tableRow.addView(createCell(i, dailyIncomes[i],Color.BLACK,Typeface.NORMAL, ContextCompat.getColor(this,R.color.white)));
                        tableRow.addView(createCell(i, teamSizes[i],Color.BLACK,Typeface.NORMAL, ContextCompat.getColor(this,R.color.white)));
                        tableRow.addView(createCell(i, totalIncomes[i],Color.BLACK,Typeface.NORMAL, ContextCompat.getColor(this,R.color.white)));
                        tableLayout.addView(tableRow, tableParams());
                    }
                    // Footer row: three blank cells, a "Total:" label in the fourth column and the
                    // accumulated double under the total column, e.g. "12.5", or "0.0" when every
                    // total was blank.
                    final TableRow footerRow = new TableRow(this);
                    footerRow.setLayoutParams(headerParams());
                    footerRow.addView(createCell(1500,"",Color.BLACK,Typeface.NORMAL, ContextCompat.getColor(this,R.color.white)));
                    footerRow.addView(createCell(1501,"",Color.BLACK,Typeface.NORMAL, ContextCompat.getColor(this,R.color.white)));
                    footerRow.addView(createCell(1502,"",Color.BLACK,Typeface.NORMAL, ContextCompat.getColor(this,R.color.white)));
                    footerRow.addView(createCell(1503,"Total:",Color.BLACK,Typeface.NORMAL, ContextCompat.getColor(this,R.color.white)));
                    footerRow.addView(createCell(1504,""+total,Color.BLACK,Typeface.NORMAL, ContextCompat.getColor(this,R.color.white)));
                    tableLayout.addView(footerRow, tableParams());



                    progressBar.setVisibility(View.GONE);
                    return "found";
                } else {

                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception dbException) {
                dbException.printStackTrace();
                Toast.makeText(LevelIncomeReport.this, "Server Error", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return "notfound";
    }
    /**
     * Removes every row from the table before adding the header, so a repeated load does not stack
     * old rows; parseReport must run after it to append data beneath the header.
     */
    public void buildHeaderRow() {
        final TableLayout tableLayout = (TableLayout) findViewById(R.id.table);
        tableLayout.removeAllViews();
        final TableRow headerRow = new TableRow(this);
        headerRow.setLayoutParams(rowParams());
        headerRow.addView(createHeaderCell(0,"Level",Color.WHITE, Typeface.BOLD));
        headerRow.addView(createHeaderCell(0,"Direct",Color.WHITE, Typeface.BOLD));
        headerRow.addView(createHeaderCell(0,"Rs",Color.WHITE, Typeface.BOLD));
        headerRow.addView(createHeaderCell(0,"Team",Color.WHITE, Typeface.BOLD));
        headerRow.addView(createHeaderCell(0,"Total Amt",Color.WHITE, Typeface.BOLD));
        tableLayout.addView(headerRow, tableParams());
    }
    /**
     * Builds one data cell; its click listener is this activity, whose onClick takes no action.
     */
    private TextView createCell(final int id, final String text,final int textColor, final int typeface, int bgColor) {
        final TextView tv = new TextView(this);
        tv.setId(id);
        tv.setText(text);
        tv.setTextColor(textColor);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setPadding(20, 0, 20, 0);
        tv.setTextSize(15f);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setBackgroundColor(bgColor);
        tv.setLayoutParams(cellParams());
        tv.setOnClickListener(this);
        return tv;
    }
    /**
     * Header cells are upper-cased, so "Total Amt" shows as "TOTAL AMT", and unlike data cells
     * they get no background colour of their own.
     */
    private TextView createHeaderCell(final int id, final String text,final int textColor, int typeface) {
        final TextView tv = new TextView(this);
        tv.setId(id);
        tv.setText(text.toUpperCase());
        tv.setTextColor(textColor);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setPadding(20, 0, 20, 0);
        tv.setTextSize(15f);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setLayoutParams(headerParams());
        tv.setOnClickListener(this);
        return tv;
    }
    /**
     * Returns the first text child of the first tag element under element, or "" for an empty tag;
     * an absent tag throws NullPointerException, which parseReport catches.
     */
    private static String getXmlValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return (nodes.item(0) != null) ? nodes.item(0).getNodeValue() : "";
    }
    /**
     * Row parameters fill the parent, with 2-pixel left and bottom margins.
     */
    private TableRow.LayoutParams rowParams() {
        final TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        rowParams.setMargins(2, 0, 0, 2);
        return rowParams;
    }

    /**
     * Height is 20dp converted to pixels: at density 2.0 this gives (int)(40.1) = 40, and the
     * added .1f keeps a float result such as 39.99998 from truncating one pixel short. The margins
     * are raw pixels.
     */
    private TableRow.LayoutParams headerParams() {
        float scaleSizePrevious =  getApplicationContext().getResources().getDisplayMetrics().density;
        int size= (int) (20*scaleSizePrevious+.1f);
        final TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, size);
        rowParams.setMargins(12, 5, 5, 12);
        return rowParams;
    }
    /**
     * Same conversion with 22dp: at density 3.0, (int)(66.1) = 66 pixels.
     */
    private TableRow.LayoutParams cellParams() {
        float scaleSizePrevious =  getApplicationContext().getResources().getDisplayMetrics().density;
        int size= (int) (22*scaleSizePrevious+.1f);
        final TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, size);
        rowParams.setMargins(2, 0, 0, 2);
        return rowParams;
    }
    private TableLayout.LayoutParams tableParams() {
        final TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        return rowParams;
    }
    @Override
    public void onClick(View view) {

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
