/*
 * Robolectric tests of MainActivity's startup. A plain launch must leave the WebView on the portal
 * URL with JavaScript on and a WebAppInterface bound as Kbro, create the cg_local_notification
 * channel, and write app version, OS, device id and device name into default SharedPreferences. A
 * qrcode deep link must copy its soid, custid and smartcard parameters there and drop a stored key
 * that the link does not carry.
 */
package com.jalridex.kbro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;

import com.cg.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.webbridge.WebAppInterface;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    @Test
    public void launchOpensThePortalAndStoresTheDevice() {
        // The id is set before the activity is built because the launch reads it and stores it as
        // sys_device_id, which is checked below as dev1.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "dev1");
        // setup() runs create, start, postCreate, resume and visible, so all launch work is done
        // before the asserts.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.MainWebView));
        assertEquals("https://portal.example/", webView.getLastLoadedUrl());
        assertTrue(activity.mainWebView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getJavascriptInterface("Kbro") instanceof WebAppInterface);
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("cg_local_notification"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("2.2.0", prefs.getString("sys_app_version", null));
        assertEquals("35", prefs.getString("sys_os", null));
        assertEquals("dev1", prefs.getString("sys_device_id", null));
        assertFalse(prefs.getString("sys_device_name", "").isEmpty());
    }

    @Test
    public void qrcodeLinkStoresItsParametersAndRemovesMissingOnes() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A stale errorcode is written with commit() rather than apply() so it is in place before
        // launch. The link has no errorcode parameter, so the launch must remove it.
        prefs.edit().putString("errorcode", "old").commit();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.cg.portal://qrcode?soid=S1&custid=C1&smartcard=M1"));
        Robolectric.buildActivity(MainActivity.class, link).setup();
        assertEquals("S1", prefs.getString("soid", null));
        assertEquals("C1", prefs.getString("custid", null));
        assertEquals("M1", prefs.getString("smartcard", null));
        assertFalse(prefs.contains("errorcode"));
    }
}
