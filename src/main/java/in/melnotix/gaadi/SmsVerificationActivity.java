/*
 * Creates a user account in two stages as soon as the screen opens: a Firebase Authentication
 * sign-up with a profile node under Users/<uid> in the Realtime Database, then a form POST to the
 * app's registration endpoint that carries the new Firebase uid. onCreate fills static profile
 * fields from the shared MyPref preferences, choosing its sources by Account_Type or Login_Type,
 * and then calls createAccount. Each stage starts only from the previous stage's success callback.
 * The server's JSON reply is copied back into the same preferences, and the user is then sent to
 * MainActivity. One progress dialog, created on first use and reused, covers the whole chain.
 */
package in.melnotix.gaadi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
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

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsVerificationActivity extends AppCompatActivity {

    /**
     * One client serves the registration call. enqueue runs the request on OkHttp's background
     * threads, so its callbacks must move to the UI thread before touching views or the dialog.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Read from Login_Type in onCreate; it chooses which preference keys feed the email and phone
     * sign-ups.
     */
    private static String loginType;
    private static String userEmail, fullName, phoneNumber, accountType;
    /**
     * These fields are static, so every instance shares them and they keep the values from the
     * last onCreate; when neither branch in onCreate matches, the profile fields are left as they
     * were.
     */
    private static String firstName,lastName,phone,password,email,imagePath;

    //FireBase firease variables-
    private DatabaseReference usersRef;

    Button submitButton;
    SharedPreferences preferences;
    //Defining a flag that will determine if the login should be remembered
    static boolean rememberLogin = true;
    /**
     * Set to true only after the server reply parses and its fields are stored; it decides between
     * the success path and the error toast.
     */
    Boolean accountSaved=false;
    private FirebaseAuth auth;
    private ProgressDialog progressDialog;
    /**
     * Static copy of the uid of the user just created, set in the sign-up callback and passed on
     * to registerUser.
     */
    static String firebaseUid;

    /**
     * Starts the Firebase sign-up with a listener bound to this activity, so the listener is
     * dropped if the activity stops first. On success it writes the profile map and then calls
     * registerUser; on failure it hides the dialog, shows a toast, and the chain ends.
     */
    private void createAccount(final String name, String email, String password) {
        auth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            // Closes the dialog here, so the later hideProgress calls find it not
                            // showing and do nothing.
                            progressDialog.dismiss();

                            Log.d("Lapit", "createUserWithEmail:success");

                            // A successful createUserWithEmailAndPassword also signs the new user
                            // in, so the current user here is the account just made.
                            firebaseUid =FirebaseAuth.getInstance().getCurrentUser().getUid();

                            Log.e("uid", "register_firebase_user_firebaseuUID:" + firebaseUid);
                            String deviceToken = FirebaseInstanceId.getInstance().getToken();

                            // Each profile lives under Users/<uid>, keyed by the same uid that is
                            // later sent to the backend.
                            usersRef = FirebaseDatabase.getInstance().getReference().child("Users").child(firebaseUid);

                            HashMap<String,String> userMap = new HashMap<>();
                            userMap.put("name", name);
                            userMap.put("status", "hey there,I am using Lapit Chat App");
                            userMap.put("image","default");
                            userMap.put("thumb_image", "default");
                            userMap.put("device_token", deviceToken);
                            userMap.put("online", String.valueOf(ServerValue.TIMESTAMP));

                            // The backend registration runs only when this write succeeds; if the
                            // write fails, nothing further is called.
                            usersRef.setValue(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if(task.isSuccessful()){
                                        try {
                                            registerUser(firebaseUid);

                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else {
                            progressDialog.hide();
                            Log.d("Lapit", "createUserWithEmail:failure", task.getException());
                            Toast.makeText(SmsVerificationActivity.this, "Authentication failed. ",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Hides rather than dismisses, so showProgress can reuse the instance; it does nothing when
     * the dialog was never created or is already hidden.
     */
    private void hideProgress() {

        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    /**
     * Builds the indeterminate dialog on first use only, so repeated calls show the same instance.
     */
    private void showProgress() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    /**
     * Posts the profile gathered in onCreate together with the Firebase uid, so both stores refer
     * to one identity. The call is asynchronous: onResponse first uploads the picture, then reads
     * the body and applies it on the UI thread.
     */
    void registerUser(String firebaseUID) throws IOException {
        FormBody formBody;
        Request request;

        Log.e("uid", "runAddEmailAccount_firebaseuUID:" + firebaseUID);


        FormBody.Builder formBuilder = new FormBody.Builder();
        // Values come from the static fields filled in onCreate; only the uid arrives as an
        // argument.
        formBuilder.add("First_Name", firstName);
        formBuilder.add("Last_Name", lastName);
        formBuilder.add("Email", email);
        formBuilder.add("Photo", imagePath);
        formBuilder.add("Password",password );
        formBuilder.add("Phone", phone);
        formBuilder.add("Firebase_UserID", firebaseUID);
        formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://data.vehiclehub.example/api/user/register");
        requestBuilder.post(formBody);
        request = requestBuilder.build();

        httpClient.newCall(request).enqueue(new Callback() {
            // OkHttp calls this for any HTTP status, so an error reply is told apart only by the
            // JSON parsing below.
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Upload the profile image once the account is registered
                // A picture that can't be read is left out; the account is saved all the same.
                if(!"not_provided".equals(imagePath)){
                    // imagePath holds a bare file name. The file is opened from AutoMart/user
                    // under external storage and handed to FileUploader with the same name and the
                    // label User.
                    String fileName = imagePath;

                    try {
                        FileInputStream fileInputStream=new FileInputStream(Environment.getExternalStorageDirectory().toString()+"/AutoMart/user/"+fileName );
                        String url="https://data.vehiclehub.example/fileup.aspx";
                        FileUploader fileUploader=new FileUploader(url,fileName,"User");
                        fileUploader.upload(fileInputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The body is read after the upload, on the same background thread, so the upload
                // finishes before the screen reacts.
                final String myResponse = response.body().string();
                SmsVerificationActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject responseData=new JSONObject(myResponse);

                            // getJSONObject throws when data is missing, which skips all saving
                            // and leaves accountSaved false; the optString reads below return an
                            // empty string for absent keys instead.
                            JSONObject data=responseData.getJSONObject("data");

                            String  user_password=data.optString("Password");
                            String user_id=data.optString("User_ID");

                            String user_first_name=data.optString("First_Name");
                            String user_last_name=data.optString("Last_Name");
                            String user_phone=data.optString("Phone");
                            String user_email_json=data.optString("Email");

                            // Writes to the same MyPref file that onCreate read from, replacing
                            // the values collected before sign-up with the server's copies.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("user_id", user_id);
                            //Checking if rememberLogin flag is true, if it is, we will save password in the SharedProfilePreferences.
                            if (rememberLogin)
                                editor.putString("user_pass", user_password);
                            //Putting the rememberLogin boolean flag into SharedProfilePreferences for future reference.
                            editor.putBoolean("remember_login", rememberLogin);
                            // The server's first name is kept under the user_full_name key.
                            editor.putString("user_full_name", user_first_name);
                            editor.putString("user_last_name", user_last_name);
                            
                            editor.putString("user_phone", user_phone);
                            editor.putString("user_email", user_email_json);
                            editor.putString("user_pass", user_password);
                            editor.putString("login_type", "email");
                            //Committing the edits.
                            editor.apply();
                            accountSaved=true;

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The success path ends the flow. skip_login is stored as the string
                        // false, and finish removes this screen so that Back does not return to
                        // it.
                        if(accountSaved) {
                            hideProgress();

                            SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
                            SharedPreferences.Editor skiploginEditor = pref.edit();
                            skiploginEditor.putString("skip_login", "false");
                            // commit writes synchronously, unlike the apply call above, so the
                            // flag is on disk before MainActivity starts.
                            skiploginEditor.commit();

                            Toast.makeText(SmsVerificationActivity.this, "Account Created Successfully", Toast.LENGTH_SHORT).show();
                            Intent profileIntent = new Intent(SmsVerificationActivity.this, MainActivity.class);
                            Bundle profileBundle = new Bundle();
                            profileIntent.putExtras(profileBundle);
                            startActivity(profileIntent);
                            finish();
                        } else{
                            hideProgress();
                            Toast.makeText(SmsVerificationActivity.this, "Error try again", Toast.LENGTH_SHORT).show();
                        }

                    }

                });
            }
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures end here; the dialog is hidden inside runOnUiThread because
                // this callback runs on a background thread.
                call.cancel();
                SmsVerificationActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                        Toast.makeText(SmsVerificationActivity.this, "Error try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verification);


        auth = FirebaseAuth.getInstance();

        // Every read below uses the single MyPref file.
        preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        loginType = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).getString("Login_Type", "not_provided");

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        userEmail = prefs.getString("user_email", "not_provided");
        fullName = prefs.getString("Full_Name", "not_provided");
        phoneNumber = prefs.getString("Phone_Number", "not_provided");
        accountType = prefs.getString("Account_Type", "not_provided");

        SharedPreferences fb_prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        String fb_user_email = fb_prefs.getString("FB_User_Email", "not_provided");
        String fb_full_name = fb_prefs.getString("FB_Full_Name", "not_provided");

        SharedPreferences sprefs;
        // Social accounts take their name and email from the FB_ keys when the type is fb, and
        // from Full_Name and user_email when it is google. For example, Account_Type fb with
        // FB_Full_Name Jo Ng gives firstName Jo Ng and an empty lastName.
        if("google".equals(accountType) || "fb".equals(accountType)){
            sprefs  = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

            firstName="fb".equals(accountType) ? fb_full_name : fullName;
            lastName="";
            phone=phoneNumber;
            // Social sign-ups carry no password of their own, so one fixed string is used for both
            // Firebase and the backend form.
            password="PLACEHOLDER_PASSWORD";
            email="fb".equals(accountType) ? fb_user_email : userEmail;
            imagePath=sprefs.getString("image_path", "not_provided");

        }
        else if("email_id".equals(loginType) || "phone_mumer".equals(loginType)){
            sprefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

            firstName=sprefs.getString("profile_fName", "not_provided");
            lastName=sprefs.getString("profile_lName", "not_provided");
            phone=sprefs.getString("user_phone", "not_provided");
            password=sprefs.getString("user_pass", "not_provided");
            email=sprefs.getString("user_email", "not_provided");
            imagePath=sprefs.getString("image_path", "not_provided");

        }

        // Account creation below starts as soon as the screen opens, without waiting for a click.
        submitButton=findViewById(R.id.btn_sms_submit);
        ImageButton btn_back=findViewById(R.id.btn_back_smsver);

        //Firebase creation
        if("google".equals(accountType) || "fb".equals(accountType)){

            showProgress();
            String name=firstName;
            createAccount(name, email, password);

        }else if("phone".equals(accountType)){

            showProgress();
            String name=firstName+" "+lastName;
            createAccount(name, email, password);

        }






        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });


    }
}
