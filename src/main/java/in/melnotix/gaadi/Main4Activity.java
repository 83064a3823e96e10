/*
 * Creates a one-time code and sends it as a text message through an HTTP SMS gateway as soon as
 * the screen is created. sendOtp puts the message, login fields, recipient and current timestamp
 * into URL-encoded query parameters. It then hands the finished URL to HttpFetchTask, an
 * AsyncTask.
 */
package in.melnotix.gaadi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Main4Activity extends AppCompatActivity {

    /**
     * Drawn once per instance. nextInt(999999) gives 0 to 999998 and the pattern pads to six
     * digits, so 4217 becomes "004217".
     */
    String otp = new DecimalFormat("000000").format(new SecureRandom().nextInt(999999));
    public void sendOtp(){

        String otpSentence = "OTP is "+otp+" for Mobile No Verification. Do not share OTP for security reasons.";

        // Year-month-day with a 24-hour time; Locale.ENGLISH keeps the digits Western whatever the
        // device locale.
        String datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());

        String urlString="https://www.sms.mascoinfocom.com/api/api_http.php?";

        try {
            urlString = urlString
                    +"username="+ URLEncoder.encode("YOUR_SMS_USERNAME","UTF-8")
                    +"&password="+URLEncoder.encode("YOUR_SMS_PASSWORD","UTF-8")
                    +"&senderid="+URLEncoder.encode("YOUR_SENDER_ID","UTF-8")
                    +"&to="+URLEncoder.encode("5550123456","UTF-8")
                    +"&text="+URLEncoder.encode(otpSentence,"UTF-8")
                    +"&route="+URLEncoder.encode("Trans","UTF-8")
                    +"&type="+URLEncoder.encode("text","UTF-8")
                    +"&datetime="+URLEncoder.encode(datetime,"UTF-8");

            AsyncTask<String, Void, String> req = new HttpFetchTask();

            Log.e("sms","Sending OTP request");

            // execute runs the task asynchronously. If building the URL throws, the message is
            // printed and no request is sent.
            req.execute(urlString);
        }catch (Exception e){
            System.out.println(e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main4);

        sendOtp();

    }
}
