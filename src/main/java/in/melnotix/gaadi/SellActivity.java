package in.melnotix.gaadi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * The sell tab. Posting an ad and opening the account screen both depend on the stored skip_login
 * flag.
 */
public class SellActivity extends AppCompatActivity {
    FirebaseUser currentUser;
    Button homeButton,myAdButton,myAccountButton,chatButton;
    private String userId;

    private FirebaseAuth auth;
    private DatabaseReference chatRef;
    private static  String skipLoginState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell);

        auth = FirebaseAuth.getInstance();

        currentUser = auth.getCurrentUser();


        Button adPost = (Button)findViewById(R.id.btn_ad_post);
        homeButton = (Button)findViewById(R.id.btn_home);
        Button sellButton = (Button)findViewById(R.id.btn_sell);
        myAdButton = (Button)findViewById(R.id.btn_my_ad);
        myAccountButton = (Button)findViewById(R.id.btn_myAccount);
        chatButton = (Button) findViewById(R.id.btn_message);



        SharedPreferences preferences = SellActivity.this.getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Read once per onCreate. "true" sends taps to sign-up and "false" to the real screen. Any
        // other value, including the default "not_provided", makes those taps do nothing.
        skipLoginState = preferences.getString("skip_login", "not_provided");

        adPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("true".equals(skipLoginState))
                {
                    Intent intent = new Intent(SellActivity.this, SignUpAllActivity.class);
                    startActivity(intent);
                }
                else if ("false".equals(skipLoginState))
                {
                    Intent intent = new Intent(SellActivity.this, AdPostFirstLayout.class);
                    startActivity(intent);
                }
            }
        });

        myAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SellActivity.this, MyAdPostListActivity.class);
                startActivity(intent);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SellActivity.this, MainActivity.class);
                // Clears the back stack so MainActivity becomes the only activity in its task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });



        myAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("true".equals(skipLoginState))
                {
                    Intent intent = new Intent(SellActivity.this, SignUpAllActivity.class);
                    startActivity(intent);
                }
                else if ("false".equals(skipLoginState))
                {
                    Intent intent = new Intent(SellActivity.this, MyAccountActivity.class);
                    startActivity(intent);
                }


            }
        });

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SellActivity.this, MainActivityChat.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // currentUser was captured in onCreate. The unread-message listener is attached only for a
        // signed-in user.
        if(currentUser != null)
        {
            chatRef = FirebaseDatabase.getInstance().getReference();


            // Called on the database root, so local syncing covers the whole database, not just
            // this user's node.
            chatRef.keepSynced(true);
            userId = auth.getCurrentUser().getUid();


            // Swap the chat button icon depending on whether there are unread messages
            chatRef.child("Users").child(userId).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                    // If the node has no total_unread_message child, the icon is left as it is.
                    // The value must be integer text for parseInt.
                    if ((dataSnapshot.hasChild("total_unread_message"))) {
                        int unreadMessageCount = 0;
                        unreadMessageCount = Integer.parseInt(dataSnapshot.child("total_unread_message").getValue().toString());

                        if (unreadMessageCount > 0)
                        {
                            Drawable top = SellActivity.this.getResources().getDrawable(R.drawable.icon_unread_message_24);
                            chatButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                        }
                        else
                        {
                            Drawable top = SellActivity.this.getResources().getDrawable(R.drawable.ic_chat);
                            chatButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                        }

                    }
                }

                // On cancellation the icon keeps whatever state it last had.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }
    }
}
