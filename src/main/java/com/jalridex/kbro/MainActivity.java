/*
 * Hosts the portal in a WebView and bridges it to native features. onCreate inflates the layout
 * and checks that the WebView exists. It creates the local notification channel, exposes a
 * JavaScript interface and stores device facts and "qrcode" deep-link parameters in default shared
 * preferences. It then reads the saved customer list and starts FCM token retrieval with
 * FcmTokenCallback. onActivityResult turns the result of the login request (code 1000) into page
 * calls or failure callbacks. onNewIntent reports an opened message to the push server, and
 * runJavascript is the path for calling into the page.
 */
package com.jalridex.kbro;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;


import com.cg.portal.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import momocallback.LoginCallback;
import momocallback.LoginResult.LoginError;

import momosdk.MomoClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppUtils;

import app.webbridge.MomoLoginCallback;
import app.webbridge.PrefsReader;
import app.webbridge.WebAppInterface;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned near the end of onCreate; runJavascript dereferences it, so a call before that
     * point throws NullPointerException.
     */
    public WebView mainWebView;

    private final BroadcastReceiver receiver = new NoOpReceiver();

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        String error;
        // Results for other request codes return early and leave MomoClient.loginCallback
        // untouched.
        if (requestCode != 1000) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            // Only RESULT_CANCELED shows the dialog and sends null to the page; any other non-OK
            // code just falls through to the final clear.
            if (resultCode == Activity.RESULT_CANCELED) {
                final LoginCallback loginCallback = MomoClient.loginCallback;
                if (loginCallback != null) {
                    // The cast assumes the registered callback is a MomoLoginCallback; any other
                    // LoginCallback type would throw ClassCastException here.
                    MomoLoginCallback callback = (MomoLoginCallback) loginCallback;
                    AlertDialog.Builder builder = new AlertDialog.Builder(callback.activity);
                    builder.setTitle("\u63d0\u9192");
                    builder.setMessage("\u4f7f\u7528\u8005\u53d6\u6d88");
                    builder.setPositiveButton("\u78ba\u8a8d", null);
                    builder.create().show();
                    Log.i("MOMO", "Login Cancelled");
                    callback.activity.runJavascript("javascript:setMomoClientId(null)");
                }
            }
        } else if (intent != null) {
            boolean booleanExtra = intent.getBooleanExtra("extra_name_success", false);
            // Default error for a success result with no auth code, and for a failure result
            // without an "extra_name_error" extra.
            error = "open_momo_app_failed";
            if (booleanExtra) {
                String stringExtra = intent.getStringExtra("extra_name_auth_code");
                // A null or empty auth code counts as a failed login even though the success flag
                // was set.
                if (stringExtra == null || stringExtra.length() == 0) {
                    final LoginCallback loginCallback = MomoClient.loginCallback;
                    if (loginCallback != null) {
                        loginCallback.onLoginFailed(new LoginError(error));
                    }
                } else {
                    final LoginCallback loginCallback = MomoClient.loginCallback;
                    if (loginCallback != null) {
                        MomoLoginCallback callback = (MomoLoginCallback) loginCallback;
                        Log.i("MOMO", "Login Success");
                        // quoted so the auth code cannot break out of the JavaScript string
                        callback.activity.runJavascript("javascript:setMomoClientId(" + JSONObject.quote(stringExtra) + ")");
                    }
                }
            } else {
                String stringExtra2 = intent.getStringExtra("extra_name_error");
                if (stringExtra2 != null) {
                    error = stringExtra2;
                }
                LoginCallback loginCallback = MomoClient.loginCallback;
                if (loginCallback != null) {
                    loginCallback.onLoginFailed(new LoginError(error));
                }
            }
        }
        // Cleared after every code-1000 result, so a later result cannot reach a stale callback.
        MomoClient.loginCallback = null;
    }

    @Override
    public final void onBackPressed() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        int size = fragmentManager.getBackStackEntryCount();
        // With an empty fragment back stack the page handles back via onBackButtonPressed().
        // Otherwise system back runs only when R.id.Root holds a WebViewFragment, so any other
        // fragment there swallows the press.
        if (size < 1) {
            runJavascript("javascript:onBackButtonPressed()");
        } else if (fragmentManager.findFragmentById(R.id.Root) instanceof WebViewFragment) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout is inflated without a parent. Each direct child's subtree is then searched
        // for MainWebView, stopping at the first match.
        View inflate = getLayoutInflater().inflate(R.layout.activity_main, (ViewGroup) null, false);
        int i = R.id.MainWebView;
        View findChildViewById = null;
        if (inflate instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) inflate;
            int childCount = viewGroup.getChildCount();
            for (int i2 = 0; i2 < childCount; i2++) {
                findChildViewById = viewGroup.getChildAt(i2).findViewById(i);
                if (findChildViewById != null) {
                    break;
                }
            }
        }
        // Fails fast, naming the resource, when the layout lacks the WebView.
        if (findChildViewById == null) {
            String resourceName = inflate.getResources().getResourceName(i);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root must be a CoordinatorLayout, or this cast throws ClassCastException.
        setContentView((CoordinatorLayout) inflate);
        int i3 = Build.VERSION.SDK_INT;
        // Notification channels exist only from API 26; MyBroadcastReceiver posts to this same
        // channel id.
        if (i3 >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("cg_local_notification", "cg_local_notification", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("cg_local_notification");
            ((NotificationManager) getSystemService(NotificationManager.class)).createNotificationChannel(notificationChannel);
        }
        WebView webView = (WebView) findViewById(R.id.MainWebView);
        WebAppInterface webAppInterface = new WebAppInterface(this);
        // Page scripts reach WebAppInterface through the global object named "Kbro".
        webView.addJavascriptInterface(webAppInterface, "Kbro");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl("https://portal.example/");
        this.mainWebView = webView;
        String string = Settings.Secure.getString(getContentResolver(), "android_id");
        String num = Integer.toString(i3);
        String manufacturer = Build.MANUFACTURER;
        String h = Build.MODEL;
        // For example, maker "Maker" with model "Maker X1" yields capitalize("Maker X1"), while
        // model "X1" yields capitalize("Maker") + " X1".
        if (h.startsWith(manufacturer)) {
            h = AppUtils.capitalize(h);
        } else {
            h = AppUtils.capitalize(manufacturer) + " " + h;
        }
        // Each putPreference commits synchronously before the next line runs.
        putPreference("sys_device_id", string);
        putPreference("sys_os", num);
        putPreference("sys_app_version", "2.2.0");
        putPreference("sys_device_name", h);
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            Uri data = intent.getData();
            // Only a deep link with host "qrcode" is read, and a missing query parameter passes
            // null to putPreference.
            if (Objects.equals("qrcode", data.getHost())) {
                String queryParameter = data.getQueryParameter("soid");
                String queryParameter2 = data.getQueryParameter("custid");
                String queryParameter3 = data.getQueryParameter("smartcard");
                String queryParameter4 = data.getQueryParameter("errorcode");
                putPreference("soid", queryParameter);
                putPreference("custid", queryParameter2);
                putPreference("smartcard", queryParameter3);
                putPreference("errorcode", queryParameter4);
            }
        }
        // Locale.ROOT keeps the result "CG" regardless of the device language.
        String mso = "cg".toUpperCase(Locale.ROOT);
        ArrayList<String> soidList = new ArrayList<>();
        // Null means no saved customers, which leaves soidList empty and makes FcmTokenCallback
        // skip server registration.
        String readPref = PrefsReader.readPref("__CUSTOMERS__", null, this);
        String sbSoid = null;
        String sbSid = null;
        String custId = null;
        if (readPref != null) {
            try {
                JSONArray jSONArray = new JSONArray(readPref);
                int cnt = 0;
                // Every entry's soid joins soidList, but sbSoid, sbSid and custId are overwritten
                // each pass, so they end with the last entry's values. A JSONException stops the
                // loop and keeps the entries already added.
                while (cnt < jSONArray.length()) {
                    JSONObject jSONObject = jSONArray.getJSONObject(cnt);
                    soidList.add(jSONObject.getString("soid"));
                    sbSoid = jSONObject.getString("soid");
                    sbSid = jSONObject.getString("subsid");
                    custId = jSONObject.getString("custid");
                    cnt++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A new client per onCreate, shared by both requests that FcmTokenCallback sends.
        OkHttpClient client = new OkHttpClient();
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        Task<String> tokenTask = messaging.getToken();
        // The android_id read above doubles as the device_id form field.
        tokenTask.addOnCompleteListener(new FcmTokenCallback(soidList, mso, string, client, sbSoid, sbSid, custId));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // Only intents with extras trigger the report. The notification intent from
        // MyFirebaseMessagingService carries the "Notification" extra, while the one from
        // MyBroadcastReceiver has none.
        if (extras != null) {
            String mso = "cg".toUpperCase(Locale.ROOT);
            String deviceId = Settings.Secure.getString(getContentResolver(), "android_id");
            String readPref = PrefsReader.readPref("__CUSTOMERS__", null, this);
            String soid = null;
            String sbSid = null;
            if (readPref != null) {
                try {
                    JSONArray jsonArray = new JSONArray(readPref);
                    // As in onCreate, the last entry's soid and subsid win.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jSONObject = jsonArray.getJSONObject(i);
                        soid = jSONObject.getString("soid");
                        sbSid = jSONObject.getString("subsid");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            OkHttpClient client = new OkHttpClient();
            // Without a saved customer no request is sent.
            if (soid != null) {
                // Unlike the registration forms, this one carries no isfirebase, token or cust_id
                // fields.
                MultipartBody.Builder formBodyBuilder = new MultipartBody.Builder();
                // mso
                formBodyBuilder.setType(MultipartBody.FORM);
                formBodyBuilder.addFormDataPart("mso", mso);
                // device_id
                formBodyBuilder.addFormDataPart("device_id", deviceId);
                // phone_type
                formBodyBuilder.addFormDataPart("phone_type", "Android");
                // sb_soid
                formBodyBuilder.addFormDataPart("sb_soid", soid);
                // sb_sid
                formBodyBuilder.addFormDataPart("sb_sid", sbSid);
                MultipartBody requestBody = formBodyBuilder.build();
                // url
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url("https://push.example/sysmgr/index.php/Message/read");
                requestBuilder.method("POST", requestBody);
                Request request = requestBuilder.build();
                // callback
                Callback responseCallback = new LogResponseCallback();
                // send call
                Call call = client.newCall(request);
                call.enqueue(responseCallback);
            }
        }
    }

    /**
     * post runs the load on the WebView's thread, so OkHttp or other background callbacks can call
     * this. js must be a full "javascript:" URL.
     */
    public final void runJavascript(final String js) {
        mainWebView.post(() -> mainWebView.loadUrl(js));
    }

    /**
     * commit writes synchronously and returns whether the write succeeded; the calls in onCreate
     * ignore that result.
     */
    public final boolean putPreference(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, value);
        return editor.commit();
    }
}
