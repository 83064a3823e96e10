/*
 * Stand-in for LocationBias (Google Places SDK), a map service that can't be had here:
 * an area that results should favour (the stand-in's list is small, so it changes nothing).
 */
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
