/*
 * Screen shown after sign-in. It greets the user by the "username" extra and offers two buttons,
 * one to log out and one to disconnect the account. Both first sign out of Firebase Auth, then ask
 * the Google sign-in client to sign out or revoke access, and log when that request completes.
 * onCreate must run before any click, because it creates the Google client and the Firebase Auth
 * instance that both handlers use.
 */
package in.melnotix.gaadi;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public class FirebaseSignUpMain extends AppCompatActivity implements View.OnClickListener{

    FirebaseAuth firebaseAuth;
    GoogleSignInClient googleSignInClient;

    /**
     * Unlike a plain sign-out, revoking withdraws the access the app was granted to the Google
     * account, so the next Google sign-in asks for consent again.
     */
    private void revokeAccess() {
        firebaseAuth.signOut();

        // Google revoke access
        googleSignInClient.revokeAccess().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Log.w("FirebaseSignUpMain", "Revoked Access");
            }
        });
    }

    private void signOut() {
        firebaseAuth.signOut();

        // Google sign out
        googleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Log.w("FirebaseSignUpMain", "Signed out of google");
            }
        });
    }

    /**
     * Dispatches on the clicked view's id. Any other view falls through the switch and nothing
     * happens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonDisconnect:
                revokeAccess();
                break;
            case R.id.buttonLogout:
                signOut();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firebase_sign_up_main);

        TextView welcomeText = (TextView) findViewById(R.id.textViewWelcome);
        // Without the extra, the welcome view keeps the text from its layout.
        if(getIntent().hasExtra("username"))
        {
            welcomeText.setText(String.format("Welcome - %s", getIntent().getStringExtra("username")));
        }

        // Button listeners
        findViewById(R.id.buttonLogout).setOnClickListener(this);
        findViewById(R.id.buttonDisconnect).setOnClickListener(this);

        // build a GoogleSignInClient with the default sign-in options
        googleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN);
        firebaseAuth = FirebaseAuth.getInstance();
    }
}
