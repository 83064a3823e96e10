package in.melnotix.gaadi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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

import in.melnotix.gaadi.adapter.ViewAllProductsAdapter;
import in.melnotix.gaadi.r.CarListing;

import java.io.IOException;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAllProducts extends AppCompatActivity implements SortBottomSheet.OnSortListener {
    private DatabaseReference databaseReference;
    private NativeAdsManager adsManager; // Facebook classes
    private static RecyclerView recyclerView;
    private FirebaseAuth auth;
    FirebaseUser currentUser;
    private String userId;
    public static View.OnClickListener itemClickListener;
    ArrayList products = new ArrayList();
    private final OkHttpClient httpClient = new OkHttpClient();

    static ArrayList<String> titles = new ArrayList<>();
    static ArrayList<String> prices = new ArrayList<>();
    static ArrayList<String> modelYears = new ArrayList<>();
    static ArrayList<String> kilometers = new ArrayList<>();
    static ArrayList<String> saleInfoIds = new ArrayList<>();
    static ArrayList<String> createDates = new ArrayList<>();
    static ArrayList<String> locations = new ArrayList<>();
    static ArrayList<String> imageUrls = new ArrayList<>();

    static ArrayList<String> keywords = new ArrayList<>();

    private AutoCompleteTextView searchText;
    ArrayAdapter<String> keywordAdapter;
    boolean keywordsLoaded = false;

    ViewAllProductsAdapter productAdapter;

    Button homeButton;
    Button sellButton;
    Button myAdButton;
    Button accountButton;
    Button messageButton;
    Button sortButton;
    Button adCountButton;

    String city;

    RequestBody formBody;
    Request request;

    ProgressBar progressBar;

    private ArrayList<NativeAd> nativeAds = new ArrayList<NativeAd>();
    // Inserts an ad after every seven list items, replacing an ad already placed at that slot
    private void placeNativeAd(int index, NativeAd ad) {
        if (ad==null)
            return;
        if (nativeAds.size()>index && nativeAds.get(index)!=null)  {
            nativeAds.get(index).unregisterView();
            products.remove(index*7+2);
            nativeAds.remove(index);
            productAdapter.notifyDataSetChanged();
        }
        nativeAds.add(index, ad);

        if (products.size()>index*7+2) {
            products.add(index*7+2, ad);
            productAdapter.notifyItemInserted(index*7+2);
        }


    }
    private void loadNativeAds(int size) {

        adsManager = new NativeAdsManager(this, getString(R.string.native_id), size/6);
        adsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                int count = adsManager.getUniqueNativeAdCount();
                for (int i = 0; i < count; i++) {
                    NativeAd ad = adsManager.nextNativeAd();
                    placeNativeAd(i, ad);
                }
            }

            @Override
            public void onAdError(AdError adError) {
            }
        });
        adsManager.loadAds();
    }
    public static String formatDate(String myDate) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
        Date date = null;
        try {
            date = format.parse(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(date==null)
            return "";
        SimpleDateFormat newFormat = new SimpleDateFormat("dd/MMM");
        return newFormat.format(date);
    }

    private static String skipLoginStatus;

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        ArrayList products = buildProductList();
        productAdapter = new ViewAllProductsAdapter(getApplicationContext(), products);
        recyclerView.setAdapter(productAdapter);
        productAdapter.notifyDataSetChanged();

        loadNativeAds(this.products.size());
    }

    private ArrayList buildProductList() {
        products.clear();
        nativeAds.clear();
        for(int i=0;i<titles.size();i++){
            CarListing product = new CarListing();
            product.setTitle(titles.get(i));
            product.setPrice(prices.get(i));
            product.setYear(modelYears.get(i));
            product.setKmDriven(kilometers.get(i));
            product.setAdId(saleInfoIds.get(i));
            product.setDate(createDates.get(i));
            product.setCity(locations.get(i));
            product.setImageUrl(imageUrls.get(i));
            products.add(product);
        }
        return products;
    }

    @Override
    public void onSortSelected(String sort_by) {
        sortButton.setText(sort_by);
        formBody = SortBottomSheet.addOrder(new FormBody.Builder().add("Vehicle_Type", ""), sort_by).build();
        request = new Request.Builder()
                .url("https://listings.example/api/listing/vehicle_listing2").post(formBody).build();
        try {
            loadProducts();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void loadProducts() throws IOException {
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                titles.clear();
                prices.clear();
                modelYears.clear();
                kilometers.clear();
                locations.clear();
                createDates.clear();
                imageUrls.clear();
                saleInfoIds.clear();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int adCount = 0;
                        try {
                            JSONObject json = new JSONObject(myResponse);
                            JSONArray arr = json.getJSONArray("data");
                            for (int i = 0; i < arr.length(); i++)
                            {
                                JSONObject jsonPart = arr.getJSONObject(i);
                                String saleInfoId = jsonPart.optString("Sale_Info_ID");
                                titles.add(jsonPart.optString("Ad_Title"));
                                Format indiaISOFormat = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
                                prices.add(Rupees.format(indiaISOFormat, jsonPart.optString("Price")));
                                modelYears.add(jsonPart.optString("Model_Year"));
                                saleInfoIds.add(jsonPart.optString("Sale_Info_ID"));
                                kilometers.add(jsonPart.optString("KM_Driven"));
                                locations.add(jsonPart.optString("Contact_Location") + ", " + jsonPart.optString("Contact_City"));
                                createDates.add(formatDate(jsonPart.optString("Create_Date")));
                                imageUrls.add("http://listings.example/images/Sale_Post/"+jsonPart.optString("img_path"));
                                adCount++;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setupRecyclerView();
                        adCountButton.setText(adCount + " Ads");
                        progressBar.setVisibility(View.GONE);
                    }
                });

            }
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }
        });
    }
    void loadKeywords() throws IOException{
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        FormBody postBody = bodyBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url("https://listings.example/api/listing/seach_keyword");
        builder.post(postBody);
        Request keywordRequest = builder.build();
        httpClient.newCall(keywordRequest).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                keywords.clear();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(myResponse);
                            JSONArray arr = json.getJSONArray("data");
                            for (int i = 0; i < arr.length(); i++)
                            {
                                JSONObject jsonPart = arr.getJSONObject(i);
                                String saleInfoId = jsonPart.optString("Sale_Info_ID");
                                keywords.add(jsonPart.optString("Key_Word"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        keywordAdapter = new ArrayAdapter<String>(ViewAllProducts.this, R.layout.list_item, R.id.product_name, keywords);
                        searchText.setAdapter(keywordAdapter);
                        keywordsLoaded = true;
                    }
                });
            }
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }
        });
    }
    void searchProducts() throws IOException{
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("key_word", searchText.getText().toString());
        FormBody postBody = bodyBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url("https://listings.example/api/listing/vehicle_listing2");
        builder.post(postBody);
        Request searchRequest = builder.build();
        httpClient.newCall(searchRequest).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                titles.clear();
                prices.clear();
                modelYears.clear();
                kilometers.clear();
                locations.clear();
                createDates.clear();
                imageUrls.clear();
                saleInfoIds.clear();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int adCount = 0;
                        try {
                            JSONObject json = new JSONObject(myResponse);
                            JSONArray arr = json.getJSONArray("data");
                            for (int i = 0; i < arr.length(); i++)
                            {
                                JSONObject jsonPart = arr.getJSONObject(i);
                                String saleInfoId = jsonPart.optString("Sale_Info_ID");
                                titles.add(jsonPart.optString("Ad_Title"));
                                Format indiaISOFormat = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
                                prices.add(Rupees.format(indiaISOFormat, jsonPart.optString("Price")));
                                modelYears.add(jsonPart.optString("Model_Year"));
                                saleInfoIds.add(jsonPart.optString("Sale_Info_ID"));
                                kilometers.add(jsonPart.optString("KM_Driven"));
                                locations.add(jsonPart.optString("Contact_City"));
                                createDates.add(formatDate(jsonPart.optString("Create_Date")));
                                imageUrls.add("http://listings.example/images/Sale_Post/"+jsonPart.optString("img_path"));
                                adCount++;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setupRecyclerView();
                        adCountButton.setText(adCount + "  Ads");
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_products);
        auth = FirebaseAuth.getInstance();
        currentUser = auth.getCurrentUser();
        AudienceNetworkAds.initialize(this);
        itemClickListener = new ProductClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.view_all_products_scroll_layout_recyclerview);
        searchText = (AutoCompleteTextView) findViewById(R.id.txt_autocomplete);
        sortButton = (Button) findViewById(R.id.btn_short_by);
        adCountButton = (Button) findViewById(R.id.btn_ad_count);
        accountButton = (Button) findViewById(R.id.btn_myAccount);
        messageButton = (Button) findViewById(R.id.btn_message);
        homeButton = (Button) findViewById(R.id.btn_home);
        myAdButton = (Button) findViewById(R.id.btn_my_ad);
        sellButton = (Button) findViewById(R.id.btn_sell);
        progressBar = (ProgressBar) findViewById(R.id.pb_all_ad);

        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        skipLoginStatus = pref.getString("skip_login", "not_provided");
        city = pref.getString("CitySelected", "Choose City");
        String query = "select top 10 VC.*,M.*,B.*,C.*,BT.*,VC.Status as Sale_Info_Status,VC.Create_Date as Sale_Info_Create_Date,VC.Modified_Date as Sale_Info_Modified_Date , CT.City_Name from tbl_Sale_Info VC  join tbl_Brand B on VC.Brand_ID=B.Brand_ID join tbl_Model M on VC.Model_ID=M.Model_ID  join tbl_Color C on VC.Color_ID=C.Color_ID  join tbl_Body_Type BT on VC.Body_Type_ID=BT.Body_Type_ID join tbl_City CT on VC.Contact_City = CT.City_ID where CT.City_Name = '" + city + "' order By VC.sln desc";
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("Vehicle_Type", "");
        formBody = bodyBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url("https://listings.example/api/listing/vehicle_listing2");
        builder.post(formBody);
        request = builder.build();
        try {
            loadKeywords();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            loadProducts();
        } catch (IOException e) {
            e.printStackTrace();
        }

        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViewAllProducts.this, SellActivity.class);
                startActivity(intent);
            }
        });

        myAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViewAllProducts.this, MyAdPostListActivity.class);
                startActivity(intent);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViewAllProducts.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if("true".equals(skipLoginStatus))
                    intent = new Intent(ViewAllProducts.this, SignUpAllActivity.class);
                else if("false".equals(skipLoginStatus))
                    intent = new Intent(ViewAllProducts.this, MyAccountActivity.class);
                else
                    return;
                startActivity(intent);
            }
        });


        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViewAllProducts.this, MainActivityChat.class);
                startActivity(intent);
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortBottomSheet sortBottomSheet = new SortBottomSheet();
                sortBottomSheet.show(getSupportFragmentManager(), "exampleBottomSheet");
            }
        });

        searchText.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                if(keywordsLoaded)
                    keywordAdapter.getFilter().filter(s);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    searchProducts();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(currentUser != null)
        {
            databaseReference = FirebaseDatabase.getInstance().getReference();
            databaseReference.keepSynced(true);
            userId = auth.getCurrentUser().getUid();
            databaseReference.child("Users").child(userId).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.hasChild("total_unread_message")) {
                        Drawable img;
                        if (Integer.parseInt(snapshot.child("total_unread_message").getValue().toString()) > 0) {
                            img = getResources().getDrawable(R.drawable.icon_unread_message_24);
                            messageButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                        } else {
                            img = getResources().getDrawable(R.drawable.ic_chat);
                            messageButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }
    }

    static class ProductClickListener implements View.OnClickListener {
        final Context context;

        ProductClickListener(Context context) {
            this.context = context;
        }

        private void openAdDetails(View view){
            int position = recyclerView.getChildAdapterPosition(view);
            TextView textview = recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.view_all_products_ad_id);
            String adID = (String) textview.getText();
            SharedPreferences pref = context.getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("adID", adID);
            editor.commit();
            Log.e("adID", adID);
            Intent intent = new Intent(context.getApplicationContext(), ProductDetailsActivity.class);
            intent.putExtra("adID", adID);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        }

        @Override
        public void onClick(View v) {
            openAdDetails(v);
        }

    }


}
