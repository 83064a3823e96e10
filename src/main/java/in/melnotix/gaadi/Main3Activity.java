/*
 * Demonstrates Google Places autocomplete: typing in one field lists place predictions, and
 * picking one fetches that place's details and prints them. onCreate reads the API key from
 * resources, initializes the Places SDK once per process and creates a client. Only then does it
 * wire the adapter and the click listener, both of which use that client. With an empty key it
 * shows the error string and returns, so the field is never set up.
 */
package in.melnotix.gaadi;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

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

import java.util.Arrays;
import java.util.List;

public class Main3Activity extends AppCompatActivity {

    PlacesClient placesClient;
    PlacesAutocompleteAdapter placesAdapter;

    AutoCompleteTextView placeInput;
    TextView responseView;

    /**
     * Turns the picked prediction into a fetchPlace request. A null prediction leaves placeID
     * null, so no request is built and nothing changes. The reply arrives asynchronously: success
     * writes the name, address and id on three lines, and failure writes the exception message.
     */
    private AdapterView.OnItemClickListener itemClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String placeID = null;

            try {
                final AutocompletePrediction item = placesAdapter.getItem(position);
                if (item != null) {
                    placeID = item.getPlaceId();
                }

                List<Place.Field> placeFields = Arrays.asList(
                        Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG
                );

                FetchPlaceRequest request = null;
                if (placeID != null) {
                    request = FetchPlaceRequest
                            .builder(placeID, placeFields)
                            .build();
                }

                if (request != null) {
                    placesClient.fetchPlace(request)
                            .addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void onSuccess(FetchPlaceResponse response) {
                                    responseView.setText(String.format("%s\n%s\n%s",
                                            response.getPlace().getName(), response.getPlace().getAddress(), response.getPlace().getId()));
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    e.printStackTrace();
                                    responseView.setText(e.getMessage());
                                }
                            });
                }
            } catch (Exception e) {
                // Catches anything thrown while building or sending the request, so a failed pick
                // only logs a stack trace.
                e.printStackTrace();
            }
        }
    };

    private void setupAutocomplete() {
        placeInput = findViewById(R.id.auto);
        // A threshold of 1 shows the dropdown after a single typed character instead of the
        // default two.
        placeInput.setThreshold(1);
        placeInput.setOnItemClickListener(itemClickListener);

        // The adapter receives the same placesClient, so the client must exist before this method
        // runs.
        placesAdapter = new PlacesAutocompleteAdapter(this, placesClient);
        placeInput.setAdapter(placesAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);

        responseView = findViewById(R.id.response);

        String apiKey = getString(R.string.api_key);

        // Without a key Places cannot be initialized, and returning here skips setupAutocomplete.
        if (apiKey.isEmpty()) {
            responseView.setText(getString(R.string.error));
            return;
        }

        // Setup Places Client
        if (!Places.isInitialized()) {
            // The isInitialized check avoids initializing again when the activity is recreated in
            // the same process.
            Places.initialize(getApplicationContext(), apiKey);
        }
        placesClient = Places.createClient(this);

        setupAutocomplete();
    }
}
