/*
 * Shows the photos of one sale ad in a swipeable pager with a dot indicator. onCreate reads the ad
 * id saved under "adID" in "MyPref" and calls loadAdImages, which POSTs it as Sale_Info_ID and
 * returns at once. The response arrives on an OkHttp worker thread, and the view updates are
 * posted back to the UI thread. The back button just finishes the screen.
 */
package in.melnotix.gaadi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.melnotix.gaadi.adapter.ImagePagerAdapter;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdImagesActivity extends AppCompatActivity {

    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Static, so it is shared by every instance of this screen; it is cleared before each refill
     * so images from a previous ad do not remain.
     */
    static ArrayList<String> imageUrls = new ArrayList<>();
    ProgressBar progressBar;
    ImageButton backButton;
    String adId;
    private final OkHttpClient httpClient = new OkHttpClient();
    void loadAdImages() throws IOException {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("Sale_Info_ID", adId);
        FormBody formBody = formBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url("https://data.example/api/listing/ad_images");
        builder.post(formBody);
        Request request = builder.build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread, since string() blocks on I/O. Only
                // the finished text is handed to the UI thread.
                final String responseString = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageUrls.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            JSONArray data = jsonObject.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                // Each URL is the fixed image prefix plus Image_File. optString
                                // gives "" for a missing key, so such an entry becomes the bare
                                // prefix.
                                String file = "http://data.example/images/Sale_Post/"+data.getJSONObject(i).optString("Image_File");
                                imageUrls.add(file);

                                Log.e("img",file);
                            }

                            ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(imageUrls, getBaseContext());
                            viewPager.setAdapter(imagePagerAdapter);
                            // Passing true lets the indicator refresh itself when the adapter's
                            // contents change.
                            tabLayout.setupWithViewPager(viewPager,true);

                            progressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_images);
        tabLayout = (TabLayout) findViewById(R.id.viewpager_indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_ad);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // If no ad id was saved, "not_provided" is sent as the id.
        adId = prefs.getString("adID", "not_provided");
        try {
            loadAdImages();
        } catch (IOException e) {
            e.printStackTrace();
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
