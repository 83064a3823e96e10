/*
 * Handles the reply to the server login request sent by SignUpAllActivity.authenticateWithServer.
 * A network failure ends the wait through loginUnreachable. A reply body is read here, on OkHttp's
 * background thread, and only its text is passed to LoginResponseRunnable on the UI thread.
 */
package in.melnotix.gaadi;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class LoginCallback implements Callback {
    final SignUpAllActivity activity;
    final GoogleSignInAccount account;

    LoginCallback(SignUpAllActivity activity, GoogleSignInAccount account) {
        this.activity = activity;
        this.account = account;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        call.cancel();
        activity.loginUnreachable();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String myResponse = response.body().string();
        activity.runOnUiThread(new LoginResponseRunnable(this, myResponse));
    }
}
