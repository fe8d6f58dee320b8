package com.dorviria.sdk.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.f_2;
import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

import base.BaseActivity;
import bridge.WebLoginCallback;
import callback.LoginCallback;
import callback.LoginResult.LoginError;
import client.LoginClient;
import compat.BundleHelper;
import context.ContextHelper;
import text.StringHelper;
import util.SubNameEncoder;

public final class OpenIdActivity extends BaseActivity {

    // Set after the first resume; a later resume without a redirect means the user came back without logging in.
    public boolean wasResumed;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StringBuilder url = f_2.d("https://login.example/api/app/authThird?client_id=");
        String clientId = LoginClient.clientId;
        if (clientId == null) {
            SubNameEncoder.throwUninitialized("clientId");
            throw null;
        }
        StringBuilder append = url.append(clientId).append("&redirect_uri=");
        String redirectUri = LoginClient.redirectUri;
        if (redirectUri == null) {
            SubNameEncoder.throwUninitialized("redirectUri");
            throw null;
        }
        Uri parse = Uri.parse(append.append(redirectUri).toString());
        Intent intent = new Intent("android.intent.action.VIEW");
        if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle sessionBundle = new Bundle();
            BundleHelper.putBinder(sessionBundle, "android.support.customtabs.extra.SESSION", null);
            intent.putExtras(sessionBundle);
        }
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
        intent.putExtras(new Bundle());
        try {
            intent.setData(parse);
            Object lock = ContextHelper.lock;
            ContextHelper.ActivityStarter.startActivity(this, intent, null);
        } catch (Exception e) {
            e.printStackTrace();
            LoginCallback loginCallback = LoginClient.loginCallback;
            if (loginCallback != null) {
                ((WebLoginCallback) loginCallback).onLoginFailed(new LoginError("open_momo_app_failed"));
            }
            LoginClient.loginCallback = null;
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = null;
        if (intent != null) {
            uri = intent.getData();
        }
        if (uri != null) {
            String scheme = uri.getScheme();
            boolean hasCode = false;
            if (StringHelper.equalStrings(scheme, "momofmtoauth", false)) {
                try {
                    String queryParameter = uri.getQueryParameter("code");
                    if (queryParameter == null) {
                        queryParameter = "";
                    }
                    String queryParameter2 = uri.getQueryParameter("error");
                    if (queryParameter2 == null) {
                        queryParameter2 = "";
                    }
                    if (queryParameter.length() > 0) {
                        hasCode = true;
                    }
                    if (hasCode) {
                        LoginCallback loginCallback = LoginClient.loginCallback;
                        if (loginCallback != null) {
                            WebLoginCallback webCallback = (WebLoginCallback) loginCallback;
                            Log.i("LoginSdk", "Login Success");
                            webCallback.host.loadUrl("javascript:setMomoClientId(" + JSONObject.quote(queryParameter) + ")");
                        }
                    } else if (SubNameEncoder.areEqual(queryParameter2, "user_cancelled")) {
                        LoginCallback loginCallback2 = LoginClient.loginCallback;
                        if (loginCallback2 != null) {
                            WebLoginCallback webCallback = (WebLoginCallback) loginCallback2;
                            AlertDialog.Builder builder = new AlertDialog.Builder(webCallback.host);
                            builder.setTitle("\u63d0\u9192");
                            builder.setMessage("\u4f7f\u7528\u8005\u53d6\u6d88");
                            builder.setPositiveButton("\u78ba\u8a8d", null);
                            builder.create().show();
                            Log.i("LoginSdk", "Login Cancelled");
                            webCallback.host.loadUrl("javascript:setMomoClientId(null)");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoginCallback loginCallback3 = LoginClient.loginCallback;
                    if (loginCallback3 != null) {
                        ((WebLoginCallback) loginCallback3).onLoginFailed(new LoginError("internal_error"));
                    }
                    LoginClient.loginCallback = null;
                }
            }
            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.wasResumed) {
            LoginCallback loginCallback = LoginClient.loginCallback;
            if (loginCallback != null) {
                WebLoginCallback webCallback = (WebLoginCallback) loginCallback;
                AlertDialog.Builder builder = new AlertDialog.Builder(webCallback.host);
                builder.setTitle("\u63d0\u9192");
                builder.setMessage("\u4f7f\u7528\u8005\u53d6\u6d88");
                builder.setPositiveButton("\u78ba\u8a8d", null);
                builder.create().show();
                Log.i("LoginSdk", "Login Cancelled");
                webCallback.host.loadUrl("javascript:setMomoClientId(null)");
            }
            finish();
        }
        this.wasResumed = true;
    }
}
