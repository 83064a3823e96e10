/*
 * Shows the home screen of a vehicle classifieds app: a two-column grid of sale listings for the
 * saved city, keyword search with suggestions, native ads placed into the grid, and buttons that
 * open other screens. Listing data passes through six static parallel string lists that each
 * loader clears and refills. setupRecyclerView then turns those lists into CarSummary objects in
 * listItems and gives that list to a new adapter. OkHttp requests run asynchronously, and their
 * JSON is parsed on the UI thread through runOnUiThread. A city or keyword request that yields no
 * rows falls back to the all-listings request, and onStart swaps the message button icon based on
 * the signed-in user's unread count in Firebase.
 */
package in.melnotix.gaadi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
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
import okhttp3.Response;

import in.melnotix.gaadi.adapter.HorizontalBikeAdapter;
import in.melnotix.gaadi.r.CarSummary;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{
    /**
     * Static, so the static AdClickListener can reach the grid without an activity reference. It
     * holds the view assigned by the most recently created instance.
     */
    private static RecyclerView adGrid;
    ProgressBar progressBar;
    HorizontalBikeAdapter listAdapter;
    /**
     * Read from the "MyPref" preferences in onCreate. "true" sends the account button to sign-up
     * and "false" sends it to the account screen. Any other value, including the default
     * "not_provided", makes that button do nothing.
     */
    private static String skipLoginFlag;
    /**
     * Backs keywordAdapter directly, so the adapter's suggestions come from whatever
     * loadSearchKeywords last put here.
     */
    static ArrayList<String> keywords = new ArrayList<>();
    ArrayAdapter<String> keywordAdapter;
    private AutoCompleteTextView searchView;
    FirebaseUser currentUser;
    String selectedCity;
    private FirebaseAuth firebaseAuth;
    GridLayoutManager layoutManager;
    /**
     * Assigned in onCreate. Because it is static, it holds the listener built by the most recently
     * created instance.
     */
    public static View.OnClickListener itemClickListener;
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Entry i of titles, prices, locations, yearsAndKm, saleInfoIds and imageUrls together
     * describe one listing. buildListings reads all six at the same index.
     */
    static ArrayList<String> titles = new ArrayList<>();
    static ArrayList<String> prices = new ArrayList<>();
    static ArrayList<String> locations = new ArrayList<>();
    static ArrayList<String> yearsAndKm = new ArrayList<>();
    static ArrayList<String> saleInfoIds = new ArrayList<>();
    static ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Stays false until the keyword reply has been handled. Until then keywordAdapter is null, so
     * the text watcher must not touch it.
     */
    boolean keywordsLoaded=false;
    SqlServerConnector databaseHelper;
    Button allProductsButton;
    Button messageButton;
    Button sellButton;
    Button myAdButton;
    ImageButton usedBikeButton;
    ImageButton usedCarButton;
    Button myAccountButton;
    Button searchLocationButton;
    /**
     * Holds CarSummary entries and NativeAd entries mixed together. The adapter is given this same
     * list object, so inserts into it show up after a notify call.
     */
    ArrayList listItems = new ArrayList();
    private String userId;
    private DatabaseReference databaseRef;

    /**
     * Places ad number index at position 7*index + 2: index 0 goes to 2, index 1 to 9, and index 2
     * to 16. This leaves two listings before the first ad and six listings between later ads. If
     * an ad already sits at that index, its view is unregistered and it is removed from both lists
     * before the new one is inserted.
     */
    private void insertNativeAd(int index, NativeAd nativeAd) {
        if (nativeAd == null)
            return;

        if ((adViews.size() > index) && (adViews.get(index) != null)) {
            adViews.get(index).unregisterView();
            // Assumes the earlier ad still sits at its computed position in listItems. If anything
            // shifted the list, the wrong entry would be removed.
            listItems.remove((index * 6) + (1 * index) + 2);
            adViews.remove(index);

            listAdapter.notifyDataSetChanged();
        }
        // adViews is emptied by buildListings, so after each rebuild the indices start again from
        // an ad-free grid.
        adViews.add(index, nativeAd);

        // The check uses a strict greater-than, so an ad is shown only if an item already occupies
        // its slot. With 9 items, ad 1 (slot 9) is kept in adViews but not shown.
        if ((listItems.size() > (index * 6) + (1 * index) + 2)) {
            listItems.add((index * 6) + (1 * index) + 2, nativeAd);
            listAdapter.notifyItemInserted((index * 6) + (1 * index) + 2);
        }
    }

    private void loadNativeAds(int numAds) {
        // Asks for numAds/6 ads, using integer division. For example, 20 listings request 3 ads,
        // while 3 to 5 listings request 0.
        adsManager = new NativeAdsManager(this, getString(R.string.native_id), numAds/6);
        adsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // The manager may return fewer unique ads than were requested. They are inserted
                // in order at slots 2, 9, 16 and so on.
                int count = adsManager.getUniqueNativeAdCount();
                for (int i = 0; i < count; i++) {
                    NativeAd ad = adsManager.nextNativeAd();
                    insertNativeAd(i, ad);
                }
            }
            @Override
            public void onAdError(AdError adError) {
            }
        });
        adsManager.loadAds();
    }

    private NativeAdsManager adsManager;
    private ArrayList<NativeAd> adViews = new ArrayList<>();
    /**
     * Runs after every load. It configures the grid, rebuilds listItems from the parallel lists,
     * attaches a new adapter, and then starts an ad request.
     */
    private void setupRecyclerView() {
        adGrid.setHasFixedSize(true);

        final int spanCount = 2; // 2 columns
        final int spacing = 20; // 20px
        final boolean includeEdge = true;
        adGrid.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A view type of 0 fills one of the two columns, and a view type of 1 spans the
                // whole row.
                int viewType = listAdapter.getItemViewType(position);
                switch (viewType) {
                    case 0:
                        return 1;

                    case 1:
                        return layoutManager.getSpanCount();  // Arrange in a row

                    default:
                        return -1;
                }
            }
        });
        adGrid.setLayoutManager(layoutManager);
        // buildListings also clears adViews, so ads from an earlier load are dropped before new
        // ones are requested.
        ArrayList<Object> arrayList = buildListings();

        listAdapter = new HorizontalBikeAdapter(getApplicationContext(), arrayList);

        adGrid.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        // The first ad slot is position 2, so ads are requested only when more than two listings
        // exist.
        if(listItems.size()>2) {
            loadNativeAds(listItems.size());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private ArrayList buildListings() {
        // Every parallel list must hold at least titles.size() entries, or get(i) throws
        // IndexOutOfBoundsException. listItems is emptied first, and the same list object is
        // returned to the adapter.
        listItems.clear();
        // Emptied together with listItems so insertNativeAd never unregisters an ad that is no
        // longer in the grid.
        adViews.clear();
        for (int i = 0; i < titles.size(); i++) {
            CarSummary summary = new CarSummary();
            summary.setTitle(titles.get(i));
            summary.setPrice(prices.get(i));
            summary.setLocation(locations.get(i));
            summary.setYear(yearsAndKm.get(i));
            summary.setAdId(saleInfoIds.get(i));
            summary.setImageUrl(imageUrls.get(i));
            listItems.add(summary);
        }
        return listItems;
    }

    /** A listing request that got no reply: the progress bar goes and the user is told. */
    void listingsUnreachable() {
        // OkHttp delivers its callbacks on a background thread, so the progress bar and the toast
        // must be handled on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, "No internet connection!!!!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts selectedCity as contact_city. The reply clears the lists, refills them on the UI
     * thread from rows whose status is "true", and rebuilds the grid. If no row was added, the
     * all-cities request is made instead.
     */
    void loadCityListings() throws IOException {

        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("contact_city", selectedCity);
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();

        Request request = requestBuilder.url("https://data.listings.example/api/listing/vehicle_listing2")
                .post(formBody).build();
        httpClient.newCall(request).enqueue(new Callback() {
            // On failure the lists keep their previous contents.
            @Override public void onFailure(Call call, IOException e) {

                call.cancel();
                listingsUnreachable();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the response body, so it is read once here and captured for
                // the UI-thread runnable.
                final String body = response.body().string();

                // Clearing before parsing makes the new reply replace the old listings instead of
                // adding to them.
                titles.clear();
                prices.clear();
                locations.clear();
                yearsAndKm.clear();
                saleInfoIds.clear();
                imageUrls.clear();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray jsonArray = null;
                        Boolean dataFound=false;
                        try {
                            JSONObject object = new JSONObject(body);
                            jsonArray = object.optJSONArray("data");
                            String jsonobject = object.optString("data");
                            String status = object.optString("status");
                            // optString returns an empty string when status is missing. In that
                            // case neither branch runs, dataFound stays false, and the fallback
                            // request is made.
                            if(status.equals("false")){
                                Toast.makeText(MainActivity.this,"No Ads Found In This Location",
                                        Toast.LENGTH_SHORT).show();
                            }
                            if(status.equals("true")) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj1 = jsonArray.getJSONObject(i);
                                    titles.add(jsonObj1.optString("Ad_Title"));

                                    // A new en-IN currency format is built for each row. The
                                    // formatting itself is done by Rupees.format.
                                    Locale currencyLocale = new Locale("en", "in");
                                    Format format = NumberFormat.getCurrencyInstance(currencyLocale);
                                    // A missing or non-numeric Price shows empty. The en-IN
                                    // currency format groups digits in the Indian style, so 150000
                                    // becomes 1,50,000 with the rupee sign and two decimals.
                                    prices.add(Rupees.format(format, jsonObj1.optString("Price")));

                                    // For example, Model_Year 2018 and KM_Driven 25000 give "2018
                                    // - 25000 km".
                                    yearsAndKm.add(jsonObj1.optString("Model_Year") + " - " + jsonObj1.optString("KM_Driven") + " km");
                                    // Stored as "area, city", for example "Andheri, Mumbai".
                                    locations.add(jsonObj1.optString("Contact_Location") + ", " + jsonObj1.optString("Contact_City"));
                                    saleInfoIds.add(jsonObj1.optString("Sale_Info_ID"));
                                    // The image URL is the fixed Sale_Post image path followed by
                                    // the row's img_path.
                                    imageUrls.add("http://data.listings.example/images/Sale_Post/" + jsonObj1.optString("img_path"));

                                    // Stays false when the data array is empty, so an empty "true"
                                    // reply still triggers the fallback.
                                    dataFound = true;

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The grid is rebuilt even when nothing was parsed, so it shows empty
                        // until the fallback reply arrives.
                        setupRecyclerView();
                        progressBar.setVisibility(View.GONE);

                        if(!dataFound){
                            try {
                                // Starts a second asynchronous request. Its reply replaces the
                                // lists again and rebuilds the grid.
                                loadAllListings();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }});

            }
        });

    }

    /**
     * Calls the same endpoint as loadCityListings but sends an empty city. It never falls back to
     * anything else, so the chain of requests ends here.
     */
    void loadAllListings() throws IOException {

        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("contact_city", "");
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();

        Request request = requestBuilder.url("https://data.listings.example/api/listing/vehicle_listing2")
                .post(formBody).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {

                call.cancel();
                listingsUnreachable();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read once on the callback thread because the body stream can only be consumed
                // one time.
                final String body = response.body().string();

                // Cleared before the UI runnable refills them, so this reply fully replaces the
                // previous listings.
                titles.clear();
                prices.clear();
                locations.clear();
                yearsAndKm.clear();
                saleInfoIds.clear();
                imageUrls.clear();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(body);
                            // This path has no status check: a reply without a data array
                            // throws JSONException and leaves the lists empty.
                            JSONArray jsonArray = object.getJSONArray("data");

                            for(int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject jsonObj1 = jsonArray.getJSONObject(i);
                                titles.add(jsonObj1.optString("Ad_Title"));
                                Locale currencyLocale=new Locale("en","in");
                                Format format = NumberFormat.getCurrencyInstance(currencyLocale);
                                // Formats the price in the same way as the city request.
                                prices.add(Rupees.format(format, jsonObj1.optString("Price")));
                                yearsAndKm.add(jsonObj1.optString("Model_Year") + " - " + jsonObj1.optString("KM_Driven") + " km");
                                locations.add(jsonObj1.optString("Contact_Location") + ", " + jsonObj1.optString("Contact_City"));
                                saleInfoIds.add(jsonObj1.optString("Sale_Info_ID"));
                                imageUrls.add("http://data.listings.example/images/Sale_Post/" + jsonObj1.optString("img_path"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after both a successful parse and a failed one, so a bad reply
                        // leaves an empty grid.
                        setupRecyclerView();
                        progressBar.setVisibility(View.GONE);
                    }});

            }
        });

    }
    /**
     * Sends an empty POST body and fills the suggestion list from each row's Key_Word. On network
     * failure nothing is shown and keywordsLoaded stays false, so typing never filters.
     */
    void loadSearchKeywords() throws IOException {

        FormBody formBody = new FormBody.Builder()
                .build();
        Request.Builder requestBuilder = new Request.Builder();

        Request request = requestBuilder.url("https://data.listings.example/api/listing/seach_keyword")
                .post(formBody).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {

                call.cancel();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                // Cleared on the callback thread before the new keywords are added on the UI
                // thread.
                keywords.clear();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(body);
                            JSONArray jsonArray = object.getJSONArray("data");

                            for(int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject jsonObj1 = jsonArray.getJSONObject(i);
                                String productID=jsonObj1.optString("Sale_Info_ID");
                                String productName=jsonObj1.optString("Key_Word");
                                keywords.add(productName);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Each suggestion row uses the list_item layout, with the keyword placed
                        // in its product_name text view. The adapter is created even when parsing
                        // failed, in which case the suggestion list is empty.
                        keywordAdapter = new ArrayAdapter<>(MainActivity.this,
                                R.layout.list_item, R.id.product_name, keywords);
                        searchView.setAdapter(keywordAdapter);
                        // Set only after keywordAdapter exists, which is what lets the text
                        // watcher call its filter.
                        keywordsLoaded=true;

                    }});

            }
        });

    }

    // Opens the details page of the tapped ad
    static class AdClickListener implements View.OnClickListener {
        /**
         * Used for the preferences file and the application context when the details screen is
         * opened.
         */
        final Context context;
        public AdClickListener(Context context) {
            this.context = context;
        }
        /**
         * Finds the tapped card's adapter position in the shared grid and reads the ad id from
         * that card's bike_adId text. It saves the id to "MyPref" under "adID", passes it as an
         * intent extra, and then opens ProductDetailsActivity.
         */
        private void openAdDetails(View view) {
            int pos = adGrid.getChildAdapterPosition(view);

            //Open the ad Details page
            View v = adGrid.findViewHolderForAdapterPosition(pos).itemView;

                TextView tv = (TextView) v.findViewById(R.id.bike_adId);
                String adID = (String) tv.getText();

                SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("adID", adID);
                // commit writes to disk synchronously, so the id is already stored when the
                // details screen starts and reads it.
                editor.commit();
            Log.e("adID",adID);

            Intent profileIntent = new Intent(context.getApplicationContext(), ProductDetailsActivity.class);
            profileIntent.putExtra("adID", adID);
            // The activity is started from the application context rather than from an activity,
            // and Android requires this flag in that case.
            profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.getApplicationContext().startActivity(profileIntent);


        }

        @Override
        public void onClick(View v) {
            openAdDetails(v);
        }

    }
    /**
     * Loads city listings straight from the SQL database through SqlServerConnector. onPreExecute
     * clears the lists on the UI thread, doInBackground queries the database, and onPostExecute
     * rebuilds the grid.
     */
    public class LoadListingsTask extends AsyncTask<String, String, String>{
        String resultMessage="";
        String imageUrl;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            titles.clear();
            prices.clear();
            locations.clear();
            yearsAndKm.clear();
            saleInfoIds.clear();
            imageUrls.clear();
        }

        @Override
        protected String doInBackground(final String... args) {

            // try-with-resources closes the connection when the block ends, including when an
            // exception is thrown.
            try (Connection con = databaseHelper.connect()) {

                if (con == null) {
                    resultMessage = "Error in connection with SQL server";
                } else {
                    // Joins each sale with its brand, model, colour, body type and city rows,
                    // keeps only the selected city by name, and orders by sln from newest to
                    // oldest.
                    String queryText = "select VC.*,M.*,B.*,C.*,BT.*,VC.Status as Sale_Info_Status,VC.Create_Date as Sale_Info_Create_Date,VC.Modified_Date " +
                            "as Sale_Info_Modified_Date from tbl_Sale_Info VC  join tbl_Brand B on VC.Brand_ID=B.Brand_ID join tbl_Model M on VC.Model_ID=M.Model_ID " +
                            " join tbl_Color C on VC.Color_ID=C.Color_ID  join tbl_Body_Type BT on VC.Body_Type_ID=BT.Body_Type_ID join tbl_City CT on VC.Contact_City = CT.City_ID  where CT.City_Name = ? order by VC.sln desc";

                    PreparedStatement stmt = con.prepareStatement(queryText);
                    // The city is bound as a parameter rather than spliced into the SQL text.
                    stmt.setString(1, selectedCity);
                    ResultSet rs = stmt.executeQuery();
                    String saleID = "0";

                    while (rs.next()) {
                        // Saved so the per-row image query below can look up this sale's picture.
                        saleID = rs.getString("Sale_Info_ID");

                        titles.add(rs.getString("Ad_Title"));
                        prices.add(rs.getString("Price"));
                        locations.add(rs.getString("Model_Year"));

                        saleInfoIds.add(rs.getString("Sale_Info_ID"));
                        //set the image
                        String queryTextSaleImages = "select top 1 * from tbl_Sale_Images where Sale_Info_ID = ?";
                        String imageFileName = "";
                        // Runs one extra query for each sale row. "top 1" returns at most one
                        // image, and a sale with no image adds no URL.
                        PreparedStatement stmt2 = con.prepareStatement(queryTextSaleImages);
                        stmt2.setString(1, saleID);
                        ResultSet rs2 = stmt2.executeQuery();

                        while (rs2.next()) {
                            imageFileName = rs2.getString("Image_File");
                            imageUrl="http://data.listings.example/images/Sale_Post/" + imageFileName;
                            imageUrls.add(imageUrl);
                            Log.e("Brand_Name",imageUrls.toString());
                        }

                    }
                    resultMessage = "Car Data Loaded.";
                }
            } catch (Exception ex) {
                // Any failure, including a query error part way through, keeps whatever rows were
                // already added to the lists.
                resultMessage = "Error retrieving data from table";
            }

            return resultMessage;
        }

        @Override
        protected void onPostExecute(String result) {
            // Rebuilds the grid from whatever the background step added to the lists.
            setupRecyclerView();
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Posts the search box text as key_word. Unlike the city request, each result's location is
     * only its city. If nothing is found, it falls back to all listings.
     */
    void searchListings() throws IOException {

        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("key_word", searchView.getText().toString());
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();

        Request request = requestBuilder.url("https://data.listings.example/api/listing/vehicle_listing2")
                .post(formBody).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {

                call.cancel();
                listingsUnreachable();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Captured before the lists are cleared so the UI runnable can parse it later.
                final String body = response.body().string();

                titles.clear();
                prices.clear();
                locations.clear();
                yearsAndKm.clear();
                saleInfoIds.clear();
                imageUrls.clear();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Boolean dataFound=false;

                        try {
                            JSONObject object = new JSONObject(body);
                            JSONArray jsonArray = object.optJSONArray("data");
                            String status = object.optString("status");
                            // A missing status skips both branches and leaves dataFound false.
                            if(status.equals("false")){
                                Toast.makeText(MainActivity.this,"No Ads Found",
                                        Toast.LENGTH_SHORT).show();
                            }
                            if(status.equals("true")) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj1 = jsonArray.getJSONObject(i);
                                    titles.add(jsonObj1.optString("Ad_Title"));
                                    Locale currencyLocale = new Locale("en", "in");
                                    Format format = NumberFormat.getCurrencyInstance(currencyLocale);
                                    prices.add(Rupees.format(format, jsonObj1.optString("Price")));
                                    yearsAndKm.add(jsonObj1.optString("Model_Year") + " - " + jsonObj1.optString("KM_Driven") + " km");
                                    // Only Contact_City is stored here, not the "area, city" form
                                    // used by the other loaders.
                                    locations.add(jsonObj1.optString("Contact_City"));
                                    saleInfoIds.add(jsonObj1.optString("Sale_Info_ID"));
                                    imageUrls.add("http://data.listings.example/images/Sale_Post/" + jsonObj1.optString("img_path"));
                                    dataFound = true;

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        setupRecyclerView();

                        // An empty search result is replaced by the all-listings reply when that
                        // reply arrives.
                        if(!dataFound){
                            try {
                                loadAllListings();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                    }});

            }
        });

    }

    /**
     * Set by the first back press and reset after three seconds. Exiting needs a second press
     * within that time.
     */
    private Boolean backPressedOnce=false;
    @Override
    public void onBackPressed() {


        // A second press inside the three-second window runs LoadListingsTask, finishes the
        // activity and ends the process with System.exit.
        if (backPressedOnce) {
            new LoadListingsTask().execute();
            finish();
            System.exit(0);
        } else {
            Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            backPressedOnce = true;
            // Set the variable value to false after specific time
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The Handler is bound to the main thread's looper, so this reset runs on the
                    // UI thread after 3000 ms.
                    backPressedOnce=false;
                }
            }, 3000);
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and listeners are set up before any request is started, so replies always find
        // adGrid and progressBar assigned.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only LoadListingsTask uses this helper.
        databaseHelper = new SqlServerConnector();
        Button homeButton = (Button) findViewById(R.id.btn_home);
        sellButton = (Button) findViewById(R.id.btn_sell);
        myAdButton = (Button) findViewById(R.id.btn_my_ad);
        usedBikeButton = (ImageButton) findViewById(R.id.btn_used_bike);
        usedCarButton = (ImageButton) findViewById(R.id.btn_used_car);
        myAccountButton = (Button) findViewById(R.id.btn_myAccount);
        allProductsButton = (Button) findViewById(R.id.btn_all_products);
        searchView = (AutoCompleteTextView) findViewById(R.id.btn_search);
        messageButton = (Button) findViewById(R.id.btn_message);
        searchLocationButton = (Button) findViewById(R.id.btn_search_location);

        progressBar = (ProgressBar) findViewById(R.id.pb_grid_ad);

        adGrid = (RecyclerView) findViewById(R.id.grid);

        // Built with this activity as its context, and it replaces any listener from an earlier
        // instance.
        itemClickListener = new AdClickListener(MainActivity.this);

        firebaseAuth = FirebaseAuth.getInstance();
        // Captured once here. onStart watches the user's record only if this is non-null.
        currentUser = firebaseAuth.getCurrentUser();

        SharedPreferences prefsLoginPage = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Read once, so a change to skip_login takes effect only when the activity is created
        // again.
        skipLoginFlag = prefsLoginPage.getString("skip_login", "not_provided");

        // Must run before loadNativeAds creates a NativeAdsManager.
        AudienceNetworkAds.initialize(this);

        try {
            // Started early so suggestions are likely ready by the time the user types. The reply
            // arrives asynchronously.
            loadSearchKeywords();
        } catch (IOException e) {
            e.printStackTrace();
        }

        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSell = new Intent(MainActivity.this, SellActivity.class);
                startActivity(intentSell);

            }
        });
        myAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentMyAd = new Intent(MainActivity.this, MyAdPostListActivity.class);
                startActivity(intentMyAd);

            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentMessage = new Intent(MainActivity.this, MainActivityChat.class);
                startActivity(intentMessage);

            }
        });

        usedBikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both vehicle buttons open UsedBike. They differ only in the vehicle_type value
                // written here, which is committed before the activity starts.
                SharedPreferences pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("vehicle_type", "Bike");
                editor.commit();

                Intent intentusedBike = new Intent(MainActivity.this, UsedBike.class);


                startActivity(intentusedBike);

            }
        });

        usedCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores "Car" so UsedBike can read the chosen type from the same preferences
                // file.
                SharedPreferences pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("vehicle_type", "Car");
                editor.commit();


                Intent intentusedCar = new Intent(MainActivity.this, UsedBike.class);


                startActivity(intentusedCar);

            }
        });

        myAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Putting the literal first makes the comparison work even if the flag were null.
                if("true".equals(skipLoginFlag)){

                    Intent signUpIntent = new Intent(MainActivity.this, SignUpAllActivity.class);
                    startActivity(signUpIntent);

                }else if("false".equals(skipLoginFlag)){
                    Intent intentMyAccount = new Intent(MainActivity.this, MyAccountActivity.class);

                    startActivity(intentMyAccount);
                }


            }
        });

        allProductsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewAllProducts = new Intent(MainActivity.this, ViewAllProducts.class);

                startActivity(viewAllProducts);

            }
        });
        searchLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chooseCity = new Intent(MainActivity.this, LocationSearchActivity.class);

                startActivity(chooseCity);

            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter the keyword suggestions as the user types
                if(keywordsLoaded) {
                    // Filtering runs asynchronously and narrows the dropdown to keywords matching
                    // the typed text.
                    keywordAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Choosing a suggestion puts it into the text box first, so the search sends
                    // the chosen keyword.
                    searchListings();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });


        // Load the listings for the saved city
        SharedPreferences prefscity = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Falls back to "India" when no city has been saved, and that value is then sent as the
        // city.
        selectedCity = prefscity.getString("CitySelected", "India");

        searchLocationButton.setText(selectedCity);
        // "Choose City" means no real city has been picked yet. In that case the picker opens and
        // no listings are loaded.
        if("Choose City".equals(selectedCity)){
            Intent chooseCityIntent = new Intent(MainActivity.this, LocationSearchActivity.class);
            startActivity(chooseCityIntent);
        }
        else if(!"Choose City".equals(selectedCity)) {

            try {
                loadCityListings();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Only a signed-in user has a Users record to watch.
        if(currentUser!=null) {
            databaseRef = FirebaseDatabase.getInstance().getReference();
            // Keeps a local copy of the database synced, so the listener can fire from cached
            // data.
            databaseRef.keepSynced(true);
            userId = firebaseAuth.getCurrentUser().getUid();
            // Fires once with the current data and again every time this user's record changes.
            databaseRef.child("Users").child(userId).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.hasChild("total_unread_message")) {

                        Drawable img;
                        // Parses the stored value as text. For example, "3" gives 3 and the unread
                        // icon, while "0" gives the plain chat icon. A non-numeric value throws
                        // NumberFormatException.
                        int totalUnreadMessage = Integer.parseInt(dataSnapshot.child("total_unread_message").getValue().toString());

                        if (totalUnreadMessage > 0) {
                            img = getResources().getDrawable(R.drawable.icon_unread_message_24);
                        } else {
                            img = getResources().getDrawable(R.drawable.ic_chat);
                        }
                        // Places the chosen icon above the button text, with no drawable on the
                        // other three sides.
                        messageButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);

                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        }
    }
}
