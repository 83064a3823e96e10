/*
 * Reads the user's name, phone and email from the "MyPref" preferences, shows them, and wires one
 * edit button per field. Each button starts the shared update screen with an extra whose name
 * picks the field, then closes this screen. The values are read once in onCreate, so this screen
 * shows fresh data only when it is started again.
 */
package in.melnotix.gaadi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The account screen the bottom bars open. It shows the signed-in user's details from the prefs
 * and sends each change (and the password) to Account_Profile_Field_Update, which comes back here.
 */
public class MyAccountActivity extends AppCompatActivity {

    private Toolbar toolbar;

    TextView tvFirstName, tvLastName, tvPhone, tvEmail;
    Button btnFirstName, btnLastName, btnPhone, btnEmail, btnPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        toolbar = findViewById(R.id.my_account_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar has just installed
        // the toolbar.
        getSupportActionBar().setTitle("My Account");

        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // The first name is kept under the key "user_full_name", and that is the key this screen
        // reads.
        final String firstName = pref.getString("user_full_name", "");
        final String lastName = pref.getString("user_last_name", "");
        final String phone = pref.getString("user_phone", "");
        final String email = pref.getString("user_email", "");

        tvFirstName = (TextView) findViewById(R.id.txt_first_name);
        tvLastName = (TextView) findViewById(R.id.txt_last_name);
        tvPhone = (TextView) findViewById(R.id.txt_phone);
        tvEmail = (TextView) findViewById(R.id.txt_email);
        btnFirstName = (Button) findViewById(R.id.btn_edit_first_name);
        btnLastName = (Button) findViewById(R.id.btn_edit_last_name);
        btnPhone = (Button) findViewById(R.id.btn_edit_phone);
        btnEmail = (Button) findViewById(R.id.btn_edit_email);
        btnPassword = (Button) findViewById(R.id.btn_change_password);

        tvFirstName.setText(firstName);
        tvLastName.setText(lastName);
        tvPhone.setText(phone);
        tvEmail.setText(email);

        btnFirstName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value passed along is the one captured in onCreate, not the text currently
                // in the view.
                openFieldUpdate("First_Name", firstName);
            }
        });

        btnLastName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFieldUpdate("Last_Name", lastName);
            }
        });

        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFieldUpdate("Phone", phone);
            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFieldUpdate("Email", email);
            }
        });

        // The password is not shown: the update screen starts with an empty field for the new one.
        btnPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFieldUpdate("Password", "");
            }
        });
    }

    // The extra's name tells Account_Profile_Field_Update which column to update; its value fills the
    // field. That screen starts this one anew when it is done, so this one closes.
    private void openFieldUpdate(String field, String value) {
        Intent intent = new Intent(MyAccountActivity.this, Account_Profile_Field_Update.class);
        intent.putExtra(field, value);
        startActivity(intent);
        // Closing here keeps only one copy of this screen on the stack after the update screen
        // starts it again.
        finish();
    }
}
