/*
 * Asks for one login ID, shown as an email field or a phone field depending on the Login_Type
 * preference. On Next it rejects an empty entry, stores the trimmed ID and the account type in
 * "MyPref", and opens EmailRegisterActivity. This screen stays on the back stack behind it.
 */
package in.melnotix.gaadi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks for the email address or the phone number, as the pref Login_Type says ("email_id" or
 * "phone_mumer"), keeps it as user_phone with Account_Type "phone" and opens EmailRegisterActivity.
 */
public class PhoneSignInActivity extends AppCompatActivity {

    EditText loginIdInput;
    Button nextButton;
    /**
     * This field is static, so every instance shares it; each onCreate overwrites it before a
     * click reads it.
     */
    private static String loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_sign_in);

        loginIdInput = (EditText) findViewById(R.id.etLoginId);
        nextButton = (Button) findViewById(R.id.btnPhoneSignInNext);

        loginType = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE)
                .getString("Login_Type", "not_provided");

        // Only "email_id" selects the email form; any other value, including the default
        // "not_provided", gets the phone form.
        if ("email_id".equals(loginType)) {
            loginIdInput.setHint("Email");
            loginIdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            loginIdInput.setHint("Phone");
            loginIdInput.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means input made only of spaces counts as empty and is rejected.
                String loginId = loginIdInput.getText().toString().trim();
                if (loginId.equals("")) {
                    if ("email_id".equals(loginType)) {
                        Toast.makeText(PhoneSignInActivity.this, "Please enter Email", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PhoneSignInActivity.this, "Please enter Phone number", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // The ID is stored under "user_phone" even when it is an email address, and
                // Account_Type is always "phone".
                editor.putString("user_phone", loginId);
                editor.putString("Account_Type", "phone");
                // commit() writes to disk before it returns, so the next screen reads the new
                // values.
                editor.commit();

                Intent intent = new Intent(PhoneSignInActivity.this, EmailRegisterActivity.class);
                startActivity(intent);
            }
        });
    }
}
