/*
 * Shows the user's reward balances, a grid of scratch cards and an auto-cycling banner slider.
 * onCreate wires the views and then sends two server requests, both carrying the saved username
 * and password. The banner reply goes through parseSliderXml into slider items. The card reply,
 * for the chosen reward type, goes through parseRewardXml into the balance texts and a
 * ScratchCardAdapter. Checking another radio button stores its label in rewardType and repeats the
 * card request, with a progress bar that loadScratchCards shows and the reply handlers hide.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bcpdigital.app.R;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ActivityRedeem extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Rebuilt on every card reply, so it holds only the cards for the latest reward type.
     */
    private ArrayList<CardItem> cards;
    CardSelectListener rewardListener;
    RadioGroup balanceGroup;
    TextView totalRewards,cashbackText,rechargePointText,utilityPointText;
    SharedPreferences prefs;
    ProgressBar progressBar;
    ImageView backImage;
    CardView sliderCard;
    /**
     * Sent as the Type parameter. It starts as Cashback so the first load in onCreate has a type
     * before any radio button is checked; afterwards it holds the checked button's label.
     */
    String rewardType="Cashback";
    SliderView imageSlider;
    private SliderAdapter sliderAdapter;



    /**
     * Returns the text of the first child of the first descendant named tag, or an empty string
     * when that element has no children, as with an empty Upoint element. If no element has that
     * name, item(0) is null and the call throws; the callers' catch blocks absorb this.
     */
    private static String getTagText(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = (Node) nodeList.item(0);
        return node != null ? node.getNodeValue() : "";
    }

    @SuppressLint("SetTextI18n")
    private void parseSliderXml(String xml) {

        // Items are collected first and handed to the adapter in one setItems call after the loop.
        List<SliderItem> sliderItemList=new ArrayList<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource(new ByteArrayInputStream(xml.getBytes()));
            Document document = builder.parse(is);

            // Normalize the XML structure
            document.getDocumentElement().normalize();

            // Retrieve the list of "slider" elements
            NodeList list = document.getElementsByTagName("slider");
            System.out.println("list : " + list.getLength());

            // With no slider elements the whole banner card is hidden rather than showing an empty
            // slider.
            if (list.getLength() > 0) {
                for (int i = 0; i < list.getLength(); i++) {
                    Node node = list.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element product = (Element) node;

                        // Retrieve the image url from the "slider" element
                        String ImageUrl = getTagText("sliderimage", product);
                        System.out.println(ImageUrl);

                        SliderItem sliderItem=new SliderItem();
                        sliderItem.setImageUrl(ImageUrl);
                        sliderItemList.add(sliderItem);
                    }
                }

                sliderAdapter.setItems(sliderItemList);

                sliderCard.setVisibility(View.VISIBLE);

            } else {
                sliderCard.setVisibility(View.GONE);

            }
            // The progress bar is hidden after a successful parse and after any parse failure
            // alike.
            progressBar.setVisibility(View.GONE);

        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }
    @SuppressLint("SetTextI18n")
    private void parseRewardXml(String xml) {
        try {
            System.out.println(xml);
            // A fresh list on each call, so switching reward type never mixes old cards with new
            // ones.
            cards=new ArrayList<>();

            // The summary and the card list are parsed in two separate try blocks over the same
            // string, so a missing or malformed balance field still lets the card list be built.
            try {
                // Parse the XML string
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(xml.getBytes()));
                Document document = builder.parse(is);

                // Normalize the XML structure
                document.getDocumentElement().normalize();

                // Retrieve the list of "data" elements
                NodeList list = document.getElementsByTagName("data");


                if (list.getLength() > 0) {

                        // Only the first data element is read; any further ones are ignored.
                        Element product = (Element) list.item(0);

                        // Retrieve values from the first "data" element
                        String total=getTagText("TotalReward", product);
                        String cashback=getTagText("Cashback", product);
                        String rechargePoint=getTagText("Rpoint", product);
                        String utilityPoint=getTagText("Upoint", product);


                    // The total is shown to one decimal, so 12.34 becomes 12.3. A non-numeric
                    // total throws here, before any of the four texts is set, so all of them keep
                    // their previous values.
                    double value = Double.parseDouble(total);
                    BigDecimal bigValue = new BigDecimal(value);
                    String rounded = String.format("%.1f", bigValue);
                    totalRewards.setText(rounded+"");
                    cashbackText.setText(""+cashback);
                    // An empty Rpoint or Upoint shows as 0 rather than blank, while Cashback is
                    // shown exactly as received.
                    if(rechargePoint.equalsIgnoreCase("")){
                        rechargePointText.setText("0");
                    }else{
                        rechargePointText.setText(""+rechargePoint);
                    }
                    if(utilityPoint.equalsIgnoreCase("")){
                        utilityPointText.setText("0");
                    }else{
                        utilityPointText.setText(""+utilityPoint);
                    }



                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {


                // Parse the XML string
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(xml.getBytes()));
                Document document = builder.parse(is);

                // Normalize the XML structure
                document.getDocumentElement().normalize();

                // Retrieve the list of "Recharge" elements
                NodeList list = document.getElementsByTagName("Recharge");


                if (list.getLength() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);

                    // Today's date is formatted and parsed back, which drops its time part to
                    // midnight so expiry days compare as whole days.
                    Date c = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                    String formattedDate = df.format(c);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    Date currentdate = sdf.parse(formattedDate);
                    for (int i = 0; i < list.getLength(); i++) {
                        Node node = list.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element product = (Element) node;

                            // Retrieve values from the "Recharge" element
                            String Id = getTagText("Id", product);
                            String Points = getTagText("Reward", product);
                            String Scratched = getTagText("Scratched", product);
                            String Type = getTagText("Type", product);
                            String category = getTagText("Category", product);
                            String Expiry = getTagText("Expiry", product);

                            CardItem card = new CardItem();
                            card.setId(Id);
                            card.setReward("" + Points);
                            card.setScratched(Scratched);
                            String diffDay="";
                            // Scratched cards skip the expiry math and get the fixed value -10 as
                            // their expiry.
                            if(Scratched.equalsIgnoreCase("True")){
                                diffDay="-10";
                            }else{
                                // The expiry arrives as day/month/year with a 12-hour clock and an
                                // AM/PM marker. It is then cut to midnight the same way as today.
                                SimpleDateFormat sdformat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
                                Date nmtTimeDate = null;

                                try {
                                    Date d1 = sdformat.parse(Expiry);
                                    SimpleDateFormat df1 = new SimpleDateFormat("dd-MM-yyyy");
                                    String formattedDate1 = df1.format(d1);
                                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                                    nmtTimeDate = sdf1.parse(formattedDate1);


                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    nmtTimeDate = currentdate; // an unreadable expiry counts as today
                                }
                                // Seconds between today and the expiry day
                                long diff =  nmtTimeDate.getTime()-currentdate.getTime();
                                // Both dates sit at midnight, so the result is a multiple of a
                                // day. An expiry any time tomorrow gives 86400, one earlier today
                                // gives 0 and one yesterday gives -86400, assuming no
                                // daylight-saving shift in between.
                                long seconds = diff / 1000;

                                System.out.println(seconds);
                                // The card's expiry field stores this difference as text, not a
                                // date.
                                diffDay= ""+ seconds;

                            }

                            card.setExpiry(diffDay);
                            card.setType(Type);
                            // Category is trimmed to drop whitespace that surrounds the text in
                            // the XML.
                            card.setCategory(category.trim());
                            cards.add(card);

                        }
                    }
                    // A new adapter is built for each reply and replaces whatever the grid showed
                    // before.
                    ScratchCardAdapter adapter = new ScratchCardAdapter( this,cards,rewardListener,this);
                    recyclerView.setAdapter(adapter);

                    progressBar.setVisibility(View.GONE);
                }else{
                    recyclerView.setVisibility(View.GONE);
                    totalRewards.setText("0");
                    cashbackText.setText("0");
                    rechargePointText.setText("0");
                    utilityPointText.setText("0");
                    Toast.makeText(ActivityRedeem.this,"No Rewards found",Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  void fetchSliderBanners(){

        try {

            String urlById="";
            // Credentials come from MyPrefs. If Username or Password is absent, URLEncoder.encode
            // receives null and throws, so no request is sent and the catch only logs it.
            urlById= ApiConfig.baseUrl +"scratchcardbanner.aspx?" +
                    "UserName="+ URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +
                    "&Password="+URLEncoder.encode(prefs.getString("Password", null), "UTF-8");

            // The raw reply goes to parseSliderXml; on error a toast appears and the progress bar
            // is hidden.
            new ApiRequestTask(this, urlById, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    parseSliderXml(response);
                }

                @Override
                public void onError() {
                    Toast.makeText(ActivityRedeem.this, "Error", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }).execute();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs from onCreate and again on every radio change. Each call re-finds the grid, gives it a
     * new two-column vertical layout manager and requests cards for the current rewardType.
     */
    public void loadScratchCards(){
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = findViewById(R.id.recyclerCard);
        GridLayoutManager gridLayoutManager
                = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setHasFixedSize(true);
        try {

            String urlById="";
            // Same credential query as the banner request, plus Type taken from rewardType.
            urlById= ApiConfig.baseUrl +"getscratchcard.aspx?" +
                    "UserName="+ URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +
                    "&Password="+URLEncoder.encode(prefs.getString("Password", null), "UTF-8")+
                    "&Type="+URLEncoder.encode(rewardType, "UTF-8");

            // The raw reply goes to parseRewardXml; on error a toast appears and the progress bar
            // is hidden.
            new ApiRequestTask(this, urlById, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    parseRewardXml(response);
                }

                @Override
                public void onError() {
                    Toast.makeText(ActivityRedeem.this, "Error", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }).execute();

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Overwrites only the total text and leaves the other balances untouched. Any exception is
     * printed rather than thrown.
     */
    public void setTotalRewards(String value) {
        try{
            totalRewards.setText(""+value);
        }catch (Exception e){
            System.out.println(""+e);
        }


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // Preferences must load before the two requests below, because both read the saved
        // credentials from them.
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        backImage = findViewById(R.id.imgBack);
        sliderCard=findViewById(R.id.cv_slider_mainActivity);
        progressBar=findViewById(R.id.progressBar);
        totalRewards=findViewById(R.id.tv_total_rewards);
        cashbackText=findViewById(R.id.tv_cashback);
        utilityPointText=findViewById(R.id.tv_utility_point);
        rechargePointText=findViewById(R.id.tv_recharge_point);
        RadioButton cashout=findViewById(R.id.btn_cashback);
        RadioButton rechargePoint=findViewById(R.id.btn_rechage_point);
        RadioButton utilityPoint=findViewById(R.id.btn_Utility_point);
        balanceGroup = (RadioGroup)findViewById(R.id.rgBalance);
        // The checked button's visible label becomes rewardType, so that label text is what
        // reaches the server as Type.
        balanceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                rewardType = radioButton.getText().toString();
                loadScratchCards();
            }
        });
        imageSlider = findViewById(R.id.imageSlider);

        // The adapter must exist before fetchSliderBanners runs, since parseSliderXml fills it.
        sliderAdapter = new SliderAdapter(this);

        imageSlider.setSliderAdapter(sliderAdapter);

        imageSlider.setIndicatorAnimation(IndicatorAnimationType.WORM);
        imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        imageSlider.setAutoCycleDirection(SliderView.LAYOUT_DIRECTION_LTR);
        imageSlider.setIndicatorUnselectedColor(Color.GRAY);
        // Banners advance every four seconds from left to right. Cycling starts at once, even
        // before any banner has arrived.
        imageSlider.setScrollTimeInSec(4);
        imageSlider.setAutoCycle(true);
        imageSlider.startAutoCycle();


        imageSlider.setOnIndicatorClickListener(new DrawController.ClickListener() {
            @Override
            public void onIndicatorClicked(int position) {
                Log.i("GGG", "onIndicatorClicked: " + imageSlider.getCurrentPagePosition());

            }
        });
        // Both requests start here, and the card request uses the default Cashback type until a
        // radio button is checked.
        fetchSliderBanners();
        loadScratchCards();

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes this screen; nothing is saved or reloaded.
                finish();
            }
        });
    }


}
