/*
 * Shows used-vehicle ads for the city passed in the launching intent, and lets the user narrow
 * them by a search keyword. onCreate saves the city to preferences and wires the bottom buttons.
 * It then starts two asynchronous posts: one loads autocomplete keywords, the other loads every ad
 * for the city. Ad responses are parsed on the UI thread into seven parallel static lists, which
 * buildAdList combines into CarDetail objects for a LocationAdapter. Picking a suggestion reruns
 * the search with that keyword, and tapping an ad goes through AdClickListener, which reads the ad
 * id back out of the row and opens the detail screen.
 */
package in.melnotix.gaadi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import in.melnotix.gaadi.adapter.LocationAdapter;
import in.melnotix.gaadi.r.CarDetail;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSearchViewAllActivity extends AppCompatActivity {

    /**
     * Static so that the static nested AdClickListener can map a tapped row back to its view
     * holder. It is reassigned on every onCreate, so it always points at the list of the most
     * recently created instance.
     */
    private static RecyclerView resultsRecyclerView;


    /**
     * Created in onCreate and public static so code outside this class can attach it to ad rows.
     * It keeps a reference to the activity instance that created it.
     */
    public static View.OnClickListener adClickListener;

    /**
     * Suggestion strings for keywordInput. fetchKeywords refills this list, and the same list
     * object is handed to keywordAdapter.
     */
    static ArrayList<String> keywords = new ArrayList<>();
    /**
     * Parallel lists: entry i of every list describes the same ad, so they are cleared together
     * and appended together inside one loop. buildAdList walks up to titles.size() and reads that
     * index from the other six, so any list shorter than titles would throw
     * IndexOutOfBoundsException.
     */
    static ArrayList<String> titles = new ArrayList<>();
    static ArrayList<String> prices  = new ArrayList<>();
    static ArrayList<String> modelYears  = new ArrayList<>();
    static ArrayList<String> kmDriven  = new ArrayList<>();
    static ArrayList<String> saleInfoIds  = new ArrayList<>() ;
    static ArrayList<String> createDates  = new ArrayList<>() ;
    static ArrayList<String> imageUrls  = new ArrayList<>();

    /**
     * Made visible when a search yields no ads; its button opens LocationSearchActivity.
     */
    LinearLayout anotherLocationLayout;
    Button adCountButton;
    Button anotherLocationButton;

    Button sellButton;


    ProgressBar progressBar;

    /**
     * One client is shared by all three requests, so they use the same OkHttp connection pool and
     * dispatcher.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    private AutoCompleteTextView keywordInput;
    /**
     * Null until the keyword response has been handled, and built directly over the keywords list.
     */
    ArrayAdapter<String> keywordAdapter;

    Button myAccountButton;
    Button myAdButton;
    Button homeButton;

    /**
     * Set only after keywordAdapter exists. The text watcher checks it so that filtering never
     * runs against a null adapter.
     */
    boolean keywordsLoaded = false;


    /**
     * Turns the API's Create_Date, month/day/year with a 12-hour time, into just the day and
     * abbreviated month name, dropping the year and the time. Both formats use the device's
     * default locale, so the month name follows it. Text that fails to parse is logged and gives
     * an empty string, so each ad still adds exactly one date entry.
     */
    public static  String convertDate(String inputDate){


        SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");

        Date date = null;

        try {
            date = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(date==null)
        {
            return "";
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MMM");
        String desiredDate = outputFormat.format(date);

        return desiredDate;

    }

    /**
     * Rebuilds the list from scratch: a new vertical layout manager and a new LocationAdapter over
     * a fresh snapshot from buildAdList. The screen therefore shows whatever the static lists hold
     * at this moment. It touches views, so it must run on the UI thread, which the response
     * runnables guarantee.
     */
    private void updateRecyclerView() {

        // Tells RecyclerView that adapter changes do not alter its own size, which lets it skip
        // some layout passes.
        resultsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultsRecyclerView.setLayoutManager(layoutManager);

        ArrayList adList = buildAdList();

        RecyclerView.Adapter<LocationAdapter.LocationViewHolder> adapter = new LocationAdapter(adList,getApplicationContext());
        resultsRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();




    }

    /**
     * Builds one CarDetail per index across the parallel lists. With three titles it returns three
     * ads built from indexes 0, 1 and 2 of each list. Empty lists give an empty result, which the
     * adapter shows as no rows.
     */
    private ArrayList buildAdList() {

        ArrayList ads = new ArrayList<CarDetail>();

        for(int i=0 ; i<titles.size();i++){

            CarDetail ad = new CarDetail();
            ad.setTitle(titles.get(i));
            ad.setPrice(prices.get(i));
            ad.setYear(modelYears.get(i));
            ad.setKmDriven(kmDriven.get(i));
            ad.setAdId(saleInfoIds.get(i));
            ad.setDate(createDates.get(i));
            ad.setImageUrl(imageUrls.get(i));

            ads.add(ad);
        }

        return ads;
    }

    /**
     * Searches the current city's ads filtered by the text now in keywordInput; the text is read
     * while the form is built, before the request is queued. Response handling matches
     * fetchAdsByCity except for the header text written at the end.
     */
    void fetchAdsByKeyword() throws IOException {


        // Posts the city and the chosen keyword to the listing API

        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("Contact_City",city)
                .add("key_word",keywordInput.getText().toString());
        FormBody formBody = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://data.autoads.example/api/listing/vehicle_listing2");
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();

        // enqueue runs the call on OkHttp's background threads, so onResponse is off the UI
        // thread. All work on views and on the shared lists is therefore posted with
        // runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback(){
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read completely on the background thread and captured as final so
                // the UI runnable can parse it.
                final String body = response.body().string();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared here on the UI thread, where the lists are filled and read.
                        titles.clear();
                        prices.clear();
                        modelYears.clear();
                        kmDriven.clear();
                        saleInfoIds.clear();
                        createDates.clear();
                        imageUrls.clear();

                        // These stay 0 and false unless the status is "true" and the loop adds
                        // rows. They drive the count text and whether the no-ads panel appears.
                        int adCount = 0;
                        Boolean adFound = false ;
                        try {

                            JSONObject jsonRootObject = new JSONObject(body);

                            //Get the instance of JSONArray that contains JSONObjects
                            JSONArray jsonArray = jsonRootObject.optJSONArray("data");

                            String status = jsonRootObject.optString("status");

                            // A status other than "true" or "false" adds no ads and shows no
                            // toast. The lists were already cleared, so the view still ends up
                            // empty.
                            if(status.equals("false")) {

                                Toast.makeText(LocationSearchViewAllActivity.this, "No Ads Found In This Location", Toast.LENGTH_SHORT).show();


                            }
                            if(status.equals("true")) {
                                adCount = 0;
                                //Iterate the jsonArray and collect the fields of each ad
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each array element appends one entry to each of the seven
                                    // lists, which keeps their indexes aligned.
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    String saleInfoId = jsonObject.optString("Sale_Info_ID");
                                    String title = jsonObject.optString("Ad_Title");
                                    titles.add(title);
                                    // A new en-IN currency format is created for each ad. The raw
                                    // Price string and this format are passed to Rupees.format,
                                    // whose result becomes the displayed price.
                                    NumberFormat indianCurrencyFormat = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
                                    String price = Rupees.format(indianCurrencyFormat, jsonObject.optString("Price"));
                                    prices.add(price);
                                    modelYears.add(jsonObject.optString("Model_Year"));
                                    saleInfoIds.add(jsonObject.optString("Sale_Info_ID"));
                                    kmDriven.add(jsonObject.optString("KM_Driven"));
                                    String date = jsonObject.optString("Create_Date");
                                    createDates.add(convertDate(date));
                                    // img_path is stored as a relative path, so it is prefixed
                                    // with the image folder on the listing host.
                                    imageUrls.add("http://data.autoads.example/images/Sale_Post/"+jsonObject.optString("img_path"));
                                    adCount++;
                                    adFound = true;


                                }
                            }

                        } catch (JSONException e) {
                            // A malformed body is only logged. The code after the try still runs,
                            // so the view is refreshed with whatever rows were added before the
                            // error.
                            e.printStackTrace();
                        }
                        updateRecyclerView();
                        adCountButton.setText(adCount+" Ads");
                        // Appends the city to the chosen keyword, so picking K in city C leaves "K
                        // in C" in the field. Setting the text also fires the text watcher, which
                        // refilters suggestions for the new text.
                        keywordInput.setText(keywordInput.getText()+ " in " + city);

                        if(!(adFound))
                        {
                            anotherLocationLayout.setVisibility(View.VISIBLE);
                        }


                        progressBar.setVisibility(View.GONE);


                    }
                });


            }

            // On a network failure the call is cancelled and nothing else happens, so the lists
            // and the header keep their previous contents.
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }
        });

    }

    /**
     * Loads every ad for the selected city with no keyword. Parsing is the same as in
     * fetchAdsByKeyword; only the form fields and the header texts differ.
     */
    void fetchAdsByCity() throws IOException {


        // Posts the selected city to the listing API

        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("Contact_City",city);
        FormBody formBody = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(" https://data.autoads.example/api/listing/vehicle_listing2");
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();

        httpClient.newCall(request).enqueue(new Callback(){
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared here on the UI thread, where the lists are filled and read.
                        titles.clear();
                        prices.clear();
                        modelYears.clear();
                        kmDriven.clear();
                        saleInfoIds.clear();
                        createDates.clear();
                        imageUrls.clear();

                        int adCount = 0;
                        Boolean adFound = false ;
                        try {

                            JSONObject jsonRootObject = new JSONObject(body);

                            //Get the instance of JSONArray that contains JSONObjects
                            JSONArray jsonArray = jsonRootObject.optJSONArray("data");

                            String status = jsonRootObject.optString("status");

                            if(status.equals("false")) {

                                Toast.makeText(LocationSearchViewAllActivity.this, "No Ads Found In This Location", Toast.LENGTH_SHORT).show();


                            }
                            if(status.equals("true")) {
                                adCount = 0;
                                //Iterate the jsonArray and collect the fields of each ad
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    String saleInfoId = jsonObject.optString("Sale_Info_ID");
                                    String title = jsonObject.optString("Ad_Title");
                                    titles.add(title);
                                    NumberFormat indianCurrencyFormat = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
                                    String price = Rupees.format(indianCurrencyFormat, jsonObject.optString("Price"));
                                    prices.add(price);
                                    modelYears.add(jsonObject.optString("Model_Year"));
                                    saleInfoIds.add(jsonObject.optString("Sale_Info_ID"));
                                    kmDriven.add(jsonObject.optString("KM_Driven"));
                                    String date = jsonObject.optString("Create_Date");
                                    createDates.add(convertDate(date));
                                    imageUrls.add("http://data.autoads.example/images/Sale_Post/"+jsonObject.optString("img_path"));
                                    adCount++;
                                    adFound = true;


                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        updateRecyclerView();

                        keywordInput.setText("Ads in " + city);
                        // Five parsed ads show as "5  Ads" (two spaces), and an empty or failed
                        // parse shows "0  Ads". The field above shows "Ads in " followed by the
                        // city.
                        adCountButton.setText(adCount + "  Ads");

                        if(!(adFound))
                        {
                            anotherLocationLayout.setVisibility(View.VISIBLE);
                        }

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

    /**
     * Posts an empty form to the keyword endpoint and turns the Key_Word field of each entry in
     * the data array into an autocomplete suggestion.
     */
    void fetchKeywords() throws IOException {


        // Loads the search keywords for the autocomplete field


        String url = "https://data.autoads.example/api/listing/seach_keyword";

        FormBody.Builder formBuilder = new FormBody.Builder();
        FormBody formBody = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();

        httpClient.newCall(request).enqueue(new Callback(){
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();

                // Cleared on the callback thread, before the UI runnable refills the list.
                keywords.clear();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {



                            // Unlike the ad parsers, getJSONArray throws when data is missing. The
                            // catch then leaves keywords empty, but the adapter is still created
                            // and keywordsLoaded is still set.
                            JSONObject jsonRootObject = new JSONObject(body);

                            //Get the instance of JSONArray that contains JSONObjects
                            JSONArray jsonArray = jsonRootObject.getJSONArray("data");


                                //Iterate the jsonArray and collect the keywords
                                for(int i=0; i < jsonArray.length(); i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    String saleInfoId = jsonObject.optString("Sale_Info_ID");
                                    String keyword = jsonObject.optString("Key_Word");
                                    keywords.add(keyword);

                                }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                        // Rows use the list_item layout with the suggestion text placed in
                        // product_name. The adapter wraps the keywords list itself rather than a
                        // copy made here.
                        keywordAdapter = new ArrayAdapter<>(LocationSearchViewAllActivity.this, R.layout.list_item, R.id.product_name, keywords);
                        keywordInput.setAdapter(keywordAdapter);

                        keywordsLoaded =true;


                    }
                });


            }

            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }
        });

    }

    /**
     * City taken from the launching intent. Both ad requests and both header texts read it.
     */
    String city;


    /**
     * Views must be looked up before the requests start, because the response callbacks write to
     * progressBar, adCountButton, keywordInput and anotherLocationLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the view now
        setContentView(R.layout.activity_location_search_view_all);

        adClickListener = new AdClickListener(LocationSearchViewAllActivity.this);

        String locality = getIntent().getStringExtra("LocalitySelected");
        city = getIntent().getStringExtra("CitySelected");


        // Stores the city under CitySelected in MyPref. commit writes synchronously, so the value
        // is saved before any request is queued.
        SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("CitySelected", city);

        editor.commit();


        resultsRecyclerView = findViewById(R.id.location_view_all_products_scroll_layout_recyclerview);

        myAccountButton = (Button) findViewById(R.id.btn_myAccount);
        adCountButton = (Button) findViewById(R.id.btn_ad_count);
        homeButton = (Button) findViewById(R.id.btn_home);
        myAdButton = (Button) findViewById(R.id.btn_my_ad);
        progressBar = (ProgressBar) findViewById(R.id.pb_grid_ad);
        sellButton = (Button) findViewById(R.id.btn_sell);
        anotherLocationLayout = (LinearLayout) findViewById(R.id.layout_another_location);
        anotherLocationButton = (Button) findViewById(R.id.btn_another_location);


        // Hidden at first. It is shown just before each ad request and hidden again once that
        // response has been handled.
        progressBar.setVisibility(View.GONE);


        keywordInput = (AutoCompleteTextView)findViewById(R.id.txt_autocomplete);



        myAdButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent startAdListActivity = new Intent(LocationSearchViewAllActivity.this, MyAdPostListActivity.class);
                startActivity(startAdListActivity);
            }
        });


        anotherLocationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent anotherLocationIntent = new Intent(LocationSearchViewAllActivity.this, LocationSearchActivity.class);
                startActivity(anotherLocationIntent);
            }
        });


        homeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent startMainActivity = new Intent(LocationSearchViewAllActivity.this, MainActivity.class);
                startActivity(startMainActivity);
            }
        });


        // Myaccount Button.

        myAccountButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent myAccountIntent = new Intent(LocationSearchViewAllActivity.this, MyAccountActivity.class);
                startActivity(myAccountIntent);
            }
        });

        sellButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent sellIntent = new Intent(LocationSearchViewAllActivity.this, SellActivity.class);
                startActivity(sellIntent);
            }
        });


        // Both fetch methods only queue requests, so the keyword and ad calls run at the same time
        // and can finish in either order. The IOException catches only cover the declared
        // exception.
        try {
            fetchKeywords();
        } catch (IOException e) {
            e.printStackTrace();
        }


        try {
            progressBar.setVisibility(View.VISIBLE);
            fetchAdsByCity();
        } catch (IOException e) {
            e.printStackTrace();
        }

        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Until the keyword response arrives keywordAdapter is null, so typing filters
                // nothing.
                if(keywordsLoaded) {
                    keywordAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Picking a suggestion runs the keyword search. AutoCompleteTextView has already replaced
        // the field's text with the chosen item, and fetchAdsByKeyword reads that text.
        keywordInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                try {
                    progressBar.setVisibility(View.VISIBLE);
                    fetchAdsByKeyword();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Opens the detail screen for a tapped ad row. It reaches the list only through the static
     * resultsRecyclerView, so it depends on that field pointing at the list that holds the tapped
     * row.
     */
    static class AdClickListener implements View.OnClickListener {
        final Context context;
        AdClickListener(Context context){
            this.context = context;
        }


        private void openAdDetails(View view) {


            // Maps the tapped row view to its adapter position and back to its view holder. The ad
            // id is then read from that row's location_all_products_ad_id TextView.
            int position = resultsRecyclerView.getChildAdapterPosition(view);

            RecyclerView.ViewHolder v = resultsRecyclerView.findViewHolderForAdapterPosition(position);
            String adID = (String) ((TextView) v.itemView.findViewById(R.id.location_all_products_ad_id)).getText();


            // The id is passed on two ways: saved under adID in MyPref and sent as the adID intent
            // extra.
            SharedPreferences prefs = context.getSharedPreferences("MyPref", MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("adID", adID);

            editor.commit();

            Log.e("adID", adID);


            Intent openAdDetailsIntent = new Intent(context.getApplicationContext(),ProductDetailsActivity.class);
            openAdDetailsIntent.putExtra("adID",adID);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an activity.
            openAdDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(openAdDetailsIntent);

        }

        @Override
        public void onClick(View v){
            openAdDetails(v);
            Log.e("ad","Item Clicked");
        }
    }

}
