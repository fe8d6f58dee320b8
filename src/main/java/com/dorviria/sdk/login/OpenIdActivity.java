/*
 * Builds an authorization URL from the client id and redirect URI held on MomoClient and opens it
 * with a Custom Tabs–style VIEW intent, then handles the redirect that comes back through
 * onNewIntent. A momofmtoauth redirect carrying a code passes that code to the web page through
 * JavaScript. An error of user_cancelled shows a dialog and passes null. Any other error reports
 * failure to the stored callback. onResume treats any resume after the first as a cancellation.
 * MomoClient.loginCallback is the shared state: failure paths clear it, while the success and
 * cancel paths leave it set.
 */
package com.dorviria.sdk.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.BundleCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import app.webbridge.MomoLoginCallback;

import kotlin.jvm.internal.Intrinsics;

import momocallback.LoginCallback;
import momocallback.LoginResult.LoginError;

import momosdk.MomoClient;

public final class OpenIdActivity extends AppCompatActivity {

    // Set after the first resume; a later resume without a redirect means the user came back without logging in.
    public boolean wasResumed;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StringBuilder url = new StringBuilder("https://login.example/api/app/authThird?client_id=");
        String clientId = MomoClient.clientId;
        // An unset clientId or redirectUri throws Kotlin's uninitialized-property exception before
        // any intent is built or launched.
        if (clientId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("clientId");
            throw null;
        }
        StringBuilder append = url.append(clientId).append("&redirect_uri=");
        String redirectUri = MomoClient.redirectUri;
        if (redirectUri == null) {
            Intrinsics.throwUninitializedPropertyAccessException("redirectUri");
            throw null;
        }
        Uri parse = Uri.parse(append.append(redirectUri).toString());
        Intent intent = new Intent("android.intent.action.VIEW");
        // A freshly built intent never has this extra, so a null session binder is always added,
        // which marks the VIEW intent as a Custom Tabs request without a bound session.
        if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle sessionBundle = new Bundle();
            BundleCompat.putBinder(sessionBundle, "android.support.customtabs.extra.SESSION", null);
            intent.putExtras(sessionBundle);
        }
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
        intent.putExtras(new Bundle());
        // If nothing can handle the intent, the catch block reports open_momo_app_failed and drops
        // the callback so it is not reported twice.
        try {
            intent.setData(parse);
            ContextCompat.startActivity(this, intent, null);
        } catch (Exception e) {
            e.printStackTrace();
            LoginCallback loginCallback = MomoClient.loginCallback;
            if (loginCallback != null) {
                loginCallback.onLoginFailed(new LoginError("open_momo_app_failed"));
            }
            MomoClient.loginCallback = null;
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = null;
        if (intent != null) {
            uri = intent.getData();
        }
        // An intent without data is ignored, but any intent with data finishes the activity,
        // including one with a non-matching scheme.
        if (uri != null) {
            String scheme = uri.getScheme();
            boolean hasCode = false;
            if ("momofmtoauth".equals(scheme)) {
                try {
                    String queryParameter = uri.getQueryParameter("code");
                    if (queryParameter == null) {
                        queryParameter = "";
                    }
                    String queryParameter2 = uri.getQueryParameter("error");
                    if (queryParameter2 == null) {
                        queryParameter2 = "";
                    }
                    // A missing code becomes an empty string, so a non-empty code means success
                    // and takes priority over any error parameter that is also present.
                    if (queryParameter.length() > 0) {
                        hasCode = true;
                    }
                    if (hasCode) {
                        LoginCallback loginCallback = MomoClient.loginCallback;
                        if (loginCallback != null) {
                            // The stored callback must be a MomoLoginCallback, because a different
                            // implementation throws ClassCastException, which the catch block
                            // reports as internal_error.
                            MomoLoginCallback webCallback = (MomoLoginCallback) loginCallback;
                            Log.i("LoginSdk", "Login Success");
                            // JSONObject.quote wraps and escapes the code, so code abc runs
                            // javascript:setMomoClientId("abc") in the page.
                            webCallback.activity.runJavascript("javascript:setMomoClientId(" + JSONObject.quote(queryParameter) + ")");
                        }
                    } else if ("user_cancelled".equals(queryParameter2)) {
                        LoginCallback loginCallback2 = MomoClient.loginCallback;
                        if (loginCallback2 != null) {
                            MomoLoginCallback webCallback = (MomoLoginCallback) loginCallback2;
                            AlertDialog.Builder builder = new AlertDialog.Builder(webCallback.activity);
                            builder.setTitle("\u63d0\u9192");
                            builder.setMessage("\u4f7f\u7528\u8005\u53d6\u6d88");
                            builder.setPositiveButton("\u78ba\u8a8d", null);
                            builder.create().show();
                            Log.i("LoginSdk", "Login Cancelled");
                            webCallback.activity.runJavascript("javascript:setMomoClientId(null)");
                        }
                    } else {
                        LoginCallback loginCallback4 = MomoClient.loginCallback;
                        if (loginCallback4 != null) {
                            // When there is neither a code nor an error, this reports a LoginError
                            // with an empty string.
                            loginCallback4.onLoginFailed(new LoginError(queryParameter2));
                        }
                        MomoClient.loginCallback = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoginCallback loginCallback3 = MomoClient.loginCallback;
                    if (loginCallback3 != null) {
                        loginCallback3.onLoginFailed(new LoginError("internal_error"));
                    }
                    MomoClient.loginCallback = null;
                }
            }
            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The first resume follows onCreate, while the browser is still opening, so only later
        // resumes count as a return without a result.
        if (this.wasResumed) {
            LoginCallback loginCallback = MomoClient.loginCallback;
            if (loginCallback != null) {
                MomoLoginCallback webCallback = (MomoLoginCallback) loginCallback;
                AlertDialog.Builder builder = new AlertDialog.Builder(webCallback.activity);
                builder.setTitle("\u63d0\u9192");
                builder.setMessage("\u4f7f\u7528\u8005\u53d6\u6d88");
                builder.setPositiveButton("\u78ba\u8a8d", null);
                builder.create().show();
                Log.i("LoginSdk", "Login Cancelled");
                webCallback.activity.runJavascript("javascript:setMomoClientId(null)");
            }
            finish();
        }
        this.wasResumed = true;
    }
}
