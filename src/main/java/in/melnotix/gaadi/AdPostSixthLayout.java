/*
 * Final ad-posting screen, whose single button opens the user's ad list.
 */
package in.melnotix.gaadi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class AdPostSixthLayout extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_post_sixth_layout);
        Button btn_pre_ad = (Button) findViewById(R.id.btn_pre_ad);


        btn_pre_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the list on top of this screen; the activities from the ad flow are not
                // finished here.
                Intent i = new Intent(AdPostSixthLayout.this, MyAdPostListActivity.class);
                startActivity(i);

            }
        });
    }
}
