/*
 * Acts on the server's login reply on the UI thread, after LoginCallback has read the body. It
 * parses the JSON and records the outcome in SignUpAllActivity: userId, serverMessage, the
 * loginSucceeded and userNotFound flags, and the static serverFirebaseUid. It also stores the
 * returned profile in the activity's preferences. It then picks the next step: Firebase sign-in
 * for an id of four or more characters, the profile screen for an unknown user, or Firebase user
 * creation for an empty id.
 */
package in.melnotix.gaadi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseRunnable implements Runnable {
    final LoginCallback callback;
    final String responseBody;

    LoginResponseRunnable(LoginCallback callback, String responseBody) {
        this.callback = callback;
        this.responseBody = responseBody;
    }

    @Override
    public void run() {
        // name is the Google display name saved by onActivityResult; it is written as Full_Name
        // for the profile screen below.
        String name = callback.activity.userName, email = callback.activity.userEmail;
        //getting current date
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        String date = formatter.format(calendar.getTime());
        // A Firebase id of an earlier sign-in is not this user's: only a found user's reply sets it
        SignUpAllActivity.serverFirebaseUid = "null";
        try {
            // A body that is not JSON, or a true status without a data object, throws
            // JSONException. The catch only logs it, so the flags keep their earlier values and
            // serverFirebaseUid keeps its reset value.
            JSONObject responseObject = new JSONObject(responseBody);
            callback.activity.serverMessage = responseObject.optString("message");
            String status = responseObject.optString("status");
            Log.e("status", callback.activity.serverMessage);
            Log.e("status", status);
            // Only this exact message marks the user as unknown, whatever the status field says.
            if (callback.activity.serverMessage.equals("USER NOT FOUND")) {
                callback.activity.userNotFound = true;
            }
            if (status.equals("true")) {
                JSONObject userObject = responseObject.getJSONObject("data");

                callback.activity.userId = userObject.optString("User_ID");
                String firstName = userObject.optString("First_Name"), lastName = userObject.optString("Last_Name"),
                        userPhone = userObject.optString("Phone"),
                        userEmail = userObject.optString("Email");
                // optString gives an empty string when Firebase_UserID is absent, and that empty
                // value is what later routes to Firebase user creation.
                SignUpAllActivity.serverFirebaseUid = userObject.optString("Firebase_UserID");
                // Store the user data returned by the server
                SharedPreferences.Editor prefsEditor = callback.activity.prefs.edit();
                prefsEditor.putString("user_id", callback.activity.userId);

                // Save the password if user selected to be remembered
                if (SignUpAllActivity.rememberLogin) {
                    prefsEditor.putString("user_pass", SignUpAllActivity.loginPassword);
                }
                // Save remember_login
                prefsEditor.putBoolean("remember_login", SignUpAllActivity.rememberLogin);
                prefsEditor.putString("user_full_name", firstName);
                prefsEditor.putString("user_last_name", lastName);
                prefsEditor.putString("user_phone", userPhone);
                prefsEditor.putString("user_email", userEmail);
                prefsEditor.putString("login_type", "google");
                prefsEditor.apply();

                Log.e("GoogleLogin_isSuccess", callback.activity.loginSucceeded.toString());
                Log.e("GoogleLogin_Fire_UserID", "GoogleLogin_Fire_UserID: " + SignUpAllActivity.serverFirebaseUid.length());

                // Worked case: an id of 28 characters passes, so Firebase sign-in follows. An
                // empty id fails here and falls to the creation branch. An id of 1 to 3 characters
                // matches neither branch.
                if (SignUpAllActivity.serverFirebaseUid.length() >= 4) {
                    callback.activity.loginSucceeded = true;
                    Log.e("GoogleLogin_isSuccess", "inIf:" + callback.activity.loginSucceeded.toString());
                    Log.e("GoogleLogin_Fire_UserID", "GoogleLogin_Fire_UserIDInIf: " + SignUpAllActivity.serverFirebaseUid.length());

                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress dialog closes on every outcome, including a parse failure.
        callback.activity.hideProgress();

        // When the server returned a Firebase user id, sign in to Firebase.
        // When it returned none, create a Firebase user and send its id to the server.

        if (callback.activity.loginSucceeded) {
            // login_status and skip_login false are written before sign-in starts, so both are set
            // even if the Firebase step then fails.
            callback.activity.saveLoginStatus();
            SharedPreferences prefs = callback.activity.getSharedPreferences("MyPref",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("skip_login", "false");
            editor.commit();
            // Firebase id stored on server, do sign in
            callback.activity.signInWithFirebase(callback.account.getEmail(), "PLACEHOLDER_PASSWORD");
        }


        // Unknown user: the Google email and name go to MyPref, and Account_Profile opens with the
        // email as SignUp_Email while this screen finishes.
        if (callback.activity.userNotFound) {
            SharedPreferences prefs = callback.activity.getSharedPreferences("MyPref",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("user_email", callback.activity.userEmail);
            editor.putString("Full_Name", name);
            editor.putString("Account_Type", "google");
            editor.commit();

            Intent intent = new Intent(callback.activity, Account_Profile.class);
            Bundle bundle = new Bundle();
            bundle.putString("SignUp_Email", callback.activity.userEmail);
            intent.putExtras(bundle);

            callback.activity.startActivity(intent);
            callback.activity.finish();
        }

        // serverFirebaseUid is empty only when a true status carried no Firebase id, which also
        // means userId was set from that reply. createFirebaseUser relies on that userId when it
        // later calls updateFirebaseUserId.
        if (!callback.activity.loginSucceeded && SignUpAllActivity.serverFirebaseUid.length() == 0) {
            // No Firebase id on server, create a Firebase user
            callback.activity.createFirebaseUser(callback.account.getDisplayName(), callback.account.getEmail(), "PLACEHOLDER_PASSWORD");
        }
    }
}
