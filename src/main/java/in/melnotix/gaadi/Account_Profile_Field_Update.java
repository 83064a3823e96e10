/*
 * Lets the user edit one profile field and saves it both to the tbl_User table over SQL and to the
 * local "MyPref" preferences. onCreate picks the field from whichever intent extra is present and
 * records its column name in the static currentField, which the nested task reads later. Tapping
 * update runs UpdateFieldTask: onPreExecute locks the button, and doInBackground runs the
 * parameterised UPDATE off the UI thread. onPostExecute shows the result and, on success, mirrors
 * the new value into preferences and returns to MyAccountActivity.
 */
package in.melnotix.gaadi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class Account_Profile_Field_Update extends AppCompatActivity {
Button updateButton;
    ProgressBar progressBar;
TextView descriptionView;
    EditText valueInput;
    static String currentField;
SqlServerConnector dbHelper;
    @Override
    public void onBackPressed() {
        startActivity(new Intent(Account_Profile_Field_Update.this,MyAccountActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account__profile__field__update);
        dbHelper = new SqlServerConnector();

        descriptionView = (TextView) findViewById(R.id.tvDesc2);
        valueInput = (EditText) findViewById(R.id.editTextField);
        updateButton = (Button) findViewById(R.id.btnUpdateProField);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new UpdateFieldTask().execute("");
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.pbbar);

        progressBar.setVisibility(View.GONE);

        // Keys are tried in the order First_Name, Last_Name, Phone, Email, Password, and the first
        // non-null one wins; the key doubles as the column name in the UPDATE. If none is present,
        // the label and input stay as laid out and currentField keeps its previous value.
        Bundle extras = getIntent().getExtras();
        String value = extras.getString("First_Name");
        if(value!=null) {
            valueInput.setText(value);
            descriptionView.setText("First Name");
            currentField = "First_Name";
        }
        else{
            value = extras.getString("Last_Name");
            if(value!=null) {
                valueInput.setText(value);
                descriptionView.setText("Last Name");
                currentField = "Last_Name";
            }
            else{
                value = extras.getString("Phone");
                if(value!=null) {
                    valueInput.setText(value);
                    descriptionView.setText("Phone");
                    currentField = "Phone";
                }
                else{
                    value = extras.getString("Email");
                    if(value!=null) {
                        valueInput.setText(value);
                        descriptionView.setText("Email");
                        currentField = "Email";
                    }
                    else {
                        value = extras.getString("Password");
                        if (value != null) {
                            valueInput.setText(value);
                            descriptionView.setText("Password");
                            currentField = "Password";
                        }
                    }
                }
            }
        }
    }

    /**
     * Field initialisers run when the task is constructed on the UI thread at tap time. So
     * newValue is the text in the box at that moment, and typing afterwards does not change what
     * is saved.
     */
    public class UpdateFieldTask extends AsyncTask<String, String, String>{
        String resultMessage="";
        Boolean success = false;
        String newValue =valueInput.getText().toString();
        String userId;

        /**
         * Declared before the initialiser block because Java runs initialisers in textual order;
         * the block reads prefs, which would still be null if it came first. A missing user_id is
         * sent as "not_provided".
         */
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        {
            userId = prefs.getString("user_id", "not_provided");
        }
        @Override
        protected String doInBackground(String ... params){
            // Blank or whitespace-only input skips the database entirely, and success stays false.
            if(newValue.trim().equals(""))
                resultMessage = "Please enter value to update.";
            else{
                // try-with-resources closes the connection on every path, including exceptions.
                try (Connection con = dbHelper.connect()) {
                    if (con == null) {
                        resultMessage = "Error in connection with SQL server";
                    } else {
                        // column name comes from a fixed set; the values are bound as parameters
                        String query = "update tbl_User set "+currentField+" = ? where User_ID=?";
                        Log.i("accountupdate",query);
                        PreparedStatement ps = con.prepareStatement(query);
                        ps.setString(1, newValue);
                        ps.setString(2, userId);

                        // With no row for this user nothing changed, and nothing is reported as updated.
                        success = ps.executeUpdate() > 0;
                        resultMessage = success ? "Updated Successfully" : "Error try again";
                    }
                } catch (Exception ex) {
                    success = false;
                    resultMessage = "Exceptions";
                    Log.e("ERRO",ex.getMessage());
                }
            }
            return resultMessage;
        }


        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground; re-enabling here undoes onPreExecute
            // whether the update worked or not.
            updateButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(Account_Profile_Field_Update.this,result,Toast.LENGTH_SHORT).show();
            if(success){
                SharedPreferences.Editor editor = prefs.edit();
                // These are reference comparisons. They match because currentField is assigned in
                // onCreate from these same literals, and Java interns string literals. First_Name
                // is stored under user_full_name.
                if(currentField == "First_Name")
                    editor.putString("user_full_name", newValue);
                if(currentField == "Last_Name")
                    editor.putString("user_last_name", newValue);
                if(currentField == "Phone")
                    editor.putString("user_phone", newValue);
                if(currentField == "Email")
                    editor.putString("user_email", newValue);
                if(currentField == "Password")
                    editor.putString("user_pass", newValue);
                // apply writes to disk asynchronously, but the in-memory preferences already hold
                // the new value when MyAccountActivity starts.
                editor.apply();
                resultMessage = "Updated Successfully";
                startActivity(new Intent(Account_Profile_Field_Update.this,MyAccountActivity.class));
                finish();
            }
            else{
                resultMessage = "Error try again";
            }
        }

        @Override
        protected void onPreExecute() {
            // Disabling the button stops a second tap from starting another task while one is
            // still running.
            updateButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
