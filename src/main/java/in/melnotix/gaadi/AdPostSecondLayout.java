/*
 * Second ad-posting step: both vehicle-kind buttons store the same vehicle type in "MyPref" and
 * then open the third step, which reads it.
 */
package in.melnotix.gaadi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class AdPostSecondLayout extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_post_second_layout);
        Button motorcycleButton = (Button) findViewById(R.id.btn_motorcycle);
        Button scooterButton = (Button) findViewById(R.id.btn_scooter);


        motorcycleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // AdPostForthLayout reads this key and, for "Bike", hides color and fuel and
                // writes a fixed color id.
                editor.putString("vehicle_type", "Bike");
                editor.commit();

                Intent i = new Intent(AdPostSecondLayout.this, AdPostThirdLayout.class);
                startActivity(i);
            }
        });

        scooterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                SharedPreferences pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // Stores "Bike" as well, so a scooter goes through the later steps exactly like a
                // motorcycle.
                editor.putString("vehicle_type", "Bike");
                editor.commit();


                Intent i = new Intent(AdPostSecondLayout.this, AdPostThirdLayout.class);
                startActivity(i);
            }
        });
    }
}
