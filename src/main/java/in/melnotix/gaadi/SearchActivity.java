/*
 * Fetches city names from a remote listing endpoint, fills an autocomplete field with them, and
 * opens SearchViewAllActivity with the picked city. onCreate starts loadCities, which posts a form
 * request without blocking. The response is parsed on the UI thread, where the shared cities list
 * is refilled and the adapter is built and attached. The text watcher filters only once
 * cityListReady is set, so typing before the response arrives triggers no filtering.
 */
package in.melnotix.gaadi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    private AutoCompleteTextView autoCompleteView;
    private final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Static, so the list is shared by every instance of this activity; it is cleared before each
     * refill.
     */
    static ArrayList<String> cities = new ArrayList<>();
    /**
     * Set on the UI thread right after the adapter is assigned, so onTextChanged never filters
     * through a missing adapter.
     */
    boolean cityListReady=false;
    ArrayAdapter<String> adapter;

    /**
     * Returns as soon as the call is queued; the cities arrive later through the callback, so
     * callers cannot expect the list to be filled on return.
     */
    void loadCities() throws IOException {
        String vehicleType = "";

        FormBody formBody = new FormBody.Builder()
                .add("Vehicle_Type",vehicleType)
                .build();

        Request request = new Request.Builder()
                .url(" https://api.example/api/listing/vehicle_listing2")
                .post(formBody)
                .build();

        // A one-element array lets the anonymous callback store the body, because captured locals
        // must be effectively final.
        final String[] jsonData = new String[1];

        httpClient.newCall(request).enqueue(new Callback() {
            @Override public void onResponse(Call call, Response response) throws IOException {
                jsonData[0] = response.body().string();
                // Parsing and adapter setup are posted to the main thread because views may only
                // be changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray dataArray = null;
                        cities.clear();
                        try {
                            // Expects a top-level object holding a "data" array; each row's
                            // City_Name becomes one entry.
                            dataArray = new JSONObject(jsonData[0]).getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject row = dataArray.getJSONObject(i);
                                cities.add(row.optString("City_Name"));
                            }
                         } catch (JSONException e) {
                            // On a parse error, rows read before the failure stay in the list and
                            // the adapter is still built from them.
                            e.printStackTrace();
                        }
                        adapter = new ArrayAdapter<String>(SearchActivity.this, R.layout.list_item, R.id.product_name, cities );
                        autoCompleteView.setAdapter(adapter);
                        cityListReady=true;
                    }
                });
            }
            @Override public void onFailure(Call call, IOException e) {
                call.cancel();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        autoCompleteView = (AutoCompleteTextView)findViewById(R.id.autocomplete_textview);
        TextView textView = (TextView)findViewById(R.id.text_result);

        try {
            loadCities();
        } catch (IOException e) {
            e.printStackTrace();
        }
        autoCompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter exists only once the city list has loaded
                if(cityListReady)
                    adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        autoCompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked text is sent to the next screen under the "Search" extra.
                String item = parent.getItemAtPosition(position).toString();
                Log.e("Search",item);
                Intent i = new Intent(getBaseContext(),SearchViewAllActivity.class);
                i.putExtra("Search",item);
                startActivity(i);
            }
        });
    }

}
