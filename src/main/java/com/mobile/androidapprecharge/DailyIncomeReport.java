/*
 * Shows a table of income records for a chosen date range, fetched from the server as XML.
 * onCreate sets both date fields to today in dd-MM-yyyy form and wires each field and icon to a
 * date picker that rewrites fromDate or toDate. It loads the report once on start and again on
 * each Search tap. loadReport sends the stored credentials and the two dates; its success callback
 * has parseReport fill four parallel arrays and then draws one row per index beneath a freshly
 * rebuilt header. The arrays are shared between parsing and drawing, so parsing must finish before
 * rows are drawn, and every assignment gives all four the same length.
 */
package com.mobile.androidapprecharge;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DailyIncomeReport extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * Holds the "Username" and "Password" read by loadReport; assigned in onCreate before the
     * first load.
     */
    SharedPreferences preferences;
    /**
     * Sent as the from and to query values in dd-MM-yyyy form; onCreate sets both to today and the
     * picker listeners replace them.
     */
    String fromDate = "";
    String toDate = "";
    /**
     * Parallel arrays where index i across all four is one table row; the single "-" entry is
     * drawn as a placeholder row.
     */
    String[] ids = {"-"};
    String[] costs ={"-"};
    String[] closingBalances = {"-"};
    String[] dates = {"-"};
    Button searchButton;
    EditText fromDateField;
    EditText toDateField;
    ImageButton fromDateButton;
    ImageButton toDateButton;
    private ProgressBar progressBar;

    /**
     * Margins are in pixels (2 left, 2 bottom), so rows sit slightly apart.
     */
    private TableRow.LayoutParams createRowParams() {
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT);
        params.setMargins(2, 0, 0, 2);
        return params;
    }

    private TableRow.LayoutParams createCellParams() {
        // Converts 20dp to pixels and truncates; at density 2.0 this is 40.1, giving 40 px, and at
        // 1.5 it is 30.1, giving 30 px.
        int height = (int) (20 * getApplicationContext()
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
     * Data cell with a solid background; the label is uppercased, so it must not be null.
     */
    private TextView createCell(int id, String label, int textColor,
                                int tF, int bgColor) {
        TextView text = new TextView(this);
        text.setId(id);
        text.setText(label.toUpperCase());
        text.setTextColor(textColor);
        text.setPadding(20, 0, 20, 0);
        text.setTextSize(14);
        text.setTypeface(Typeface.DEFAULT, tF);
        text.setBackgroundColor(bgColor);
        text.setLayoutParams(createCellParams());
        text.setOnClickListener(this);
        return text;
    }

    /**
     * Same as createCell except that no background is set, so the white header text relies on
     * whatever lies behind it.
     */
    private TextView createHeaderCell(int id, String label, int textColor,
                                      int tF) {
        TextView text = new TextView(this);
        text.setId(id);
        text.setText(label.toUpperCase());
        text.setTextColor(textColor);
        text.setPadding(20, 0, 20, 0);
        text.setTextSize(14);
        text.setTypeface(Typeface.DEFAULT, tF);
        text.setLayoutParams(createCellParams());
        text.setOnClickListener(this);
        return text;
    }

    /**
     * Returns the text of the first child of the first matching tag, or "" when that tag is empty;
     * if the tag is absent, item(0) is null and the call throws, which parseReport's catch turns
     * into empty arrays and an "Error" toast.
     */
    private static String getXmlValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodeList.item(0) != null ?
                nodeList.item(0).getNodeValue() : "";
    }

    /**
     * Every cell registers the activity as its click listener; taps on cells have no effect.
     */
    public void onClick(View v) {
    }

    /**
     * Shows the progress bar, builds the request from the stored credentials and the current
     * fromDate and toDate, and runs it; the result is drawn by the callback below.
     */
    private void loadReport() {
        progressBar.setVisibility(View.VISIBLE);
        try {
            // the request URL.
            String url = ApiConfig.baseUrl + "levelincome.aspx?UserName="
                    + URLEncoder.encode(preferences.getString("Username", null), "UTF-8")
                    + "&Password="
                    + URLEncoder.encode(preferences.getString("Password", null),
                    "UTF-8")
                    + "&from="
                    + fromDate
                    + "&to="
                    + toDate;

            // the password is masked before logging
            System.out.println("OUTPUT:......." + url.replaceAll("Password=[^&]*", "Password=***"));
            ApiRequestTask task = new ApiRequestTask(DailyIncomeReport.this, url, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {

                    System.out.println(response);
                    // Parsing comes first so the arrays hold the new results; addHeaderRow then
                    // clears the table, which removes rows left by an earlier search before new
                    // rows are added.
                    parseReport(response);
                    addHeaderRow();
                    // After a parse error the length is 0 and only the header shows; when there
                    // are no records it is 1 and a single "-" row shows.
                    int length = ids.length;
                    TableLayout tableLayout = findViewById(R.id.table);
                    for (int i = 0; i < length; i++) {
                        TableRow tableRow = new TableRow(DailyIncomeReport.this);
                        tableRow.setLayoutParams(createRowParams());
                        // All four cells in a row share the id i.
                        tableRow.addView(createCell(i, ids[i], Color.BLACK,
                                Typeface.NORMAL, ContextCompat.getColor(DailyIncomeReport.this, R.color.white)));
                        tableRow.addView(createCell(i, costs[i], Color.BLACK,
                                Typeface.NORMAL, ContextCompat.getColor(DailyIncomeReport.this, R.color.white)));
                        tableRow.addView(createCell(i, closingBalances[i], Color.BLACK,
                                Typeface.NORMAL, ContextCompat.getColor(DailyIncomeReport.this, R.color.white)));
                        tableRow.addView(createCell(i, dates[i], Color.BLACK,
                                Typeface.NORMAL, ContextCompat.getColor(DailyIncomeReport.this, R.color.white)));
                        tableLayout.addView(tableRow, createTableParams());
                    }
                    progressBar.setVisibility(View.GONE);

                }
                @Override
                public void onError() {
                    // Handle error
                    progressBar.setVisibility(View.GONE);
                    // On a failed request the table is left as it was and only a short toast
                    // appears.
                    Toast.makeText(DailyIncomeReport.this, "Error", Toast.LENGTH_SHORT).show();
                }
            });
            task.execute();
        } catch (Exception e) {
            // Reached, for example, when a stored credential is missing, because URLEncoder.encode
            // throws on null; the failure is only printed.
            e.printStackTrace();
        }

    }

    /**
     * Parses the response into the four arrays and returns "found" or "notfound"; it never draws
     * rows itself and hides the progress bar in every branch.
     */
    private String parseReport(String response) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // reject DOCTYPE declarations so no external entities are resolved
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder dBuilder = factory.newDocumentBuilder();
            // getBytes uses the platform default charset to turn the response back into bytes for
            // the parser.
            InputSource input = new InputSource(new ByteArrayInputStream(response.getBytes()));
            Document doc = dBuilder.parse(input);
            // normalize merges adjacent text nodes, so getXmlValue's first child holds the
            // element's whole text.
            doc.getDocumentElement().normalize();
            NodeList list = doc.getElementsByTagName("Recharge");
            if (list.getLength() > 0) {
                // Arrays are reallocated to the number of Recharge elements, replacing the results
                // of any earlier search.
                ids = new String[list.getLength()];
                costs = new String[list.getLength()];
                closingBalances = new String[list.getLength()];
                dates = new String[list.getLength()];

                for (int i = 0; i < list.getLength(); i++) {
                    Node node = list.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;
                        String id = getXmlValue("Id", element);
                        String cost = getXmlValue("Cost", element);
                        String closingBalance = getXmlValue("ClosingBal", element);
                        String date = getXmlValue("Date", element);
                        ids[i] = id;
                        costs[i] = cost;
                        closingBalances[i] = closingBalance;
                        dates[i] = date;
                    }
                }
                progressBar.setVisibility(View.GONE);
                return "found";
            } else {
                // clear rows of an earlier search
                ids = new String[]{"-"};
                costs = new String[]{"-"};
                closingBalances = new String[]{"-"};
                dates = new String[]{"-"};
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"No record(s) found",Toast.LENGTH_LONG).show();
                return "notfound";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // no half-read or stale rows
            ids = costs = closingBalances = dates = new String[0];
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
            return "notfound";
        }
    }

    public void addHeaderRow() {

        TableLayout tableLayout = findViewById(R.id.table);
        // Clearing first means each call leaves exactly one header row followed by whatever rows
        // the caller adds.
        tableLayout.removeAllViews();
        TableRow tableRow = new TableRow(this);
        tableRow.setLayoutParams(createRowParams());
        tableRow.addView(createHeaderCell(0, "TXN ID", Color.WHITE,
                Typeface.BOLD));
        tableRow.addView(createHeaderCell(0, "EARN", Color.WHITE,
                Typeface.BOLD));
        tableRow.addView(createHeaderCell(0, "BALANCE", Color.WHITE,
                Typeface.BOLD));
        tableRow.addView(createHeaderCell(0, "DATE", Color.WHITE,
                Typeface.BOLD));
        tableLayout.addView(tableRow, createTableParams());
    }
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_income_report);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Team Income Report");
        preferences = getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
         fromDateField = findViewById(R.id.etFrom);
         toDateField = findViewById(R.id.etTo);
         ImageView errow = findViewById(R.id.imgErrow);
         fromDateButton = findViewById(R.id.imgFrom);
         toDateButton = findViewById(R.id.imgTo);
         searchButton = findViewById(R.id.bttnSearch);
        progressBar = findViewById(R.id.progressBar);

        // Both calendars start at the current time and keep the last picked date, so each picker
        // reopens on its previous choice.
        Calendar myCalendar = Calendar.getInstance();
        Calendar myCalendar1 = Calendar.getInstance();


        final DatePickerDialog.OnDateSetListener fromListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Zero-pads month and day: monthOfYear 2 becomes "3" and then "03", and day 5
                // becomes "05", giving "05-03-" followed by the year.
                String monthstr = "" + (monthOfYear + 1);
                String daystr = "" + dayOfMonth;
                if (monthstr.length() == 1) {
                    monthstr = "0" + (monthOfYear + 1);
                }

                if (daystr.length() == 1) {
                    daystr = "0" + dayOfMonth;
                }

                fromDateField.setText(daystr + "-" + monthstr + "-" + year);
                // The field shows the same string that is sent, so what the user sees is what
                // loadReport uses.
                fromDate = daystr + "-" + monthstr + "-" + year;
            }
        };


        final DatePickerDialog.OnDateSetListener toListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
                // Mirrors fromListener for the end date, writing toDate and its field.
                myCalendar1.set(Calendar.YEAR, year);
                myCalendar1.set(Calendar.MONTH, monthOfYear);
                myCalendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String monthstr = "" + (monthOfYear + 1);
                String daystr = "" + dayOfMonth;
                if (monthstr.length() == 1) {
                    monthstr = "0" + (monthOfYear + 1);
                }

                if (daystr.length() == 1) {
                    daystr = "0" + dayOfMonth;
                }
                toDateField.setText(daystr + "-" + monthstr + "-" + year);
                toDate = daystr + "-" + monthstr + "-" + year;
            }
        };

        // The month is zero-based in Calendar, hence the +1 before padding.
        String monthstr = "" + (myCalendar.get(Calendar.MONTH) + 1);
        String daystr = "" + myCalendar.get(Calendar.DAY_OF_MONTH);
        String monthstr1 = "" + (myCalendar1.get(Calendar.MONTH) + 1);
        String daystr1 = "" + myCalendar1.get(Calendar.DAY_OF_MONTH);


        // Pads the same way as the listeners, so the starting value has the same dd-MM-yyyy shape.
        fromDate = (daystr.length() == 1 ? ("0" + myCalendar.get(Calendar.DAY_OF_MONTH)) : ("" + myCalendar.get(Calendar.DAY_OF_MONTH)))
                + "-"
                + (monthstr.length() == 1 ? ("0" + (myCalendar.get(Calendar.MONTH) + 1)) : ("" + (myCalendar.get(Calendar.MONTH) + 1)))
                + "-"
                + myCalendar.get(Calendar.YEAR);
        fromDateField.setText(fromDate);

        // Built from a separate calendar that also holds the current time, so the initial range is
        // today to today.
        toDate = (daystr1.length() == 1 ? ("0" + myCalendar1.get(Calendar.DAY_OF_MONTH)) : ("" + myCalendar1.get(Calendar.DAY_OF_MONTH)))
                + "-"
                + (monthstr1.length() == 1 ? ("0" + (myCalendar1.get(Calendar.MONTH) + 1)) : ("" + (myCalendar1.get(Calendar.MONTH) + 1)))
                + "-" + myCalendar1.get(Calendar.YEAR);

        toDateField.setText(toDate);

        fromDateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the text field opens the picker at the last chosen from date.
                new DatePickerDialog(DailyIncomeReport.this, R.style.DialogTheme,
                        fromListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        toDateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(DailyIncomeReport.this,
                        R.style.DialogTheme, toListener, myCalendar1
                        .get(Calendar.YEAR), myCalendar1.get(Calendar.MONTH),
                        myCalendar1.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        // The icons open the same dialogs as the fields, sharing listeners and calendars.
        fromDateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(DailyIncomeReport.this, R.style.DialogTheme, fromListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toDateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(DailyIncomeReport.this,
                        R.style.DialogTheme, toListener, myCalendar1
                        .get(Calendar.YEAR), myCalendar1.get(Calendar.MONTH),
                        myCalendar1.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        // First load uses the default range; later searches reuse whatever dates the pickers have
        // set.
        loadReport();
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadReport();
            }
        });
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
