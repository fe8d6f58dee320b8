/*
 * Drives the login through the bridge's getMomoClientId along both paths MomoClient can take. One
 * is the outside app answering LOGIN_ACTION; the other is the web page opened by OpenIdActivity,
 * with its redirect coming back through OpenIdLoginCallbackActivity. Each ending is checked by
 * what the main page was last given, a setMomoClientId call with the code or with null, and by the
 * dialog shown on failure.
 */
package com.jalridex.kbro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.dorviria.sdk.login.OpenIdActivity;
import com.dorviria.sdk.login.OpenIdLoginCallbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.webbridge.WebAppInterface;
import momosdk.MomoClient;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private MainActivity activity;
    private WebAppInterface kbro;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        kbro = (WebAppInterface) shadowOf(activity.mainWebView).getJavascriptInterface("Kbro");
    }

    /** What the page was last given, after the dialog (if any) shows. */
    private String page() {
        // Idles the main looper first so work waiting on it, such as the dialog, has run.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.mainWebView).getLastLoadedUrl();
    }

    private static String dialogMessage() {
        // Reads the text of the newest dialog's standard message view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void loginThroughApp(int resultCode, Intent data) {
        // getMomoClientId returns true once the login has started; with an app registered, the
        // login goes out for a result with code 1000.
        assertTrue(kbro.getMomoClientId());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        // Delivers the result back through the activity's onActivityResult.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    @Test
    public void outsideAppPassesTheCodeErrorsAndCancel() {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "login.app";
        app.activityInfo.name = "login.app.Login";
        // Registering an activity for LOGIN_ACTION lets resolveActivity find it, so MomoClient
        // takes the startActivityForResult path.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MomoClient.LOGIN_ACTION), app);

        // Success with a code passes the code, quoted, to the page and clears the callback.
        loginThroughApp(Activity.RESULT_OK, new Intent().putExtra("extra_name_success", true).putExtra("extra_name_auth_code", "abc"));
        assertEquals("javascript:setMomoClientId(\"abc\")", page());
        assertNull(MomoClient.loginCallback);

        // Success without a code counts as a failure with open_momo_app_failed.
        loginThroughApp(Activity.RESULT_OK, new Intent().putExtra("extra_name_success", true));
        assertEquals("javascript:setMomoClientId(null)", page());
        assertEquals("發生錯誤：open_momo_app_failed", dialogMessage());

        // An error extra fails with its own text shown in the dialog.
        loginThroughApp(Activity.RESULT_OK, new Intent().putExtra("extra_name_error", "denied"));
        assertEquals("javascript:setMomoClientId(null)", page());
        assertEquals("發生錯誤：denied", dialogMessage());

        // A cancel passes null to the page and shows the cancel message.
        loginThroughApp(Activity.RESULT_CANCELED, null);
        assertEquals("javascript:setMomoClientId(null)", page());
        assertEquals("使用者取消", dialogMessage());
        assertNull(MomoClient.loginCallback);
    }

    /** Starts the web login; gives OpenIdActivity, which has sent the login page to a browser. */
    private ActivityController<OpenIdActivity> loginThroughWeb() {
        // No app answers LOGIN_ACTION here, so the started activity is OpenIdActivity; setting it
        // up sends the login page to a browser.
        assertTrue(kbro.getMomoClientId());
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(OpenIdActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(OpenIdActivity.class, started).setup();
    }

    private void redirect(ActivityController<OpenIdActivity> openId, String uri) {
        // The redirect arrives at OpenIdLoginCallbackActivity, which starts an intent that is
        // handed to the waiting OpenIdActivity as a new intent.
        Robolectric.buildActivity(OpenIdLoginCallbackActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
        openId.newIntent(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void webLoginPassesTheCode() {
        ActivityController<OpenIdActivity> openId = loginThroughWeb();
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser address carries the client id and redirect uri as query parameters.
        assertEquals("https://login.example/api/app/authThird?client_id=CLIENT_ID&redirect_uri=momofmtoauth://login", browser.getDataString());
        // A code in the redirect reaches the page just as one from the outside app does.
        redirect(openId, "momofmtoauth://login?code=abc");
        assertEquals("javascript:setMomoClientId(\"abc\")", page());
    }

    @Test
    public void webLoginCancelledOrUnopenedFails() {
        // user_cancelled shows the cancel message; any other error shows the error text.
        redirect(loginThroughWeb(), "momofmtoauth://login?error=user_cancelled");
        assertEquals("javascript:setMomoClientId(null)", page());
        assertEquals("使用者取消", dialogMessage());

        redirect(loginThroughWeb(), "momofmtoauth://login?error=access_denied");
        assertEquals("發生錯誤：access_denied", dialogMessage());
        assertNull(MomoClient.loginCallback);

        // Resets the last loaded page so the next check sees only what this login sends.
        activity.mainWebView.loadUrl("about:blank");
        // Returning to OpenIdActivity without a redirect ends the login with null.
        loginThroughWeb().pause().resume();
        assertEquals("javascript:setMomoClientId(null)", page());

        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // browser can't be opened and the login fails with open_momo_app_failed.
        shadowOf(activity.getApplication()).checkActivities(true);
        loginThroughWeb();
        assertEquals("發生錯誤：open_momo_app_failed", dialogMessage());
        assertEquals("javascript:setMomoClientId(null)", page());
    }
}
