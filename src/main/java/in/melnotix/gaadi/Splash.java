/*
 * Runs at launch and either logs the user back in from values saved in the "MyPref" preferences
 * or, after a short pause, opens the sign-up screen. onCreate reads remember_login and login_type,
 * loads the saved credentials into static fields, and calls one of four login methods that POST
 * them to the backend with OkHttp. Their replies arrive on an OkHttp thread, so each hops to the
 * UI thread before parsing the JSON and touching views. A reply whose status is "true" rewrites
 * the saved profile and sets loginSuccess. Email and Google logins then pass through Firebase
 * sign-in, while phone and Facebook go straight to MainActivity. Every other outcome opens
 * SignUpAllActivity and finishes this activity.
 */
package in.melnotix.gaadi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity {

    private FirebaseAuth auth;
    private DatabaseReference usersRef;
    /**
     * Saved under "fb_loggedIn" after a Facebook login. This class only ever holds its initial
     * false here.
     */
    boolean  fbLoggedIn = false;
    SharedPreferences preferences;
    Boolean userNotFound;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Starts false, and a reply handler only ever sets it to true. Right after parsing, the same
     * handler reads it to choose between MainActivity and the sign-up screen.
     */
    Boolean loginSuccess = false;
    ProgressBar progressBar;
    /**
     * Static, so every Splash instance shares it. onCreate reads it from "remember_login", and the
     * login handlers write it back to the same key.
     */
    static boolean rememberLogin;
    /**
     * Filled by onCreate from the saved preferences before any login method runs. Those methods
     * read them to build their form bodies, so they must be loaded first.
     */
    static String email, password, loginType, phone;
    /**
     * Holds the "message" field of the latest login reply, overwritten by each one. It is the
     * empty string when the reply lacks the field, because optString returns "" then.
     */
    String message;

    public Splash() {
    }

    /**
     * Uses commit rather than apply, so "login_status" is written to disk before the caller goes
     * on to start MainActivity.
     */
    public void saveLoginStatus() {

        SharedPreferences sharedpreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("login_status", true);
        editor.commit();
    }

    /**
     * Second stage for email and Google logins, run only after the backend has accepted the user.
     * It signs into Firebase, then stores this device's token under Users/<uid>/device_token. Only
     * when that write succeeds does it save the login flags and open MainActivity. If the write
     * fails, the failure is only logged, and the activity stays open with the progress bar
     * showing.
     */
    public void signInWithEmail(String email, String password) {

        // Passing the activity ties the listener to its lifecycle, so the listener is removed if
        // the activity stops before sign-in finishes.
        auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {

                        if (task.isSuccessful()) {
                            progressBar.setVisibility(View.VISIBLE);

                            String deviceToken = FirebaseInstanceId.getInstance().getToken();

                            // A successful sign-in means Firebase now has a current user, so
                            // getCurrentUser returns that account here.
                            String current_user_id = auth.getCurrentUser().getUid();
                            usersRef.child(current_user_id).child("device_token").setValue(deviceToken)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (task.isSuccessful()) {

                                                // Save Login Information
                                                saveLoginStatus();
                                                // "skip_login" is saved as the string "false", not a
                                                // boolean, so readers of this key must use
                                                // getString.
                                                SharedPreferences.Editor editor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                                                editor.putString("skip_login", "false");
                                                editor.commit();
                                                Intent mainIntent = new Intent(Splash.this, MainActivity.class);
                                                startActivity(mainIntent);
                                                finish();

                                            } else {
                                                Log.d("Lapit", "There is a problem in setting a token id in the database");
                                            }
                                        }
                                    });

                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(Splash.this, "Authentication failed", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    /**
     * Chooses between the saved-login path and the plain splash path, and sets up the Firebase
     * handles that signInWithEmail later uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auth = FirebaseAuth.getInstance();
        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        setContentView(R.layout.splash);
        progressBar = findViewById(R.id.pbbar);

       // The same "MyPref" file that saveLoginStatus and the login handlers write, so all reads
       // and writes here share one store.
       preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        SharedPreferences sharedPreference = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Defaults to false, so on a first launch, or after a logout that clears the key, the
        // delayed sign-up branch is taken.
        rememberLogin = sharedPreference.getBoolean("remember_login",false);

        if (rememberLogin) {
            // A login is tried only when the device is online. Otherwise the sign-up screen opens
            // at once, without the 2000 ms splash delay.
            if (
                    ConnectivityChecker.getInstance(Splash.this).isOnline()) {
                email = sharedPreference.getString("user_email", null);
                password = sharedPreference.getString("user_pass", null);
                loginType = sharedPreference.getString("login_type", null);
                phone = sharedPreference.getString("user_phone", null);

                // Each comparison puts the literal first, so a missing (null) login_type matches
                // no branch. In that case no login is started and no other screen is opened.
                if ("phone".equals(loginType)) {
                    try {
                        if (rememberLogin) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        loginWithPhone();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if ("email".equals(loginType)) {
                    try {
                        if (rememberLogin) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        loginWithEmailPassword();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if ("google".equals(loginType)) {
                    try {
                        if (rememberLogin) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        loginWithGoogle();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if ("facebook".equals(loginType)) {
                    try {
                        if (rememberLogin) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        loginWithFacebook();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(Splash.this, "No internet connection!!!!", Toast.LENGTH_SHORT).show();
                Log.v("netconnection", "############################You are not online!!!!");
                // Offline, the sign-up screen opens as after a failed login.
                startActivity(new Intent(Splash.this, SignUpAllActivity.class));
                finish();
            }
        } else if ((!rememberLogin)) {
            // Milliseconds the splash stays visible before the sign-up screen opens on the
            // not-remembered path.
            int SPLASH_TIME_OUT = 2000;
            // The Handler is created on the main thread in onCreate, so run() executes on that
            // thread after the delay.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    startActivity(new Intent(Splash.this, SignUpAllActivity.class));
                    finish();
                }
            }, SPLASH_TIME_OUT);
        }
    }

    /** A login request that got no reply: says so and opens the sign-up screen, as a failed login does. */
    void loginUnreachable() {
        // Called from OkHttp's onFailure on a background thread. The progress bar, Toast and
        // activity start must therefore be posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(Splash.this, "No internet connection!!!!", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(Splash.this, SignUpAllActivity.class));
                finish();
            }
        });
    }

    /**
     * Logs in by email alone, with no password, at the login_email endpoint. On success it goes
     * straight to MainActivity without Firebase sign-in.
     */
    void loginWithFacebook() throws IOException {


        // POST user information to server and get user related information
        FormBody formBody = new FormBody.Builder()
                .add("Email", email)
                .build();
        Request request = new Request.Builder()
                .url("https://api.backend.example/api/user/login_email")
                .post(formBody)
                .build();
        // enqueue returns at once. onResponse is called for any HTTP reply, error statuses
        // included, and onFailure only when no reply arrives.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body on the OkHttp thread, since the body can be consumed only
                // once. The resulting string is then handed to the UI-thread runnable.
                final String myResponse = response.body().string();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // With an empty saved email, only a Toast is shown. Neither MainActivity
                        // nor the sign-up screen is opened.
                        if (!(email.trim().equals(""))) {
                            try {
                                JSONObject jsonRootObject = new JSONObject(myResponse);
                               message  = jsonRootObject.optString("message");

                                String status = jsonRootObject.optString("status");
                                Log.e("status",message);
                                Log.e("status",status);
                                if (message.equals("USER NOT FOUND"))
                                {
                                    userNotFound = true;
                                    Toast.makeText(Splash.this, "Account Created Successfully",  Toast.LENGTH_SHORT).show();
                                }
                                // The status is compared as text. optString turns a JSON boolean
                                // true into "true", so both {"status":true} and {"status":"true"}
                                // pass.
                                if (status.equals("true"))
                                {

                                    // Throws JSONException when "data" is missing or is not an
                                    // object. The catch below only logs it, and loginSuccess keeps
                                    // its earlier value.
                                    JSONObject jsonObject = jsonRootObject.getJSONObject("data");

                                    String userId = jsonObject.optString("User_ID");
                                    String first_name = jsonObject.optString("First_Name");
                                    String last_name = jsonObject.optString("Last_Name");
                                    String phone = jsonObject.optString("Phone");
                                    // This local shadows the static email, so "user_email" gets
                                    // the address the server returned.
                                    String email = jsonObject.optString("Email");

                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("user_id", userId);
                                    if (rememberLogin) {
                                        editor.putString("user_pass", password);
                                    }
                                    // Writes back the flag that brought us here, so the next
                                    // launch again takes the saved-login path.
                                    editor.putBoolean("remember_login", rememberLogin);
                                    editor.putString("user_full_name", first_name);
                                    editor.putString("user_last_name", last_name);
                                    editor.putString("user_phone", phone);
                                    editor.putString("user_email", email);
                                    editor.putString("login_type","facebook");
                                    editor.apply();
                                    Toast.makeText(Splash.this, "Login successfull", Toast.LENGTH_SHORT).show();
                                    loginSuccess = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Hidden whatever the outcome, before the screen changes.
                            progressBar.setVisibility(View.GONE);
                            if (loginSuccess) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("fb_loggedIn", fbLoggedIn);
                                editor.apply();

                                // Save Login Information
                                saveLoginStatus();
                                SharedPreferences.Editor skipEditor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                                skipEditor.putString("skip_login", "false");
                                skipEditor.commit();
                                Intent mainIntent = new Intent(Splash.this, MainActivity.class);
                                startActivity(mainIntent);
                                finish();
                            }
                            if (!loginSuccess) {

                                //Show Sign Up activity
                                startActivity(new Intent(Splash.this, SignUpAllActivity.class));
                                finish();
                            }
                        } else {
                            Toast.makeText(Splash.this, "Please enter User Id and Password", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                loginUnreachable();
            }
        });
    }
    /**
     * Uses the same email-only endpoint as the Facebook path. On success it signs into Firebase
     * with the returned email and a fixed password literal, and signInWithEmail then opens
     * MainActivity.
     */
    void loginWithGoogle() throws IOException
    {
        // POST user information to server and get user related information
        FormBody formBody = new FormBody.Builder()
                .add("Email", email)
                .build();
        Request request = new Request.Builder()
                .url("https://api.backend.example/api/user/login_email")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // get the current date
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                        final String datetime = sdf.format(Calendar.getInstance().getTime()); // reading local time in the system
                        String em = email.trim();
                        // Stays "" unless the reply has status "true". It is read only when
                        // loginSuccess is true, by which point it holds the returned email.
                        String username =  "";
                        if (em.equals("")) {
                            Toast.makeText(Splash.this, "Please enter User Id and Password", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jsonRootObject = new JSONObject(myResponse);
                                message  = jsonRootObject.optString("message");

                                String status = jsonRootObject.optString("status");
                                Log.e("status",message);
                                Log.e("status",status);
                                if (message.equals("USER NOT FOUND"))
                                {
                                    userNotFound = true;
                                    Toast.makeText(Splash.this, "Account Created Successfully",  Toast.LENGTH_SHORT).show();
                                }


                                if (status.equals("true")) {


                                    JSONObject jsonObject = jsonRootObject.getJSONObject("data");

                                    String userId = jsonObject.optString("User_ID");
                                    String first_name = jsonObject.optString("First_Name");
                                    String  last_name = jsonObject.optString("Last_Name");
                                    String phone = jsonObject.optString("Phone");
                                    username = jsonObject.optString("Email");

                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("user_id", userId);
                                    if (rememberLogin) {
                                        editor.putString("user_pass", password);
                                    }
                                    editor.putBoolean("remember_login", rememberLogin);
                                    editor.putString("user_full_name", first_name);
                                    editor.putString("user_last_name", last_name);
                                    editor.putString("user_phone", phone);
                                    // Saved from the server's "Email" field, not from the static
                                    // email that was sent.
                                    editor.putString("user_email", username);
                                    editor.putString("login_type","google");
                                    editor.apply();
                                    Toast.makeText(Splash.this, "Login successfull", Toast.LENGTH_SHORT).show();
                                    loginSuccess = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // signInWithEmail shows the progress bar again once Firebase sign-in
                            // succeeds.
                            progressBar.setVisibility(View.GONE);

                            if (loginSuccess) {

                                // Screen changes happen inside signInWithEmail, and only after its
                                // Firebase sign-in and token write succeed.
                                signInWithEmail(username, "PLACEHOLDER_PASSWORD");


                            }
                            else if (!loginSuccess) {

                                //Show Sign Up activity
                                startActivity(new Intent(Splash.this, SignUpAllActivity.class));
                                finish();
                            }

                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                loginUnreachable();
            }
        });

    }
    /**
     * Sends the saved email and password to the login_email_pass endpoint. On success it passes on
     * to Firebase sign-in with the same credentials.
     */
    void loginWithEmailPassword() throws IOException
    {

        // POST user information to server and get user related information
        FormBody formBody = new FormBody.Builder()
                .add("Email", email)
                .add("Password", password)
                .build();
        Request request = new Request.Builder()
                .url("https://api.backend.example/api/user/login_email_pass")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                            // Unlike the Google and Facebook handlers, this one does not check for
                            // an empty email first. The reply alone decides the outcome.
                            try {
                                JSONObject jsonRootObject = new JSONObject(myResponse);
                                message  = jsonRootObject.optString("message");
                                String status = jsonRootObject.optString("status");
                                Log.e("status",message);
                                Log.e("status",status);
                                // A reply with this message shows an error Toast. Whether the user
                                // stays here or moves on still depends only on status and
                                // loginSuccess below.
                                if (message.equals("INCORRECT PASSWORD"))
                                {
                                    userNotFound = true;
                                    Toast.makeText(Splash.this, "INCORRECT USERNAME or PASSWORD",  Toast.LENGTH_SHORT).show();
                                }
                                if (status.equals("true"))
                                {
                                    JSONObject jsonObject = jsonRootObject.getJSONObject("data");

                                    String userId = jsonObject.optString("User_ID");
                                    String first_name = jsonObject.optString("First_Name");
                                    String last_name = jsonObject.optString("Last_Name");
                                    String phone = jsonObject.optString("Phone");
                                    // This local shadows the static email only inside the try
                                    // block.
                                    String email = jsonObject.optString("Email");
                                    String pas = jsonObject.optString("Password");
                                    String photo = jsonObject.optString("Photo");

                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("user_id", userId);
                                    if (rememberLogin) {
                                        editor.putString("user_pass", password);
                                    }
                                    editor.putBoolean("remember_login", rememberLogin);
                                    editor.putString("user_full_name", first_name);
                                    editor.putString("user_last_name", last_name);
                                    editor.putString("user_phone", phone);
                                    editor.putString("user_email", email);
                                    editor.putString("user_pass", password);
                                    editor.putString("profile_pic", photo);
                                    editor.putString("login_type","email");
                                    editor.apply();
                                    Toast.makeText(Splash.this, "Login successfull", Toast.LENGTH_SHORT).show();
                                    loginSuccess = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            progressBar.setVisibility(View.GONE);

                            if (loginSuccess) {

                                // The try-block locals are out of scope here, so the static email
                                // and password that were POSTed are used for Firebase sign-in.
                                signInWithEmail(email, password);


                            }
                            if (!loginSuccess) {

                                //Show Sign Up activity
                                startActivity(new Intent(Splash.this, SignUpAllActivity.class));
                                finish();
                            }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                loginUnreachable();
            }
        });
    }

    /**
     * Sends the saved phone and password to the login_phone_pass endpoint. On success it saves the
     * profile and goes straight to MainActivity, with no Firebase sign-in.
     */
    void loginWithPhone() throws IOException
    {

        // POST user information to server and get user related information
        FormBody formBody = new FormBody.Builder()
                .add("Phone", phone)
                .add("Password", password)
                .build();
        Request request = new Request.Builder()
                .url("https://api.backend.example/api/user/login_phone_pass")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            JSONObject jsonRootObject = new JSONObject(myResponse);
                            message = jsonRootObject.optString("message");
                            String status = jsonRootObject.optString("status");
                            Log.e("status", message);
                            Log.e("status", status);
                            if (message.equals("INCORRECT PASSWORD")) {
                                userNotFound = true;
                                Toast.makeText(Splash.this, "INCORRECT USERNAME or PASSWORD", Toast.LENGTH_SHORT).show();
                            }
                            if (status.equals("true")) {
                                JSONObject jsonObject = jsonRootObject.getJSONObject("data");

                                String userId = jsonObject.optString("User_ID");
                                String first_name = jsonObject.optString("First_Name");
                                String last_name = jsonObject.optString("Last_Name");
                                String phone = jsonObject.optString("Phone");
                                String email = jsonObject.optString("Email");
                                String pas = jsonObject.optString("Password");
                                String photo = jsonObject.optString("Photo");

                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("user_id", userId);
                                if (rememberLogin) {
                                    editor.putString("user_pass", password);
                                }
                                editor.putBoolean("remember_login", rememberLogin);
                                editor.putString("user_full_name", first_name);
                                editor.putString("user_last_name", last_name);
                                editor.putString("user_phone", phone);
                                editor.putString("user_email", email);
                                editor.putString("user_pass", password);
                                editor.putString("profile_pic", photo);
                                // Recorded so the next launch's onCreate picks the phone branch
                                // again.
                                editor.putString("login_type", "phone");
                                editor.apply();
                                Toast.makeText(Splash.this, "Login successfull", Toast.LENGTH_SHORT).show();
                                loginSuccess = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressBar.setVisibility(View.GONE);
                        // Same hand-off as the Facebook path: saveLoginStatus commits
                        // "login_status", and "skip_login" is committed as "false" before
                        // MainActivity starts.
                        if (loginSuccess) {

                            // Save Login Information
                            saveLoginStatus();
                            SharedPreferences.Editor skipEditor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                            skipEditor.putString("skip_login", "false");
                            skipEditor.commit();
                            Intent mainIntent = new Intent(Splash.this, MainActivity.class);
                            startActivity(mainIntent);
                            finish();
                        }
                        if (!loginSuccess) {

                            //Show Sign Up activity
                            startActivity(new Intent(Splash.this, SignUpAllActivity.class));
                            finish();
                        }
                    }

                });
            }

            // Called for connection errors, timeouts and cancellation. loginUnreachable then moves
            // the user to the sign-up screen.
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                loginUnreachable();
            }
        });
    }

}
