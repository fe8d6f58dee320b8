/*
 * Prints instead of asserting, so the output shows what the app did after launch: the main page it
 * loaded, the bridge object's class, the stored preferences, the subscribed topics and whatever
 * the push server received.
 */
package com.jalridex.kbro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pushserver.PushServer;

/**
 * The start, outside the normal test run: launches MainActivity through Robolectric beside the
 * push server's stand-in and prints what the app did. -Dqrcode gives a link to launch with,
 * -Dcustomers the JSON stored under __CUSTOMERS__.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        PushServer server = PushServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Fixes the Android id so the device id the app reads is the same on every run.
        Settings.Secure.putString(app.getContentResolver(), "android_id", "launch-device");
        // commit writes at once, before the activity starts and reads the value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("__CUSTOMERS__", System.getProperty("customers")).commit();
        String qrcode = System.getProperty("qrcode");
        // Without a link the app starts as it would from the launcher; with one, it starts from a
        // view intent carrying the link.
        Intent intent = qrcode == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(qrcode));
        // setClass points either intent at MainActivity, and setup runs it through create, start
        // and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent.setClass(app, MainActivity.class)).setup().get();
        // Runs the work the start posted to the main thread before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("page: " + shadowOf(activity.mainWebView).getLastLoadedUrl());
        System.out.println("bridge: Kbro = " + shadowOf(activity.mainWebView).getJavascriptInterface("Kbro").getClass().getName());
        // TreeMap sorts the preferences by key so the printout is stable.
        System.out.println("preferences: " + new TreeMap<>(PreferenceManager.getDefaultSharedPreferences(app).getAll()));
        System.out.println("topics: " + FirebaseMessaging.getInstance().topics);
        // Each poll waits up to three seconds, so the loop ends once the server has been silent
        // that long.
        for (Map<String, String> request; (request = server.requests.poll(3, TimeUnit.SECONDS)) != null; ) {
            System.out.println("push server received: " + new TreeMap<>(request));
        }
    }
}
