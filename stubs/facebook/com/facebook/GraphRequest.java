/*
 * Stand-in for GraphRequest (Facebook login SDK), a sign-in service that can't be had here.
 * A "me" request answers, on the main looper, with the profile the access token carries:
 * {"id", "name", "email"}, narrowed to the "fields" parameter when one is set (picture and other
 * fields are not known here and are left out). Without a token the answer is a null object.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /**
     * Returns nothing here, while the SDK's executeAsync returns the async task that runs the
     * request.
     */
    public void executeAsync() {
        AccessToken token = accessToken != null ? accessToken : AccessToken.getCurrentAccessToken();
        JSONObject profile = token == null ? null : profileOf(token);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(profile, new GraphResponse(profile));
            }
        });
    }

    private JSONObject profileOf(AccessToken token) {
        Set<String> wanted = new HashSet<>(Arrays.asList("id", "name"));
        String fields = parameters.getString("fields");
        if (fields != null) {
            wanted.clear();
            for (String field : fields.split(",")) {
                wanted.add(field.trim());
            }
        }
        JSONObject profile = new JSONObject();
        try {
            if (wanted.contains("id")) {
                profile.put("id", token.getUserId());
            }
            if (wanted.contains("name")) {
                profile.put("name", token.getName());
            }
            if (wanted.contains("email")) {
                profile.put("email", token.getEmail());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return profile;
    }
}
