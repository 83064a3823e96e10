/*
 * Supplies an autocomplete text field with Google Places address predictions. The Filter's
 * performFiltering runs on a worker thread and blocks in fetchPredictions until the Places task
 * finishes or 60 seconds pass; publishResults then swaps in the new list on the UI thread.
 * getCount, getItem and getView read only that results list, not the ArrayAdapter's own storage,
 * and each row shows a prediction's primary and secondary text.
 */
package in.melnotix.gaadi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlacesAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    /**
     * Read by getCount, getItem and getView on the UI thread; publishResults replaces it only with
     * a non-empty list, so a query with no matches leaves the previous list in place.
     */
    private ArrayList<AutocompletePrediction> results = new ArrayList<>();
    private PlacesClient placesClient;

    /**
     * results starts empty, and is then only assigned in publishResults.
     */
    public PlacesAutocompleteAdapter(Context context, PlacesClient placesClient) {
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        this.placesClient = placesClient;

    }

    /**
     * Returns null unless task.isSuccessful() holds and task.getResult() is non-null. Exceptions from the wait are
     * printed, and execution still falls through to that check.
     */
    private ArrayList<AutocompletePrediction> fetchPredictions(CharSequence constraint) {

        // A location bias only ranks predictions inside this rectangle higher; places outside it
        // are not excluded.
        RectangularBounds bounds = RectangularBounds.newInstance(
                new LatLng(-33.880490, 151.184363),
                new LatLng(-33.858754, 151.229596));
        // A fresh session token is made for every request, so successive queries are not grouped
        // into one session, and only address predictions are asked for.
        FindAutocompletePredictionsRequest.Builder builder = FindAutocompletePredictionsRequest.builder()
                .setQuery(constraint.toString())
                .setCountry("")
                .setLocationBias(bounds)
                .setSessionToken(AutocompleteSessionToken.newInstance())
                .setTypeFilter(TypeFilter.ADDRESS);


        Task task =  placesClient.findAutocompletePredictions(
                builder.build());

        try {
            // Blocks the calling thread, which for performFiltering is the Filter's worker thread,
            // for at most 60 seconds.
            Tasks.await(task, 60L, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }

        if (task.isSuccessful() && task.getResult() != null)
            return (ArrayList<AutocompletePrediction>) ((FindAutocompletePredictionsResponse) task.getResult()).getAutocompletePredictions();
        else
            return null;

    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {

                if(resultValue instanceof AutocompletePrediction){
                    // A null style gives the full text with no styling spans; this text is what
                    // the field shows once a suggestion is picked.
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                }
                else{
                    return super.convertResultToString(resultValue);
                }

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<AutocompletePrediction> predictions = new ArrayList<>();

                // A null constraint, such as when the field is cleared, skips the request and
                // leaves an empty list with count 0.
                if(constraint != null){
                    predictions =  fetchPredictions(constraint);
                }


                filterResults.values = predictions;
                // fetchPredictions can return null, so the count falls back to 0 instead of
                // dereferencing it.
                if(predictions != null)
                    filterResults.count = predictions.size();
                else
                    filterResults.count = 0;
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Only a positive count replaces results and redraws; otherwise
                // notifyDataSetInvalidated marks the dropdown's data as no longer valid while
                // results keeps its old content.
                if(results != null && results.count > 0){
                    PlacesAutocompleteAdapter.this.results = (ArrayList<AutocompletePrediction>)results.values;
                    notifyDataSetChanged();

                }
                else{
                    notifyDataSetInvalidated();
                }

            }
        };
    }



    @Override
    public AutocompletePrediction getItem(int position) {
        // Returning a query prediction
        return results.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the two-line row and writes the item's toString into
        // text1, which is overwritten just below.
        View row = super.getView(position, convertView, parent);

        // Get a Prediction that has been requested
        AutocompletePrediction item = getItem(position);

        TextView textView1 = row.findViewById(android.R.id.text1);
        TextView textView2 = row.findViewById(android.R.id.text2);

        // A null prediction leaves both lines as super.getView left them.
        if(item != null) {
            textView1.setText(item.getPrimaryText(null));
            textView2.setText(item.getSecondaryText(null));
        }

        return row;
    }

}
