/*
 * Lists the operators for one recharge type in a grid, lets the user narrow them by name, and
 * opens the recharge screen for the operator tapped. onCreate reads the type from the launching
 * intent's rechargetype extra, appends it to the request URL and starts an ApiRequestTask. The
 * response passes through parseOperators into the shared operators list, which the adapter then
 * shows. The search box filters that same list on every keystroke, and a tap forwards the
 * operator's name, logo and code to a screen chosen by the same rechargetype value.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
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

public class SelectOperatorFilter extends AppCompatActivity {
	Intent intent;
	private GridView operatorGrid;
	private OperatorAdapter operatorAdapter;
	private ArrayList<BillOption> operators;
	private String url= ApiConfig.baseUrl+"getoperator.aspx";
	/**
	 * Returns the text of the first child of the first element with this tag inside the given
	 * element. An empty tag such as <Name/> has no child and gives an empty string. The tag itself
	 * has to be present, because item(0) is used before any check.
	 */
	private static String getElementText(String tagName, Element element) {
		NodeList nodeList = element.getElementsByTagName(tagName).item(0).getChildNodes();
		Node node = nodeList.item(0);
		if (node != null)
			return nodeList.item(0).getNodeValue();
		return "";
	}
	/**
	 * Parses the XML reply and appends one BillOption per Recharge element to operators. The list
	 * is not cleared first, so every call adds to what is already there. A parse error is printed,
	 * and any records added before the failure stay in the list.
	 */
	private void parseOperators(String xml) {
		try {
			System.out.println(xml);
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource(new ByteArrayInputStream(xml.getBytes()));
				Document doc = db.parse(is);
				// Normalizing merges adjacent text nodes, so getElementText can read each value as
				// a single first child.
				doc.getDocumentElement().normalize();
				NodeList operatorlist = doc.getElementsByTagName("Recharge");
				if (operatorlist.getLength() > 0) {
					for (int i = 0; i < operatorlist.getLength(); i++) {
						Node node = operatorlist.item(i);
						if (node.getNodeType() == Node.ELEMENT_NODE) {

							Element elem = (Element) node;

							BillOption operator=new BillOption();
							String Logo = getElementText("Logo", elem);
							String Name = getElementText("Name", elem);
							String OperatorCode = getElementText("OperatorCode", elem);

							operator.setName(Name);
							operator.setLogo(Logo);
							operator.setOperatorCode(OperatorCode);
							operators.add(operator);
						}
					}

				} else {
					// no data
					Toast.makeText(getApplicationContext(), "No record(s) found",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_operator_electricity);
		overridePendingTransition(R.anim.right_move, R.anim.move_left);

		intent = getIntent();
		// The type also fills the title, for example Select DTH Operator.
		setTitle("Select "+intent.getStringExtra("rechargetype")+" Operator");


		try{
			// The type is URL-encoded so spaces survive the query string, for example Data Card is
			// sent as Data+Card.
			url=url+ "?rechargetype="+ URLEncoder.encode(intent.getStringExtra("rechargetype"), "UTF-8") ;
			System.out.println("OUTput:..........."+url);
		}catch (Exception e){
			e.printStackTrace();
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);

		}
		operatorGrid = findViewById(R.id.gridView);
		final ProgressBar progressBar=findViewById(R.id.progressBar);
		// The adapter is given this list before any data arrives, so the grid starts empty.
		operators=new ArrayList<>();
		operatorAdapter = new OperatorAdapter(this,R.layout.grid_item_layout, operators);
		operatorGrid.setAdapter(operatorAdapter);

		// On success the response is parsed and the adapter is refreshed with the same list that
		// parseOperators appended to. onError does nothing, so a failed request leaves the grid
		// empty.
		new ApiRequestTask(SelectOperatorFilter.this, url, new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				// Handle response
				parseOperators(response);
				if (Integer.valueOf(1) == 1) {

					operatorAdapter.updateItems(operators);
				} else {
					Toast.makeText(SelectOperatorFilter.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError() {
			}
		}).execute();

		// getItemAtPosition reads from whichever adapter is currently set, so after a search the
		// position maps into the filtered list rather than the full one.
		operatorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				final  BillOption selectedOperator = (BillOption)parent.getItemAtPosition(position);
				Intent in;
				// Each known type opens its own entry screen; any other value returns without
				// navigating.
				if(intent.getStringExtra("rechargetype").equals("Mobile")){
					in=new Intent(SelectOperatorFilter.this, Prepaid.class);
				}
				else if(intent.getStringExtra("rechargetype").equals("DTH")){
					in=new Intent(SelectOperatorFilter.this, DTH.class);
				}else if(intent.getStringExtra("rechargetype").equals("Data Card")){
					in=new Intent(SelectOperatorFilter.this, Datacard.class);
				}else if(intent.getStringExtra("rechargetype").equals("Postpaid")){
					in=new Intent(SelectOperatorFilter.this, Postpaid.class);
				}else if(intent.getStringExtra("rechargetype").equals("Electricity")){
					in=new Intent(SelectOperatorFilter.this, Electricity.class);
				}else if(intent.getStringExtra("rechargetype").equals("Gas")){
					in=new Intent(SelectOperatorFilter.this, Gas.class);
				}else if(intent.getStringExtra("rechargetype").equals("Insurance")){
					in=new Intent(SelectOperatorFilter.this, Insurance.class);
				}else if(intent.getStringExtra("rechargetype").equals("Landline")){
					in=new Intent(SelectOperatorFilter.this, LandLine.class);
				}else if(intent.getStringExtra("rechargetype").equals("DTH Connection")){
					in=new Intent(SelectOperatorFilter.this, DTHConnection.class);
				}else if(intent.getStringExtra("rechargetype").equals("FASTag")){
					in=new Intent(SelectOperatorFilter.this, FastagRecharge.class);
				}else{
					return;
				}
				// The target screen receives the operator's name as its title, plus its logo and
				// its code under opcode.
				in.putExtra("title",selectedOperator.getName());
				in.putExtra("image",selectedOperator.getLogo());
				in.putExtra("opcode",selectedOperator.getOperatorCode());
				startActivity(in);
			};
		});



	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu to use in the action bar
		getMenuInflater().inflate(R.menu.menu_search,menu);
		MenuItem mSearchMenuItem = menu.findItem(R.id.menuSearch);
		SearchView searchView=(SearchView) mSearchMenuItem.getActionView();

		// Finds the system search button inside the SearchView by its framework resource name so
		// its icon can be swapped and tinted.
		int searchIconId = getResources().getIdentifier("android:id/search_button", null, null);

		ImageView searchIcon = searchView.findViewById(searchIconId);

		// replace the search icon and tint it white
		searchIcon.setImageResource(R.drawable.ic_baseline_search_24);
		searchIcon.setColorFilter(getResources().getColor(R.color.white));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				// Runs on every keystroke and always filters the full operators list, so deleting
				// characters widens the match again. Matching ignores case: the query ga matches a
				// name such as Gas Board.
				System.out.println("output:......."+query);

				ArrayList<BillOption> filteredList = new ArrayList<>();

				for (int i=0; i<operators.size(); i++){
					BillOption billOption = operators.get(i);
					System.out.println("output:......."+query);
					if(billOption.getName().toUpperCase().contains(query.toUpperCase())){
						filteredList.add(billOption);
					}
					// A fresh adapter over the matches found so far is set after each item, so
					// when the loop ends the grid shows every match. If operators is empty the
					// loop never runs and the grid keeps its current adapter.
					operatorAdapter = new OperatorAdapter(SelectOperatorFilter.this, R.layout.grid_item_layout,filteredList);
					operatorGrid.setAdapter(operatorAdapter);
				}
				// Returning false leaves the SearchView's default handling in place.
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


}
