/*
 * Reports whether a network connection is active, using the system ConnectivityManager.
 */
package in.melnotix.gaadi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class ConnectivityChecker {

    /**
     * Obtained through the application context, so a checker does not hold on to the activity that
     * created it.
     */
    private final ConnectivityManager connectivityManager;

    private ConnectivityChecker(Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Every call builds a new checker, so instances share no state.
     */
    public static ConnectivityChecker getInstance(Context context) {
        return new ConnectivityChecker(context);
    }

    public boolean isOnline() {
        // There is no active network when this is null, and then the result is false without any
        // further call.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
