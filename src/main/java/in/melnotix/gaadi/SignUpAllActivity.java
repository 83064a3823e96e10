/*
 * Signs a user in with Google and ties the account to both the app's server and Firebase. A tap on
 * the Google button opens the Google picker. onActivityResult saves the account to MyPref and
 * posts its email to the server through LoginCallback. LoginCallback's LoginResponseRunnable fills
 * userId, serverMessage and the flags below, then calls signInWithFirebase or createFirebaseUser.
 * Creating a Firebase user writes a profile under Users/uid and then sends the new id to the
 * server with updateFirebaseUserId; both paths end by opening MainActivity. The static fields hold
 * login state that LoginResponseRunnable reads and writes by class name, and they outlive any
 * single activity instance.
 */
package in.melnotix.gaadi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.iid.FirebaseInstanceId;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;

public class SignUpAllActivity extends AppCompatActivity {
    ImageButton closeButton;
    TextView privacyPolicyView;

    /**
     * Set from the Google account in onActivityResult and read by LoginResponseRunnable.
     */
    String userName, userEmail;

    GoogleSignInClient googleSignInClient;

    /**
     * The MyPref file, opened in onCreate; onActivityResult and LoginResponseRunnable write
     * through it.
     */
    SharedPreferences prefs;

    private static final String TAG = SignUpAllActivity.class.getSimpleName();

    private ProgressDialog progressDialog;

    /**
     * One client is kept for both server requests.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    /**
     * rememberLogin decides whether loginPassword is stored as user_pass and whether
     * onActivityResult shows the progress dialog.
     */
    static boolean rememberLogin = true;
    static String loginEmail, loginPassword, firebaseUid;
    /**
     * Holds the text null until a server reply sets it. LoginResponseRunnable resets it to that
     * text at the start of every reply, and its length then chooses the next step.
     */
    static String serverFirebaseUid = "null";
    /**
     * userId must be set from a server reply before updateFirebaseUserId runs, because it is sent
     * as User_ID.
     */
    String userId, serverMessage;
    /**
     * Boxed Booleans that start false; only LoginResponseRunnable changes them, setting them from
     * the reply.
     */
    Boolean loginSucceeded = false, userNotFound = false;
    private FirebaseAuth firebaseAuth;
    private DatabaseReference userRef, usersRef;

    /**
     * Creates a Firebase email user and writes a default profile under Users/uid. Only after that
     * write succeeds does it send the uid to the server. userName is final because the nested
     * listener uses it.
     */
    final void createFirebaseUser(final String userName, String firebaseEmail, String password) {


        firebaseAuth.createUserWithEmailAndPassword(firebaseEmail, password)
                .addOnCompleteListener(SignUpAllActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            progressDialog.dismiss();
                            Log.d("Lapit", "createUserWithEmail:success");
                            //get firebse userID
                            FirebaseUser curent_user = FirebaseAuth.getInstance().getCurrentUser();
                            // The uid is kept in the static firebaseUid and becomes the key of the
                            // profile node.
                            firebaseUid = curent_user.getUid();
                            Log.e("uid", "register_firebase_user_firebaseuUID:" + firebaseUid);

                            //get token id
                            String deviceToken = FirebaseInstanceId.getInstance().getToken();

                            //user profile setup
                            userRef = FirebaseDatabase.getInstance().getReference().child("Users").child(firebaseUid);
                            HashMap<String, String> userMap = new HashMap<>();
                            userMap.put("name", userName);
                            userMap.put("status", "hey there,I am using Lapit Chat App");
                            userMap.put("image", "default");
                            userMap.put("thumb_image", "default");
                            userMap.put("device_token", deviceToken);
                            // Every value in the map is a string, including the unread count of 0
                            // and the default image fields.
                            userMap.put("online", String.valueOf(ServerValue.TIMESTAMP));
                            userMap.put("total_unread_message", "0");

                            // updateFirebaseUserId runs only when the profile write succeeds.
                            // After a failed write this screen stays open, and an IOException is
                            // only printed.
                            userRef.setValue(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {

                                    if (task.isSuccessful()) {
                                        try {
                                            updateFirebaseUserId(firebaseUid);
                                        } catch (IOException io) {
                                            io.printStackTrace();
                                        }
                                    }
                                }
                            });


                        } else {
                            // On failure the dialog is hidden and a toast is shown; the server is
                            // not contacted.
                            progressDialog.hide();
                            // If sign in fails, display a message to the user.
                            Log.d("Lapit", "createUserWithEmail:failure", task.getException());
                            Toast.makeText(SignUpAllActivity.this, "Authentication failed registering. ",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    private void configureGoogleSignIn() {
        // requestIdToken asks Google for an ID token for the web client id, along with the email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        SignInButton signInButton = findViewById(R.id.google_sign_in_button);

        signInButton.setSize(SignInButton.SIZE_WIDE);

        // firebaseAuth is first assigned here, so onCreate must call this before onStart reads it.
        firebaseAuth = FirebaseAuth.getInstance();
    }

    final void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    /** A login request that got no reply: the wait ends and the user is told. */
    final void loginUnreachable() {
        // OkHttp calls onFailure on a background thread, so the UI work is posted to the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                Toast.makeText(SignUpAllActivity.this, "No internet connection!!!!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    /**
     * Posts only the email, taken from the static loginEmail, as a form field; onActivityResult
     * sets loginEmail just before calling. The call is enqueued, so this returns at once and
     * LoginCallback handles the reply.
     */
    void authenticateWithServer(final GoogleSignInAccount account) throws IOException {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("Email", loginEmail);
        FormBody formBody = formBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url("https://data.carsales.example/api/user/login_email");
        builder.post(formBody);

        Request request = builder.build();
        httpClient.newCall(request).enqueue(new LoginCallback(this, account));
    }

    /**
     * After a successful Firebase sign-in, the device token is written under
     * Users/uid/device_token. MainActivity opens only after that write succeeds.
     */
    public void signInWithFirebase(String email, String password) {
        firebaseAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(SignUpAllActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            showProgress();
                            //set token id
                            String deviceToken = FirebaseInstanceId.getInstance().getToken();
                            String uid = firebaseAuth.getCurrentUser().getUid();

                            usersRef.child(uid).child("device_token").setValue(deviceToken)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Intent intent = new Intent(SignUpAllActivity.this, MainActivity.class);
                                                // CLEAR_TASK with NEW_TASK empties the back stack,
                                                // so pressing back in MainActivity does not return
                                                // to this screen.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);

                                                finish();
                                            } else {
                                                Log.d("Lapit", "There is a problem in setting a token id in the database");
                                            }
                                        }
                                    });


                        } else {
                            // A failed sign-in hides the dialog and leaves the user here to try
                            // again.
                            hideProgress();

                            // If sign in fails, display a message to the user.
                            Toast.makeText(SignUpAllActivity.this, "Authentication failed Login", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Both sign-up buttons open PhoneSignInActivity. They differ only in the Login_Type value
     * committed to MyPref before it starts.
     */
    public void btnEmailSignUpClick(View view) {
        SharedPreferences prefs = getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Login_Type", "email_id");
        editor.commit();
        Intent intent = new Intent(this, PhoneSignInActivity.class);
        startActivity(intent);

    }

    public void btnPhoneSignUpClick(View view) {
        SharedPreferences prefs = getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Login_Type", "phone_mumer");
        editor.commit();
        Intent intent = new Intent(this, PhoneSignInActivity.class);
        startActivity(intent);

    }
    /**
     * commit writes login_status synchronously, so it is on disk before the next screen starts.
     */
    public void saveLoginStatus(){
        SharedPreferences prefs = getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("login_status", true);
        editor.commit();
    }

    /**
     * Sends the Firebase user id of the current user to the server,
     * then opens the main screen.
     *
     * @param firebaseUserId the Firebase user id to store
     */
    void updateFirebaseUserId(String firebaseUserId) throws IOException {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("User_ID", userId);
        formBuilder.add("Firebase_UserID", firebaseUserId);
        FormBody formBody = formBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url("https://data.carsales.example/api/user/update_firebase_userid");
        builder.post(formBody);

        Request request = builder.build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                loginUnreachable();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and discarded; any reply, whatever its content, leads to the
                // success steps below.
                response.body().string();
                // OkHttp calls onResponse off the main thread, so the toast, the preference writes
                // and the navigation are posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SignUpAllActivity.this, "Login successfull", Toast.LENGTH_SHORT).show();
                        saveLoginStatus();
                        SharedPreferences prefs = getSharedPreferences("MyPref",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // skip_login false marks a real login, the opposite of what the close
                        // button in onCreate writes.
                        editor.putString("skip_login", "false");
                        editor.commit();
                        Intent intent = new Intent(SignUpAllActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finish the login screen and return to Main activity
                        finish();

                    }
                });
            }
        });
    }

    public void onClick(View v) {
    }


    public void startGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Task returned from this call is always completed, no need to attach
        // a listener.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult throws ApiException when the picker failed or was cancelled, which jumps
            // straight to the catch with nothing saved.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            showToast("Google Sign in Succeeded");
            // prefs must already be open, which onCreate ensures.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("user_email", account.getEmail());
            editor.putString("Full_Name", account.getDisplayName());
            editor.putString("Account_Type", "google");
            editor.commit();
            if (rememberLogin) {
                showProgress();
            }
            userName = account.getDisplayName();
            userEmail = account.getEmail();
            // loginEmail must hold the email before authenticateWithServer runs, because that
            // method reads it.
            loginEmail = userEmail;
            authenticateWithServer(account);

        } catch (ApiException | IOException e) {
            Log.w(TAG, "Google sign in failed", e);
            showToast("Google Sign in Failed " + e);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // usersRef points at the Users node that signInWithFirebase writes tokens under.
        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");

        prefs = getApplicationContext().getSharedPreferences(
                "MyPref", Context.MODE_PRIVATE);

        // requestWindowFeature must run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_sing_up_all);

        closeButton = findViewById(R.id.btn_close);
        privacyPolicyView = findViewById(R.id.tvPrivacyPolicy);

        SignInButton signInButton = findViewById(R.id.google_sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGoogleSignIn();
            }
        });

        // Sets googleSignInClient and firebaseAuth, which the click listener above and onStart
        // need. A click cannot arrive before onCreate returns.
        configureGoogleSignIn();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing marks skip_login true and opens MainActivity without finishing this
                // screen.
                SharedPreferences prefs = getSharedPreferences("MyPref",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("skip_login", "true");
                editor.commit();
                startActivity(new Intent(SignUpAllActivity.this, MainActivity.class));
            }
        });
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://carsales.example/privacy-policy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onStart() {
        // Only reports an existing Firebase user with a toast; it does not skip this screen.
        FirebaseUser user = this.firebaseAuth.getCurrentUser();
        if (user != null) {
            Log.d(TAG, "Currently Signed in: " + user.getEmail());
            showToast("Currently Logged in: " + user.getEmail());
        }

        super.onStart();
    }

}
