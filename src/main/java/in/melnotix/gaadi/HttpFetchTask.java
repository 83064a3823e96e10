/*
 * Downloads the body of a single URL on the AsyncTask background thread, decodes it as UTF-8, and
 * logs the result on the main thread.
 */
package in.melnotix.gaadi;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the URL it is given and returns the reply's body, or null when the request fails.
 */
public class HttpFetchTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Only the first URL is used; any further arguments are ignored.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // getInputStream throws for error responses, so an HTTP error code is handled like any
            // other failure.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                // The whole reply is buffered in memory and decoded as UTF-8.
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.e("HttpFetchTask", "Request failed: " + e.getMessage());
            // Catching every Exception means any failure, including a malformed URL, ends in a
            // null result.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread, and the result is only logged; a failed request logs "Reply:
        // null".
        Log.i("HttpFetchTask", "Reply: " + result);
    }
}
