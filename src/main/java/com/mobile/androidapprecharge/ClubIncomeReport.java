/*
 * Shows the signed-in user's club income as a table built from an XML response. onCreate hides the
 * layout's unused summary table and search button, then calls fetchClubIncome. That method sends
 * the stored username and password to the getclubincome endpoint through ApiRequestTask. On
 * success, addHeaderRow clears the table and writes the column titles. parseAndShow then reads
 * each "Recharge" element into six parallel arrays and appends one row per element. Both a server
 * error and a parse failure end in a "Server Error" toast with the progress bar hidden.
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
import android.view.ViewGroup;
import android.widget.Button;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ClubIncomeReport extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * The six arrays are parallel: index i of each holds one field of the same response element.
	 * Each starts as a single "1" until parseAndShow replaces all six with arrays sized to the
	 * response.
	 */
	String[] clubs = {"1"};
	String[] distributions = {"1"};
	String[] activations = {"1"};
	String[] achievers = {"1"};
	String[] incomes = {"1"};
	String[] ranks = {"1"};
	
	TableLayout summaryTable;
	SharedPreferences prefs;
	Button searchButton;
	private ProgressBar progressBar;
	
	private TableRow.LayoutParams rowLayoutParams()
    {
        TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(2, 0, 0, 2); // Add some spacing between cells
        return params;
    }
	
	/**
	 * Converts 20dp to pixels for the header height, e.g. density 2.0 gives (int)(40 + 0.1) = 40
	 * px and density 1.5 gives 30 px.
	 */
	private TableRow.LayoutParams headerCellParams()
	{
		float d = getApplicationContext().getResources().getDisplayMetrics().density;
		int heightInPixels = (int) ((20 * d) + 0.1f);
        TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightInPixels);
        params.setMargins(12, 5, 5, 12); // Add some spacing between cells
        return params;
    }
	
	/**
	 * Data cells are 22dp high, slightly taller than headers, e.g. 44 px at density 2.0.
	 */
	private TableRow.LayoutParams cellParams()
	{
		float d = getApplicationContext().getResources().getDisplayMetrics().density;
		int heightInPixels = (int) ((22 * d) + 0.1f);
        TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightInPixels);
        params.setMargins(2, 0, 0, 2); // Add some spacing between cells
        return params;
    }
	
	private TableLayout.LayoutParams tableLayoutParams()
	{
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return params;
    }
	
	/**
	 * Every header and data cell registers this activity as its click listener, but the body is
	 * empty, so taps on cells have no effect.
	 */
	@Override
	public void onClick(View v)
    {
    }
	
	/**
	 * Every cell in a row receives the same id, the row index, so ids identify rows rather than
	 * single cells.
	 */
	private TextView createCell(int id, String text, int textColor, int textStyle,int bgcolor)
    {
        TextView tv = new TextView(this);
        tv.setId(id);
        tv.setText(text);
        tv.setTextColor(textColor);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setPadding(20,0,20,0);
        tv.setTextSize(15);
        tv.setTypeface(Typeface.DEFAULT, textStyle);
        tv.setBackgroundColor(bgcolor);
        tv.setLayoutParams(cellParams());
        tv.setOnClickListener(this);
        
        return tv;
    }
	
	/**
	 * Unlike createCell, no background colour is set, so header cells show whatever lies behind
	 * the row; the label is upper-cased here.
	 */
	private TextView createHeaderCell(int id, String text, int textColor, int textStyle)
    {
        TextView tv = new TextView(this);
        tv.setId(id);
        tv.setText(text.toUpperCase());
        tv.setTextColor(textColor);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setPadding(20,0,20,0);
        tv.setTextSize(15);
        tv.setTypeface(Typeface.DEFAULT, textStyle);
        tv.setLayoutParams(headerCellParams());
        tv.setOnClickListener(this);
        
        return tv;
    }
	
	// Text of the first element with the given tag, or "" when it has no content
	private static String getXmlValue(String key,Element e) {
        // When the tag is absent, item(0) is null and the call throws; the exception reaches the
        // catch in parseAndShow, which shows "Server Error".
        NodeList nl = e.getElementsByTagName(key);
        NodeList childNodes = nl.item(0).getChildNodes();
		Node n = childNodes.item(0);
		if(n!=null)
			return n.getNodeValue();
		else
			return "";
    }
	
	private void fetchClubIncome() 
	{
		try
		{
			// Credentials come from the "MyPrefs" preferences read in onCreate, so prefs must be
			// set before this runs. If encoding either value throws, the catch below swallows it
			// and no request is sent.
			String url = ApiConfig.baseUrl+"getclubincome.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null),"UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null),"UTF-8");
			System.out.println(""+ApiConfig.baseUrl+"getclubincome.aspx");
			ApiRequestTask task = new ApiRequestTask(ClubIncomeReport.this, url, new ResponseCallback() 
			{
	            @Override
	            public void onSuccess(String result) 
	            {
	            	// The header goes first because addHeaderRow also removes every existing row;
	            	// the parsed rows are then appended beneath it.
	            	addHeaderRow();
	            	parseAndShow(result);
	            }
	
	            @Override
	            public void onError() {
	    	
	                Toast.makeText(ClubIncomeReport.this, "Server Error", Toast.LENGTH_SHORT).show();
	                progressBar.setVisibility(View.GONE);
	            }
	        });

	        task.execute();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void parseAndShow(String result) 
	{
		try
		{
			System.out.println(result);
			try 
			{
				final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				final Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
				
				doc.getDocumentElement().normalize();
				
				// Each "Recharge" element becomes one table row.
				NodeList nList = doc.getElementsByTagName("Recharge");
			
				// All six arrays are reallocated to the element count, so an empty response gives
				// zero-length arrays and only the header row remains visible.
				clubs = new String[nList.getLength()];
				distributions = new String[nList.getLength()];
				activations = new String[nList.getLength()];
				achievers = new String[nList.getLength()];
				incomes = new String[nList.getLength()];
				ranks = new String[nList.getLength()];
								
				if(nList.getLength()>0)
				{
					for (int i = 0; i < nList.getLength(); i++) 
					{
						Node node = nList.item(i);
			 
						if (node.getNodeType() == Node.ELEMENT_NODE) 
						{
							Element el = (Element) node;
							
							String club,distribution,activation,achiever,income,rank;
							
							club = getXmlValue("Club",el);
							distribution = getXmlValue("Distribution",el);
							activation = getXmlValue("Activation",el);
							achiever = getXmlValue("Achiever",el);
							income = getXmlValue("Income",el);
							rank = getXmlValue("Rank",el);

							clubs[i] = club;
							distributions[i] = distribution;
							activations[i] = activation;
							achievers[i] = achiever;
							incomes[i] = income;
							ranks[i] = rank;
						}
					}
				}
				
				// clubs.length drives the loop, which relies on all six arrays having been sized
				// identically above.
				final int length = clubs.length;
				final TableLayout tableLayout = (TableLayout) findViewById(R.id.table);
				
				for(int i=0;i<length ;i++)
				{
					final int id = i;
					final TableRow row= new TableRow(this);
					
					row.setLayoutParams(rowLayoutParams());
					// Columns are added in the same order as the header labels: club,
					// distribution, activation, achiever, income, rank.
					row.addView(createCell(id, clubs[i], Color.BLACK, Typeface.NORMAL,ContextCompat.getColor(ClubIncomeReport.this,R.color.white)));
					row.addView(createCell(id, distributions[i], Color.BLACK, Typeface.NORMAL,ContextCompat.getColor(ClubIncomeReport.this,R.color.white)));
					row.addView(createCell(id, activations[i], Color.BLACK, Typeface.NORMAL,ContextCompat.getColor(ClubIncomeReport.this,R.color.white)));
					row.addView(createCell(id, achievers[i], Color.BLACK, Typeface.NORMAL,ContextCompat.getColor(ClubIncomeReport.this,R.color.white)));
					row.addView(createCell(id, incomes[i], Color.BLACK, Typeface.NORMAL,ContextCompat.getColor(ClubIncomeReport.this,R.color.white)));
					
					// The rank text picks its colour: "Not Achieved" is red, "Achieved" is the
					// dark green resource, and anything else is black. The comparison ignores
					// case, so "achieved" is also green.
					if(ranks[id].equalsIgnoreCase("Not Achieved"))
					{
						row.addView(createCell(id, ranks[i], Color.RED, Typeface.NORMAL,ContextCompat.getColor(ClubIncomeReport.this,R.color.white)));
					}
					else if(ranks[id].equalsIgnoreCase("Achieved"))
					{
						row.addView(createCell(id, ranks[i], getResources().getColor(R.color.greendark), Typeface.NORMAL,ContextCompat.getColor(ClubIncomeReport.this,R.color.white)));
					}
					else
					{
						row.addView(createCell(id, ranks[i], Color.BLACK, Typeface.NORMAL,ContextCompat.getColor(ClubIncomeReport.this,R.color.white)));
					}
					
					tableLayout.addView(row, tableLayoutParams());
				}
				
				// The progress bar is hidden only after every row is added; a failure anywhere
				// above skips this line and the catch hides it instead.
				progressBar.setVisibility(View.GONE);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(ClubIncomeReport.this, "Server Error", Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Removing all views first makes each call start a fresh table. The six labels must stay in
	 * step with the columns written by parseAndShow.
	 */
	public void addHeaderRow()
	{
		final TableLayout tableLayout = (TableLayout) findViewById(R.id.table);
		tableLayout.removeAllViews();
		
		final TableRow row= new TableRow(this);
		
		row.setLayoutParams(rowLayoutParams());
		row.addView(createHeaderCell(0, "CLUB", Color.WHITE, Typeface.BOLD));
		row.addView(createHeaderCell(0, "DISTRIBUTION", Color.WHITE, Typeface.BOLD));
		row.addView(createHeaderCell(0, "ACTIVATION", Color.WHITE, Typeface.BOLD));
		row.addView(createHeaderCell(0, "ACHIEVER", Color.WHITE, Typeface.BOLD));
		row.addView(createHeaderCell(0, "INCOME", Color.WHITE, Typeface.BOLD));
		row.addView(createHeaderCell(0, "RANK", Color.WHITE, Typeface.BOLD));
		
		tableLayout.addView(row, tableLayoutParams());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The layout is shared with another report, so the tl1 table and the search button are
		// hidden; only the R.id.table view is filled.
		setContentView(R.layout.activity_level_income_report);
		overridePendingTransition(R.anim.right_move, R.anim.move_left);
		setTitle(Html.fromHtml("Club Income"));
		
		prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) 
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		summaryTable = (TableLayout)findViewById(R.id.tl1);
		summaryTable.setVisibility(View.GONE);
		searchButton = (Button)findViewById(R.id.bttnSearch);
		searchButton.setVisibility(View.GONE);
		
		// The fetch runs once per activity creation; nothing else on this screen triggers a
		// reload.
		fetchClubIncome();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returns true without inflating any menu items, so only the action bar's up arrow is
		// active.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		switch (id)
		{
			// The up arrow closes this screen.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
