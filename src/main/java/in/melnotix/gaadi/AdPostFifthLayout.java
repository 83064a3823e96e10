/*
 * Final step of posting a vehicle ad: it collects the title, description, contact name and phone,
 * then sends the ad and its photos to the listings server. Earlier steps leave the vehicle
 * details, city, address, user ID and vehicle type in the "MyPref" preferences, and onCreate
 * copies them into fields. A valid submit shows a progress dialog and starts a chain: postAd
 * fetches a listing ID and posts the ad under it, and a "true" status starts UploadPhotosTask.
 * That task uploads each stored photo and posts a record for it; on success it opens
 * AdPostSixthLayout and clears the local photo folder. A failed request, or a reply that doesn't
 * parse or doesn't report success, leads to notPosted.
 */
package in.melnotix.gaadi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import in.melnotix.gaadi.adapter.PlacesAutocompleteAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdPostFifthLayout extends AppCompatActivity  {
    /**
     * These fields are filled in onCreate, from "MyPref" (default "not_provided") or computed
     * there, and are read when the ad is posted.
     */
    String userId, vehicleType;
    String createDate, saleInfoId, cityId;
    EditText titleInput, descriptionInput, nameInput, phoneInput;
    PlacesAutocompleteAdapter placesAdapter;
    PlacesClient placesClient;
    File photoDir;
    /**
     * photoName holds the file being uploaded right now. uploadImageRecord reads it, so it must be
     * set before each call.
     */
    String photoName, userFullName, userPhone;
    Boolean uploaded;
    TextView privacyPolicyView, errorView;
    private final OkHttpClient httpClient = new OkHttpClient();
    private ProgressDialog progressDialog;
    /**
     * These are static, so their values outlive this activity instance and are shared by every
     * instance. onCreate overwrites them each time it runs.
     */
    private static String brand, model, regYear, kmDriven, price, brandId, modelId, bodyTypeId,
            variantId, colorId, mileage, ownerType, fuelType, address;

    /**
     * Deletes the files under path, recursing into subdirectories, and then deletes path itself.
     * The result is only that of the final delete of path; failures on children are ignored, so a
     * directory that still holds a file returns false. If listFiles returns null, because path is
     * a plain file or can't be listed, it returns true at once without deleting anything.
     */
    public static boolean deleteRecursive(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) return true;

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursive(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     * Returns true when the form has an error, after putting its message in errorView, and false
     * when every check passes. Checks run in field order and stop at the first failure. The phone
     * must be non-empty and at least 10 characters, so "98765" fails with "Error! Enter Valid
     * Contact Number!" while any 10 or more characters pass.
     */
    private boolean validateForm() {
        boolean result = true;

        errorView.setText("Error! Enter Ad Title!");
        if (titleInput.getText().length() == 0) {
            errorView.setText("Error! Enter Ad Title!");
        } else if (descriptionInput.getText().length() == 0) {
            errorView.setText("Error! Enter Description!");
        } else if (nameInput.getText().length() == 0) {
            errorView.setText("Error! Enter Full Name!");
        } else if (phoneInput.getText().length() == 0) {
            errorView.setText("Error! Enter Contact Number!");
        } else if (phoneInput.getText().length() < 10) {
            errorView.setText("Error! Enter Valid Contact Number!");
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Does nothing when the dialog was never created or isn't showing, so every failure path can
     * call it without checks.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    /**
     * The dialog is created on first use and reused afterwards.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    /**
     * Deletes the VehicleAds/adphotos folder on external storage, then sends a MEDIA_MOUNTED
     * broadcast for that path. Any exception is swallowed, so a failure here never reaches
     * onPostExecute.
     */
    public void clearPhotoDirectory() {
        try {
            String extStorage = Environment.getExternalStorageDirectory() +
                    "/VehicleAds/adphotos/";
            deleteRecursive(new File(extStorage));
            sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED",
                    Uri.parse("file://" + extStorage)));
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the latest listing ID, then posts the ad under it
     */
    void postAd() throws IOException{
        // The first request sends an empty form. The reply is JSON whose "data" array holds, in
        // its first object, the ID the ad is built on.
        FormBody formBody = new FormBody.Builder()
                .build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://data.motorlistings.example/api/listing/max_id");
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's worker thread. The JSON and the second request
                // are handled on the UI thread, where the EditText values are read.
                final String responseBody = response.body().string();
                AdPostFifthLayout.this.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // An empty "data" array makes getJSONObject throw JSONException, which
                            // ends in notPosted. An ID of 57 gives saleInfoId "AD_57"; a missing
                            // "ID" gives an empty string from optString, so saleInfoId becomes
                            // just "AD_".
                            JSONObject firstObject = jsonArray.getJSONObject(0);

                            //Build the Ad ID from the latest listing ID
                            saleInfoId = "AD_" + firstObject.optString("ID");
                            //Then make other Post requests
                            FormBody.Builder formBuilder = new FormBody.Builder();
                            // saleInfoId is kept in the field because uploadImageRecord later
                            // sends it with every photo record.
                            formBuilder.add("Sale_Info_ID", saleInfoId);
                            formBuilder.add("User_ID", userId);
                            formBuilder.add("Brand_ID", brandId);
                            formBuilder.add("Model_ID", modelId);
                            formBuilder.add("Variant_ID", variantId);
                            formBuilder.add("Color_ID", colorId);
                            formBuilder.add("Body_Type_ID", bodyTypeId);
                            formBuilder.add("Vehicle_Type", vehicleType);
                            formBuilder.add("Owner_Type", ownerType);
                            formBuilder.add("Fuel_Type", fuelType);
                            formBuilder.add("Mileage", mileage);
                            formBuilder.add("KM_Driven", kmDriven);
                            formBuilder.add("Model_Year", regYear);
                            formBuilder.add("Price", price);
                            formBuilder.add("Contact_City", cityId);
                            // Only address is trimmed. The other stored values are sent as read in
                            // onCreate, including "not_provided" where a preference was missing.
                            formBuilder.add("Contact_Location", address.trim());
                            formBuilder.add("Contact_Full_Name", nameInput.getText().toString().trim());
                            formBuilder.add("Contact_Phone", phoneInput.getText().toString().trim());
                            formBuilder.add("Short_Description", descriptionInput.getText().toString().trim());
                            formBuilder.add("Status", "Active");
                            formBuilder.add("Create_Date", createDate);
                            formBuilder.add("Ad_Title", titleInput.getText().toString().trim());
                            // The keyword is brand and model joined by a space: brand "X" and
                            // model "Y" give "X Y". The ad is always sent as Active with 0 views.
                            formBuilder.add("Key_Word", brand + " " + model);
                            formBuilder.add("Ad_Views", "0");
                            FormBody postBody = formBuilder.build();
                            Request.Builder postBuilder = new Request.Builder();
                            postBuilder.url("https://data.motorlistings.example/api/listing/ad_post");
                            postBuilder.post(postBody);
                            Request postRequest = postBuilder.build();
                            httpClient.newCall(postRequest).enqueue(new Callback() {
                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    final String postReply = response.body().string();
                                    AdPostFifthLayout.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The photos are uploaded only for an ad the server stored.
                                                if (!"true".equals(new JSONObject(postReply).optString("status"))) {
                                                    notPosted();
                                                    return;
                                                }
                                                // doInBackground ignores this argument.
                                                new UploadPhotosTask().execute("");
                                            } catch (Exception e) {
                                                notPosted();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Call call, IOException e) {
                                    call.cancel();
                                    notPosted();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            notPosted();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection and timeout failures of the ID request; notPosted also hides
                // the dialog.
                call.cancel();
                notPosted();
            }
        });
    }

    /** Hides the progress dialog and says the ad was not posted; called on any thread. */
    void notPosted() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                hideProgress();
                Toast.makeText(AdPostFifthLayout.this, "Ad not posted, try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the record that links the current photoName to saleInfoId. It is called from
     * UploadPhotosTask's background thread. The form is built before the call is enqueued, so each
     * call captures the name of the photo the loop is on. The reply is read and dropped, and a
     * failure only cancels the call, so a lost record never stops the upload loop or reaches the
     * user.
     */
    void uploadImageRecord() throws IOException {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("Sale_Info_ID", saleInfoId);
        formBuilder.add("Image_File", photoName);
        FormBody formBody = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://data.motorlistings.example/api/listing/ad_post_images");
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().string();
                AdPostFifthLayout.this.runOnUiThread(new Runnable() {
                    @Override public void run() {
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
     * Binds the views and prefills name and phone from the stored user details. It then starts the
     * Places client, copies the earlier steps' choices from "MyPref" into fields and stamps the
     * creation date, and last wires the submit and privacy-policy clicks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_post_fifth_layout);
        SharedPreferences userSettings = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences userDetails = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        userFullName = userDetails.getString("user_full_name", "not_provided");
        userPhone = userDetails.getString("user_phone", "not_provided");
        Button submitButton = (Button) findViewById(R.id.btn_sumbit_ad);
        privacyPolicyView = (TextView) findViewById(R.id.tvAdPrivacyPolicy);
        errorView = (TextView) findViewById(R.id.tv_error_ftl);
        nameInput = (EditText) findViewById(R.id.txt_name);
        phoneInput = (EditText) findViewById(R.id.txt_phone);
        titleInput = (EditText) findViewById(R.id.ad_title);
        descriptionInput = (EditText) findViewById(R.id.short_description);
        phoneInput.setText(userPhone);
        nameInput.setText(userFullName);
        String apiKey = getString(R.string.api_key);

        // Places.initialize must run before createClient. The check skips it when it has already
        // run in this process.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), apiKey);
        }

        placesClient = Places.createClient(this);

        SharedPreferences regPref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        regYear = (sharedPref.getString("reg_year", "not_provided"));
        kmDriven = (sharedPref.getString("km_driven", "not_provided"));
        brand = (sharedPref.getString("brand", "not_provided"));
        model = (sharedPref.getString("model", "not_provided"));
        sharedPref.getString("varient", "not_provided");
        ownerType = (sharedPref.getString("owner", "not_provided"));
        price = (sharedPref.getString("price", "not_provided"));
        sharedPref.getString("color", "not_provided");
        mileage = (sharedPref.getString("mileage", "not_provided"));
        fuelType = (sharedPref.getString("fuelType", "not_provided"));
        sharedPref.getString("carBodyType", "not_provided");
        modelId = (sharedPref.getString("modelsid", "not_provided"));
        brandId = (sharedPref.getString("brandsid", "not_provided"));
        bodyTypeId = (sharedPref.getString("bodytypeid", "not_provided"));
        variantId = (sharedPref.getString("varientid", "not_provided"));
        colorId = (sharedPref.getString("colorid", "not_provided"));
        cityId = (sharedPref.getString("cityid", "not_provided"));
        address = (regPref.getString("address", "not_provided"));
        //Retrieve user_id and vehicle_type from shared preferences
        userId = userSettings.getString("user_id", "not_provided");
        Log.e("userid",userId);
        vehicleType = userSettings.getString("vehicle_type", "not_provided");
        //Generate the current date
        Date date = Calendar.getInstance().getTime();
        // Locale.ENGLISH keeps the digits fixed across device locales. The pattern gives a
        // two-digit month and day, then the four-digit year, separated by slashes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        createDate = dateFormat.format(date);
        //And assign an onclick event listener
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateForm returns true on an error, so true means stop here with the message
                // already shown.
                if (validateForm()) {
                    return;
                } else {
                    try {
                        // The progress dialog stays until the photos are uploaded or a step fails.
                        showProgress();
                        postAd();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //Provide a link to the privacy policy
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webPage = Uri.parse("http://motorlistings.example/privacy-policy.html");
                Intent openBrowser = new Intent(Intent.ACTION_VIEW, webPage);
                startActivity(openBrowser);
            }
        });
    }

    /**
     * Looks up the picked place's ID, name, address and coordinates through the Places client; a
     * null prediction or place ID skips the lookup. The success handler does nothing with the
     * response, and failures are only printed.
     */
    private final AdapterView.OnItemClickListener autocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {
                final AutocompletePrediction item = placesAdapter.getItem(position);
                final String placeId = item != null ? item.getPlaceId() : null;
                final List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
                final FetchPlaceRequest request = placeId != null
                        ? FetchPlaceRequest.builder(placeId, placeFields).build() : null;
                if (request != null) {
                    placesClient.fetchPlace(request)
                            .addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                                @Override
                                @SuppressLint("SetTextI18n")
                                public void onSuccess(FetchPlaceResponse response) {
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception exception) {
                                    exception.printStackTrace();
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Uploads every photo named in the "vehicle_photo" set from VehicleAds/adphotos, then moves
     * to the final screen.
     */
    public class UploadPhotosTask extends AsyncTask<String, String, String> {
        /**
         * resultMessage stays empty on success, so the toast in onPostExecute then shows empty
         * text. succeeded decides whether the next screen opens.
         */
        String resultMessage = "";
        Boolean succeeded = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                SharedPreferences regPref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                // A missing "vehicle_photo" set returns null, so the toString below throws and the
                // task ends as a failure.
                Set<String> stringSet = regPref.getStringSet("vehicle_photo", null);
                Log.e("Photo", stringSet.toString());
                photoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                        File.separator + "VehicleAds" + File.separator + "adphotos");
                for (String fileName : stringSet) {
                    photoName = fileName;
                    Log.e("Photo", photoName);
                    // When the folder doesn't exist, every name is skipped and the task still
                    // counts as successful.
                    if (photoDir.isDirectory()) {
                        // A missing file makes this constructor throw FileNotFoundException
                        // outside the inner try, which ends the loop and fails the whole task.
                        FileInputStream postPhoto = new FileInputStream(Environment.getExternalStorageDirectory()
                                + "/VehicleAds/adphotos/" + photoName);
                        FileUploader sendPhotoFile = new FileUploader("https://data.motorlistings.example/fileup.aspx", photoName, "Sale_Post");
                        sendPhotoFile.upload(postPhoto);
                        try {
                            // Only an IOException from the record request is caught here, so the
                            // loop goes on to the next photo.
                            uploadImageRecord();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // This is reached only when the loop ends without an exception.
                succeeded = true;
            } catch (Exception e) {
                succeeded = false;
                resultMessage = "Exceptions";
                Log.e("ERRO", e.getMessage());
            }
            return resultMessage;
        }

        @Override
        protected void onPostExecute(String result) {
            // Shows resultMessage: empty after success, "Exceptions" after a failure.
            Toast.makeText(AdPostFifthLayout.this, result, Toast.LENGTH_SHORT).show();
            if (succeeded) {
                Intent sixthStepIntent = new Intent(AdPostFifthLayout.this, AdPostSixthLayout.class);
                // NEW_TASK with CLEAR_TASK clears the existing task, so Back from the sixth screen
                // doesn't return to the ad-posting screens.
                sixthStepIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle bundle = new Bundle();
                sixthStepIntent.putExtras(bundle);
                startActivity(sixthStepIntent);
                finish();
                // The photo folder is cleared only after a successful upload, so after a failure
                // the same files are still there for another attempt.
                clearPhotoDirectory();
                hideProgress();
                uploaded = true;
            } else {
                resultMessage = "Error try again";
                hideProgress();
            }
        }
    }
}
