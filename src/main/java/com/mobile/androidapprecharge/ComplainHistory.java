/*
 * Lists the user's complaints in a grid, filtered by a date range and a complaint type. onCreate
 * wires date pickers that keep fromDateText and toDateText in dd-MM-yyyy form, fills the type
 * spinner, and loads once with today's date and "All". Each load, whether from onCreate or the
 * search button, builds a fresh list and adapter and then requests the getcomplain endpoint.
 * parseComplains appends one CardItem per "Recharge" element to the shared complains list. It
 * returns "found" or "notfound", which decides between showing the items and showing a toast.
 */
package com.mobile.androidapprecharge;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bcpdigital.app.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ComplainHistory extends AppCompatActivity
{
	Spinner typeSpinner;
	EditText fromDate,toDate;
	ImageView errorIcon;
	ImageButton fromButton,toButton;
	Button searchButton;
	
	/**
	 * Parallel lists built in the same order by buildTypeList: typeNames feeds the spinner and
	 * typeItems supplies the value for the selected position.
	 */
	ArrayList<String> typeNames;
	ArrayList<BillOption> typeItems;
	
	private ComplainAdapter complainAdapter;
	private GridView complainGrid;
	private ArrayList<CardItem> complains;
	private ProgressBar progressBar;
	SharedPreferences prefs;
	
	/**
	 * Defaults to "All", matching the first spinner entry, so the first load before any selection
	 * asks for every type.
	 */
	String complainType="All";
	
	/**
	 * Both dates use dd-MM-yyyy and are given today's date in onCreate before the first load.
	 */
	String fromDateText="",toDateText="";
	
	// Text of the first element with the given tag, or "" when it has no content
	private static String getXmlValue(String key,Element e) {
        // A missing tag makes item(0) null and throws. The inner catch in parseComplains then
        // returns "notfound", and any items already appended stay in the list.
        NodeList nl = e.getElementsByTagName(key);
        NodeList childNodes = nl.item(0).getChildNodes();
		Node n = childNodes.item(0);
		if(n!=null)
			return n.getNodeValue();
		else
			return "";
    }
	
	private void loadComplains()
	{
		try
		{
			// The query carries the stored credentials, the current from and to dates, and the
			// selected type, all read at call time.
			String url = ApiConfig.baseUrl+"getcomplain.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null),"UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null),"UTF-8")+ "&from="+fromDateText+"&to="+toDateText+"&ComplainType="+URLEncoder.encode(complainType,"UTF-8");
			System.out.println(""+ApiConfig.baseUrl+"getcomplain.aspx");
			
			// A new list and adapter are set on every call, so the grid empties before new results
			// arrive. parseComplains later appends into this same complains field.
			complains = new ArrayList<CardItem>();
			complainAdapter = new ComplainAdapter(this, R.layout.grid_item_layout_complain, complains);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
	        // Grid items animate with the fade_out animation, each column and each row delayed by
	        // 0.2 of the animation duration.
	        GridLayoutAnimationController controller = new GridLayoutAnimationController(animation,.2f,.2f);
	        complainGrid.setLayoutAnimation(controller);
	        complainGrid.setAdapter(complainAdapter);
		
	        ApiRequestTask task = new ApiRequestTask(ComplainHistory.this, url, new ResponseCallback() 
			{
	            @Override
	            public void onSuccess(String result) 
	            {
	            	Integer k;
	            	
	            	String res = parseComplains(result);
	            	
	            	// "found" maps to k = 0 and hands the filled list to the adapter; any other
	            	// result maps to k = 1 and shows the "No complain found" toast.
	            	if(res.equals("found"))
	            		k=0;
	            	else
	            		k=1;
	            	
	            	if(k==0)
	            	{
	            		complainAdapter.setItems(complains);
	            	}
	            	else if(k==1)
	            	{
	            		Toast.makeText(ComplainHistory.this, "No complain found", Toast.LENGTH_SHORT).show();
	            	}
	            	else
	            	{
	            		Toast.makeText(ComplainHistory.this, result, Toast.LENGTH_SHORT).show();
	            	}
	            	
	            	// Both the success and error callbacks hide the progress bar, which is shown
	            	// right after the task starts.
	            	progressBar.setVisibility(View.GONE);
	            }
	
	            @Override
	            public void onError() {
	            	progressBar.setVisibility(View.GONE);
	            }
	        });

	        task.execute();
	        // The bar is shown after execute() starts the request and stays visible until a
	        // callback hides it.
	        progressBar.setVisibility(View.VISIBLE);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void populateTypeSpinner() 
	{
	    try
	    {
	    	// buildTypeList must run first because the adapter below is created over typeNames.
	    	buildTypeList();
	    	
	    	ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(ComplainHistory.this,android.R.layout.simple_spinner_item, typeNames);
	    	myAdapter.setDropDownViewResource(R.layout.simple_dialog);
	    	
	        typeSpinner.setAdapter(myAdapter);
	    }
	    catch(Exception ex)
	    {
	    	ex.printStackTrace();
	    }
	}
	
	/**
	 * Returns "found" when at least one "Recharge" element exists, otherwise "notfound". Any parse
	 * exception also yields "notfound", so malformed XML looks like an empty result to the caller.
	 */
	private String parseComplains(String result) 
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
				
				NodeList nList = doc.getElementsByTagName("Recharge");
				
				if(nList.getLength()>0)
				{
					for (int i = 0; i < nList.getLength(); i++) 
					{
						Node node = nList.item(i);
			 
						// Only element nodes become CardItems; each one is appended to the
						// complains list created by loadComplains.
						if (node.getNodeType() == Node.ELEMENT_NODE) 
						{
							Element el = (Element) node;
							CardItem item = new CardItem();
							String id,rechargeId,complainStatus,complainMsg,complainReply,complainDate,solveDate,complainType;
							
							id = getXmlValue("Id",el);
							rechargeId = getXmlValue("RechargeId",el);
							complainStatus = getXmlValue("ComplainStatus",el);
							complainMsg = getXmlValue("ComplainMsg",el);
							complainReply = getXmlValue("ComplainReply",el);
							complainDate = getXmlValue("ComplainDate",el);
							solveDate = getXmlValue("SolveDate",el);
							complainType = getXmlValue("ComplainType",el);
							
							item.setId(id);
							item.setRechargeId(rechargeId);
							item.setComplainStatus(complainStatus);
							item.setComplainMsg(complainMsg);
							item.setComplainReply(complainReply);
							item.setComplainDate(complainDate);
							item.setSolveDate(solveDate);
							item.setComplainType(complainType);
							
							complains.add(item);
						}
					}
					
					return "found";
				}
				else
				{
					return "notfound";
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			return "notfound";
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return "notfound";
	}
	
	/**
	 * Three options whose names equal their values. Their order fixes the spinner positions, so
	 * position 0 is "All", 1 is "Recharge" and 2 is "AddMoney".
	 */
	private void buildTypeList()
	{
		try
		{
			BillOption item;
			
			typeItems = new ArrayList<BillOption>();
			typeNames = new ArrayList<String>();
			
			item = new BillOption();
			item.setName("All");
			item.setValue("All");
			typeItems.add(item);
			typeNames.add("All");
			
			item = new BillOption();
			item.setName("Recharge");
			item.setValue("Recharge");
			typeItems.add(item);
			typeNames.add("Recharge");
			
			item = new BillOption();
			item.setName("AddMoney");
			item.setValue("AddMoney");
			typeItems.add(item);
			typeNames.add("AddMoney");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_history);
		overridePendingTransition(R.anim.right_move, R.anim.move_left);
		setTitle("Complains");
		
		prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) 
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		typeSpinner = (Spinner)findViewById(R.id.spUsers);
		fromDate = (EditText)findViewById(R.id.etFrom);
		toDate = (EditText)findViewById(R.id.etTo);
		errorIcon = (ImageView)findViewById(R.id.imgErrow);
		fromButton = (ImageButton)findViewById(R.id.imgFrom);
		toButton = (ImageButton)findViewById(R.id.imgTo);
		searchButton = (Button)findViewById(R.id.bttnSearch);
		complainGrid = (GridView)findViewById(R.id.gridView);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		// Both calendars start at the current date and then hold the last picked date, so each
		// dialog reopens on the previous choice.
		final Calendar fromCalendar = Calendar.getInstance();
    	final Calendar toCalendar = Calendar.getInstance();

	    DatePickerDialog.OnDateSetListener fromListener = new DatePickerDialog.OnDateSetListener() 
	    {
	        @Override
	        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
	        {
	            fromCalendar.set(Calendar.YEAR, year);
	            fromCalendar.set(Calendar.MONTH, monthOfYear);
	            fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

	            // monthOfYear is zero-based, so 1 is added before padding; e.g. day 5 and month
	            // index 2 give "05-03-" followed by the year.
	            String month = ""+(monthOfYear+1);
	            if(month.length()==1)
	            	month = "0"+(monthOfYear+1);

	            String date = ""+dayOfMonth;
	            if(date.length()==1)
	            	date = "0"+dayOfMonth;

	            fromDate.setText(date+"-"+month+"-"+year);
	            // The field shows the date and fromDateText holds it for the next request; both
	            // must be updated together.
	            fromDateText = date+"-"+month+"-"+year;
	        }
	    };
	    
	    final String toMonth;
    	
    	// toMonth is used only to decide whether the to-date month needs a leading zero.
    	toMonth = ""+(toCalendar.get(Calendar.MONTH)+1);
    	
    	// Formats today as dd-MM-yyyy, e.g. day 7 and month index 8 give "07-09-" followed by the
    	// year. The to-date line below pads the same way through toMonth.
    	fromDateText = ""+(fromCalendar.get(Calendar.DAY_OF_MONTH)>9?"":"0")+fromCalendar.get(Calendar.DAY_OF_MONTH)+"-"+(fromCalendar.get(Calendar.MONTH)+1>9?"":"0")+(fromCalendar.get(Calendar.MONTH)+1)+"-"+fromCalendar.get(Calendar.YEAR);
    	fromDate.setText(fromDateText);
    	
    	toDateText = ""+(toCalendar.get(Calendar.DAY_OF_MONTH)>9?"":"0")+toCalendar.get(Calendar.DAY_OF_MONTH)+"-"+(toMonth.length()==1?("0"+(toCalendar.get(Calendar.MONTH)+1)):(""+(toCalendar.get(Calendar.MONTH)+1)))+"-"+toCalendar.get(Calendar.YEAR);
    	toDate.setText(toDateText);

	    DatePickerDialog.OnDateSetListener toListener = new DatePickerDialog.OnDateSetListener() 
	    {
	        @Override
	        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
	        {
	            toCalendar.set(Calendar.YEAR, year);
	            toCalendar.set(Calendar.MONTH, monthOfYear);
	            toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

	            String month = ""+(monthOfYear+1);
	            if(month.length()==1)
	            	month = "0"+(monthOfYear+1);

	            String date = ""+dayOfMonth;
	            if(date.length()==1)
	            	date = "0"+dayOfMonth;

	            toDate.setText(date+"-"+month+"-"+year);
	            toDateText = date+"-"+month+"-"+year;
	        }
	    };
	    
	    // The text field and the calendar button each open the same dialog, seeded from the
	    // matching calendar.
	    fromDate.setOnClickListener(new View.OnClickListener() 
	    {
	        @Override
	        public void onClick(View v) 
	        {
	        	new DatePickerDialog(ComplainHistory.this, R.style.DialogTheme, fromListener,
	        			fromCalendar.get(Calendar.YEAR),
	        			fromCalendar.get(Calendar.MONTH),
	        			fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
	        }

		});
	    
	    toDate.setOnClickListener(new View.OnClickListener() 
	    {
	        @Override
	        public void onClick(View v) 
	        {
	        	new DatePickerDialog(ComplainHistory.this, R.style.DialogTheme, toListener,
	        			toCalendar.get(Calendar.YEAR),
	        			toCalendar.get(Calendar.MONTH),
	        			toCalendar.get(Calendar.DAY_OF_MONTH)).show();
	        }

		});
	    
	    fromButton.setOnClickListener(new View.OnClickListener() 
	    {
	        @Override
	        public void onClick(View v) 
	        {
	        	new DatePickerDialog(ComplainHistory.this, R.style.DialogTheme, fromListener,
	        			fromCalendar.get(Calendar.YEAR),
	        			fromCalendar.get(Calendar.MONTH),
	        			fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
	        }

		});
	    
	    toButton.setOnClickListener(new View.OnClickListener() 
	    {
	        @Override
	        public void onClick(View v) 
	        {
	        	new DatePickerDialog(ComplainHistory.this, R.style.DialogTheme, toListener,
	        			toCalendar.get(Calendar.YEAR),
	        			toCalendar.get(Calendar.MONTH),
	        			toCalendar.get(Calendar.DAY_OF_MONTH)).show();
	        }

		});
	    
	    // Tapping the icon opens the type spinner's dropdown.
	    errorIcon.setOnClickListener(new View.OnClickListener() 
	    {
	        @Override
	        public void onClick(View v) 
	        {
	        	typeSpinner.performClick();
	        }

		});
        
        // The position indexes typeItems because both lists share the same order. The chosen value
        // is used only on the next loadComplains call. The listener is attached before the adapter
        // is set, so the initial selection at position 0 sets "All" again.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,long id)
			{
				complainType = typeItems.get(position).getValue();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) 
			{
			}

		});
        
        // The spinner must be filled before the first load; that load uses "All" and today as both
        // the from and to date.
        populateTypeSpinner();
        loadComplains();
        
        // Search reloads with whatever dates and type are current at the time of the tap.
        searchButton.setOnClickListener(new View.OnClickListener() 
	    {
	        @Override
	        public void onClick(View v) 
	        {
	        	loadComplains();
	        }

		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returns true without inflating items, so the action bar shows only the up arrow.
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
