package in.melnotix.gaadi;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Chat tests: accounts and reads/writes on the Firebase stand-in, and an ad on the backend. */
abstract class ChatTestCase extends AppTestCase {

    static final String PASSWORD = "PLACEHOLDER_PASSWORD";

    /** Makes a chat account, signed in when this returns; its uid. */
    static String chatAccount(String email) {
        return done(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD));
    }

    static String signIn(String email) {
        return done(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD));
    }

    private static String done(Task<AuthResult> task) {
        waitUntil(task::isComplete);
        return task.getResult().getUser().getUid();
    }

    /** The value at path as plain Java (Map, String, Long, Boolean), or null. */
    static Object read(String path) {
        AtomicReference<Object> value = new AtomicReference<>();
        AtomicBoolean read = new AtomicBoolean();
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value.set(snapshot.getValue());
                        read.set(true);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        waitUntil(read::get);
        return value.get();
    }

    static String text(String path) {
        Object value = read(path);
        return value == null ? null : value.toString();
    }

    static void write(String path, Object value) {
        Task<Void> task = FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        waitUntil(task::isComplete);
    }

    /** Posts an active Hero Passion Pro ad with one picture for the backend user; its id. */
    static String postAd(String userId, String picture) throws Exception {
        String adId = "AD_C" + unique();
        post("https://data.marketplace.example/api/listing/ad_post", "Sale_Info_ID", adId, "User_ID", userId,
                "Vehicle_Type", "Bike", "Brand_ID", "BrandID_1", "Model_ID", "ModelID_2", "Price", "45000",
                "KM_Driven", "12000", "Model_Year", "2019", "Contact_City", "Pune", "Ad_Title", "Red Passion");
        post("https://data.marketplace.example/api/listing/ad_post_images", "Sale_Info_ID", adId,
                "Image_File", picture);
        return adId;
    }
}
