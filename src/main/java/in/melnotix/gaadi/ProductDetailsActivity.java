/*
 * Shows one vehicle listing, fetched from the listing server by the ad id in the launching intent,
 * and lets the viewer phone the seller or open a chat tied to this ad. loadAdDetails chains three
 * HTTP posts: details, then images, then a view count. Each reply is parsed on the UI thread,
 * where it fills the fields and views. The chat button either writes paired AdChat entries to the
 * realtime database and opens ChatActivity, or, when the seller has no chat uid yet, runs
 * registerUser, then updateFirebaseUserId, then signInAndChat. That chain creates the seller's
 * account, reports its uid to the server, signs the viewer back in and writes the same entries.
 * Static fields carry the ad id, the image list and the uids between these asynchronous callbacks,
 * and every instance of the activity shares them.
 */
package in.melnotix.gaadi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import in.melnotix.gaadi.adapter.ImagePagerAdapter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsActivity extends AppCompatActivity {

  /**
   * Ad id read from the launching intent in onCreate and sent with every listing request. Because
   * it is static, opening a second instance of this screen overwrites it for the first one too.
   */
  static String adId;

  /**
   * Uid of the account that registerUser just created. After the viewer signs back in,
   * signInAndChat uses it as the other party of the chat.
   */
  static String currentUid;

  /**
   * Viewer's email, captured in onCreate only when someone is signed in. signInAndChat uses it to
   * sign the viewer back in after the seller's account is created.
   */
  private static String currentUserEmail;

  /**
   * Seller's chat uid from the details reply. An empty string means the seller has no chat
   * account, which sends the chat button down the registration path. updateFirebaseUserId replaces
   * it with the newly created uid.
   */
  private static String ownerFirebaseUid;

  /**
   * Database root; every chat entry is written below it under paths that start with AdChat.
   */
  private DatabaseReference chatRootReference;

  /**
   * Signed-in user, read once in onCreate. The chat button branches on this value and never
   * re-reads it.
   */
  private FirebaseUser currentUser;

  /**
   * Points at Users/<uid> of the account registerUser creates; its profile map is written there.
   */
  private DatabaseReference currentUserReference;

  private FirebaseAuth firebaseAuth;
  private ProgressDialog progressDialog;

  /**
   * Users node; signInAndChat stores this device's token under Users/<uid>/device_token.
   */
  private DatabaseReference usersReference;

  private ViewPager imagesPager;
  Button callButton;
  Button whatsappButton;
  /**
   * One client serves every request made here, so they share its connection pool and dispatcher
   * threads.
   */
  private final OkHttpClient httpClient = new OkHttpClient();

  /**
   * The mileage and fuel views are hidden in onCreate but are still given text when the details
   * arrive.
   */
  TextView mileageTextView;
  TextView mileageTitleView;
  TextView fuelTextView;
  TextView fuelTitleView;

  private AdView adView;

  /**
   * Full image URLs of the shown ad, in reply order. The images reply clears and refills it, and
   * its first entry becomes the chat picture. It is static, so all instances share it.
   */
  static ArrayList<String> imageUrls = new ArrayList<>();
  TabLayout imageIndicator;
  ProgressBar productProgress;
  ImageButton backButton;

  /**
   * Listing fields, all overwritten from the details reply; they stay null until that reply has
   * been parsed.
   */
  String adTitle;
  String price;
  String brand;
  String modelName;
  String modelYear;
  String mileage;
  String fuelType;
  String kmDriven;
  String location;
  String shortDescription;
  String userName;
  String createDate;
  String contactPhone;

  /**
   * email is the seller's address and decides whether a chat account can be made for them. userId
   * is the seller's server id, which updateFirebaseUserId sends back.
   */
  String email;
  String userCreatedDate;
  String userId;

  /**
   * Creates a chat account for the ad's seller, using the seller's name and email. Firebase Auth
   * signs in the new account on success, so the viewer is no longer signed in from here until
   * signInAndChat runs. On failure the dialog is hidden and a toast is shown.
   */
  private void registerUser(final String displayName, final String email, String password) {
    firebaseAuth.createUserWithEmailAndPassword(email, password)
        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
          @Override
          public void onComplete(Task<AuthResult> task) {
            if (task.isSuccessful()) {
              Log.d("Lapit", "createUserWithEmail:success");

              // After a successful create the current user is the new account, so this is the
              // seller's new uid, not the viewer's.
              currentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
              Log.e("uid","register_firebase_user_firebaseuUID:" + currentUid);
              // This device's messaging token is stored as the new account's device_token.
              String token_id = FirebaseInstanceId.getInstance().getToken();
              String userRootPath = "Users";
              currentUserReference = FirebaseDatabase.getInstance().getReference().child(userRootPath).child(currentUid);
              // Whole seconds since the epoch as text; integer division drops the milliseconds, so
              // 12,345 ms becomes "12".
              String online_status = Long.valueOf(System.currentTimeMillis() / 1000).toString();

              Map userMap = new HashMap();
              userMap.put("name", displayName);
              userMap.put("status", "hey there,I am using Lapit Chat App");
              userMap.put("image", "default");
              userMap.put("thumb_image", "default");
              userMap.put("device_token", token_id);
              userMap.put("online", online_status);

              // The server is told the new uid only after the profile write succeeds. That call
              // then continues the chain into signInAndChat.
              currentUserReference.setValue(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                  if (task.isSuccessful()) {
                    try {
                      updateFirebaseUserId(currentUid);
                    } catch (IOException e) {
                      e.printStackTrace();
                    }
                  }
                }

              });
            }
            else {
              progressDialog.hide();
              Log.d("Lapit", "createUserWithEmail:failure", task.getException());
              Toast.makeText(ProductDetailsActivity.this, "Authentication failed registering. ",
                  Toast.LENGTH_SHORT).show();
            }

          }
        });
  }

  /**
   * Parses a server timestamp laid out as month/day/year and 12-hour time, then returns
   * day/abbreviated month in the default locale. Null input or input that fails to parse gives an
   * empty string.
   */
  public static String formatDayMonth(String dateStr) {
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
    Date date = null;
    try {
      // A parse failure is only logged; date stays null and the empty-string return below handles
      // it.
      date = dateStr == null ? null : sdf.parse(dateStr);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    if (date == null) {
      return "";
    }
    sdf = new SimpleDateFormat("dd/MMM");
    return sdf.format(date);
  }


  /**
   * Same parsing as formatDayMonth, but the output is the abbreviated month and four-digit year.
   * It is used for the seller's account creation date.
   */
  public static String formatMonthYear(String dateStr) {
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
    Date date = null;
    try {
      date = dateStr == null ? null : sdf.parse(dateStr);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    if (date == null) {
      return "";
    }
    sdf = new SimpleDateFormat("MMM yyyy");
    return sdf.format(date);
  }

  /** A request that got no reply: the wait ends and the user is told. */
  private void requestUnreachable() {
    // Callers are OkHttp failure callbacks running on a background thread, so the dialog and the
    // toast are posted to the main thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        hideProgress();
        Toast.makeText(ProductDetailsActivity.this, "No internet connection!!!!", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /** The chat list's picture of this ad: its first one, or the default while it has none. */
  private String chatImageUrl() {
    return imageUrls.isEmpty() ? "default" : imageUrls.get(0);
  }

  /**
   * hide keeps the dialog object, so showProgress can reuse it. The null check makes this harmless
   * before any dialog exists.
   */
  private void hideProgress(){
    if(progressDialog!=null && progressDialog.isShowing()){
      progressDialog.hide();
    }
  }

  private void showProgress(){
    // The dialog is created lazily on first use and reused afterwards.
    if(progressDialog==null){
      progressDialog = new ProgressDialog(this);
      progressDialog.setMessage(getString(R.string.loading));
      progressDialog.setIndeterminate(true);
      // Touches outside the dialog do not close it; only hideProgress does.
      progressDialog.setCanceledOnTouchOutside(false);
    }
    progressDialog.show();
  }

  /**
   * Signs in with the given credentials, then chains three steps, each waiting on the one before:
   * store this device's token under Users/<uid>, write the paired AdChat entries between the
   * signed-in uid and currentUid, and open ChatActivity with currentUid as the partner. An
   * authentication failure hides the dialog and shows a toast.
   */
  public void signInAndChat(String email, String password) {
    firebaseAuth.signInWithEmailAndPassword(email, password)
        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
          @Override
          public void onComplete(Task<AuthResult> task) {
            if ( task.isSuccessful() ) {

              showProgress();

              // The chat date is stored as localized date-time text, not as a number.
              String last_message_date = DateFormat.getDateTimeInstance().format(new Date());
              String registration_id = FirebaseInstanceId.getInstance().getToken();
              // Uid of the account just signed in, which is the viewer.
              final String uid = firebaseAuth.getCurrentUser().getUid();
              usersReference.child(uid)
                  .child("device_token").setValue(registration_id)
                  .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                      if (task.isSuccessful()) {

                        Map group_map = new HashMap();
                        String adImageUrl = chatImageUrl();
                        // Each side gets an entry keyed by the other uid followed by the ad id.
                        // For example, uid "u1", currentUid "o2" and ad "7" give AdChat/u1/o27/...
                        // and AdChat/o2/u17/...
                        group_map.put("AdChat/" + uid + "/" + currentUid + adId + "/date", last_message_date);
                        group_map.put("AdChat/" + currentUid + "/" + uid + adId + "/date", last_message_date);
                        group_map.put("AdChat/" + uid + "/" + currentUid + adId + "/uid", currentUid);
                        group_map.put("AdChat/" + currentUid + "/" + uid + adId + "/uid", uid);
                        group_map.put("AdChat/" + uid + "/" + currentUid + adId + "/ad_id", adId);
                        group_map.put("AdChat/" + currentUid + "/" + uid + adId + "/ad_id", adId);
                        // The chat title joins the ad title, brand and model with single spaces.
                        group_map.put("AdChat/" + uid + "/" + currentUid + adId + "/ad_title", adTitle + " " + brand + " " + modelName);
                        group_map.put("AdChat/" + currentUid + "/" + uid + adId + "/ad_title", adTitle + " " + brand + " " + modelName);
                        group_map.put("AdChat/" + uid + "/" + currentUid + adId + "/ad_image_url", adImageUrl);
                        group_map.put("AdChat/" + currentUid + "/" + uid + adId + "/ad_image_url", adImageUrl);

                        // One updateChildren call writes all ten paths together, so both users'
                        // chat lists get the entry in the same write.
                        chatRootReference.updateChildren(group_map, new DatabaseReference.CompletionListener() {
                          @Override
                          public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError == null) {
                              // The partner passed on is currentUid, the seller's newly created
                              // account.
                              Intent chatDialogIntent = new Intent(ProductDetailsActivity.this, ChatActivity.class);
                              chatDialogIntent.putExtra("user_id", currentUid);
                              chatDialogIntent.putExtra("ad_id", adId);
                              chatDialogIntent.putExtra("user_name", userName);
                              chatDialogIntent.putExtra("user_thumb_image", "default");
                              startActivity(chatDialogIntent);
                              hideProgress();
                            }
                            else {
                              String error = databaseError.getMessage();
                              Toast.makeText(ProductDetailsActivity.this,error,Toast.LENGTH_SHORT ).show();
                            }
                          }
                        });

                      }
                      else {
                        Log.d("Lapit", "There is a problem in setting a token id in the database");
                      }

                    }

                  });


            }
            else {
              hideProgress();
              Toast.makeText(ProductDetailsActivity.this, "Authentication failed loging",
                  Toast.LENGTH_SHORT).show();
            }


          }


        });

  }

  /**
   * Requests the listing's details, then from that reply requests its images, and from the images
   * reply posts a view count. Every reply is read on OkHttp's background thread and handled inside
   * runOnUiThread, because the handlers touch views. A failed details request cancels the call and
   * tells the user; failed image or count requests are only cancelled.
   */
  void loadAdDetails() throws IOException {

    FormBody.Builder formBuilder = new FormBody.Builder();

    // The ad id is sent as a form-encoded POST field.
    formBuilder.add("Sale_Info_ID", adId);

    FormBody formBody = formBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();

    requestBuilder.url("https://data.marketplace.example/api/listing/add_listing_details");

    requestBuilder.post(formBody);

    Request request = requestBuilder.build();

    httpClient.newCall(request).enqueue(new Callback() {
      @Override
      public void onResponse(Call call, final Response response) throws IOException {
        // The body is read on the callback thread before posting to the UI thread; string()
        // consumes it, so it can be read only once.
        final String myResponse = response.body().string();
        ProductDetailsActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {

            try {

              JSONObject jObject = new JSONObject(myResponse);

              JSONArray jsonArray = jObject.getJSONArray("data");

              // Each element of data overwrites the same fields, so with several elements the last
              // one wins, and each element fires its own images request.
              for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // The raw price string is handed to Rupees.format together with an Indian-English
                // currency formatter.
                Format format = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
                price = Rupees.format(format, jsonObject.optString("Price"));

                brand = jsonObject.optString("Brand_Name");
                modelName = jsonObject.optString("Model_Name");
                modelYear = jsonObject.optString("Model_Year");
                mileage = jsonObject.optString("Mileage");
                fuelType = jsonObject.optString("Fuel_Type");
                kmDriven = jsonObject.optString("KM_Driven");
                location = jsonObject.optString("Contact_Location");
                shortDescription = jsonObject.optString("Short_Description");
                createDate = jsonObject.optString("Create_Date");
                contactPhone = jsonObject.optString("Contact_Phone");
                userName = jsonObject.optString("First_Name");
                adTitle = jsonObject.optString("Ad_Title");
                userCreatedDate = jsonObject.optString("user_created_Date");
                // optString gives an empty string for a missing key, and the chat button treats
                // that as "seller has no chat account".
                ownerFirebaseUid = jsonObject.optString("Firebase_UserID");
                email = jsonObject.optString("Email");
                userId = jsonObject.optString("User_ID");

                Log.e("date", createDate);

                FormBody.Builder formBuilder = new FormBody.Builder();

                formBuilder.add("Sale_Info_ID", adId);

                FormBody formBody = formBuilder.build();

                Request.Builder requestBuilder = new Request.Builder();

                requestBuilder.url("https://data.marketplace.example/api/listing/ad_images");

                requestBuilder.post(formBody);

                Request imagesRequest = requestBuilder.build();

                httpClient.newCall(imagesRequest).enqueue(new Callback() {
                  @Override
                  public void onResponse(Call call, final Response response) throws IOException {
                    // The list is cleared on the callback thread before the UI runnable appends
                    // the new URLs.
                    imageUrls.clear();
                    final String myResponse = response.body().string();
                    ProductDetailsActivity.this.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {

                        try {

                          JSONObject jObject = new JSONObject(myResponse);

                          JSONArray jsonArray = jObject.getJSONArray("data");

                          for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObjects = jsonArray.getJSONObject(i);
                            // Each Image_File name is appended to a fixed image-folder prefix to
                            // form the full URL.
                            String imageUrl = "http://data.marketplace.example/images/Sale_Post/" + jObjects.optString("Image_File");
                            imageUrls.add(imageUrl);
                            Log.e("img", imageUrl);
                          }

                          // The adapter receives the static list itself; setupWithViewPager with
                          // autoRefresh set makes one indicator tab per page and rebuilds them
                          // when the adapter changes.
                          ImagePagerAdapter adapter = new ImagePagerAdapter(imageUrls, getBaseContext());
                          imagesPager.setAdapter(adapter);
                          imageIndicator.setupWithViewPager(imagesPager, true);

                          // Report the view of this ad; the response is not used
                          FormBody.Builder formBuilder = new FormBody.Builder();

                          formBuilder.add("Sale_Info_ID", adId);

                          FormBody formBody = formBuilder.build();

                          Request.Builder requestBuilder = new Request.Builder();

                          requestBuilder.url("https://data.marketplace.example/api/listing/ad_view_count");

                          requestBuilder.post(formBody);

                          Request viewCountRequest = requestBuilder.build();

                          // The view count is posted only after the images reply has been parsed,
                          // so a failed or unparsable images reply means no count is posted.
                          httpClient.newCall(viewCountRequest).enqueue(new Callback() {
                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {
                              final String myResponse = response.body().string();
                              ProductDetailsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                  try {

                                    JSONObject jObject = new JSONObject(myResponse);

                                    // The reply is parsed but its contents are discarded; only a
                                    // JSON failure is logged.
                                    JSONArray jsonArray = jObject.optJSONArray("data");

                                  }
                                  catch (JSONException e) {
                                    e.printStackTrace();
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
                        catch (JSONException e) {
                          e.printStackTrace();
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

            }
            catch (JSONException e) {
              e.printStackTrace();
            }

            // The views are filled even when the JSON parsing above failed, using whatever the
            // fields hold at that point.
            TextView priceTextView = (TextView) findViewById(R.id.txt_price);
            TextView dateTextView = (TextView) findViewById(R.id.txt_date);
            TextView shortDescriptionTextView = (TextView) findViewById(R.id.txt_short_description);
            TextView yearTextView = (TextView) findViewById(R.id.txt_year);
            TextView kmDrivenTextView = (TextView) findViewById(R.id.txt_km_driven);
            TextView locationTextView = (TextView) findViewById(R.id.txt_address);
            TextView descriptionTextView = (TextView) findViewById(R.id.txt_description1);
            TextView brandTextView = (TextView) findViewById(R.id.txt_brand_typel);
            TextView modelNameTextView = (TextView) findViewById(R.id.txt_model_type1);
            TextView modelYearTextView = (TextView) findViewById(R.id.txt_year1);
            TextView kmDrivenTextView2 = (TextView) findViewById(R.id.txt_km_driven1);
            TextView usernameTextView = (TextView) findViewById(R.id.txt_user_name);
            TextView userCreatedDateTextView = (TextView) findViewById(R.id.txt_user_cr_date);
            TextView ownerFirebaseUidTextView = (TextView) findViewById(R.id.txt_firebase_uid);

            priceTextView.setText(price);
            brandTextView.setText(brand);
            dateTextView.setText(formatDayMonth(createDate));
            shortDescriptionTextView.setText(adTitle);
            yearTextView.setText(modelYear);
            kmDrivenTextView.setText(kmDriven);
            locationTextView.setText(location);
            descriptionTextView.setText(shortDescription);
            modelNameTextView.setText(modelName);
            modelYearTextView.setText(modelYear);
            // These views stay hidden (set GONE in onCreate), but they are still given their
            // values.
            mileageTextView.setText(mileage);
            fuelTextView.setText(fuelType);
            kmDrivenTextView2.setText(kmDriven);
            usernameTextView.setText(userName);
            ownerFirebaseUidTextView.setText(ownerFirebaseUid);
            userCreatedDateTextView.setText(formatMonthYear(userCreatedDate));

            Log.e("Email", String.valueOf(email));

            // Both button listeners are set only here, so the buttons do nothing until the details
            // reply has been handled.
            callButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the seller's number filled in; it does not
                // place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", contactPhone, null));
                startActivity(intent);
              }
            });

            whatsappButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                Intent chatIntent;

                // Three cases when signed in: chat with a seller who has a uid, refuse when the ad
                // is the viewer's own, or handle a seller with no uid. With no signed-in user, the
                // sign-up screen opens.
                if (currentUser != null) {

                  // The dialog is shown before branching; each outcome that finishes is
                  // responsible for hiding it.
                  showProgress();

                  String last_message_date = DateFormat.getDateTimeInstance().format(new Date());

                  // A chat is written only when the seller has a uid and it differs from the
                  // viewer's.
                  if (!currentUser.getUid().equals(ownerFirebaseUid) && ownerFirebaseUid.length() > 0) {

                    Map group_map = new HashMap();
                    String adImageUrl = chatImageUrl();

                    // The same paired AdChat layout as in signInAndChat, but with the signed-in
                    // viewer as one side and the seller as the other.
                    group_map.put("AdChat/" + currentUser.getUid()+ "/" + ownerFirebaseUid + adId + "/date", last_message_date);
                    group_map.put("AdChat/" + ownerFirebaseUid + "/" + currentUser.getUid() + adId + "/date", last_message_date);
                    group_map.put("AdChat/" + currentUser.getUid()+ "/" + ownerFirebaseUid + adId + "/uid", ownerFirebaseUid);
                    group_map.put("AdChat/" + ownerFirebaseUid + "/" + currentUser.getUid() + adId + "/uid", currentUser.getUid());
                    group_map.put("AdChat/" + currentUser.getUid()+ "/" + ownerFirebaseUid + adId + "/ad_id", adId);
                    group_map.put("AdChat/" + ownerFirebaseUid + "/" + currentUser.getUid() + adId + "/ad_id", adId);
                    group_map.put("AdChat/"+ currentUser.getUid() + "/" + ownerFirebaseUid + adId + "/ad_title", adTitle + " " + brand + " " +modelName);
                    group_map.put("AdChat/"+ ownerFirebaseUid + "/" + currentUser.getUid() + adId + "/ad_title", adTitle + " " + brand + " " +modelName);
                    group_map.put("AdChat/"+ currentUser.getUid() + "/" + ownerFirebaseUid + adId + "/ad_image_url", adImageUrl);
                    group_map.put("AdChat/"+ ownerFirebaseUid + "/" + currentUser.getUid() + adId + "/ad_image_url", adImageUrl);

                    chatRootReference.updateChildren(group_map, new DatabaseReference.CompletionListener() {
                      @Override
                      public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError == null) {
                          Intent chatDialogIntent = new Intent(ProductDetailsActivity.this, ChatActivity.class);
                          // Here the chat partner is the seller's existing uid.
                          chatDialogIntent.putExtra("user_id", ownerFirebaseUid);
                          chatDialogIntent.putExtra("ad_id", adId);
                          chatDialogIntent.putExtra("user_name", userName);
                          chatDialogIntent.putExtra("user_thumb_image", "default");
                          startActivity(chatDialogIntent);
                          hideProgress();
                        }
                        else {
                          String error = databaseError.getMessage();
                          Toast.makeText(ProductDetailsActivity.this,error,Toast.LENGTH_SHORT ).show();
                        }
                      }
                    });

                  }
                  else if (currentUser.getUid().equals(ownerFirebaseUid)) {
                    Toast.makeText(ProductDetailsActivity.this, "Ad posted by you. Can't Chat.",
                        Toast.LENGTH_SHORT).show();
                    hideProgress();
                  }
                  else {

                    // The ad owner has no chat account yet: sign out and create one for them
                    if (ownerFirebaseUid.length() == 0 && email.length() > 2) {
                      // Signing out first clears the viewer's session before registerUser signs in
                      // the new account. signInAndChat later signs the viewer back in with
                      // currentUserEmail.
                      firebaseAuth.signOut();
                      registerUser(userName, email, "PLACEHOLDER_PASSWORD");
                    }
                    else if (ownerFirebaseUid.length()==0 && email.equals(".")) {
                      Toast.makeText(ProductDetailsActivity.this, "Call user. Chat not available.",
                          Toast.LENGTH_LONG).show();
                      hideProgress();
                    }

                  }

                }
                else if (currentUser == null) {
                  // With no signed-in user, the chat button leads to the sign-up screen instead.
                  chatIntent = new Intent(ProductDetailsActivity.this, SignUpAllActivity.class);
                  startActivity(chatIntent);
                }

              }

            });

            // Hides the dialog that onCreate showed, now that the details are on screen.
            hideProgress();

          }
        });
      }

      @Override
      public void onFailure(Call call, IOException e) {
        call.cancel();
        // A failed details request only logs nothing else here; requestUnreachable hides the
        // dialog and tells the user there is no connection.
        requestUnreachable();
      }
    });

  }

  /**
   * Posts the seller's server User_ID together with the newly created chat uid. Once any reply
   * arrives, it records that uid as ownerFirebaseUid and calls signInAndChat to sign the viewer
   * back in. A network failure cancels the call and shows the no-connection message.
   */
  void updateFirebaseUserId(final String firebaseUid) throws IOException {
    FormBody.Builder formBuilder = new FormBody.Builder();

    formBuilder.add("User_ID", userId);
    formBuilder.add("Firebase_UserID", firebaseUid);

    FormBody formBody = formBuilder.build();

    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url("https://data.marketplace.example/api/user/update_firebase_userid");
    requestBuilder.post(formBody);

    Request request = requestBuilder.build();

    httpClient.newCall(request).enqueue(new Callback() {
      @Override
      public void onResponse(Call call, final Response response) throws IOException {
        // The body is read but never parsed, so any HTTP reply, whatever its status, counts as
        // done.
        final String myResponse = response.body().string();
        ProductDetailsActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ownerFirebaseUid = firebaseUid;
            signInAndChat(currentUserEmail, "PLACEHOLDER_PASSWORD");
          }
        });
      }

      @Override
      public void onFailure(Call call, IOException e) {
        call.cancel();
        requestUnreachable();
      }

    });

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_product_details);

    firebaseAuth = FirebaseAuth.getInstance();
    // The listing to show comes from the intent extra "adID".
    adId = getIntent().getExtras().getString("adID");

    imagesPager = (ViewPager) findViewById(R.id.product_images_viewpager);
    productProgress = (ProgressBar) findViewById(R.id.pb_product_details);

    imageIndicator = (TabLayout) findViewById(R.id.viewpager_indicator);
    callButton = (Button) findViewById(R.id.btn_phone_call);
    whatsappButton = (Button) findViewById(R.id.btn_whatsapp);
    backButton = (ImageButton) findViewById(R.id.btn_back_myad);
    usersReference = FirebaseDatabase.getInstance().getReference().child("Users");
    chatRootReference = FirebaseDatabase.getInstance().getReference();
    // Read once; the chat button relies on this snapshot for the rest of the screen's life.
    currentUser = firebaseAuth.getCurrentUser();

    // The ads SDK is initialized with the app id resource before the banner at the end is loaded.
    MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

    if (currentUser != null) {
      currentUserEmail = currentUser.getEmail();
    }

    try {
      // The dialog is shown before the request starts, so it covers the whole load until the
      // details reply hides it.
      showProgress();
      loadAdDetails();
    }
    catch (IOException e) {
      e.printStackTrace();
    }

    // The progress bar is hidden right away even though the request is still running; the dialog
    // is what shows loading.
    productProgress.setVisibility(View.GONE);

    // These views are looked up after loadAdDetails is called, but before its UI runnable can run,
    // because that runnable is queued on the main thread behind onCreate.
    mileageTextView = (TextView) findViewById(R.id.txt_mileage1);
    mileageTitleView = (TextView) findViewById(R.id.txt_mileage_title);
    mileageTitleView.setVisibility(View.GONE);
    mileageTextView.setVisibility(View.GONE);
    fuelTextView = (TextView) findViewById(R.id.txt_fuel1);
    fuelTitleView = (TextView) findViewById(R.id.txt_fuel_title);
    fuelTitleView.setVisibility(View.GONE);
    fuelTextView.setVisibility(View.GONE);

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // finish closes this screen and returns to the previous one.
        finish();
      }
    });

    /**** Banner Add******/
    adView = findViewById(R.id.adView);
    // A default ad request with no targeting is used to fill the banner view.
    AdRequest adRequest = new AdRequest.Builder()
        .build();
    adView.loadAd(adRequest);

  }

}
