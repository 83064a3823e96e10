/*
 * Process-wide setup that runs before any activity. It turns on the Realtime Database disk cache
 * and installs a shared Picasso instance. If a user is already signed in, it arms a presence
 * marker: a server-held onDisconnect write that sets Users/<uid>/online to the server timestamp
 * when the connection drops.
 */
package in.melnotix.gaadi;

import android.app.Application;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class LapitChat extends Application {

    private DatabaseReference userRef;

    private FirebaseAuth auth;

    private FirebaseUser currentUser;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be called before any other use of the database instance; the library throws if it
        // comes later.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);


        Picasso.Builder builder = new Picasso.Builder(this);
        // Integer.MAX_VALUE as the downloader's disk cache size in bytes leaves the image cache
        // effectively without a size limit.
        builder.downloader(new OkHttpDownloader(this, Integer.MAX_VALUE));
        Picasso built = builder.build();
        // Indicators draw a small colored marker on each image showing whether it came from
        // memory, disk or the network.
        built.setIndicatorsEnabled(true);
        built.setLoggingEnabled(true);
        Picasso.setSingletonInstance(built);


        auth = FirebaseAuth.getInstance();
        currentUser = auth.getCurrentUser();

        if (currentUser != null) {
            userRef = FirebaseDatabase.getInstance().getReference().child("Users").child(currentUser.getUid());
            // Registers the onDisconnect write again on each change to the user's record. The
            // server holds that write and applies it when this client's connection drops.
            userRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        userRef.child("online").onDisconnect().setValue(ServerValue.TIMESTAMP);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }
}
