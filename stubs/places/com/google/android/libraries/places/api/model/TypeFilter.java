/*
 * Stand-in for TypeFilter (Google Places SDK), a map service that can't be had here:
 * the kinds of place an autocomplete request may be limited to.
 */
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS,
    CITIES,
    ESTABLISHMENT,
    GEOCODE,
    REGIONS
}
