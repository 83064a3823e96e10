/*
 * Stand-in for Api (play-services-base), part of Google sign-in, a sign-in service that can't be
 * had here: only a named token passed to GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface HasOptions extends ApiOptions {
        }
    }

    private final String name;

    /**
     * Unlike the real constructor, only a name is taken.
     */
    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
