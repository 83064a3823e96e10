/*
 * Signs a user up with Google or Facebook. Google sign-in runs through a GoogleApiClient, and its
 * result arrives in onActivityResult under request code 7. A successful account starts SignUpTask,
 * which checks for the user and inserts them into an SQL Server table over JDBC on a background
 * thread, then opens Account_Profile. Facebook login runs through the SDK's LoginButton and
 * CallbackManager, and the profile is fetched with a Graph request. That profile is saved to
 * MyPref and passed to Account_Profile without touching the database. Both flows share one
 * progress dialog and the progress bar.
 */
package in.melnotix.gaadi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = SignUpActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every instance of this activity in the process. It records that a
     * Google account was obtained, so that a duplicate email can revoke that access.
     */
    private static boolean googleSignedIn = false;

    /**
     * Filled from the Google account before SignUpTask is built; the task copies them in its
     * constructor.
     */
    String userName, userEmail;
    SqlServerConnector dbConnector;
    private GoogleApiClient googleApiClient;
    private ProgressDialog progressDialog;
    private GoogleSignInButton googleSignUpButton;
    CallbackManager callbackManager;
    Button facebookButton;
    LoginButton facebookLoginButton;
    ProgressBar progressBar;


    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            googleSignedIn = true;
            // Signed user in.

            // Get account information
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.e(TAG, "display name: " + acct.getDisplayName());

            userName = acct.getDisplayName();
            userEmail = acct.getEmail();
            // The task does its database work off the main thread. An AsyncTask instance can run
            // only once, so a new one is made for each sign-in.
            SignUpTask task = new SignUpTask();
            task.execute();

        } else {
            setSignedIn(false);
        }
    }

    private void setSignedIn(boolean signedIn) {

    }

    /**
     * hide keeps the dialog object so that showProgress can show it again. The null check covers
     * calls made before any dialog exists.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    private void revokeGoogleAccess() {
        // Revoking removes this app's grant for the Google account; the callback only calls
        // setSignedIn.
        Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                setSignedIn(false);
            }
        });
    }

    /**
     * The dialog is built once and reused by later calls.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    private void startGoogleSignIn() {
        showProgress();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // Request code 7 is what onActivityResult matches to recognise the Google result.
        startActivityForResult(signInIntent, 7);
    }

    protected void handleFacebookLogin(LoginResult loginResult) {
        progressBar.setVisibility(View.VISIBLE);
        showProgress();

        // The Graph request fetches the logged-in user's profile using the token from the login
        // result. Its callback runs when the reply arrives.
        final GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // The Facebook session ends as soon as the profile is in hand, so the next
                        // tap on the button starts a fresh login.
                        LoginManager.getInstance().logOut();
                        progressBar.setVisibility(View.GONE);
                        hideProgress();
                        if (object == null) {
                            // The profile request failed: there is nothing to sign up with.
                            Toast.makeText(SignUpActivity.this, "Error try again", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The email and name are saved under FB_ keys with Account_Type fb. commit
                        // writes them before Account_Profile starts.
                        getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                                .putString("FB_User_Email", object.optString("email"))
                                .putString("FB_Full_Name", object.optString("name"))
                                .putString("Account_Type", "fb").commit();

                        Intent intent = new Intent(SignUpActivity.this, Account_Profile.class);
                        // The whole profile JSON travels as a string extra under userProfile.
                        intent.putExtra("userProfile", object.toString());
                        startActivity(intent);
                    }
                });

        Bundle parameters = new Bundle();
        // Asks for id, name, email and a 120 by 120 picture. The email field is present only when
        // the user granted the email permission requested in onCreate.
        parameters.putString("fields", "id,name,email, picture.width(120).height(120)");
        request.setParameters(parameters);
        request.executeAsync();

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    public void btnEmailSignUpClick(View view) {
        Intent intent = new Intent(this, EmailRegisterActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK delivers its login result through callbackManager, so every result is
        // forwarded to it before the Google check.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // facebookButton is compared by reference and forwards its click to facebookLoginButton,
        // which runs the SDK login. The Google button is matched by id.
        if (v == facebookButton) {
            facebookLoginButton.performClick();
        }
        if (id == R.id.btnGoogleSignUp) {
            startGoogleSignIn();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialised before setContentView because the layout holds the Facebook
        // LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        setContentView(R.layout.activity_sign_up);

        dbConnector = new SqlServerConnector();
        callbackManager = CallbackManager.Factory.create();

        facebookButton = (Button) findViewById(R.id.fb);
        facebookLoginButton = findViewById(R.id.fb_login_button);
        progressBar = findViewById(R.id.pb_signup);


        facebookLoginButton.setReadPermissions("email");
        googleSignUpButton = findViewById(R.id.btnGoogleSignUp);
        googleSignUpButton.setOnClickListener(this);


        // A successful login goes on to handleFacebookLogin; cancel and error leave the screen
        // unchanged.
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                progressBar.setVisibility(View.VISIBLE);
                showProgress();
                handleFacebookLogin(loginResult);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        // Auto-manage ties the client's connection to this activity's lifecycle and routes
        // connection failures to onConnectionFailed.
        builder.enableAutoManage(this, this);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);

        googleApiClient = builder.build();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Deactivation here pairs with the activation in onResume for app event logging.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    public class SignUpTask extends AsyncTask<String, String, String> {
        /**
         * message carries the outcome back to onPostExecute as the task's result.
         */
        String message = "", email, name, password, lastName;
        Boolean success = false;

        /**
         * The fields are copied from the activity at construction time. The last name and password
         * are a single space, and that is what the inserted row receives.
         */
        public SignUpTask() {
            this.name = userName;
            this.lastName = " ";
            this.email = userEmail;
            this.password = " ";
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            showProgress();
        }

        @Override
        protected void onPostExecute(String s) {
            progressBar.setVisibility(View.GONE);
            hideProgress();
            Toast.makeText(SignUpActivity.this, s, Toast.LENGTH_SHORT).show();
            // success is set only by a completed insert, so an existing email, a missing name or
            // an exception all skip this branch.
            if (success) {
                SharedPreferences prefs = getSharedPreferences("MyPref",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // These are the same keys SignUpAllActivity writes for a Google account. commit
                // finishes the write before Account_Profile starts.
                editor.putString("user_email", userEmail);
                editor.putString("Full_Name", userName);
                editor.putString("Account_Type", "google");
                editor.commit();

                message = "Account Created Successfully";
                Intent intent = new Intent(SignUpActivity.this, Account_Profile.class);
                Bundle bundle = new Bundle();
                bundle.putString("SignUp_Email", userEmail);
                intent.putExtras(bundle);

                startActivity(intent);
                finish();
            } else {
                message = "Error try again";
            }
        }

        @Override
        protected String doInBackground(String... args) {
            // A Google account may have no display name.
            if (name == null || name.trim().equals(""))
                message = "Please enter First and Last Name";
            else {
                // try-with-resources closes the connection on every path. A null from connect is
                // allowed and simply skips the close.
                try (Connection con = dbConnector.connect()) {
                    if (con == null) {
                        message = "Error in connection with SQL server";
                    } else {
                        //getting current date
                        String sDate = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());



                        //check email exists already or not
                        String select = "select Email from tbl_User where Email=?";
                        // A bound parameter keeps the email out of the SQL text.
                        PreparedStatement select_st = con.prepareStatement(select);
                        select_st.setString(1, email);
                        ResultSet rs = select_st.executeQuery();
                        // if email exists
                        if (rs.isBeforeFirst()) {
                            // rs.isBeforeFirst is true only when the query returned at least one
                            // row, meaning the email is already taken. Access to the Google
                            // account is then revoked.
                            if (googleSignedIn) {
                                revokeGoogleAccess();
                            }
                            message = "Use Different Email Address.";
                        } else {
                            // if email not exists

                            String insert = "insert into tbl_User (First_Name,Last_Name,Email,Password,Create_Date) values (?,?,?,?,?)";
                            // Create_Date receives the MM/dd/yyyy text from sDate rather than a
                            // date value.
                            PreparedStatement stmt = con.prepareStatement(insert);
                            stmt.setString(1, name);
                            stmt.setString(2, lastName);
                            stmt.setString(3, email);
                            stmt.setString(4, password);
                            stmt.setString(5, sDate);
                            stmt.executeUpdate();
                            message = "Account Created Successfully";
                            success = true;
                        }
                    }
                } catch (Exception ex) {
                    // Any failure, whether a failed connect or an SQL error, reports the fixed
                    // text Exceptions.
                    success = false;
                    message = "Exceptions";
                    Log.e("ERRO", ex.getMessage());
                }
            }
            // onPostExecute shows the returned text as a toast.
            return message;
        }
    }
}
