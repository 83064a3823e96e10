/*
 * Shows one of the user's own ads and lets the user delete it, keyed by an ad id that arrives as
 * the "adID" Intent extra. onCreate stores that id in a static field, binds the views and starts
 * fetchDetails. fetchDetails posts the id to a details endpoint, copies each returned record into
 * string fields and fills the text views on the UI thread. For each record it also posts the id
 * again to an images endpoint, which rebuilds the shared image URL list and the pager adapter. The
 * delete button opens a confirmation dialog; its positive action posts the id to a removal
 * endpoint, then opens the ad list and finishes.
 */
package in.melnotix.gaadi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.melnotix.gaadi.adapter.ImagePagerAdapter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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

public class MyAdProductDetailsActivity extends AppCompatActivity {


    /**
     * A single client serves the details, images and removal calls, so all three share its
     * connection pool and dispatcher.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Only hideProgress reads this field, and it checks for null before touching it.
     */
    private ProgressDialog progressDialog;


    private ImageButton back;

    Button delete;
    /**
     * Static, so every instance of this activity shares one list. Each images response clears it
     * before adding new URLs, and the same list object is handed to the pager adapter.
     */
    static ArrayList<String> image_urls = new ArrayList<>();
    /**
     * Static id of the ad on screen, set in onCreate and sent as Sale_Info_ID by all three
     * requests. Opening another instance overwrites it for every instance.
     */
    static String id_ad;

    /**
     * The loop in fetchDetails overwrites these for each record, so only the last record's values
     * reach the views. They stay null until a response has been parsed.
     */
    String fa_price, fa_brand, fa_model, fa_model_year, fa_mileage, fa_fuel_type, fa_km_driven, fa_contact_location, fa_short_desc, fa_date, fa_contact_phone, fa_email, fa_first_name, fa_ad_title, fa_user_created_date;
private ViewPager imagesPager;

    ProgressBar progressbar;
    /**
     * The mileage and fuel views are hidden in onCreate. fetchDetails still sets their text, but
     * they remain hidden.
     */
    TextView tv_mileage, tv_fuel, tv_mileage_title, tv_fuel_title;

    TabLayout tabLayout;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ad_product_details);



        //get the adid from the list view
        id_ad = getIntent().getExtras().getString("adID");
        // If the launching Intent has no extras, getExtras() returns null and the line above
        // throws, so callers must always supply "adID".
        Log.e("adid", id_ad);

        imagesPager = (ViewPager) findViewById(R.id.product_images_viewpager);
        progressbar = (ProgressBar) findViewById(R.id.pb_product_details);
        delete = (Button) findViewById(R.id.btn_delete);
        back = (ImageButton) findViewById(R.id.btn_back_myad);
        tabLayout = findViewById(R.id.viewpager_indicator);
        //fetch ad Details
        try {
            // This only enqueues the request and returns at once. The response is posted back with
            // runOnUiThread, so it runs after onCreate finishes, when tv_mileage and tv_fuel below
            // have already been assigned.
            fetchDetails();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The progress bar is hidden right away, not when the data arrives, because the fetch
        // above is asynchronous.
        progressbar.setVisibility(View.GONE);

        //Textviews
        tv_mileage = (TextView) findViewById(R.id.txt_mileage1);
        tv_mileage_title = (TextView) findViewById(R.id.txt_mileage_title);
        tv_mileage_title.setVisibility(View.GONE);
        tv_mileage.setVisibility(View.GONE);
        tv_fuel = (TextView) findViewById(R.id.txt_fuel1);
        tv_fuel_title = (TextView) findViewById(R.id.txt_fuel_title);
        tv_fuel_title.setVisibility(View.GONE);
        tv_fuel.setVisibility(View.GONE);
        //delete button onclick listener
        delete.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Each click builds a new dialog; nothing is cached between clicks.
                AlertDialog dialog = buildDeleteDialog();
                dialog.show();
            }
        });

        //back button onclick listener
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }



    //## Alert Dialog
    private AlertDialog buildDeleteDialog(){

        AlertDialog dialog = new AlertDialog.Builder(this)

                .setTitle("Delete")
                .setMessage("Do you want to Delete")
                .setIcon(R.drawable.delete)

                .setPositiveButton("Delete",new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      try {
                          // deleteAd only enqueues the removal call; navigation happens later in
                          // its callback.
                          deleteAd();
                      } catch (IOException e) {
                          e.printStackTrace();
                      }
                  }
              })


                .setNegativeButton("cancel",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancelling only closes the dialog; no request is sent.
                        dialog.dismiss();

                    }
                })
                .create();

        return dialog;
    }

    //Ad Details
    void fetchDetails() throws IOException {


        FormBody form = new FormBody.Builder()
                .add("Sale_Info_ID",id_ad)
                .build();
        Request request = new Request.Builder()
                .url("https://data.example/api/listing/add_listing_details")
                .post(form)
                .build();

        // enqueue runs the call on OkHttp's background threads, so onResponse runs off the main
        // thread and all view work is wrapped in runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure nothing is shown and hideProgress is not called; the views keep their
                // layout defaults.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the background thread because string() does blocking
                // I/O. It can be consumed only once.
                final String responseBody = response.body().string();
                runOnUiThread(new Runnable() {


                    @Override
                    public void run() {
                        try {
                            // Invalid JSON or a missing "data" array is caught below. The view
                            // updates after the catch still run, using whatever the fields hold,
                            // which is null on a first load.
                            JSONObject json = new JSONObject(responseBody);

                            JSONArray data = json.getJSONArray("data");

                            int noOfItems = data.length();

                            // An empty "data" array skips the loop and leaves every field
                            // unchanged.
                            for (int i = 0; i < noOfItems; i++) {
                                JSONObject adObject = data.getJSONObject(i);

                                //convert into price format
                                Locale locale = new Locale("en", "in");
                                Format formatRupees = NumberFormat.getCurrencyInstance(locale);
                                String rupee = (Rupees.format(formatRupees, adObject.optString("Price")));



                                fa_price = rupee;
                                fa_brand = adObject.optString("Brand_Name");
                                fa_model = adObject.optString("Model_Name");
                                fa_model_year = adObject.optString("Model_Year");
                                fa_mileage = adObject.optString("Mileage");
                                fa_fuel_type = adObject.optString("Fuel_Type");
                                fa_km_driven = adObject.optString("KM_Driven");
                                fa_contact_location = adObject.optString("Contact_Location");
                                fa_short_desc = adObject.optString("Short_Description");
                                fa_date = adObject.optString("Create_Date");
                                fa_contact_phone = adObject.optString("Contact_Phone");
                                fa_email = adObject.optString("Email");
                                fa_first_name = adObject.optString("First_Name");
                                fa_ad_title = adObject.optString("Ad_Title");
                                fa_user_created_date = adObject.optString("user_created_Date");

                                Log.e("date", fa_date);



                                // This request is built inside the loop, so a response with
                                // several records sends several image requests. Each of their
                                // responses rebuilds the shared list and adapter.
                                FormBody form = new FormBody.Builder()
                                        .add("Sale_Info_ID",id_ad)
                                        .build();
                                Request request = new Request.Builder()
                                        .url("https://data.example/api/listing/ad_images")
                                        .post(form)
                                        .build();

                                httpClient.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        call.cancel();
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // The clear runs on the background thread, while the adds
                                        // below run later on the UI thread. Both act on the same
                                        // static list.
                                        image_urls.clear();
                                        final String responseBody = response.body().string();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    JSONObject json = new JSONObject(responseBody);
                                                    JSONArray data = json.getJSONArray("data");
                                                    int length = data.length();
                                                    for (int i = 0; i < length; i++) {
                                                        JSONObject imageObject = data.getJSONObject(i);
                                                        // Each Image_File name is appended to a fixed base
                                                        // path to form the URL that the adapter loads.
                                                        String imgpath = "http://data.example/images/Sale_Post/" + imageObject.optString("Image_File");
                                                        image_urls.add(imgpath);
                                                        Log.e("img", imgpath);
                                                    }


                                                    // Invoke the adapter. The first param will be the image URL endpoints and the second param will be the app's context.
                                                    ImagePagerAdapter adapterViewPager = new ImagePagerAdapter(image_urls, getBaseContext());
                                                    imagesPager.setAdapter(adapterViewPager);
                                                    // Passing true turns on auto-refresh, so the
                                                    // indicator tabs track changes to the adapter's page
                                                    // count.
                                                    tabLayout.setupWithViewPager(imagesPager, true);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                });


                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This code runs after the try block whether or not parsing succeeded, so
                        // the views are always filled from the current field values.
                        TextView tv_price = (TextView) findViewById(R.id.txt_price);
                        TextView txt_time = (TextView)findViewById(R.id.txt_date);
                        TextView tv_short_desc = (TextView) findViewById(R.id.txt_short_description);
                        TextView tv_year = (TextView) findViewById(R.id.txt_year);
                        TextView tv_km = (TextView) findViewById(R.id.txt_km_driven);
                        TextView tv_address = (TextView) findViewById(R.id.txt_address);
                        TextView tv_description = (TextView) findViewById(R.id.txt_description1);
                        TextView tv_brand = (TextView) findViewById(R.id.txt_brand_typel);
                        TextView tv_model = (TextView)findViewById(R.id.txt_model_type1);
                        TextView tv_year1 = (TextView)findViewById(R.id.txt_year1);
                        TextView tv_km1 = (TextView)findViewById(R.id.txt_km_driven1);
                        TextView tv_user_name = (TextView)findViewById(R.id.txt_user_name);
                        TextView tv_user_cr_date = (TextView)findViewById(R.id.txt_user_cr_date);


                        tv_price.setText(fa_price);
                        tv_brand.setText(fa_brand);
                        // formatDayMonth returns "" for a null or unparseable date, so the view is
                        // cleared rather than showing the raw server text.
                        txt_time .setText(formatDayMonth(fa_date));
                        // The ad title goes to the short-description view, and Short_Description
                        // goes to the description view below.
                        tv_short_desc.setText(fa_ad_title);
                        tv_year.setText(fa_model_year);
                        tv_km.setText(fa_km_driven);
                        tv_address.setText(fa_contact_location);
                        tv_description.setText(fa_short_desc);
                        tv_model.setText(fa_model);
                        tv_year1.setText(fa_model_year);
                        tv_mileage.setText(fa_mileage);
                        tv_fuel.setText(fa_fuel_type);
                        tv_km1.setText(fa_km_driven);
                        tv_user_name.setText(fa_first_name);
                        tv_user_cr_date.setText(formatMonthYear(fa_user_created_date));
                        // hideProgress is a no-op unless a progress dialog exists and is showing.
                        hideProgress();



                    }
                });

            }
        });


    }


    void deleteAd() throws IOException {


        FormBody form = new FormBody.Builder()
                .add("Sale_Info_ID",id_ad)
                .build();
        Request request = new Request.Builder()
                .url("https://data.example/api/listing/ad_remove")
                .post(form)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {


                // onResponse is called for any HTTP status, and the status is not checked here, so
                // any completed response leads to the list screen.
                Intent i = new Intent(MyAdProductDetailsActivity.this, MyAdPostListActivity.class);
                // the old list and this deleted ad's screen above it are closed, not left behind the new list
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                hideProgress();




                // The body is read and discarded; string() also closes it, releasing the
                // connection.
                response.body().string();
                runOnUiThread(new Runnable() {


                    @Override
                    public void run() {
                        // finish is posted to the UI thread so the activity closes on the main
                        // thread.
                        finish();
                    }
                });

            }
        });


    }


    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }


   // Parses "MM/dd/yyyy hh:mm:ss" and returns "dd/MMM", or "" if parsing fails
   public static String formatDayMonth(String dateText) {

       // A new formatter is built on every call because SimpleDateFormat is not thread-safe. It
       // uses the default locale, and hh reads a 1 to 12 hour field with no AM/PM marker.
       SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
               "MM/dd/yyyy hh:mm:ss");
       Date date = null;
       try {
           // A null input skips parsing and falls through to the empty-string result.
           date = dateText == null ? null : simpleDateFormat.parse(dateText);
       } catch (ParseException e) {
           // A ParseException leaves date null, which produces "" below rather than an exception.
           e.printStackTrace();
       }
       if (date == null) {
           return "";
       } else {
           // MMM renders the abbreviated month name in the default locale, after the two-digit
           // day.
           SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MMM");
           return outputFormat.format(date);
       }

   }

    // Parses "MM/dd/yyyy hh:mm:ss" and returns "MMM yyyy", or "" if parsing fails
    public static String formatMonthYear(String dateText) {

        // Same input pattern as formatDayMonth, so both helpers accept exactly the same server
        // strings.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "MM/dd/yyyy hh:mm:ss");
        Date date = null;
        try {
            // Null input gives "" just as in formatDayMonth.
            date = dateText == null ? null : simpleDateFormat.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return "";
        } else {
            // The output keeps only the month name and the four-digit year; the day and time are
            // dropped.
            SimpleDateFormat outputFormat = new SimpleDateFormat("MMM yyyy");
            return outputFormat.format(date);
        }

    }

}
