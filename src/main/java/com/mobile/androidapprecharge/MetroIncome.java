/*
 * Shows a fixed ten-row table built in code from five parallel string arrays, with a bold
 * uppercase header row above it. onStart calls populateTable, which first calls buildHeaderRow.
 * buildHeaderRow clears the table, so each return to the screen rebuilds the table instead of
 * adding duplicate rows. The helper methods supply the shared layout parameters and text style for
 * each cell. Cell taps reach the empty onClick, and the up arrow finishes the activity.
 */
package com.mobile.androidapprecharge;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bcpdigital.app.R;

public class MetroIncome extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Index i in each array fills row i, and each array must hold at least ten entries because
     * populateTable loops a fixed ten times. In direct, each value is three times the one before
     * (500, 1500, 4500, …).
     */
    String[] globalTeam = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    String[] direct = {"500", "1500", "4500", "13500", "40500", "121500", "364500", "1093500", "3280500", "9841500"};
    String[] income = {"5", "2", "4", "6", "8", "10", "12", "14", "16", "20"};
    String[] points = {"200", "400", "800", "1600", "3500", "10000", "15000", "30000", "50000", "110000"};
    String[] incomx = {"200", "400", "800", "1600", "3500", "8000", "15000", "30000", "50000", "110000"};
    private ProgressBar progressBar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro_income);
        // Sets the slide animation used when this screen opens.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Metro Income");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }


    @Override
    protected void onStart() {
        // The table is rebuilt on every start, not only on the first create.
        populateTable();
        super.onStart();
    }
    /**
     * Rows fill the table width, with a 2 px margin on the left and bottom that gives the thin
     * grid gaps.
     */
    private TableRow.LayoutParams createRowParams() {
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rowParams.setMargins(2, 0, 0, 2);
        return rowParams;
    }
    private TableRow.LayoutParams createCellParams() {
        // Converts 20 dp to pixels for a fixed cell height. At density 2.0, (int)(20 × 2.0 + 0.1)
        // = 40 px; at 1.5 it is 30 px. The width wraps its text.
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (20 * scale + 0.1f);

        TableRow.LayoutParams cellParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                dpAsPixels);
        cellParams.setMargins(2, 0, 0, 2);
        return cellParams;
    }
    /**
     * Header cells show their label in uppercase, so "Sr.No." appears as "SR.NO.". They are
     * registered with the empty onClick, so taps do nothing.
     */
    private TextView createHeaderCell(int id, String value, int textColor, int cellStyle) {
        TextView cell = new TextView(this);
        cell.setId(id);
        value = value.toUpperCase();
        cell.setText(value);
        cell.setTextColor(textColor);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(20, 0, 20, 0);
        cell.setTextSize(14);
        cell.setTypeface(Typeface.DEFAULT, cellStyle);
        cell.setLayoutParams(createCellParams());
        cell.setOnClickListener(this);
        return cell;
    }
    private TableLayout.LayoutParams createTableParams() {
        return new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Same as a header cell, but with size 15 text, the text left unchanged, and an explicit
     * background color.
     */
    private TextView createDataCell(int id, String value, int textColor, int cellStyle, int bgColor) {
        TextView cell = new TextView(this);
        cell.setId(id);
        cell.setText(value);
        cell.setTextColor(textColor);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(20, 0, 20, 0);
        cell.setTextSize(15);
        cell.setTypeface(Typeface.DEFAULT, cellStyle);
        cell.setBackgroundColor(bgColor);
        cell.setLayoutParams(createCellParams());
        cell.setOnClickListener(this);
        return cell;
    }

    private void populateTable() {
        buildHeaderRow();
        TableLayout table = (TableLayout) findViewById(R.id.table);
        // The progress bar is hidden as soon as building starts, since the data are fixed and
        // nothing is loaded.
        progressBar.setVisibility(View.GONE);
        for (int i = 0; i < 10; i++) {
            TableRow row = new TableRow(this);
            row.setLayoutParams(createRowParams());
            // Cell ids are i + 1 + column × 10, so row 0 column 0 gets 1 and row 9 column 4 gets
            // 50; data ids run from 1 to 50 without repeats, and the header cells all use 0.
            row.addView(createDataCell(i + 1, globalTeam[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(this, R.color.white)));
            row.addView(createDataCell(i + 1 + globalTeam.length, direct[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(this, R.color.white)));
            row.addView(createDataCell(i + 1 + globalTeam.length + direct.length, income[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(this, R.color.white)));
            row.addView(createDataCell(i + 1 + globalTeam.length + direct.length + income.length, points[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(this, R.color.white)));
            row.addView(createDataCell(i + 1 + globalTeam.length + direct.length + income.length + points.length, incomx[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(this, R.color.white)));
            table.addView(row, createTableParams());
        }
    }
    public void buildHeaderRow() {
        TableLayout table = (TableLayout) findViewById(R.id.table);
        // Removing all rows here is what stops repeated onStart calls from stacking copies of the
        // table.
        table.removeAllViews();
        TableRow headerRow = new TableRow(this);
        headerRow.setLayoutParams(createRowParams());
        headerRow.addView(createHeaderCell(0, "Sr.No.", Color.WHITE, Typeface.BOLD));
        headerRow.addView(createHeaderCell(0, "Global Team", Color.WHITE, Typeface.BOLD));
        headerRow.addView(createHeaderCell(0, "Direct", Color.WHITE, Typeface.BOLD));
        headerRow.addView(createHeaderCell(0, "Income", Color.WHITE, Typeface.BOLD));
        headerRow.addView(createHeaderCell(0, "Points", Color.WHITE, Typeface.BOLD));
        table.addView(headerRow, createTableParams());
    }
    /**
     * Returns true without inflating a menu, so the bar shows no menu items.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow set in onCreate closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
