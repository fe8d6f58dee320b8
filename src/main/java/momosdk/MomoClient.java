/*
 * The state is static, so only one login is followed at a time, and a second call replaces the
 * first callback. Both paths read the client id and redirect uri from string resources.
 */
package momosdk;

import android.app.Activity;
import android.content.Intent;

import com.cg.portal.R;
import com.dorviria.sdk.login.OpenIdActivity;

import momocallback.LoginCallback;

/**
 * Starts a login through the outside login app when one answers LOGIN_ACTION (its result comes
 * back to the activity's onActivityResult with request code 1000), else through the web page that
 * OpenIdActivity opens. The callback is kept until a result is handled.
 */
public final class MomoClient {
    public static final String LOGIN_ACTION = "momosdk.action.LOGIN";

    /**
     * Read by the result handling; LoginTest finds it null after both success and failure.
     */
    public static LoginCallback loginCallback;
    public static String clientId;
    public static String redirectUri;

    public static void login(Activity activity, LoginCallback callback) {
        loginCallback = callback;
        clientId = activity.getString(R.string.momo_client_id);
        redirectUri = activity.getString(R.string.momo_redirect_uri);
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putExtra("client_id", clientId);
        intent.putExtra("redirect_uri", redirectUri);
        // resolveActivity gives null when no installed activity answers LOGIN_ACTION, which sends
        // the login down the web path.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            // onActivityResult must match request code 1000 to handle this result.
            activity.startActivityForResult(intent, 1000);
        } else {
            activity.startActivity(new Intent(activity, OpenIdActivity.class));
        }
    }
}
