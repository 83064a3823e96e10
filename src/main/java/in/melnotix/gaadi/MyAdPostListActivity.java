package in.melnotix.gaadi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import in.melnotix.gaadi.adapter.MyAdPostAdapter;
import in.melnotix.gaadi.r.MyAdPostItem;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAdPostListActivity extends AppCompatActivity {

    Button btnPostAd;
    private static RecyclerView recyclerView;
    Button btnMyAccount;
    Button btnHome;
    Button btnSell;
    ProgressBar progressBar;
    public static View.OnClickListener itemClickListener;

    private DatabaseReference databaseRef;
    RequestBody formBody;
    Request request;
    String userId;

    Button btnChat;

    private FirebaseAuth firebaseAuth;
    private String uid;
    ImageButton btnBack;
    FirebaseUser currentUser;
    LinearLayout noAdLayout;

    private static String skipLoginStatus;

    private final OkHttpClient httpClient = new OkHttpClient();

    // Parallel lists, one entry per ad returned by the listing API
    static ArrayList<String> adTitles =new ArrayList<>();
    static ArrayList<String> adPrices =new ArrayList<>();
    static ArrayList<String> adModelYears =new ArrayList<>();
    static ArrayList<String> adSaleInfoIds =new ArrayList<>();
    static ArrayList<String> adKmDriven =new ArrayList<>();
    static ArrayList<String> adCreateDates =new ArrayList<>();

    static ArrayList<String> adStatuses =new ArrayList<>();
    static ArrayList<String> adViews =new ArrayList<>();
    static ArrayList<String> adImageUrls =new ArrayList<>();

    public static String formatDate(String inputDate){

        Date parsed = null;
        String outputDate = "";

        SimpleDateFormat df_input = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
        SimpleDateFormat df_output = new SimpleDateFormat("dd/MMM");

        try {
            parsed = df_input.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(parsed == null) return "";

        outputDate = df_output.format(parsed);

        return outputDate;
    }

    private void setupRecyclerView(){

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ArrayList<MyAdPostItem> ads = buildAdList();

        RecyclerView.Adapter adapter = new MyAdPostAdapter(ads,getApplicationContext());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    private void loadBannerAd(){

        AdView adView = new AdView(this, getString(R.string.rectangle_banner_id), AdSize.RECTANGLE_HEIGHT_250);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Toast.makeText(MyAdPostListActivity.this,"Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(adListener).build();
        adView.loadAd(loadAdConfig);
    }

    private ArrayList buildAdList(){

        ArrayList<MyAdPostItem> adList = new ArrayList();

        for(int i = 0;i< adTitles.size();i++){
            MyAdPostItem adItem = new MyAdPostItem();
            adItem.setTitle(adTitles.get(i));
            adItem.setPrice(adPrices.get(i));
            adItem.setYear(adModelYears.get(i));
            adItem.setKmDriven(adKmDriven.get(i));
            adItem.setAdId(adSaleInfoIds.get(i));
            adItem.setDate(adCreateDates.get(i));
            adItem.setStatus(adStatuses.get(i));
            adItem.setViews(adViews.get(i));
            adItem.setImageUrl(adImageUrls.get(i));
            adList.add(adItem);
        }

        return adList;
    }

    void fetchUserAds() throws IOException {



            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String body = response.body().string();

                        progressBar.setVisibility(View.VISIBLE);
                    adTitles.clear();
                    adPrices.clear();
                    adModelYears.clear();
                    adKmDriven.clear();
                    adStatuses.clear();
                    adViews.clear();
                    adImageUrls.clear();
                    adSaleInfoIds.clear();
                    adCreateDates.clear();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Boolean adFound = false;

                                try {

                                    JSONObject root = new JSONObject(body);
                                    JSONArray adArray = root.optJSONArray("data");
                                    String msg = root.optString("message");
                                    String status = root.optString("status");
                                    if(msg.equals("NO USER AD FOUND FOR GIVEN FILTER") ){

                                        Toast.makeText(MyAdPostListActivity.this, "No Ad Post Yet", Toast.LENGTH_SHORT).show();
                                    }


                                    if (status.equals("true")) {
                                        for (int i = 0; i < adArray.length(); i++) {
                                            JSONObject object = adArray.getJSONObject(i);
                                            String saleInfoId = object.optString("Sale_Info_ID");
                                            adTitles.add(object.optString("Ad_Title"));
                                            NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
                                            adPrices.add(Rupees.format(formatter, object.optString("Price")));




                                            adModelYears.add(object.optString("Model_Year"));
                                            adSaleInfoIds.add(object.optString("Sale_Info_ID"));
                                            adKmDriven.add(object.optString("KM_Driven"));
                                            adStatuses.add(object.optString("Status"));
                                            adViews.add(object.optString("Ad_Views"));
                                            adCreateDates.add(formatDate(object.optString("Create_Date")));
                                            adImageUrls.add("http://backend.example/images/Sale_Post/" + object.optString("img_path"));
                                            adFound = true;


                                        }
                                    }
                                } catch (
                                        JSONException e) {
                                    e.printStackTrace();
                                }
                                setupRecyclerView();
                                progressBar.setVisibility(View.GONE);
                                if(!adFound){

                                        noAdLayout.setVisibility(View.VISIBLE);

                                }
                            }
                        });

                }

                @Override
                public void onFailure(Call call, IOException e) {
                    call.cancel();
                }
            });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ad_post_list);

        firebaseAuth = FirebaseAuth.getInstance();
        currentUser = firebaseAuth.getCurrentUser();

        AudienceNetworkAds.initialize(this);
        itemClickListener = new AdItemClickListener(this);

         noAdLayout = (LinearLayout) findViewById(R.id.my_ad_linear);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        skipLoginStatus = pref.getString("skip_login", "not_provided");
        recyclerView = (RecyclerView) findViewById(R.id.my_ad_post_list_layout_recyclerview);
        btnMyAccount = (Button) findViewById(R.id.btn_myAccount);
        btnHome = (Button) findViewById(R.id.btn_home);
        btnSell = (Button) findViewById(R.id.btn_sell);
        progressBar = findViewById(R.id.pb_all_ad);
        btnChat = findViewById(R.id.btn_chat);
        btnBack = findViewById(R.id.btn_back_myad);
        Button btnMyAd = (Button) findViewById(R.id.btn_my_ad);
        btnPostAd = (Button) findViewById(R.id.my_ad_list_post);
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        String iconState = pref.getString("icon_change", "not_provided");
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        userId = pref.getString("user_id", "not_provided");


        String sql = "select VC.*,M.*,B.*,C.*,BT.*,VC.Status as Sale_Info_Status,VC.Create_Date as Sale_Info_Create_Date,VC.Modified_Date as Sale_Info_Modified_Date from tbl_Sale_Info VC "
                + " join tbl_Brand B on VC.Brand_ID=B.Brand_ID"
                + " join tbl_Model M on VC.Model_ID=M.Model_ID "
                + " join tbl_Color C on VC.Color_ID=C.Color_ID "
                + " join tbl_Body_Type BT on VC.Body_Type_ID=BT.Body_Type_ID "
                + " where VC.User_ID='"+userId+"'"
                + " order By VC.Create_Date desc";


        formBody = new FormBody.Builder()
                .add("User_id", userId)
                .build();
        Request.Builder requestBuilder = new Request.Builder()
                .url("https://backend.example/api/listing/user_ad_listing")
                .post(formBody);
        request = requestBuilder.build();
        Log.e("userid",userId);

        try {
            fetchUserAds();
        } catch (IOException ex) {
            ex.printStackTrace();
        }


        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(MyAdPostListActivity.this, MainActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MyAdPostListActivity.this.startActivity(myIntent);
            }
        });

        btnMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(MyAdPostListActivity.this, MyAccountActivity.class);
                MyAdPostListActivity.this.startActivity(myIntent);
            }
        });

        btnSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(MyAdPostListActivity.this, SellActivity.class);
                MyAdPostListActivity.this.startActivity(myIntent);
            }
        });



        btnPostAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent;
                if ("true".equals(skipLoginStatus)) {
                    myIntent = new Intent(MyAdPostListActivity.this, SignUpAllActivity.class);
                } else if ("false".equals(skipLoginStatus)) {
                    myIntent = new Intent(MyAdPostListActivity.this, AdPostFirstLayout.class);
                }
                else{
                    return;
                }
                MyAdPostListActivity.this.startActivity(myIntent);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MyAdPostListActivity.this, MainActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MyAdPostListActivity.this.startActivity(myIntent);
            }
        });

        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MyAdPostListActivity.this, MainActivityChat.class);
                MyAdPostListActivity.this.startActivity(myIntent);
            }
        });

        loadBannerAd();

    }

    static class AdItemClickListener implements View.OnClickListener {
        final Context context;

        public AdItemClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            openAdDetails(view);
        }

        private void openAdDetails(View view) {
            int selectedItemPosition = recyclerView.getChildAdapterPosition(view);
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(selectedItemPosition);
            TextView adIdView = (TextView) viewHolder.itemView.findViewById(R.id.my_ad_post_list_ad_id);
            String selectedAdId = (String) adIdView.getText();
            Log.e("adID",selectedAdId);

            SharedPreferences.Editor edit = context.getSharedPreferences("MyPref", MODE_PRIVATE).edit();

            edit.putString("adID",selectedAdId);
            edit.commit();

            Intent intent = new Intent(context.getApplicationContext(), MyAdProductDetailsActivity.class);
            intent.putExtra("adID", selectedAdId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

            if (currentUser != null) {

                databaseRef = FirebaseDatabase.getInstance().getReference();
                databaseRef.keepSynced(true);
                uid = firebaseAuth.getCurrentUser().getUid();



                databaseRef.child("Users").child(uid).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.hasChild("total_unread_message")){


                            if(Integer.parseInt(dataSnapshot.child("total_unread_message").getValue().toString())>0)
                            {
                                Drawable chatRead = getResources().getDrawable(R.drawable.icon_unread_message_24);
                                btnChat.setCompoundDrawablesWithIntrinsicBounds( null, chatRead, null, null);
                            }
                            else
                            {
                                Drawable chatRead = getResources().getDrawable(R.drawable.ic_chat);
                                btnChat.setCompoundDrawablesWithIntrinsicBounds( null, chatRead, null, null);
                            }


                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }

    }
}
