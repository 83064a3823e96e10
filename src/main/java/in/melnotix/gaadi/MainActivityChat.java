/*
 * Decides who reaches the chat list: with no signed-in user it sends them to sign up and closes.
 * Otherwise it shows the layout, wires the profile button to SettingsActivity, and adds
 * FriendsFragment to the container.
 */
package in.melnotix.gaadi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * The chat home that the bottom bars open: hosts FriendsFragment (the chat list) and opens the chat
 * profile, SettingsActivity. With nobody signed in to Firebase it sends the user to
 * SignUpAllActivity instead.
 */
public class MainActivityChat extends AppCompatActivity {

    private Button profileButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FriendsFragment reads AdChat/<uid> of the signed-in user, so it cannot be shown without one.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Intent signUpIntent = new Intent(MainActivityChat.this, SignUpAllActivity.class);
            startActivity(signUpIntent);
            finish();
            return;
        }

        setContentView(R.layout.activity_main_chat);

        profileButton = findViewById(R.id.main_chat_profile_button);
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays open under SettingsActivity, so pressing back returns to the
                // chat list.
                Intent settingsIntent = new Intent(MainActivityChat.this, SettingsActivity.class);
                startActivity(settingsIntent);
            }
        });

        // A recreated activity gets its fragment back from the FragmentManager, so it is added once.
        if (savedInstanceState == null) {
            // add() is used rather than replace(), and the check above keeps a restored activity
            // from getting a second copy.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_chat_container, new FriendsFragment())
                    .commit();
        }
    }
}
