/*
 * Stand-in for PlacesClient (Google Places SDK), a map service that can't be had here:
 * the calls the app makes; Places.createClient gives one that answers from a small fixed list of
 * Indian places.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

/**
 * The SDK's interface also has fetchPhoto and findCurrentPlace.
 */
public interface PlacesClient {

    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);
}
