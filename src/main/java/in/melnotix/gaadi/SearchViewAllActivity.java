package in.melnotix.gaadi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import in.melnotix.gaadi.adapter.SearchViewAllAdapter;
import in.melnotix.gaadi.r.SearchItem;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the ads that match the "Search" extra. Results come from the listing endpoint and are kept
 * in the six static lists below.
 */
public class SearchViewAllActivity extends AppCompatActivity implements SortBottomSheet.OnSortListener{
    String searchKeyword = "na";
    public static View.OnClickListener itemClickListener;
    private static RecyclerView adsRecycler;
    Button sortButton,adCountButton,homeButton,myAdButton,myAccountButton,chatButton;
    ProgressBar loadingBar;
    /**
     * The six lists are parallel: index i in each list describes the same ad. buildAdList reads
     * them all by one index, so an entry must be added to every list together. They are static, so
     * they belong to the class and not to one activity instance.
     */
    static ArrayList<String> adTitles = new ArrayList<>();
    static ArrayList<String> adPrices = new ArrayList<>();
    static ArrayList<String> adModelYears = new ArrayList<>();
    static ArrayList<String> adKmDriven = new ArrayList<>();
    static ArrayList<String> adIds = new ArrayList<>();
    static ArrayList<String> adImageUrls = new ArrayList<>();

    private final OkHttpClient httpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_view_all);

        Intent in =getIntent();
        // This extra is sent as the key_word form field in loadAds.
        searchKeyword = in.getStringExtra("Search");
        Log.e("Search",searchKeyword);



        itemClickListener = new AdClickListener(this);


        adsRecycler = findViewById(R.id.search_view_all_products_scroll_layout_recyclerview);

        sortButton = (Button)findViewById(R.id.btn_short_by);
        adCountButton = (Button) findViewById(R.id.btn_ad_count);
        myAccountButton = (Button)findViewById(R.id.btn_myAccount);
        homeButton = (Button)findViewById(R.id.btn_home);
        myAdButton = (Button)findViewById(R.id.btn_my_ad);
        loadingBar = (ProgressBar)findViewById(R.id.pb_all_ad);

        chatButton = (Button) findViewById(R.id.btn_chat);
        Button sellButton = (Button) findViewById(R.id.btn_sell);
        chatButton.setVisibility(View.GONE);



        myAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchViewAllActivity.this, MyAdPostListActivity.class);
                startActivity(intent);
            }
        });


        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchViewAllActivity.this, SellActivity.class);
                startActivity(intent);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchViewAllActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        myAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchViewAllActivity.this, MyAccountActivity.class);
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


        try {
            loadAds();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the keyword and returns at once. The Callback methods then run on an OkHttp background
     * thread, not the UI thread.
     */
    void loadAds() throws IOException {
        FormBody formBody = SortBottomSheet.addOrder(new FormBody.Builder()
                .add("key_word",searchKeyword), sortButton.getText().toString())
                .build();

// Build the request
        Request request = new Request.Builder()
                .url(" https://data.vehicles.example/api/listing/vehicle_listing2")
                .post(formBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancel the call
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body does network I/O, so it runs here on the background thread
                // before anything is posted to the UI thread.
                final String myResponse = response.body().string();

                // The lists are emptied before they are refilled, so a repeat response replaces
                // the old ads instead of appending to them.
                adTitles.clear();
                adPrices.clear();
                adModelYears.clear();
                adKmDriven.clear();
                adIds.clear();
                adImageUrls.clear();

                // Views may only be touched on the main thread, so parsing and the adapter setup
                // are posted there.
                SearchViewAllActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stuff that updates the UI
                        int adCount = 0;

                        try {
                            JSONObject jsonRootObject = new JSONObject(myResponse);
                            JSONArray jsonArray = jsonRootObject.getJSONArray("data");
                            int i =0;
                            adCount =0;
                            while(i<jsonArray.length())
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String saleInfoId = jsonObject.optString("Sale_Info_ID");

                                adTitles.add(jsonObject.optString("Ad_Title"));
                                // Formats the price as Indian rupees under the en-IN locale; a
                                // Price that is not plain numeric text shows empty.
                                NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
                                adPrices.add(Rupees.format(format, jsonObject.optString("Price")));
                                adModelYears.add(jsonObject.optString("Model_Year"));
                                adIds.add(jsonObject.optString("Sale_Info_ID"));
                                adKmDriven.add(jsonObject.optString("KM_Driven"));
                                // The stored path is appended to the image base. For example,
                                // img_path "a.jpg" becomes ".../images/Sale_Post/a.jpg".
                                adImageUrls.add("http://data.vehicles.example/images/Sale_Post/"+jsonObject.optString("img_path"));
                                i++;
                                // adCount equals the number of ads added. If a JSONException stops the
                                // loop, the list and the count still show the ads added before it.
                                adCount++;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        setupRecyclerView();
                        adCountButton.setText(adCount +" Ads");
                        loadingBar.setVisibility(View.GONE);


                    }
                });



            }
        });

    }


    /**
     * Static, so it holds no implicit reference to an activity. It reaches the list through the
     * static adsRecycler field.
     */
    static class AdClickListener implements View.OnClickListener
    {
        final Context context;

        AdClickListener(Context context)
        {
            this.context = context;
        }

        @Override
        public void onClick(View v)
        {
            openAdDetails(v);
            Log.e("ad","Item Clicked");
        }

        private void openAdDetails(View v)
        {
            // The ad id is read from the bound row's TextView, not from the static lists.
            int itemPosition    = adsRecycler.getChildAdapterPosition(v);
            View itemView = adsRecycler.findViewHolderForAdapterPosition(itemPosition).itemView;
            TextView textView = itemView.findViewById(R.id.search_view_all_products_ad_id);
            String adId = (String) textView.getText();
            SharedPreferences preferences = context.getSharedPreferences("MyPref", MODE_PRIVATE);

            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("adID", adId);
            // commit() writes synchronously, so "adID" is stored before the details screen starts.
            editor.commit();

            Log.e("adID",adId);
            Intent intent = new Intent(context.getApplicationContext(), ProductDetailsActivity.class);
            intent.putExtra("adID",adId);
            // Required because the activity is started from the application context, which is not
            // an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);

        }
    }

    /**
     * Each call builds a new layout manager and adapter from the current contents of the static
     * lists.
     */
    private void setupRecyclerView()
    {
        adsRecycler.setHasFixedSize(true);
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adsRecycler.setLayoutManager(recyclerViewLayoutManager);

        ArrayList<SearchItem> searchItemList = buildAdList();

        RecyclerView.Adapter adsAdapter = new SearchViewAllAdapter(searchItemList, getApplicationContext());
        adsRecycler.setAdapter(adsAdapter);
        adsAdapter.notifyDataSetChanged();
    }

    /**
     * The length comes from adTitles. Every other list must be at least as long.
     */
    private ArrayList buildAdList()
    {
        ArrayList<SearchItem> searchItemList = new ArrayList<>();

        for(int i = 0; i<adTitles.size();i++)
        {
            SearchItem currentItem = new SearchItem();
            currentItem.setTitle(adTitles.get(i));
            currentItem.setPrice(adPrices.get(i));
            currentItem.setYear(adModelYears.get(i));
            currentItem.setKmDriven(adKmDriven.get(i));
            currentItem.setAdId(adIds.get(i));
            currentItem.setImageUrl(adImageUrls.get(i));
            searchItemList.add(currentItem);
        }

        return searchItemList;
    }

    @Override
    public void onSortSelected(String select) {
        sortButton.setText(select);
        try {
            loadAds();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
