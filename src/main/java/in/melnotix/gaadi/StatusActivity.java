/*
 * Lets the signed-in user edit the status text stored at Users/<uid>/status in the Firebase
 * Realtime Database. onCreate resolves that node from the current Firebase user, so a signed-in
 * user is required. It then prefills the field from the "status_value" intent extra. The save
 * button writes the field's text to the node, with a progress dialog shown until the write
 * completes.
 */
package in.melnotix.gaadi;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class StatusActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private EditText statusInput;
    private Button saveButton;

    private DatabaseReference usersRef;
    private FirebaseUser user;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

        user = FirebaseAuth.getInstance().getCurrentUser();
        String currentUserID = user.getUid();
        usersRef = FirebaseDatabase.getInstance().getReference().child("Users").child(currentUserID);

        toolbar = findViewById(R.id.status_appBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Account Status");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the extra is absent this is null, and setText(null) leaves the field empty.
        String status_value = getIntent().getStringExtra("status_value");

        statusInput = findViewById(R.id.status_input);
        saveButton = findViewById(R.id.status_save_button);

        statusInput.setText(status_value);

        // Each click builds a new dialog and starts a new write. Earlier writes still finish and
        // dismiss their own dialogs.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = new ProgressDialog(StatusActivity.this);
                progressDialog.setTitle("Saving Changes");
                progressDialog.setMessage("Please wait while we save the changes");
                progressDialog.show();

                String newStatus = statusInput.getText().toString();

                // The write is asynchronous. The dialog is dismissed on both outcomes, and on
                // success the activity simply stays open with the new text.
                usersRef.child("status").setValue(newStatus).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "There was some error in saving Changes.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
