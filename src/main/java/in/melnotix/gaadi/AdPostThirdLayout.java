/*
 * Collects the vehicle details for an ad being posted: brand, model, variant, body type, owner,
 * city, registration year, kilometres driven and address. On create it reads the vehicle type
 * saved in the "MyPref" preferences, shows or hides sections to match, and starts asynchronous
 * HTTP POST requests that fill the brand, body-type and city spinners. Choosing a brand fetches
 * that brand's models over HTTP, and choosing a model runs VariantLoader, which reads variants
 * from a SQL database. Every list puts a "Choose" placeholder at index 0, so each names array
 * lines up with its ids array. Listeners store only ids chosen above index 0 in "MyPref"; the
 * continue button validates, saves the remaining labels and text there, and opens
 * AdPostForthLayout.
 */
package in.melnotix.gaadi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdPostThirdLayout extends AppCompatActivity {
    ImageButton backButton;
    EditText regYearInput;
    EditText kmInput;
    EditText addressInput;
    Spinner citySpinner;
    /**
     * Label of the current city item, kept even when the placeholder at index 0 is selected.
     */
    String selectedCity;
    Spinner brandSpinner;
    Spinner modelSpinner;
    Spinner variantSpinner;
    Spinner ownerSpinner;
    Spinner bodyTypeSpinner;
    /**
     * Parallel to cityIds: entry i in one array belongs with entry i in the other, and both hold
     * "Choose" at index 0.
     */
    String[] cityNames;
    String[] cityIds;
    String selectedCityId;
    String selectedBrand;
    String selectedVariant;
    /**
     * Saved under "owner" when the owner spinner has reported no selection before continue is
     * pressed.
     */
    String selectedOwner = "None";
    /**
     * Each names array below is filled together with the ids array of the same kind, from the same
     * response, so a spinner position indexes both arrays.
     */
    String[] brandNames;
    String[] modelNames;
    String[] variantNames;
    String[] brandIds;
    String[] modelIds;
    String[] variantIds;
    String selectedModel;
    String[] bodyTypeNames;
    String[] bodyTypeIds;
    String selectedBodyType;
    TextView variantTitle;
    TextView brandTitle;
    TextView modelTitle;
    TextView bodyTypeTitle;
    TextView errorText;
    /**
     * Created in onCreate and used only by VariantLoader to open the database connection for the
     * variant query.
     */
    SqlServerConnector sqlConnector;
    /**
     * Vehicle type read from preferences in onCreate; "Car" and "Bike" change which sections are
     * shown, and any other value leaves the layout as inflated.
     */
    String vehicleType;
    LinearLayout variantLayout;
    LinearLayout bodyTypeLayout;
    LinearLayout ownerLayout;
    /**
     * One client shared by the four HTTP loaders, so their requests reuse its connection pool and
     * dispatcher.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Shared by all four HTTP callbacks: set false when a response arrives and true only after its
     * JSON parsed, so a spinner gets a new adapter only for a fully parsed list.
     */
    Boolean loaded;

    /**
     * Returns true when any check fails, after writing the first failing check's message into
     * errorText, so only one error shows at a time. Checks run in screen order: brand, model,
     * year, kilometres, address, city. The year check looks only at length, so "99" fails with the
     * invalid-year message while "12345" passes.
     */
    private boolean validateInput() {

        if ((brandSpinner.getSelectedItem().equals("Choose")) || (brandSpinner.getSelectedItem().equals("Please select"))) {
            errorText.setText("Error! Choose a Brand!");
            return true;
        } else if (modelSpinner.getSelectedItem().equals("Choose") || brandSpinner.getSelectedItem().equals("Please select")) {
            errorText.setText("Error! Choose a Model!");
            return true;
        } else if (regYearInput.getText().length() == 0) {
            errorText.setText("Error! Enter Registration Year!");
            return true;
        } else if (regYearInput.getText().length() < 4) {
            errorText.setText("Error! Invalid Registration Year!");
            return true;
        } else if (kmInput.getText().length() == 0) {
            errorText.setText("Error! Enter Kilometer Driven!");
            return true;
        } else if (addressInput.getText().length() == 0) {
            errorText.setText("Error! Enter Address!");
            return true;
        } else if (citySpinner.getSelectedItem().equals("Choose") || brandSpinner.getSelectedItem().equals("Please select")) {
            errorText.setText("Error! Choose City!");
            return true;
        } else return false;

    }

    /**
     * Reads the vehicle type from preferences again, defaulting to "not_provided", and posts it as
     * the Vehicle_Type form field. The brand list therefore depends on what the earlier screens
     * saved under "vehicle_type".
     */
    void loadBrands() throws IOException {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String vehicleType;
        vehicleType = prefs.getString("vehicle_type", "not_provided");
        FormBody formBody = new FormBody.Builder()
                .add("Vehicle_Type", vehicleType)
                .build();
        Request request = new Request.Builder()
                .url("https://data.example/api/listing/brand")
                .post(formBody)
                .build();

        // enqueue returns at once; onResponse runs on an OkHttp worker thread, where the body is
        // read in full before the parsing and adapter work is posted to the UI thread, because
        // views may be touched only from there.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                loaded = false;
                AdPostThirdLayout.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject json = new JSONObject(myResponse);
                            JSONArray dataArray = json.getJSONArray("data");
                            List<String> Names = new ArrayList<String>();
                            List<String> Ids = new ArrayList<String>();
                            // Placeholder at index 0, so the brand listener's position check can
                            // skip it and brandIds[position] matches the chosen label.
                            Names.add("Choose");
                            Ids.add("Choose");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObj = dataArray.getJSONObject(i);
                                // optString yields an empty string for a missing key, so an entry
                                // without a name or id gives a blank item rather than aborting the
                                // whole list.
                                String brandname = dataObj.optString("Brand_Name");
                                String brandid = dataObj.optString("Brand_ID");
                                Names.add(brandname);
                                Ids.add(brandid);
                            }

                            brandNames = Names.toArray(new String[0]);
                            brandIds = Ids.toArray(new String[0]);
                            loaded = true;

                        } catch (JSONException e) {
                            loaded = false;
                            e.printStackTrace();
                        }
                        if (loaded) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(AdPostThirdLayout.this, android.R.layout.simple_spinner_dropdown_item, brandNames);
                            brandSpinner.setAdapter(adapter);
                        }

                    }
                });
            }

            // A network failure only cancels the call; nothing on screen changes and no retry is
            // made.
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }
        });
    }


    /**
     * Posts the chosen brand id and, on a parsed response, replaces the model spinner's adapter
     * with that brand's models. Selecting another brand issues a new request, and the last
     * response to arrive decides the list shown.
     */
    void loadModels(String id) throws IOException {

        FormBody formBody = new FormBody.Builder()
                .add("Brand_ID", id)

                .build();
        Request request = new Request.Builder()
                .url("https://data.example/api/listing/model")
                .post(formBody)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                loaded = false;
                AdPostThirdLayout.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject json = new JSONObject(myResponse);
                            JSONArray dataArray = json.getJSONArray("data");
                            List<String> Names = new ArrayList<String>();
                            List<String> Ids = new ArrayList<String>();
                            // Same placeholder rule as the brand list: modelIds[position] is read
                            // only for positions above 0.
                            Names.add("Choose");
                            Ids.add("Choose");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObj = dataArray.getJSONObject(i);
                                String modelname = dataObj.optString("Model_Name");
                                String modelid = dataObj.optString("Model_ID");
                                Names.add(modelname);
                                Ids.add(modelid);

                            }

                            modelNames = Names.toArray(new String[0]);
                            modelIds = Ids.toArray(new String[0]);
                            loaded = true;

                        } catch (JSONException e) {
                            loaded = false;
                            e.printStackTrace();
                        }
                        if (loaded) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(AdPostThirdLayout.this, android.R.layout.simple_spinner_dropdown_item, modelNames);
                            modelSpinner.setAdapter(adapter);
                        }

                    }
                });
            }

            // Failure is silent; the model spinner keeps its previous adapter.
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }
        });
    }


    /**
     * Posts an empty form and fills the body-type spinner with the returned names, with "Choose"
     * first.
     */
    void loadBodyTypes() throws IOException {

        FormBody formBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url("https://data.example/api/listing/body_type")
                .post(formBody)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                loaded = false;
                AdPostThirdLayout.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject json = new JSONObject(myResponse);
                            JSONArray dataArray = json.getJSONArray("data");
                            List<String> Names = new ArrayList<String>();
                            List<String> Ids = new ArrayList<String>();
                            Names.add("Choose");
                            Ids.add("Choose");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObj = dataArray.getJSONObject(i);
                                // Body type ids go into bodyTypeIds at the same index as their
                                // names, which the body type listener relies on.
                                String bodyname = dataObj.optString("Body_Type_Name");
                                String bodyid = dataObj.optString("Body_Type_ID");
                                Names.add(bodyname);
                                Ids.add(bodyid);
                            }

                            bodyTypeNames = Names.toArray(new String[0]);
                            bodyTypeIds = Ids.toArray(new String[0]);
                            loaded = true;

                        } catch (JSONException e) {
                            loaded = false;
                            e.printStackTrace();
                        }
                        if (loaded) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(AdPostThirdLayout.this, android.R.layout.simple_spinner_dropdown_item, bodyTypeNames);
                            bodyTypeSpinner.setAdapter(adapter);
                        }

                    }
                });
            }

            // Failure is silent; the body type spinner keeps its previous adapter.
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }
        });
    }

    /**
     * Posts an empty form and fills the city spinner; validateInput later rejects the "Choose"
     * placeholder as no city chosen.
     */
    void loadCities() throws IOException {

        FormBody formBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url("https://data.example/api/listing/city")
                .post(formBody)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                loaded = false;
                AdPostThirdLayout.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject json = new JSONObject(myResponse);
                            JSONArray dataArray = json.getJSONArray("data");
                            List<String> Names = new ArrayList<String>();
                            List<String> Ids = new ArrayList<String>();
                            Names.add("Choose");
                            Ids.add("Choose");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObj = dataArray.getJSONObject(i);
                                // City ids are stored at the same index as their names, so
                                // cityIds[position] in the city listener gives the chosen city's
                                // id.
                                String cityname = dataObj.optString("City_Name");
                                String cityid = dataObj.optString("City_ID");
                                Names.add(cityname);
                                Ids.add(cityid);

                            }

                            cityNames = Names.toArray(new String[0]);
                            cityIds = Ids.toArray(new String[0]);
                            loaded = true;

                        } catch (JSONException e) {
                            loaded = false;
                            e.printStackTrace();
                        }
                        if (loaded) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(AdPostThirdLayout.this, android.R.layout.simple_spinner_dropdown_item, cityNames);
                            citySpinner.setAdapter(adapter);
                        }

                    }
                });
            }

            // Failure is silent; the city spinner keeps its previous adapter.
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up after setContentView, since findViewById searches the inflated
        // layout.
        setContentView(R.layout.activity_ad_post_third_layout);
        regYearInput = findViewById(R.id.reg_year);
        kmInput = findViewById(R.id.km_driven);
        errorText = findViewById(R.id.tv_error);
        addressInput = findViewById(R.id.auto);
        variantLayout = findViewById(R.id.linear_varient);
        bodyTypeLayout = findViewById(R.id.linear_body_type);
        ownerLayout = findViewById(R.id.linear_owner);
        variantTitle = findViewById(R.id.varient_title);
        brandTitle = findViewById(R.id.brand_title);
        modelTitle = findViewById(R.id.model_title);
        bodyTypeTitle = findViewById(R.id.body_type_title);
        backButton = findViewById(R.id.btn_back);
        // Connector used by VariantLoader when a model is chosen.
        sqlConnector = new SqlServerConnector();


        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        vehicleType = prefs.getString("vehicle_type", "not_provided");


        Button carDetailsButton = findViewById(R.id.btn_car_details_continue);
        citySpinner = findViewById(R.id.spinner_city);
        brandSpinner = findViewById(R.id.spinner_brand);
        modelSpinner = findViewById(R.id.spinner_model);
        variantSpinner = findViewById(R.id.spinner_varient);
        ownerSpinner = findViewById(R.id.spinner_owner);
        bodyTypeSpinner = findViewById(R.id.spinner_body_type);


        // Cars hide the variant section and show body type; the owner section stays visible.
        if ("Car".equals(vehicleType)) {
            variantLayout.setVisibility(View.GONE);
            bodyTypeLayout.setVisibility(View.VISIBLE);
        } else if ("Bike".equals(vehicleType)) {
            brandTitle.setText("Select your Bike Brand");
            modelTitle.setText("Select your Bike model");
            variantTitle.setText("Select your Bike Varient");
            bodyTypeTitle.setText("Select your Bike Body Type");
            variantLayout.setVisibility(View.GONE);
            bodyTypeLayout.setVisibility(View.GONE);
            ownerLayout.setVisibility(View.GONE);
            SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor Ed = sp.edit();
            Ed.putString("bodytypeid", "Body_TypeID_9");
            Ed.putString("varientid", "None");
            // commit writes synchronously and returns only after the preferences are saved.
            Ed.commit();
        }

        // Each loader sits in its own try, so an exception from one does not stop the others; the
        // three requests then run at once and may finish in any order.
        try {
            loadBrands();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {

            loadBodyTypes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            loadCities();
        } catch (IOException e) {
            e.printStackTrace();
        }

        citySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                        // Read before the position check so the label is kept even for the
                        // placeholder.
                        selectedCity = parent.getItemAtPosition(position).toString();

                        // Index 0 is the "Choose" placeholder and has no real id. Example:
                        // choosing the second city, at position 2, stores cityIds[2] under
                        // "cityid".
                        if (position != 0) {
                            selectedCityId = cityIds[position];
                            Log.e("value", selectedCityId);
                            SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
                            SharedPreferences.Editor Ed = sp.edit();
                            Ed.putString("cityid", selectedCityId);
                            Ed.commit();
                        }


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }

        );
        // Stores the chosen body type id under "bodytypeid", replacing any earlier value,
        // including the one written for bikes.
        bodyTypeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                        selectedBodyType = parent.getItemAtPosition(position).toString();

                        if (position != 0) {
                            // Index into the ids array filled alongside bodyTypeNames, so this id
                            // belongs to the label at this position.
                            String bodyTypeId = bodyTypeIds[position];

                            SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
                            SharedPreferences.Editor Ed = sp.edit();
                            Ed.putString("bodytypeid", bodyTypeId);
                            Ed.commit();
                        }


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }

        );


        // A real brand choice both starts loading its models and saves its id under "brandsid";
        // the model list arrives later, after the id is saved.
        brandSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedBrand = parent.getItemAtPosition(position).toString();
                        Log.i("Brand", selectedBrand);
                        if (position != 0) {
                            // Position 2 here gives brandIds[2], the id of the second brand in the
                            // server's list, because index 0 holds "Choose".
                            String brandId = brandIds[position];

                            try {
                                loadModels(brandId);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
                            SharedPreferences.Editor Ed = sp.edit();
                            Ed.putString("brandsid", brandId);
                            Ed.commit();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }

        );

        // A real model choice starts a fresh VariantLoader and saves the model id under
        // "modelsid".
        modelSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedModel = parent.getItemAtPosition(position).toString();
                        if (position != 0) {
                            String modelId = modelIds[position];
                            // A new task is created on every selection because an AsyncTask
                            // instance can be executed only once.
                            VariantLoader task = new VariantLoader();
                            // modelId must be set before execute, since doInBackground reads it to
                            // bind the query parameter.
                            task.modelId = modelId;
                            task.execute();
                            SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
                            SharedPreferences.Editor Ed = sp.edit();
                            Ed.putString("modelsid", modelId);
                            Ed.commit();
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }

        );
        // Saves the chosen variant id under "varientid"; variantIds is filled by VariantLoader
        // alongside variantNames, with the same placeholder at 0.
        variantSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedVariant = parent.getItemAtPosition(position).toString();
                        if (position != 0) {
                            String variantId = variantIds[position];
                            SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
                            SharedPreferences.Editor Ed = sp.edit();
                            Ed.putString("varientid", variantId);
                            Ed.commit();
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }

        );
        // Owner choices come from the bike_owner string array resource, not from the server, and
        // only the label is kept.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.bike_owner, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ownerSpinner.setAdapter(adapter);
        ownerSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The owner label is held in memory and written to preferences only when
                        // continue is pressed.
                        selectedOwner = parent.getItemAtPosition(position).toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }

        );
        // The ids were saved as each item was picked; this handler adds the labels and the typed
        // text only after validation passes.
        carDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean makeError = validateInput();//return true if has any error
                if (!makeError) {
                    // Clears any message left by an earlier failed attempt.
                    errorText.setText("");
                    SharedPreferences sp = getSharedPreferences("MyPref", MODE_PRIVATE);
                    SharedPreferences.Editor Ed = sp.edit();
                    Ed.putString("reg_year", regYearInput.getText().toString());
                    Ed.putString("km_driven", kmInput.getText().toString());
                    Ed.putString("brand", selectedBrand);
                    Ed.putString("model", selectedModel);
                    Ed.putString("varient", selectedVariant);
                    Ed.putString("owner", selectedOwner);
                    // The body type label is saved under "carBodyType", separate from the id
                    // already stored under "bodytypeid".
                    Ed.putString("carBodyType", selectedBodyType);
                    Ed.putString("address", addressInput.getText().toString());
                    Ed.commit();
                    // The next screen starts only after commit has saved everything it will read
                    // from "MyPref".
                    Intent intent = new Intent(AdPostThirdLayout.this, AdPostForthLayout.class);
                    startActivity(intent);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the first ad-post screen as a new activity.
                Intent intent = new Intent(AdPostThirdLayout.this, AdPostFirstLayout.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Loads the variants of one model from the SQL database off the UI thread, then fills the
     * variant spinner on the UI thread. The caller sets modelId before execute; the task writes
     * the outer activity's variantNames and variantIds.
     */
    public class VariantLoader extends AsyncTask<String, String, String> {
        /**
         * Set to a description when the connection is missing or the query throws.
         */
        String errorMessage = "";
        /**
         * True only after the whole result set has been read into the arrays; onPostExecute checks
         * it before touching the spinner.
         */
        Boolean isSuccess = false;

        String modelId = "";


        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on a background thread, so the JDBC connect and query never block the UI thread.
         */
        @Override
        protected String doInBackground(String... strings) {
            // try-with-resources closes the connection when the block exits, even if the query
            // throws.
            try (Connection con = sqlConnector.connect()) {
                String query;
                // A null connection sets an error message and leaves isSuccess false, so the
                // spinner is not updated.
                if (con == null) {
                    errorMessage = "Error in connection with SQL server";

                } else {

                    // The model id is bound as a parameter instead of being joined into the SQL
                    // text.
                    query = "select * from tbl_Variant where Model_ID= ?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, modelId);
                    ResultSet rs = stmt.executeQuery();
                    List<String> Names = new ArrayList<String>();
                    List<String> Ids = new ArrayList<String>();
                    // The "Choose" placeholder at index 0, as in the other lists: the variant
                    // listener stores an id for positions from 1 on.
                    Names.add("Choose");
                    Ids.add("Choose");

                    // Each row adds a name and an id at the same index, after the placeholder, so
                    // row k of the result lands at position k+1.
                    while (rs.next()) {

                        String Variant_Name = rs.getString("Variant_Name");
                        String Variant_ID = rs.getString("Variant_ID");
                        Names.add(Variant_Name);
                        Ids.add(Variant_ID);

                    }
                    // Written from the background thread; onPostExecute reads the arrays
                    // afterwards on the UI thread.
                    variantNames = Names.toArray(new String[0]);
                    variantIds = Ids.toArray(new String[0]);
                    isSuccess = true;

                }

            } catch (Exception ex) {
                isSuccess = false;
                errorMessage = "Exceptions";
                Log.e("ERRO", ex.getMessage());
            }

            return errorMessage;
        }


        /**
         * Runs on the UI thread after doInBackground returns, so it may set the spinner adapter
         * directly.
         */
        @Override
        protected void onPostExecute(String s) {
            // On failure the variant spinner keeps whatever list it showed before.
            if (isSuccess) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(AdPostThirdLayout.this, android.R.layout.simple_spinner_dropdown_item, variantNames);
                variantSpinner.setAdapter(adapter);

            } else {
                errorMessage = "Error try again";
            }

        }
    }
}
