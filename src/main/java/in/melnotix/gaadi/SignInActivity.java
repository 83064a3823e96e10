/*
 * Runs the sign-in screen, which offers Google, Facebook, phone and skip paths and, on creation,
 * repeats a remembered email and password login. Each provider path ends in an AsyncTask that
 * queries tbl_User through SqlServerConnector on a background thread. In onPostExecute it either
 * copies the user's row into the "MyPref" SharedPreferences and opens MainActivity, or stores the
 * provider identity and opens a registration screen. The static userEmail, userPassword and
 * userFullName fields, plus googleName, googleEmail and facebookProfile, carry data from the UI
 * callbacks to the tasks, so they are filled before each execute() call. Request code 7 links
 * startGoogleSignIn to onActivityResult.
 */
package in.melnotix.gaadi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.shobhitpuri.custombuttons.GoogleSignInButton;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because enableAutoManage in onCreate takes this activity
 * as its failure listener; onConnectionFailed only logs the result.
 */
public class SignInActivity extends AppCompatActivity

        implements GoogleApiClient.OnConnectionFailedListener {
    /*
 * Tags for various parts in the application
 */
    private static final String TAG = SignInActivity.class.getSimpleName();

    /*
     * Variable for program logic and UI widgets
     */
    // Database connector class
    SqlServerConnector dbConnector;

    // User Details
    static String userEmail;
    /**
     * Static, so the login tasks read the same value the UI callbacks wrote; it is filled only
     * from the "user_pass" preference during the remembered-login path in onCreate.
     */
    static String userPassword;
    static String userFullName;
    /**
     * Starts as true but is overwritten in onCreate with the "remember_login" preference (default
     * false); the tasks use it to decide whether to show the progress dialog and whether to store
     * the password.
     */
    static boolean rememberLogin = true;

    // Buttons
    Button signUpButton;
    ImageButton closeButton;


    // Shared Preference
    SharedPreferences prefs;
    /**
     * Receives the activity results forwarded from onActivityResult, which is how the LoginButton
     * callback registered in onCreate gets triggered.
     */
    CallbackManager callbackManager;
    LoginButton facebookLoginButton;
    /**
     * A separately styled button whose click is passed on to facebookLoginButton, so both start
     * the same Facebook login.
     */
    Button facebookButton;

    /*
     *  Google
     */
    private GoogleApiClient googleApiClient;
    /**
     * Created lazily by showProgressDialog and only hidden, never recreated, so every task shares
     * one instance.
     */
    private ProgressDialog progressDialog;
    private GoogleSignInButton googleSignInButton;
    String googleName;
    String googleEmail;
    /**
     * True when no Facebook access token existed at onCreate; FacebookLoginTask later writes this
     * value under "fb_loggedIn".
     */
    boolean facebookLoggedOut = false;

    /**
     * Main Override Functions
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Initialize facebook SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Log all app events occurring through this activity.
        AppEventsLogger.activateApp(this);
        // Captured right after SDK initialisation and before any login can happen on this screen,
        // so it reflects the state the activity opened with.
        facebookLoggedOut = AccessToken.getCurrentAccessToken() == null;

        // Reference the shared preferences file.
        prefs = getApplicationContext().getSharedPreferences("MyPref",
                MODE_PRIVATE);

        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);




        // Connect to the layout
        setContentView(R.layout.activity_sign_in);

        signUpButton = findViewById(R.id.btn_signUp);
        closeButton = findViewById(R.id.btn_close);

        signUpButton.setOnClickListener(view -> startActivity(new Intent(SignInActivity.this, SignUpAllActivity.class)));

        // The skip path uses commit() rather than apply() so "skip_login" = "true" is written
        // synchronously before MainActivity starts.
        closeButton.setOnClickListener(view -> {
            SharedPreferences pref = SignInActivity.this.getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("skip_login", "true");
            editor.commit();
            startActivity(new Intent(SignInActivity.this, MainActivity.class));
        });

        // Access the database connector class
        dbConnector = new SqlServerConnector();

        /*
         *  Google
         */
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gsoBuilder.requestEmail();
        GoogleSignInOptions gso = gsoBuilder.build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        // Ties the client's connect and disconnect to this activity's lifecycle and sends
        // unresolved connection errors to onConnectionFailed.
        builder.enableAutoManage(this, this);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
        // onStart replaces this auto-managed client with a newly built, unmanaged one, and
        // startGoogleSignIn uses whichever instance is current.
        googleApiClient = builder.build();

        EditText emailInput = findViewById(R.id.etEmail);
        EditText passwordInput = findViewById(R.id.etPassword);
        CheckBox rememberMe = findViewById(R.id.cbRemember);

        Button loginButton = findViewById(R.id.btnLogin);
        ProgressBar progressBar = findViewById(R.id.pbarPopupLogin);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Code for Google
        googleSignInButton = findViewById(R.id.btnGoogleLogIn);
        // Shows the progress dialog and launches the Google account picker with request code 7.
        googleSignInButton.setOnClickListener(view -> startGoogleSignIn());

        // Code for Facebook Login
        facebookButton=findViewById(R.id.fb);

        facebookLoginButton = findViewById(R.id.fb_login_button);
        // The "email" read permission is what lets the Graph /me request in requestFacebookProfile
        // return the email field that is then read.
        facebookLoginButton.setReadPermissions("email");


        callbackManager = CallbackManager.Factory.create();
        // Only onSuccess moves the flow forward; a cancel or an error does nothing, so the user
        // stays on this screen.
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        requestFacebookProfile(loginResult);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });

        // Delegates to the LoginButton so its registered callback and permissions apply.
        facebookButton.setOnClickListener(view -> {
            facebookLoginButton.performClick();
        });
        // The login button opens the phone sign-in screen
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SignInActivity.this,PhoneSignInActivity.class);
                startActivity(intent);
            }
        });

        /*
         * If Remember Me was checked during the last login, log the user in
         * automatically with the stored credentials.
         */
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences("MyPref", MODE_PRIVATE);
        // When the last successful login stored remember_login = true, the stored credentials are
        // replayed without any user input.
        rememberLogin = pref.getBoolean("remember_login", false);
        if (rememberLogin) {
            // The database login is tried only when the connectivity check passes; otherwise a
            // toast appears and nothing else happens.
            if (ConnectivityChecker.getInstance(this).isOnline()) {
                // These preference values go into the static fields that
                // EmailLoginTask.doInBackground reads on its worker thread.
                userEmail = pref.getString("user_email", null);
                userPassword = pref.getString("user_pass", null);
                // The "" argument is ignored, because doInBackground reads only the static fields.
                new EmailLoginTask().execute("");
            } else {
                Toast.makeText(this,"No internet connection!!!!", Toast.LENGTH_SHORT).show();
                Log.v("netconnection", "############################You are not online!!!!");
            }
        }

    }

    public void onClick(View v) {

    }
    /**
     * Asks the Graph API for the logged-in user's profile with the token from LoginResult. The
     * callback reads "email" and "name" into the static fields and then starts FacebookLoginTask.
     * If a field is missing, JSONObject.get throws, the exception is printed, and no task is
     * started.
     */
    protected void requestFacebookProfile(final LoginResult loginResult)
    {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        // The original object is kept so FacebookLoginTask can attach it to the
                        // MainActivity intent.
                        facebookProfile=object;
                        try {
                            String json_object_string = object.toString();
                            // The fields are read from a copy parsed from the serialized object,
                            // not from the object itself.
                            facebookProfileCopy = new JSONObject(json_object_string);
                            SignInActivity.userEmail = facebookProfileCopy.get("email").toString();
                            SignInActivity.userFullName = facebookProfileCopy.get("name").toString();
                            new FacebookLoginTask().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

        Bundle parameters = new Bundle();
        // Limits the response to the listed fields, including a 120x120 picture.
        parameters.putString("fields", "id,name,email, picture.width(120).height(120)");
        request.setParameters(parameters);
        // Returns at once; the callback above runs once the response arrives.
        request.executeAsync();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * Written with commit() so login_status is on disk before the tasks start the next activity.
     */
    public void setLoginStatus() {
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("login_status", true);
        editor.commit();

    }

    @Override
    public void onStart() {
        // Each start builds a fresh client without auto-management and starts connecting.
        // connect() is asynchronous, so the sign-out branch runs only if the client already
        // reports connected at the moment of the check.
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gsoBuilder.requestEmail();
        GoogleSignInOptions gso = gsoBuilder.build();
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
        googleApiClient = builder.build();
        googleApiClient.connect();
        super.onStart();
        if(googleApiClient.isConnected())
        {
            // Once the sign-out result arrives, a "Logged Out" toast is shown and a new
            // SignInActivity is started.
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    Toast.makeText(getApplicationContext(),"Logged Out", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
                    startActivity(intent);
                }
            });
            // Reconnects right after signing out so the client can be used again.
            googleApiClient.disconnect();
            googleApiClient.connect();
        }

    }

    // [START handleSignInResult]
    private void handleSignInResult(GoogleSignInResult result) {
        // On success the Google display name and email are stored and GoogleLoginTask takes over;
        // on failure the Google button is made visible again.
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.e(TAG, "display name: " + acct.getDisplayName());

            googleName = acct.getDisplayName();
            googleEmail = acct.getEmail();
            // userEmail is the only input GoogleLoginTask uses to look up tbl_User, so it must be
            // set before execute().
            userEmail = googleEmail;
            new GoogleLoginTask().execute();

        } else {
            // Signed out, show unauthenticated UI.
            setGoogleButtonHidden(false);
        }
    }
    // [END handleSignInResult]

    private void setGoogleButtonHidden(boolean hidden) {
        // GONE removes the button from the layout, not just from view.
        googleSignInButton.setVisibility(  hidden ? View.GONE : View.VISIBLE );
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // hide() keeps the dialog object so the next showProgressDialog can reuse it.
            progressDialog.hide();
        }

    }
    private void showProgressDialog() {
        // Built once per activity instance with the loading string and an indeterminate spinner.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
        }

        progressDialog.show();
    }
    private void startGoogleSignIn() {
        showProgressDialog();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The request code 7 must match the check in onActivityResult, or the Google result is
        // never parsed.
        startActivityForResult(signInIntent, 7);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the login results to the callback manager
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Facebook results always go to callbackManager above; only request code 7 is treated as a
        // Google sign-in result.
        if (requestCode == 7) {
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }
    }
    /**
     * Parsed copy of facebookProfile that the Graph callback reads the email and name from.
     */
    JSONObject facebookProfileCopy;
    JSONObject facebookProfile;
    /**
     * The class to perform the Login for the users.
     */
    public class EmailLoginTask extends AsyncTask<String, String, String> {
        // Login Variables
        String message = "";
        /**
         * Set only when a row matches the email and password; onPostExecute then saves login state
         * and opens MainActivity.
         */
        Boolean isSuccess = false;
        /**
         * Set when no user has the email at all, which sends the user to EmailRegisterActivity.
         */
        Boolean redirectToAccountActivity = false;

        // Variables to Store all userDetails one by one for extras.
        String userID,firstName,lastName,phone,email,profilePic;



        @Override
        protected void onPreExecute() {
            // The dialog appears only when rememberLogin is true.
            if (rememberLogin)
                showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Blank input, after trimming, returns the prompt message without touching the
            // database.
            if (userEmail.trim().equals("") || userPassword.trim().equals("")) {
                message = "Please enter User Id and Password";
            } else {
                //connect to sql server
                try (Connection con = dbConnector.connect()) {

                    if (con == null) {
                        message = "Error in connection with SQL server";
                    } else {
                        // Bound parameters carry the email and password, so their contents are
                        // sent as values, not as SQL text.
                        String query = "select * from tbl_User where Email=? and Password=?";

                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, userEmail);
                        stmt.setString(2, userPassword);
                        ResultSet rs = stmt.executeQuery();

                        //if resultset is empty, account is not created
                        if (rs.next()) {
                            // Only the first matching row is read.
                            userID = rs.getString("User_ID");
                            firstName = rs.getString("First_Name");
                            lastName = rs.getString("Last_Name");
                            phone = rs.getString("Phone");
                            email = rs.getString("Email");
                            profilePic = rs.getString("Photo");

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("user_id", userID);

                            // The password is stored only when rememberLogin is true; every other
                            // field is stored every time.
                            if (rememberLogin)
                                editor.putString("user_pass", userPassword);

                            editor.putBoolean("remember_login", rememberLogin);
                            editor.putString("user_full_name", firstName);
                            editor.putString("user_last_name", lastName);
                            editor.putString("user_phone", phone);
                            editor.putString("user_email", email);
                            editor.putString("profile_pic", profilePic);
                            // apply() writes asynchronously, which is acceptable here because
                            // onPostExecute reads nothing back from these keys.
                            editor.apply();
                            message = "Login successfull";
                            isSuccess = true;
                        } else if (!emailKnown(con)) {
                            message = "Account Created Successfully";
                            redirectToAccountActivity = true;
                        } else {
                            message = "Invalid Credentials";
                            isSuccess = false;
                        }
                    }
                } catch (Exception ex) {
                    // Any failure, including SQL errors and a failed connect, leads to the fixed
                    // message "Exceptions", which is then shown as the toast.
                    isSuccess = false;
                    message = "Exceptions";
                    Log.e("ERRO", ex.getMessage());
                }
            }

            // This string reaches onPostExecute as s and is always shown as a toast, whatever the
            // outcome.
            return message;
        }

        /** Whether a user has this e-mail: with no such user the login opens registration. */
        private boolean emailKnown(Connection con) throws SQLException {
            // Queries by email only; one row is enough to return true.
            PreparedStatement stmt = con.prepareStatement("select User_ID from tbl_User where Email=?");
            stmt.setString(1, userEmail);
            return stmt.executeQuery().next();
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, which is why the dialog, toast and activity starts happen
            // here and not in doInBackground.
            hideProgressDialog();
            Toast.makeText(SignInActivity.this, s, Toast.LENGTH_SHORT).show();
            // On success, login_status is set to true and skip_login to "false" before
            // MainActivity opens.
            if (isSuccess) {

                setLoginStatus();
                SharedPreferences pref = SignInActivity.this.getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("skip_login", "false");
                editor.commit();


                Intent intent = new Intent(SignInActivity.this,
                        MainActivity.class);
                startActivity(intent);

                // Finishing removes the sign-in screen from the back stack after moving on.
                finish();

            }
            // The registration path stores the typed email under "user_phone" with Account_Type
            // "phone" and opens EmailRegisterActivity with an empty extras bundle.
            if (redirectToAccountActivity) {
                SharedPreferences  pref = SignInActivity.this.getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("user_phone", userEmail);
                editor.putString("Account_Type", "phone");
                editor.commit();

                Intent intent = new Intent(SignInActivity.this, EmailRegisterActivity.class);
                Bundle bundle = new Bundle();

                intent.putExtras(bundle);

                startActivity(intent);

                finish();

            }
            if (isSuccess) {
            }
        }

    }

    /**
     * Looks up a Google user by email alone. An existing row is copied into preferences with
     * login_type "google" and leads to MainActivity; no row leads to Account_Profile, with the
     * Google email and name stored for registration.
     */
    public class GoogleLoginTask extends AsyncTask<String, String, String> {
        String message = "";
        Boolean isSuccess = false;
        Boolean redirectToAccountActivity = false;

        // Variables to Store all userDetails one by one for extras.
        String userID, firstName, lastName, phone, email;

        String Full_Name;

        /**
         * googleName is captured when the task is built, so Full_Name keeps that value even if
         * googleName changes later.
         */
        public GoogleLoginTask() {
            Full_Name = googleName;

            String email = googleEmail;

            //Converting Date and Time in the String Format
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            Calendar c = Calendar.getInstance();
            String timestamp_signUp = sdf.format(c.getTime());

        }

        @Override
        protected void onPreExecute() {
            if (rememberLogin)
                showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the email is checked here, but the message reused from EmailLoginTask still
            // mentions a password.
            if (userEmail.trim().equals("")) {
                message = "Please enter User Id and Password";
            } else {
                //connect to sql server
                try (Connection con = dbConnector.connect()) {

                    if (con == null) {
                        message = "Error in connection with SQL server";
                    } else {
                        // No password condition: any row with the Google account's email counts as
                        // that user.
                        String query = "select * from tbl_User where Email=?";

                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, userEmail);
                        ResultSet rs = stmt.executeQuery();

                        //if resultset is empty, account is not created
                        if (rs.isBeforeFirst()) {
                            // isBeforeFirst is true only when the result has rows, so this next()
                            // is where the first row is read.
                            if (rs.next()) {
                                userID = rs.getString("User_ID");
                                firstName = rs.getString("First_Name");
                                lastName = rs.getString("Last_Name");
                                phone = rs.getString("Phone");
                                email = rs.getString("Email");

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("user_id", userID);

                                if (rememberLogin)
                                    editor.putString("user_pass", userPassword);

                                editor.putBoolean("remember_login", rememberLogin);
                                editor.putString("user_full_name", firstName);
                                editor.putString("user_last_name", lastName);
                                editor.putString("user_phone", phone);
                                editor.putString("user_email", email);
                                // login_type marks which provider produced the stored profile.
                                editor.putString("login_type", "google");
                                editor.apply();
                                message = "Login successfull";
                                isSuccess = true;
                            } else {
                                message = "Invalid Credentials";
                                isSuccess = false;
                            }
                        } else {
                            // An email with no row leads to Account_Profile, even though the toast
                            // reads "Account Created Successfully".
                            message = "Account Created Successfully";
                            redirectToAccountActivity = true;
                        }

                    }
                } catch (Exception ex) {
                    isSuccess = false;
                    message = "Exceptions";
                    Log.e("ERRO", ex.getMessage());
                }
            }

            return message;
        }

        @Override
        protected void onPostExecute(String s) {
            hideProgressDialog();
            Toast.makeText(SignInActivity.this, s, Toast.LENGTH_SHORT).show();
            if (isSuccess) {

                setLoginStatus();
                SharedPreferences pref = SignInActivity.this.getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("skip_login", "false");
                editor.commit();

                Intent intent = new Intent(SignInActivity.this,
                        MainActivity.class);
                startActivity(intent);

                finish();

            }
            if (redirectToAccountActivity) {
                SharedPreferences pref = SignInActivity.this.getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // The Google email and captured name are stored for Account_Profile, with
                // Account_Type "google".
                editor.putString("user_email", googleEmail);
                editor.putString("Full_Name", Full_Name);
                editor.putString("Account_Type", "google");
                editor.commit();

                Intent intent = new Intent(SignInActivity.this, Account_Profile.class);
                Bundle bundle = new Bundle();
                // The email also goes in the extras under "SignUp_Email".
                bundle.putString("SignUp_Email", googleEmail);

                intent.putExtras(bundle);

                startActivity(intent);

                finish();

            }
            if (isSuccess) {
            }
        }

    }
    /**
     * Runs after requestFacebookProfile has set userEmail and userFullName. It looks up tbl_User
     * by email, saves an existing user with login_type "facebook" and opens MainActivity with the
     * Graph profile, or logs out of Facebook and opens Account_Profile for registration.
     */
    public class FacebookLoginTask extends AsyncTask<String, String, String> {
        String message = "";
        Boolean isSuccess = false;
        Boolean redirectToAccountActivity = false;

        // Variables to Store all userDetails one by one for extras.
        String userID, firstName, lastName, phone, email;


        @Override
        protected void onPreExecute() {
            if (rememberLogin)
                showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Only the email from the Graph response is required.
            if (userEmail.trim().equals("")) {
                message = "Please enter User Id and Password";
            } else {
                //connect to sql server
                try (Connection con = dbConnector.connect()) {

                    if (con == null) {
                        message = "Error in connection with SQL server";
                    } else {
                        // Matches on email only, like GoogleLoginTask.
                        String query = "select * from tbl_User where Email=?";

                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, userEmail);
                        ResultSet rs = stmt.executeQuery();

                        //if resultset is empty, account is not created
                        if (rs.next()) {
                            // The first row's columns are copied into preferences, in the same way
                            // as the other tasks.
                            userID = rs.getString("User_ID");
                            firstName = rs.getString("First_Name");
                            lastName = rs.getString("Last_Name");
                            phone = rs.getString("Phone");
                            email = rs.getString("Email");

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("user_id", userID);

                            if (rememberLogin)
                                editor.putString("user_pass", userPassword);

                            editor.putBoolean("remember_login", rememberLogin);
                            editor.putString("user_full_name", firstName);
                            editor.putString("user_last_name", lastName);
                            editor.putString("user_phone", phone);
                            editor.putString("user_email", email);
                            // login_type "facebook" tells later screens which provider was used.
                            editor.putString("login_type", "facebook");
                            editor.apply();

                            message = "Login successfull";
                            isSuccess = true;
                        } else if (rs.next() == false) {
                            redirectToAccountActivity = true;
                        } else {
                            message = "Invalid Credentials";
                            isSuccess = false;
                        }
                    }
                } catch (Exception ex) {
                    isSuccess = false;
                    message = "Exceptions";
                    Log.e("ERRO", ex.getMessage());
                }
            }

            return message;
        }

        @Override
        protected void onPostExecute(String s) {
            hideProgressDialog();
            Toast.makeText(SignInActivity.this, s, Toast.LENGTH_SHORT).show();
            if (isSuccess) {
                // The value captured in onCreate is written under "fb_loggedIn" using the prefs
                // field, which points to the same "MyPref" file.
                SharedPreferences pref = SignInActivity.this.prefs;
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("fb_loggedIn", facebookLoggedOut);
                editor.apply();

                setLoginStatus();
                SharedPreferences pref1 = SignInActivity.this.getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor1 = pref1.edit();
                editor1.putString("skip_login", "false");
                editor1.commit();


                Intent intent = new Intent(SignInActivity.this,MainActivity.class);
                // The full Graph profile is passed as a JSON string extra named "userProfile".
                intent.putExtra("userProfile",facebookProfile.toString());
                startActivity(intent);
            }
            if (redirectToAccountActivity) {
                // Logs out of Facebook before registration, so the next Facebook attempt starts
                // without the current token.
                LoginManager.getInstance().logOut();
                SharedPreferences  pref = SignInActivity.this.getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // The Facebook email and name go under FB-specific keys, with Account_Type "fb".
                editor.putString("FB_User_Email", userEmail);
                editor.putString("FB_Full_Name", userFullName);
                editor.putString("Account_Type", "fb");
                editor.commit();

                Intent intent = new Intent(SignInActivity.this, Account_Profile.class);
                Bundle bundle = new Bundle();
                // The extras carry googleEmail under "SignUp_Email", the same key GoogleLoginTask
                // uses, not the Facebook email.
                bundle.putString("SignUp_Email", googleEmail);

                intent.putExtras(bundle);

                startActivity(intent);

                finish();
            }
            if (isSuccess) {

            }
        }

    }
}
