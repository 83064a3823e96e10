/*
 * First ad-posting screen. The car and bike buttons store the chosen type under "vehicle_type" in
 * the "MyPref" preferences, which AdPostFifthLayout reads and sends with the ad, and then open
 * AdPostThirdLayout. The back button opens SellActivity.
 */
package in.melnotix.gaadi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

public class AdPostFirstLayout extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_post_first_layout);
        ImageButton carButton = findViewById(R.id.btn_car_post);
        ImageButton bikeButton = findViewById(R.id.btn_bike_post);
        ImageButton backButton = findViewById(R.id.btn_back);
        carButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        SharedPreferences sharedPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("vehicle_type", "Car");
        // commit writes synchronously, so the type is stored before the next screen starts. A
        // later choice overwrites it.
        editor.commit();
                Intent carButtonIntent = new Intent(AdPostFirstLayout.this, AdPostThirdLayout.class);
                startActivity(carButtonIntent);
            }
        });
        bikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        SharedPreferences sharedPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("vehicle_type", "Bike");
        // This works like the car button but stores "Bike", which is later sent as Vehicle_Type.
        editor.commit();
                Intent bikeButtonIntent = new Intent(AdPostFirstLayout.this, AdPostThirdLayout.class);
                startActivity(bikeButtonIntent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts SellActivity without finishing this screen, so this screen stays below it
                // in the back stack.
                Intent backButtonIntent = new Intent(AdPostFirstLayout.this, SellActivity.class);
                startActivity(backButtonIntent);
            }
        });
    }
}
