package in.melnotix.gaadi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Shows and edits the signed-in user's profile stored under Users/<uid>. It also starts the
 * profile-image upload chain.
 */
public class SettingsActivity extends AppCompatActivity {

    DatabaseReference userRef;
    private FirebaseUser currentUser;

    private CircleImageView profileImage;
    private TextView nameText, statusText;
    private Button statusButton, imageButton;

    StorageReference storageRef;
    ProgressBar progressBar;
    private ValueEventListener profileListener;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        profileImage = findViewById(R.id.settings_image);
        nameText = findViewById(R.id.settings_dispname);
        statusText = findViewById(R.id.settings_status);
        statusButton = findViewById(R.id.settings_status_button);
        imageButton = findViewById(R.id.settings_image_button);
        progressBar = findViewById(R.id.prog_ba);
        progressBar.setVisibility(View.INVISIBLE);

        storageRef = FirebaseStorage.getInstance().getReference();
        currentUser = FirebaseAuth.getInstance().getCurrentUser();

        // Requires a signed-in user. Every read and write below is keyed by this uid.
        String userId = currentUser.getUid();
        userRef = FirebaseDatabase.getInstance().getReference().child("Users").child(userId);
        userRef.keepSynced(true);

        context = SettingsActivity.this.getApplicationContext();

        // Runs on every change to the user node, including this screen's own writes. The name,
        // status and image shown stay current.
        profileListener = userRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // All four children are expected to exist. An image value of "default" means no
                // picture has been set.
                final String name = dataSnapshot.child("name").getValue().toString();
                final String status = dataSnapshot.child("status").getValue().toString();
                final String image = dataSnapshot.child("image").getValue().toString();
                final String thumb = dataSnapshot.child("thumb_image").getValue().toString();

                nameText.setText(name);
                statusText.setText(status);

                if(!image.equals("default"))
                {
                    // Try the cached image first, fall back to the network on failure
                    RequestCreator requestCreator = Picasso.with(context).load(image);
                    // OFFLINE loads only from cache. onError then repeats the load with network
                    // access allowed.
                    requestCreator.networkPolicy(NetworkPolicy.OFFLINE);
                    requestCreator.placeholder(R.drawable.deafult_image_icon);
                    requestCreator.into(profileImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            RequestCreator requestCreator = Picasso.with(context).load(image);
                            requestCreator.placeholder(R.drawable.deafult_image_icon);
                            requestCreator.into(profileImage);
                        }
                    });

                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String statusValue = statusText.getText().toString();

                Intent intent = new Intent(SettingsActivity.this, StatusActivity.class);
                intent.putExtra("status_value", statusValue);
                startActivity(intent);


            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

                // Request code 1 marks the gallery pick in onActivityResult.
                startActivityForResult(Intent.createChooser(galleryIntent, "SELECT IMAGE"), 1);

            }
        });


    }

   @Override
   protected void onActivityResult( int requestCode, int resultCode,  Intent data)
   {



        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK)
        {

            Uri imageUri = data.getData();

            // Forces a square crop. The cropped image comes back under
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(imageUri)
                    .setAspectRatio(1,1)
                    .start(this);

        }


        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE )
        {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if(resultCode == RESULT_OK)
            {
                progressBar.setVisibility(View.VISIBLE);

                Uri resultUri = result.getUri();

                File thumb_file = new File(resultUri.getPath());

                Bitmap compressedImage = null;
                try {
                Compressor compressor = new Compressor(this);
                // The thumbnail is limited to 200x200 at quality 75, then re-encoded below as JPEG
                // bytes for the thumb upload.
                compressor.setMaxWidth(200);
                compressor.setMaxHeight(200);
                compressor.setQuality(75);
                compressedImage = compressor.compressToBitmap(thumb_file);
                } catch (Exception e) {
                    // A picture that can't be read or decoded is not uploaded.
                    e.printStackTrace();
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(this, "Problem in Storing image", Toast.LENGTH_LONG).show();
                    return;
                }
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                compressedImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                final byte[] thumbByte = outputStream.toByteArray();

                currentUser = FirebaseAuth.getInstance().getCurrentUser();
                String uid = currentUser.getUid();

                // Both files are named by uid, so each new upload overwrites the user's previous
                // image and thumbnail.
                final StorageReference filepath = storageRef.child("profile_images").child(uid + ".jpg");
                final StorageReference thumbPath = storageRef.child("profile_images").child("thumbs").child(uid+".jpg");


                if(resultUri != null)
                {
                    // Chain order: full image upload, its download URL, thumbnail upload,
                    // thumbnail URL, then both URLs written to the user node. Each step starts
                    // only from the previous one's callback.
                    filepath.putFile(resultUri).addOnCompleteListener(new ImageUploadListener(this,uid,thumbPath,thumbByte));
                }
                else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
                {
                    Exception error = result.getError();
                }
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        userRef.removeEventListener(profileListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // "online" holds true while this screen is started. On pause it holds the server's
        // timestamp, used as a last-seen time.
        userRef.child("online").setValue(ServerValue.TIMESTAMP);

    }

    @Override
    protected void onStart() {
        super.onStart();

        userRef.child("online").setValue(true);

    }
}
