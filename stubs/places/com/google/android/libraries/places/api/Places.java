/*
 * Stand-in for Places (Google Places SDK), a map service that can't be had here. The client it
 * creates answers from its own small list of Indian places (cities, streets and landmarks):
 * - findAutocompletePredictions: case-insensitive match of the query text anywhere in a place's
 *   name or address; names starting with the query come first, then names with a word starting
 *   with it, then the rest; at most 5. The TypeFilter limits the kind of place (ADDRESS: streets;
 *   CITIES and REGIONS: cities; ESTABLISHMENT: landmarks; GEOCODE: streets and cities). A country
 *   other than "IN" gives nothing; an empty country means any. A location bias changes nothing.
 * - fetchPlace: the place with that id, with only the fields asked for; an unknown id fails with
 *   an ApiException.
 * Results come through real play-services-tasks Tasks. A call made on the main thread completes
 * later on the main looper; a call made on another thread (the app's autocomplete adapter blocks
 * its filter thread in Tasks.await) completes on that thread, so it never waits on the main
 * looper. Listeners added without an executor run on the main thread either way.
 */
package com.google.android.libraries.places.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {

    private static volatile boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("API key must not be null or empty");
        }
        // The context is not used and any non-empty key is accepted, so no request ever fails for
        // a bad key, as one would with the real SDK.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new ListPlacesClient();
    }

    private enum Kind { CITY, STREET, LANDMARK }

    private static final class Entry {
        final String id;
        final String name;
        final String address;
        final LatLng latLng;
        final Kind kind;

        Entry(String id, String name, String address, double lat, double lng, Kind kind) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.latLng = new LatLng(lat, lng);
            this.kind = kind;
        }

        /** The address without the leading name, as the second line of a prediction. */
        String secondaryText() {
            String prefix = name + ", ";
            return address.startsWith(prefix) ? address.substring(prefix.length()) : address;
        }
    }

    private static final List<Entry> PLACES = List.of(
            new Entry("in-mumbai", "Mumbai", "Mumbai, Maharashtra, India", 19.0760, 72.8777, Kind.CITY),
            new Entry("in-new-delhi", "New Delhi", "New Delhi, Delhi, India", 28.6139, 77.2090, Kind.CITY),
            new Entry("in-bengaluru", "Bengaluru", "Bengaluru, Karnataka, India", 12.9716, 77.5946, Kind.CITY),
            new Entry("in-chennai", "Chennai", "Chennai, Tamil Nadu, India", 13.0827, 80.2707, Kind.CITY),
            new Entry("in-kolkata", "Kolkata", "Kolkata, West Bengal, India", 22.5726, 88.3639, Kind.CITY),
            new Entry("in-hyderabad", "Hyderabad", "Hyderabad, Telangana, India", 17.3850, 78.4867, Kind.CITY),
            new Entry("in-pune", "Pune", "Pune, Maharashtra, India", 18.5204, 73.8567, Kind.CITY),
            new Entry("in-jaipur", "Jaipur", "Jaipur, Rajasthan, India", 26.9124, 75.7873, Kind.CITY),
            new Entry("in-mumbai-marine-drive", "Marine Drive",
                    "Marine Drive, Mumbai, Maharashtra 400020, India", 18.9440, 72.8230, Kind.STREET),
            new Entry("in-new-delhi-janpath", "Janpath",
                    "Janpath, New Delhi, Delhi 110001, India", 28.6250, 77.2186, Kind.STREET),
            new Entry("in-bengaluru-mg-road", "MG Road",
                    "MG Road, Bengaluru, Karnataka 560001, India", 12.9756, 77.6066, Kind.STREET),
            new Entry("in-chennai-anna-salai", "Anna Salai",
                    "Anna Salai, Chennai, Tamil Nadu 600002, India", 13.0604, 80.2496, Kind.STREET),
            new Entry("in-kolkata-park-street", "Park Street",
                    "Park Street, Kolkata, West Bengal 700016, India", 22.5530, 88.3520, Kind.STREET),
            new Entry("in-pune-fc-road", "Fergusson College Road",
                    "Fergusson College Road, Pune, Maharashtra 411004, India", 18.5236, 73.8412, Kind.STREET),
            new Entry("in-mumbai-gateway-of-india", "Gateway of India",
                    "Apollo Bandar, Colaba, Mumbai, Maharashtra 400001, India", 18.9220, 72.8347, Kind.LANDMARK),
            new Entry("in-new-delhi-india-gate", "India Gate",
                    "Kartavya Path, New Delhi, Delhi 110001, India", 28.6129, 77.2295, Kind.LANDMARK),
            new Entry("in-hyderabad-charminar", "Charminar",
                    "Charminar Road, Hyderabad, Telangana 500002, India", 17.3616, 78.4747, Kind.LANDMARK),
            new Entry("in-jaipur-hawa-mahal", "Hawa Mahal",
                    "Hawa Mahal Road, Jaipur, Rajasthan 302002, India", 26.9239, 75.8267, Kind.LANDMARK));

    private static final int MAX_PREDICTIONS = 5;

    private static final class ListPlacesClient implements PlacesClient {

        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
                FindAutocompletePredictionsRequest request) {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (Entry entry : match(request)) {
                predictions.add(AutocompletePrediction.builder(entry.id)
                        .setPrimaryText(entry.name)
                        .setSecondaryText(entry.secondaryText())
                        .setFullText(entry.name + ", " + entry.secondaryText())
                        .build());
            }
            TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
            complete(() -> source.setResult(FindAutocompletePredictionsResponse.newInstance(predictions)));
            return source.getTask();
        }

        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            TaskCompletionSource<FetchPlaceResponse> source = new TaskCompletionSource<>();
            Entry entry = null;
            for (Entry candidate : PLACES) {
                if (candidate.id.equals(request.getPlaceId())) {
                    entry = candidate;
                }
            }
            if (entry == null) {
                Exception notFound = new ApiException(new Status(CommonStatusCodes.ERROR,
                        "NOT_FOUND: no place with id " + request.getPlaceId()));
                complete(() -> source.setException(notFound));
            } else {
                // Only ID, NAME, ADDRESS and LAT_LNG are ever filled; any other field asked for is
                // not set here, whereas the real SDK returns it.
                List<Place.Field> fields = request.getPlaceFields();
                Place place = Place.builder()
                        .setId(fields.contains(Place.Field.ID) ? entry.id : null)
                        .setName(fields.contains(Place.Field.NAME) ? entry.name : null)
                        .setAddress(fields.contains(Place.Field.ADDRESS) ? entry.address : null)
                        .setLatLng(fields.contains(Place.Field.LAT_LNG) ? entry.latLng : null)
                        .build();
                complete(() -> source.setResult(FetchPlaceResponse.newInstance(place)));
            }
            return source.getTask();
        }

        private static List<Entry> match(FindAutocompletePredictionsRequest request) {
            String query = request.getQuery() == null ? "" : request.getQuery().trim().toLowerCase(Locale.ROOT);
            // Only the query, country and type filter are read; a location restriction or session
            // token does not limit or change the results, unlike with the real SDK.
            String country = request.getCountry();
            List<Entry> found = new ArrayList<>();
            if (query.isEmpty() || (country != null && !country.isEmpty() && !country.equalsIgnoreCase("IN"))) {
                return found;
            }
            // Three passes give the order: name starts with the query, a word of the name starts
            // with it, the query is anywhere in the name or address.
            for (int rank = 0; rank < 3; rank++) {
                for (Entry entry : PLACES) {
                    if (!found.contains(entry) && ofType(entry, request.getTypeFilter())
                            && rankOf(entry, query) == rank) {
                        found.add(entry);
                    }
                }
            }
            return found.size() > MAX_PREDICTIONS ? found.subList(0, MAX_PREDICTIONS) : found;
        }

        /** 0, 1 or 2 as in the passes of match(); -1 when the query is not in the place at all. */
        private static int rankOf(Entry entry, String query) {
            String name = entry.name.toLowerCase(Locale.ROOT);
            if (name.startsWith(query)) {
                return 0;
            }
            if (name.contains(" " + query)) {
                return 1;
            }
            if (name.contains(query) || entry.address.toLowerCase(Locale.ROOT).contains(query)) {
                return 2;
            }
            return -1;
        }

        private static boolean ofType(Entry entry, TypeFilter filter) {
            if (filter == null) {
                return true;
            }
            switch (filter) {
                case ADDRESS:
                    return entry.kind == Kind.STREET;
                case CITIES:
                case REGIONS:
                    return entry.kind == Kind.CITY;
                case ESTABLISHMENT:
                    return entry.kind == Kind.LANDMARK;
                case GEOCODE:
                    return entry.kind != Kind.LANDMARK;
                default:
                    return true;
            }
        }

        private static void complete(Runnable completion) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(completion);
            } else {
                // Off the main thread the task is complete before it is returned, unlike the real
                // client, which always completes it later, after a network round trip.
                completion.run();
            }
        }
    }
}
