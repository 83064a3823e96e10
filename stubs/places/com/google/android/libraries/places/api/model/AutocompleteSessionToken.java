/*
 * Stand-in for AutocompleteSessionToken (Google Places SDK), a map service that can't be had
 * here: a unique token grouping the requests of one search (billing only, so it changes nothing).
 */
package com.google.android.libraries.places.api.model;

import java.util.UUID;

public final class AutocompleteSessionToken {

    private final String token;

    private AutocompleteSessionToken(String token) {
        this.token = token;
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken(UUID.randomUUID().toString());
    }

    @Override
    public String toString() {
        return token;
    }
}
