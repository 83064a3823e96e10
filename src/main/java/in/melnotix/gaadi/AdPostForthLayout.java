/*
 * The fourth ad-posting step gathers color, fuel type, price and vehicle photos, and stores them
 * in the "MyPref" preferences for the next screen. Photos come from the camera, the gallery
 * picker, or a long press that records video. onActivityResult handles each result: it scales the
 * image to 1080 px on its longer side, saves it as a JPEG in VehicleAds/adphotos on external
 * storage, and lists the folder again into the ListView. Static path fields set by the camera
 * button must exist before the camera result arrives, so onSaveInstanceState keeps them. Colors
 * load asynchronously over HTTP and fill the color spinner on the UI thread.
 */
package in.melnotix.gaadi;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import in.melnotix.gaadi.adapter.PhotoAdapter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class AdPostForthLayout extends AppCompatActivity {


    ListView photoListView;
    String vehicleType;
    LinearLayout colorLayout;
    /**
     * Set false when a color response arrives, and true only after its JSON parses; it gates
     * attaching the spinner adapter.
     */
    Boolean colorsLoaded;
    LinearLayout fuelLayout;
    TextView lookText;
    EditText priceInput;
    TextView errorText;
    /**
     * Parallel to colorIds: index 0 of both holds "Choose", and index i + 1 holds entry i of the
     * server's data array, so a spinner position indexes either array.
     */
    String[] colorNames;
    String[] colorIds;
    String selectedColor;
    LinearLayout mileageLayout;
    private final OkHttpClient httpClient;
    TextView vehiclePicText;


    public static String photoDirPath;
    private static File photoDir;
    /**
     * Static, so the camera branch of onActivityResult can still read the path after the button
     * handler that set it has returned; onCreate restores it from the saved state.
     */
    static String photoPath = "";
    private static File photoFile;
    /**
     * Request code for the still-camera intent; it must not clash with 12345 (gallery) or 101
     * (video) in onActivityResult.
     */
    private static int cameraRequestCode = 2;
    private static String photoName = "";
    static String photoFileName = "";
    Button galleryButton;

    /*Video variables*/
    private Uri videoUri;
    static String videoName;

    /* Photo adapter */
    File photoDirectory;
    private File photoFiles[];
    private String photoPaths[];
    PhotoAdapter photoAdapter;
    /**
     * Grows by one name per saved camera or gallery photo; each save copies all of it into
     * uploadedPhotos, where the set drops repeats.
     */
    ArrayList<String> selectedPhotoNames = new ArrayList<>();
    /* Photo adapter */

    /* Shared Preference variables */

    Spinner fuelSpinner;
    Set<String> pendingPhotos = new HashSet<>();
    /**
     * Names of saved photos, written to "vehicle_photo" after each save. The Continue handler
     * tests its size, together with pendingPhotos, to require a photo.
     */
    Set<String> uploadedPhotos = new HashSet<>();
    /*Shared Preference variables*/

    /*Progress Dialog*/
    private ProgressDialog progressDialog;
    /*Progress Dialog*/
    String fuelType = "none";
    Bitmap photoBitmap;
    Bitmap scaledBitmap;
    Spinner colorSpinner;



    /**
     * Collects whichever of camera, audio recording and storage write are not yet granted and asks
     * for them in one request with code 1. Returns true only if nothing was missing.
     */
    private boolean checkPermissions() {

        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int recordAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int storagePermission = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);


        List<String> listRequest = new ArrayList<>();

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {

            listRequest.add(Manifest.permission.CAMERA);
        }


        if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {

            listRequest.add(Manifest.permission.RECORD_AUDIO);
        }
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {

            listRequest.add(WRITE_EXTERNAL_STORAGE);
        }
        if (!listRequest.isEmpty()) {

            // The result comes later through the permission callback, so false here means "asked",
            // not "denied".
            ActivityCompat.requestPermissions(this, listRequest.toArray(new String[listRequest.size()]), 1);
            return false;
        }

        return true;
    }


    /**
     * Checks only the storage write permission; onCreate uses it to decide whether the photo
     * folder can be listed now.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(getBaseContext(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    private void openGallery() {
        // Creates the folder before the picker opens, so the gallery branch of onActivityResult
        // has a directory to write into.
        photoDirPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + File.separator
                + "VehicleAds"
                + File.separator
                + "adphotos";

        photoDir = new File(photoDirPath);
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        // Create intent with action as ACTION_GET_CONTENT
        Intent imgPickerIntent = new Intent();
        // Setting the type as image
        imgPickerIntent.setType("image/*");
        // setting the action as ACTION_GET_CONTENT
        imgPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Check if there is an activity for perform the imgPickerIntent action
        if (imgPickerIntent.resolveActivity(getPackageManager()) != null) {
            // Start the Intent
            startActivityForResult(Intent.createChooser(imgPickerIntent, "Select Picture"), 12345);
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Uses hide() rather than dismiss(), so showProgress can show the same dialog again.
            progressDialog.hide();
        }
    }

    private void requestStoragePermission() {
        // When a rationale should be shown, only a toast appears and no request is made in this
        // call; otherwise the request goes out with code 102.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.

            Toast.makeText(getBaseContext(), "Memory read/write permission allows us to access data." + " " +
                    "Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();


        } else {

            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 102);
        }
    }

    private void showProgress() {
        // Built once on first use and reused on later calls.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }


    /**
     * Fits the longer side to maxDimension and keeps the aspect ratio; smaller images are scaled
     * up too. Example with 1080: 4000x3000 gives ratio 1.333 and becomes 1080x810; 3000x4000 gives
     * 0.75 and becomes 810x1080.
     */
    public Bitmap scaleBitmap(Bitmap bitmapToScale, int maxDimension) {
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();
        float ratio = (float) width / (float) height;
        //check if we have to scale the bitmap
        if (ratio > 1) {
            width = maxDimension;
            height = (int) (width / ratio);
        } else {
            // A square image (ratio exactly 1) takes this branch; for example 2000x2000 becomes
            // 1080x1080.
            height = maxDimension;
            width = (int) (height * ratio);
        }
        //do the scaling of the bitmap and return it...
        return Bitmap.createScaledBitmap(bitmapToScale, width, height, true);
    }


    /**
     * Every file in the folder is listed, including recorded .mp4 videos and their thumbnails, and
     * each call builds a new PhotoAdapter for the ListView.
     */
    public void loadPhotos() {
        photoDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "VehicleAds" + File.separator + "adphotos");
        // Only a toast is shown here; the method still goes on to create and list the folder.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        }
        if (!photoDirectory.exists()) photoDirectory.mkdirs();
        if (photoDirectory.isDirectory() && photoDirectory.exists()) {
            photoFiles = photoDirectory.listFiles();
            // Create a String array for photoPaths
            photoPaths = new String[photoFiles.length]; // photoPaths is global String[]
            for (int i = 0; i < photoFiles.length; i++) {
                photoPaths[i] = photoFiles[i].getAbsolutePath();
            }

            // photoListView is global ListView object
            // photoAdapter is global PhotoAdapter object

            photoListView = (ListView) findViewById(R.id.lvItems);
            photoAdapter = new PhotoAdapter(AdPostForthLayout.this, photoPaths);
            photoListView.setAdapter(photoAdapter);
        }
    }


    /**
     * Draws 130 random bits and writes them in base 32. That gives at most 26 characters (130 /
     * 5), and fewer when the leading digits are zero.
     */
    public String randomName() {
        SecureRandom random = new SecureRandom();
        return new BigInteger(130, random).toString(32);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera wrote its full-size image to photoPath. The scaled copy goes to the folder
        // under photoFileName, which is the same file, so the original is overwritten with its
        // 1080 px version.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            try {
                photoDirPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + File.separator
                        + "VehicleAds"
                        + File.separator
                        + "adphotos";

                photoDir = new File(photoDirPath);
                if (!photoDir.exists()) {
                    photoDir.mkdirs();
                }

                // Decodes from the path kept in the static field, which onCreate restores if the
                // process was recreated while the camera app was open.
                photoBitmap = BitmapFactory.decodeFile(photoPath);

                // new x height and y height calculation
                scaledBitmap = this.scaleBitmap(photoBitmap, 1080);

                String fileName = AdPostForthLayout.photoFileName;
                String extr = Environment.getExternalStorageDirectory().toString();
                File mFolder = new File(extr + File.separator + "VehicleAds" + File.separator + "adphotos");

                File f = new File(mFolder.getAbsolutePath(), fileName);

                // If the file cannot be opened, the FileNotFoundException skips the name
                // bookkeeping below, so that photo is not counted in uploadedPhotos.
                OutputStream fos = null;
                fos = new FileOutputStream(f);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                loadPhotos();

                selectedPhotoNames.add(photoFileName);
                uploadedPhotos.addAll(selectedPhotoNames);
                Log.e("Images", photoFileName);
                SharedPreferences pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // Stores the whole set so far, not just the new name; later steps read
                // "vehicle_photo" from the same preferences.
                editor.putStringSet("vehicle_photo", uploadedPhotos);
                editor.commit();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Runs even when saving failed, so the list still shows whatever the folder holds.
            loadPhotos();
        }

        // Gallery pick: the chosen content URI is decoded, and the image is stored under a fresh
        // random name with a .jpg suffix rather than its own name.
        if ((requestCode == 12345) && (resultCode == Activity.RESULT_OK)) {
            try {
                InputStream imageStream = getContentResolver().openInputStream(data.getData());
                photoBitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();

                String fileName = randomName() + ".jpg";
                String extr = Environment.getExternalStorageDirectory().toString();
                File mFolder = new File(extr + File.separator + "VehicleAds" + File.separator + "adphotos");

                File f = new File(mFolder.getAbsolutePath(), fileName);

                OutputStream fos = null;

                fos = new FileOutputStream(f);
                // Scaling happens after the output file is opened; if decoding returned a bitmap
                // that can't be scaled, an empty file may be left in the folder.
                scaledBitmap = this.scaleBitmap(photoBitmap, 1080);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                loadPhotos();
                selectedPhotoNames.add(fileName);
                uploadedPhotos.addAll(selectedPhotoNames);

                SharedPreferences pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putStringSet("vehicle_photo", uploadedPhotos);
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // Rebuilds the same path that startRecording gave the camera app, using the static
                // videoName.
                String file = Environment
                        .getExternalStorageDirectory()
                        .toString()
                        + "/VehicleAds/adphotos/" + videoName + ".mp4";

                // MINI_KIND asks for a small thumbnail taken from the recorded video.
                Bitmap bMap = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Video.Thumbnails.MINI_KIND);

                String extr = Environment.getExternalStorageDirectory().toString()
                        + "/VehicleAds/adphotos/" ;


                // Saving the bitmap
                try {
                    photoName = randomName();
                    // The thumbnail takes the video's name with a "Photo_" prefix, so a video and
                    // its thumbnail can be paired by name. The name is not added to
                    // uploadedPhotos, so a video alone does not satisfy the photo check on
                    // Continue.
                    File f = new File(extr, "Photo_" + videoName + ".jpg");
                    OutputStream fOut = new FileOutputStream(f);
                    bMap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    fOut.flush();
                    fOut.close();
                    // Also registers the thumbnail with the system image store, so it appears in
                    // the device gallery.
                    MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), f.getName(), f.getName());

                    loadPhotos();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Video recording cancelled.",
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Failed to record video",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Requests the color list with an empty header set. The callback runs on an OkHttp worker
     * thread, so parsing and spinner updates are posted to the UI thread.
     */
    void loadColors() throws IOException {

        /*Headers*/
        Headers headers = new Headers.Builder()
                .build();
        /*Headers*/


        /*Creating New Request*/
        Request.Builder requestBuilder = new Request.Builder();
        String colorUrl = "https://data.vehicleads.example/api/listing/color";
        requestBuilder.url(colorUrl);
        requestBuilder.headers(headers);

        Request request = requestBuilder.build();

        /*Creating New Request*/

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Read on the worker thread because reading the body is blocking I/O; only the
                // finished string crosses to the UI thread.
                final String body = response.body().string();

                colorsLoaded = false;
                /*Things to be done on UI Thread*/
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject object = new JSONObject(body);
                            JSONArray array = object.getJSONArray("data");
                            ArrayList<String> colorArr = new ArrayList<>();
                            ArrayList<String> colorIDArr = new ArrayList<>();
                            // Puts a placeholder at index 0 of both lists, so spinner positions
                            // line up with colorIds; the selection listener skips position 0.
                            colorArr.add("Choose");
                            colorIDArr.add("Choose");
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject jo = array.getJSONObject(i);
                                // optString gives an empty string when a key is missing, so a bad
                                // entry still takes a slot and keeps the two lists aligned.
                                String color_value = jo.optString("Color_Name");
                                String color_id = jo.optString("Color_ID");

                                colorArr.add(color_value);
                                colorIDArr.add(color_id);
                            }
                            colorNames = colorArr.toArray(new String[0]);
                            colorIds = colorIDArr.toArray(new String[0]);

                            colorsLoaded = true;
                        } catch (JSONException e) {
                            // On malformed JSON the spinner keeps whatever adapter it had, which
                            // is none on first load.
                            colorsLoaded = false;
                            e.printStackTrace();
                        }


                        if (colorsLoaded) {
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(AdPostForthLayout.this, android.R.layout.simple_spinner_dropdown_item, colorNames);
                            colorSpinner.setAdapter(arrayAdapter);
                        }


                    }

                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // On network failure nothing is shown to the user and the spinner stays empty.
                call.cancel();
            }
        });
    }


    public AdPostForthLayout() {
        // Each instance of the activity gets its own client, built before onCreate runs.
        httpClient = new OkHttpClient();

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending camera target, so a camera result that arrives in a recreated activity
        // still finds the file it should scale.
        outState.putString("photoPath", photoPath);
        outState.putString("photoFileName", photoFileName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The camera may outlive this process: its output file is named again here.
            photoPath = savedInstanceState.getString("photoPath", "");
            photoFileName = savedInstanceState.getString("photoFileName", "");
        }
        setContentView(R.layout.activity_ad_post_forth_layout);
        colorSpinner = (Spinner) findViewById(R.id.spinner_car_color);
        fuelSpinner = (Spinner) findViewById(R.id.spinner_fuel_type);

        priceInput = (EditText) findViewById(R.id.txt_price_expectation);
        errorText = (TextView) findViewById(R.id.tv_error_fl);

        lookText = (TextView) findViewById(R.id.txt_look);
        EditText mileageInput = (EditText) findViewById(R.id.txt_mileage);


        galleryButton = (Button) findViewById(R.id.fromGallery);

        colorLayout = (LinearLayout) findViewById(R.id.linear_color);
        fuelLayout = (LinearLayout) findViewById(R.id.linear_fuel);
        mileageLayout = (LinearLayout) findViewById(R.id.mileage_linear);
        vehiclePicText = (TextView) findViewById(R.id.txt_vehicle_pic);
        mileageLayout.setVisibility(View.GONE);

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Set by earlier steps; "not_provided" when missing, in which case neither branch below
        // runs and the Car layout is left as-is.
        vehicleType = preferences.getString("vehicle_type", "not_provided");

        if ("Car".equals(vehicleType)) {
            lookText.setText("CAR LOOK");
            vehiclePicText.setText("Update Car Picture");

        } else if ("Bike".equals(vehicleType)) {
            // Bikes skip color and fuel. A fixed color id is written instead, so later steps still
            // find a "colorid" value.
            colorLayout.setVisibility(View.GONE);
            fuelLayout.setVisibility(View.GONE);
            lookText.setText("BIKE LOOK");
            vehiclePicText.setText("Update Bike Picture");

            SharedPreferences pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("colorid", "ColorID_13");
            editor.commit();


        }

        try {
            // Starts the asynchronous fetch; the IOException catch covers only the method's
            // declared throw, since network errors arrive in onFailure.
            loadColors();
        } catch (IOException e) {
            e.printStackTrace();
        }


        checkPermissions();


        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                selectedColor = parent.getItemAtPosition(position).toString();
                // Position 0 is the "Choose" placeholder, so no color id is written for it.
                // selectedColor above still takes "Choose" and is saved on Continue.
                if (position != 0) {
                    // Valid only after colors have loaded, which is the only time the spinner has
                    // an adapter and can fire this listener.
                    String item = colorIds[position];
                    SharedPreferences pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("colorid", item);
                    editor.commit();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.fuel_type, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        fuelSpinner.setAdapter(adapter);

        fuelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                fuelType = parent.getItemAtPosition(position).toString();

                // Showing selected spinner item
                Log.i("Model", fuelType);

            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        Button continueButton = (Button) findViewById(R.id.btn_car_look_continue);
        //Loading Photos

        requestStoragePermission();
        // requestStoragePermission above may already have started a request, so this check may
        // still see the old state and the folder is then not listed.
        if (hasStoragePermission()) {
            loadPhotos();
        } else {
            requestStoragePermission();
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Button cameraButton = (Button) findViewById(R.id.imgBtnCamera);

        cameraButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                photoDirPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + File.separator
                        + "VehicleAds"
                        + File.separator
                        + "adphotos";

                photoDir = new File(photoDirPath);
                if (!photoDir.exists()) {
                    photoDir.mkdirs();
                }

                // Each press picks a new random name, so a new capture never overwrites an earlier
                // photo; the static fields hand the path to onActivityResult.
                photoName = randomName();
                AdPostForthLayout.photoFileName = photoName + ".jpg";
                photoPath = AdPostForthLayout.photoDirPath + "/" + photoName + ".jpg";
                System.err.println(" str_Camera_Photo_ImagePath  " + photoPath);
                photoFile = new File(photoPath);
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                        MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(intent, cameraRequestCode);
            }
        });

        cameraButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the photo camera does not start too
                // when the finger lifts.
                startRecording(v);
                return true;
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Price is the only field checked for text; the photo check below runs only once a
                // price is present.
                if (priceInput.getText().length() == 0) {
                    errorText.setText("Error! Enter Price Expectation!");
                    hideProgress();

                } else {
                    showProgress();

                    String mileage;
                    // A fixed mileage is stored because the mileage row is hidden above and its
                    // input is never read.
                    mileage = "10";
                    // pendingPhotos is never filled anywhere in this class, so in practice only
                    // camera and gallery saves, via uploadedPhotos, let the user continue.
                    if (pendingPhotos.size() == 0 && uploadedPhotos.size() == 0) {
                        hideProgress();
                        Toast.makeText(AdPostForthLayout.this, "Upload your vehicle photos!", Toast.LENGTH_LONG).show();
                    } else {
                        errorText.setText("");
                        SharedPreferences pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();

                        editor.putString("price", priceInput.getText().toString());
                        editor.putString("mileage", mileage);
                        editor.putString("fuelType", fuelType);
                        editor.putString("color", selectedColor);
                        // The progress dialog stays up while the next screen starts.
                        editor.commit();

                        Intent i = new Intent(AdPostForthLayout.this, AdPostFifthLayout.class);
                        startActivity(i);


                    }
                }
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
    }



    // Video

    public void startRecording(View v) {
        photoName = randomName();
        // The static name lets onActivityResult rebuild the .mp4 path and name the thumbnail after
        // it.
        videoName = "Video_" + photoName;
        File videoFile = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/VehicleAds/adphotos/" + videoName + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoUri = Uri.fromFile(videoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        // Code 101 is matched in onActivityResult, which handles success, cancellation and failure
        // separately.
        startActivityForResult(intent, 101);
    }

}
