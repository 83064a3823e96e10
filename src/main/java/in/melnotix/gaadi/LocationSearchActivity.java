/*
 * Two-step location picker backed by SQL Server. On open it loads every city name into the list;
 * tapping a city loads that city's localities into the same list. Tapping a locality then opens
 * LocationSearchViewAllActivity with the locality and city as extras. Each step runs its query in
 * an AsyncTask, fills one of two static lists, puts a new adapter on the ListView and sets a flag,
 * and the flags decide what the next tap means. The search box filters whichever adapter is
 * current.
 */
package in.melnotix.gaadi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class LocationSearchActivity extends AppCompatActivity {
    ArrayAdapter<String> adapter;
    /**
     * Static, so these lists belong to the class and not to one activity instance. CityLoadTask
     * empties both before each load.
     */
    static ArrayList<String> cityNames = new ArrayList<>();
    static ArrayList<String> localityNames = new ArrayList<>();
    EditText searchInput;
    private ListView localityListView;
    private ProgressDialog progressDialog;
    SqlServerConnector sqlConnector;
    /**
     * A tap means "pick a city" while only citiesLoaded is true, and "pick a locality" once
     * localitiesLoaded is true. A tap before the cities arrive does nothing. Neither flag is reset
     * here, so after localities load the list stays in locality mode.
     */
    boolean citiesLoaded = false;
    boolean localitiesLoaded = false;

    /**
     * Set by the first tap. It is bound into the locality query and passed on with the final pick.
     */
    String selectedCity;

    /**
     * Loads the localities of selectedCity on a background thread and shows them in place of the
     * cities.
     */
    public class LocalityLoadTask extends AsyncTask<String, String, String> {
        String result = "";
        @Override
        protected String doInBackground(String... params) {
            // try-with-resources closes the connection when the block ends, including when an
            // exception is thrown.
            try (Connection conn = sqlConnector.connect())        // Connect to database
            {
                if (conn == null)
                {
                    result = "Error in connection with SQL server";
                }
                else
                {
                    // Create Statement
                    PreparedStatement preparedStatement = conn.prepareStatement("select  Locality_Name from dbo.tbl_Locality where City_ID = (select City_ID from tbl_City where City_Name = ?)");
                    // The city name is bound as a parameter, and the subquery turns it into its
                    // City_ID. A name with no match returns no rows and an empty list.
                    preparedStatement.setString(1, selectedCity);
                    ResultSet rs = preparedStatement.executeQuery();
                    while (rs.next())
                    {
                        // Rows are appended to the static list. It is not cleared here, only in
                        // CityLoadTask.onPreExecute.
                        localityNames.add(rs.getString("Locality_Name"));
                    }
                    result = "Car Data Loaded.";
                }
            }
            catch (Exception ex)
            {
                // Any failure is caught here. onPostExecute still runs, so the list shows whatever
                // rows were read and the flag is still set.
                result = "Error retrieving data from table";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {

            // The new adapter replaces the city adapter. The search watcher reads this field, so
            // typing now filters localities.
            adapter= new ArrayAdapter<String>(LocationSearchActivity.this, R.layout.list_item, R.id.product_name, localityNames);
            localityListView.setAdapter(adapter);
            localitiesLoaded = true;
            hideProgress();

        }
        /**
         * Runs on the UI thread before doInBackground, so the dialog is already showing when the
         * query starts.
         */
        protected void onPreExecute() {
            showProgress();
        }
    }

    /**
     * Loads all distinct city names on a background thread and shows them as the first list.
     */
    public class CityLoadTask extends AsyncTask<String, String, String> {
        String result = "";
        @Override
        protected String doInBackground(String... params) {
            try (Connection conn = sqlConnector.connect())        // Connect to database
            {
                if (conn == null)
                {
                    result = "Error in connection with SQL server";
                }
                else
                {
                    // Create Statement
                    PreparedStatement preparedStatement = conn.prepareStatement("select distinct City_Name from tbl_City");
                    ResultSet rs = preparedStatement.executeQuery();
                    while (rs.next())
                    {
                        // "distinct" in the query makes each city name appear once.
                        cityNames.add(rs.getString("City_Name"));
                    }
                    result = "Car Data Loaded.";
                }
            }
            catch (Exception ex)
            {
                result = "Error retrieving data from table";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {

            adapter= new ArrayAdapter<String>(LocationSearchActivity.this, R.layout.list_item, R.id.product_name, cityNames);
            localityListView.setAdapter(adapter);
            citiesLoaded = true;
            hideProgress();
        }
        protected void onPreExecute() {
            // Both lists are cleared on the UI thread before the background query starts, so a
            // fresh city load never appends to rows left by an earlier run.
            cityNames.clear();
            localityNames.clear();
            showProgress();
        }
    }
    /**
     * hide() rather than dismiss() keeps the dialog object, so the next showProgress reuses it.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    private void showProgress() {
        // The dialog is created on first use and reused afterwards.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);
        sqlConnector = new SqlServerConnector();
        localityListView = (ListView) findViewById(R.id.location_list_view);
        searchInput = (EditText) findViewById(R.id.inputLocationSearch);

        // Fetch city names from SQL server
        new CityLoadTask().execute();

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Filters whichever list the adapter currently holds: cities, or localities after
                // a city pick.
                // Before the cities load there is no list to filter yet.
                if (LocationSearchActivity.this.adapter != null) {
                    LocationSearchActivity.this.adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        localityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The first tap in city mode records the city and starts the locality load. The
                // list keeps showing cities until that load finishes.
                if(citiesLoaded && !localitiesLoaded) {
                    selectedCity = adapterView.getItemAtPosition(i).toString();

                    // Fetch locality of selected city from SQL server
                    new LocalityLoadTask().execute();
                } else if (localitiesLoaded) {
                    String locationSelected = adapterView.getItemAtPosition(i).toString();
                    // The final pick passes both the locality text and the city chosen earlier.
                    Intent mIntent = new Intent(getBaseContext(), LocationSearchViewAllActivity.class);
                    mIntent.putExtra("LocalitySelected", locationSelected );
                    mIntent.putExtra("CitySelected", selectedCity);
                    Log.e("Search", locationSelected);
                    startActivity(mIntent);
                }


            }
        });


    }
}
