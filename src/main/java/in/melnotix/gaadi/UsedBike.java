package in.melnotix.gaadi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import in.melnotix.gaadi.adapter.BikeAdAdapter;
import in.melnotix.gaadi.r.CarListingItem;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsedBike extends AppCompatActivity implements SortBottomSheet.OnSortListener
    {

    ArrayList bikes = new ArrayList<>();
    Button accountButton;
    ArrayAdapter<String> searchAdapter;
    private AutoCompleteTextView searchAutoComplete;
    boolean searchReady = false;


    String vehicleType;
    String city;
    Button chatButton;


    private static String skipLogin;

    SqlServerConnector sqlHelper;
    ArrayList bikeList;

    Button sellButton;
    ProgressBar progressBar;
    Button myAdButton;

    static ArrayList<String> createDates = new ArrayList<String>();
    static ArrayList<String> locations = new ArrayList<String>();


    FirebaseUser currentUser;
    private DatabaseReference database;
    private String userId;
    private FirebaseAuth auth;

    public static View.OnClickListener itemClickListener;
    BikeAdAdapter adapter;

    private NativeAdsManager nativeAdsManager;
    private ArrayList<NativeAd> nativeAds = new ArrayList<>();

    int loadedCount = 0;



    // ad number i sits at list position i * 7 + 2
    private void insertNativeAd(int i, NativeAd ad){
        if(ad==null) return;
        if(nativeAds.size()>i && nativeAds.get(i)!=null){
            nativeAds.get(i).unregisterView();
            bikes.remove(i*7+2);
            nativeAds.remove(i);
            adapter.notifyDataSetChanged();
        }
        nativeAds.add(i, ad);
        if(bikes.size()>i*7+2){
            bikes.add(i*7+2, ad);
            adapter.notifyItemInserted(i*7+2);
        }
    }

    private void loadNativeAds(int listSizeRemaining) {
        nativeAdsManager = new NativeAdsManager(this, getString(R.string.native_id), listSizeRemaining / 6);
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                int count = nativeAdsManager.getUniqueNativeAdCount();
                for (int i = 0; i < count; i++) {
                    NativeAd ad = nativeAdsManager.nextNativeAd();
                    insertNativeAd(i, ad);
                }
            }

            @Override
            public void onAdError(AdError adError) {
            }

        });
        nativeAdsManager.loadAds();
    }

    public static String formatDate(String createDate) {

        String formattedDate;
        SimpleDateFormat parser = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
        Date date;
        try {
            date = parser.parse(createDate);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        if (date == null) {
            return "";
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM");
            formattedDate = formatter.format(date);
        }

        return formattedDate;
    }

    private void setupList() {


        bikeRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        bikeRecyclerView.setLayoutManager(linearLayoutManager);
        bikeList = buildBikeList();
        adapter = new BikeAdAdapter(getApplicationContext(), bikeList);
        bikeRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        loadNativeAds(bikes.size());

    }

    private ArrayList buildBikeList() {
        bikes.clear();
        nativeAds.clear();
        for (int i = 0; i < titles.size(); i++) {
            CarListingItem bikeListingItem = new CarListingItem();
            bikeListingItem.setTitle(titles.get(i));
            bikeListingItem.setPrice(prices.get(i));
            bikeListingItem.setYear(modelYears.get(i));
            bikeListingItem.setKmDriven(kmDriven.get(i));
            bikeListingItem.setAdId(saleInfoIds.get(i));
            bikeListingItem.setDate(createDates.get(i));
            bikeListingItem.setCity(locations.get(i));
            bikeListingItem.setImageUrl(imageUrls.get(i));

            bikes.add(bikeListingItem);
        }
        return bikes;
    }


    private final OkHttpClient httpClient = new OkHttpClient();
    Request request;
    RequestBody formBody;

    @Override
    public void onSortSelected(String sort) {
        sortButton.setText(sort);
        formBody = SortBottomSheet.addOrder(new FormBody.Builder().add("Vehicle_Type", vehicleType), sort).build();
        request = new Request.Builder()
                .url("https://listings.example/api/listing/vehicle_listing2").post(formBody).build();

        try {
            fetchBikeListings();


        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    void fetchKeywords() throws IOException {

        FormBody emptyForm = new FormBody.Builder().build();

        Request.Builder requestBuilder = new Request.Builder().url("https://listings.example/api/listing/seach_keyword");
        requestBuilder.post(emptyForm);
        Request request = requestBuilder.build();

        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, final Response response) throws IOException {


                final String responseBody = response.body().string();

                searchKeywords.clear();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        try {

                            JSONObject responseObject = new JSONObject(responseBody);
                            JSONArray responseArray = responseObject.getJSONArray("data");
                            for (int i = 0; i < responseArray.length(); i++) {
                                JSONObject jsonObject = responseArray.getJSONObject(i);
                                String saleInfoId = jsonObject.optString("Sale_Info_ID");


                                searchKeywords.add(jsonObject.optString("Key_Word"));


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        searchAdapter = new ArrayAdapter<String>(UsedBike.this, R.layout.list_item, R.id.product_name, searchKeywords);
                        searchAutoComplete.setAdapter(searchAdapter);

                        searchReady = true;

                    }//run
                });

            }


            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();

            }
        });

    }

    void fetchBySearch() throws IOException {
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("Vehicle_Type", vehicleType)
                .add("key_word", searchAutoComplete.getText().toString());
        FormBody searchForm = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder()
                .url("https://listings.example/api/listing/vehicle_listing2").post(searchForm);
        Request request = requestBuilder.build();


        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, final Response response) throws IOException {


                final String responseBody = response.body().string();
                titles.clear();
                prices.clear();
                modelYears.clear();
                kmDriven.clear();
                locations.clear();
                createDates.clear();
                imageUrls.clear();
                saleInfoIds.clear();


                runOnUiThread(new Runnable() {


                    @Override
                    public void run() {

                        int loadedItems=0;

                        try {

                            JSONObject responseObject = new JSONObject(responseBody);

                            JSONArray responseArray = responseObject.getJSONArray("data");
                            for (int i = 0; i < responseArray.length(); i++) {
                                JSONObject jsonObject = responseArray.getJSONObject(i);
                                String saleInfoId = jsonObject.optString("Sale_Info_ID");


                                titles.add(jsonObject.optString("Ad_Title"));

                                NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
                                String myMoney = jsonObject.optString("Price");
                                prices.add(Rupees.format(formatter, myMoney));

                                modelYears.add(jsonObject.optString("Model_Year"));
                                saleInfoIds.add(jsonObject.optString("Sale_Info_ID"));
                                kmDriven.add(jsonObject.optString("KM_Driven"));
                                locations.add(jsonObject.optString("Contact_City"));
                                createDates.add(formatDate(jsonObject.optString("Create_Date")));
                                String imgUrl = "http://listings.example/images/Sale_Post/" + jsonObject.optString("img_path");
                                imageUrls.add(imgUrl);

                                loadedItems++;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        setupList();


                        adCountButton.setText(loadedItems + "  Ads");
                        progressBar.setVisibility(View.GONE);
                    }//run
                });

            }


            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();

            }
        });
    }

    void fetchBikeListings() throws IOException {


        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, final Response response) throws IOException {


                final String responseBody = response.body().string();

                titles.clear();
                prices.clear();
                modelYears.clear();
                kmDriven.clear();
                locations.clear();
                createDates.clear();
                imageUrls.clear();
                saleInfoIds.clear();


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int loadedItems=0;

                        try {

                            JSONObject responseObject = new JSONObject(responseBody);

                            JSONArray responseArray = responseObject.getJSONArray("data");
                            for (int i = 0; i < responseArray.length(); i++) {
                                JSONObject jsonObject = responseArray.getJSONObject(i);
                                String saleInfoId = jsonObject.optString("Sale_Info_ID");


                                titles.add(jsonObject.optString("Ad_Title"));

                                NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
                                String myMoney = jsonObject.optString("Price");
                                prices.add(Rupees.format(formatter, myMoney));

                                modelYears.add(jsonObject.optString("Model_Year"));
                                saleInfoIds.add(jsonObject.optString("Sale_Info_ID"));
                                kmDriven.add(jsonObject.optString("KM_Driven"));
                                locations.add(jsonObject.optString("Contact_Location") + ", " + jsonObject.optString("Contact_City"));
                                createDates.add(formatDate(jsonObject.optString("Create_Date")));
                                String imgUrl = "http://listings.example/images/Sale_Post/" + jsonObject.optString("img_path");
                                imageUrls.add(imgUrl);

                                loadedItems++;

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setupList();
                        adCountButton.setText(loadedItems + " Ads");
                        progressBar.setVisibility(View.GONE);
                    }//run
                });

            }


            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();

            }
        });

    }



    private static RecyclerView bikeRecyclerView;
    static ArrayList<String> titles = new ArrayList<String>();
    static ArrayList<String> prices = new ArrayList<String>();
    static ArrayList<String> modelYears = new ArrayList<String>();
    static ArrayList<String> saleInfoIds = new ArrayList<String>();
    static ArrayList<String> kmDriven = new ArrayList<String>();
    static ArrayList<String> imageUrls = new ArrayList<String>();
    static ArrayList<String> searchKeywords= new ArrayList<String>();
    Button homeButton;
    Button sortButton;
    Button adCountButton;

    @Override
    public void onBackPressed() {

        Intent homeIntent = new Intent(this, MainActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_used_bike);
        auth = FirebaseAuth.getInstance();
        currentUser = auth.getCurrentUser();
        AudienceNetworkAds.initialize(this);
        itemClickListener = new AdClickListener(this);
        sqlHelper = new SqlServerConnector();
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        vehicleType = sharedpreferences.getString("vehicle_type", "not_provided");
        city = sharedpreferences.getString("CitySelected", "Choose City");
        bikeRecyclerView = (RecyclerView) findViewById(R.id.bike_view_all_scroll_layout_recyclerview);
        sortButton = (Button) findViewById(R.id.btn_short_by);
        adCountButton = (Button) findViewById(R.id.btn_ad_count);
        accountButton = (Button) findViewById(R.id.btn_myAccount);

        sellButton = (Button) findViewById(R.id.btn_sell);
        progressBar = (ProgressBar) findViewById(R.id.pb_all_ad);
        chatButton = (Button) findViewById(R.id.btn_message);
        searchAutoComplete=(AutoCompleteTextView)findViewById(R.id.txt_autocomplete);
        String bikeQuery = "select VC.*,M.*,B.*,C.*,BT.*,VC.Status as Sale_Info_Status,VC.Create_Date as Sale_Info_Create_Date,VC.Modified_Date as Sale_Info_Modified_Date , CT.City_Name from tbl_Sale_Info VC  join tbl_Brand B on VC.Brand_ID=B.Brand_ID join tbl_Model M on VC.Model_ID=M.Model_ID  join tbl_Color C on VC.Color_ID=C.Color_ID  join tbl_Body_Type BT on VC.Body_Type_ID=BT.Body_Type_ID join tbl_City CT on VC.Contact_City = CT.City_ID where VC.Vehicle_Type='" + vehicleType + "' and CT.City_Name = '" + city + "' order By VC.sln desc";


        // Fetch all bike listings on page load
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("Vehicle_Type", vehicleType);
        formBody = formBuilder.build();
        Request.Builder bRequest = new Request.Builder()
                .url("https://listings.example/api/listing/vehicle_listing2").post(formBody);
        request = bRequest.build();


        homeButton = (Button) findViewById(R.id.btn_home);

        myAdButton = (Button) findViewById(R.id.btn_my_ad);


        try {
            fetchKeywords();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fetchBikeListings();

        } catch (IOException e) {
            e.printStackTrace();
        }


        new LoadCarCountTask().execute();

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        skipLogin = preferences.getString("skip_login", "not_provided");


        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UsedBike.this, SellActivity.class);
                startActivity(intent);
            }
        });
        myAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(UsedBike.this, MyAdPostListActivity.class);
                startActivity(intent);


            }
        });



        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent homeIntent = new Intent(UsedBike.this, MainActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);


            }
        });



        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent myAccountIntent = null;
                if ("true".equals(skipLogin)) {
                    myAccountIntent = new Intent(UsedBike.this, SignUpAllActivity.class);
                } else if ("false".equals(skipLogin)) {
                    myAccountIntent = new Intent(UsedBike.this, MyAccountActivity.class);
                } else {
                    return;
                }
                startActivity(myAccountIntent);


            }
        });

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent myChatIntent = new Intent(UsedBike.this, MainActivityChat.class);
                startActivity(myChatIntent);


            }
        });



        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                SortBottomSheet bottomSheet = new SortBottomSheet();


                bottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");

            }
        });


        searchAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(searchReady) searchAdapter.getFilter().filter(s);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    fetchBySearch();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        if (currentUser != null) {
            database = FirebaseDatabase.getInstance().getReference();
            database.keepSynced(true);
            userId = auth.getCurrentUser().getUid();
            database.child("Users").child(userId).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.hasChild("total_unread_message")) {
                        int total_unread_message = Integer.parseInt(dataSnapshot.child("total_unread_message").getValue().toString());
                        if (total_unread_message > 0) {
                            Drawable image = UsedBike.this.getResources().getDrawable(R.drawable.icon_unread_message_24);
                            chatButton.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
                        } else {
                            Drawable image = UsedBike.this.getResources().getDrawable(R.drawable.ic_chat);
                            chatButton.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    public class LoadCarCountTask extends AsyncTask<String, String, String> {
        String message = "";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try (Connection con = sqlHelper.connect()) {        // Connect to database
                if (con == null) {
                    message = "Error in connection with SQL server";
                } else {
                    String carQuery = "select VC.*,M.*,B.*,C.*,BT.*,VC.Status as Sale_Info_Status,VC.Create_Date as Sale_Info_Create_Date,VC.Modified_Date as Sale_Info_Modified_Date , CT.City_Name from tbl_Sale_Info VC  join tbl_Brand B on VC.Brand_ID=B.Brand_ID join tbl_Model M on VC.Model_ID=M.Model_ID  join tbl_Color C on VC.Color_ID=C.Color_ID  join tbl_Body_Type BT on VC.Body_Type_ID=BT.Body_Type_ID join tbl_City CT on VC.Contact_City = CT.City_ID  order By VC.sln desc";
                    PreparedStatement carStatement = con.prepareStatement(carQuery);
                    ResultSet carrs = carStatement.executeQuery();
                    while (carrs.next()) {
                        loadedCount++;

                    }
                    message = "Car Data Loaded.";
                }
            } catch (Exception ex) {
                message = "Error retrieving data from table";
            }
            return message;
        }

        @Override
        protected void onPostExecute(String message) {
        }
    }
    static class AdClickListener implements View.OnClickListener {
        final Context context;

        public AdClickListener(Context context) {
            this.context = context;
        }

        private void openAdDetails(View v) {

            int itemPosition = bikeRecyclerView.getChildAdapterPosition(v);
            RecyclerView.ViewHolder viewHolder = bikeRecyclerView.findViewHolderForAdapterPosition(itemPosition);
            TextView adIdTextview = viewHolder.itemView.findViewById(R.id.bike_ad_id);
            String adId = (String) adIdTextview.getText();

            SharedPreferences sharedpreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("adID", adId);
            editor.commit();

            Log.e("adID", adId);
            Intent intent = new Intent(context.getApplicationContext(), ProductDetailsActivity.class);
            intent.putExtra("adID", adId);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);

        }

        @Override
        public void onClick(View v) {
            openAdDetails(v);

        }
    }
}
