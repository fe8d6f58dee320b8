/*
 * Robolectric tests of the push flow against the local PushServer. A launch subscribes Firebase
 * topics and posts Device/register, then Device/update. A new intent with the Notification extra
 * posts Message/read. Nothing is posted without stored customers or a token.
 * MyFirebaseMessagingService shows a notification only for messages with a title or body. The
 * FirebaseMessaging instance and the server live for the whole JVM, so setUp empties the request
 * queue, while subscribed topics carry over between tests.
 */
package com.jalridex.kbro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * There are two customers: a topic is expected for each soid, while the register, update and
     * read fields all come from the last entry (22, B, Y).
     */
    private static final String CUSTOMERS = "[{\"soid\":\"11\",\"subsid\":\"A\",\"custid\":\"X\"},{\"soid\":\"22\",\"subsid\":\"B\",\"custid\":\"Y\"}]";

    private final Application app = RuntimeEnvironment.getApplication();
    private PushServer server;

    @Before
    public void setUp() throws Exception {
        server = PushServer.start();
        // Every test shares the server and its queue, so requests left over from an earlier test
        // are dropped here.
        server.requests.clear();
        Settings.Secure.putString(app.getContentResolver(), "android_id", "dev1");
    }

    /**
     * Customers are saved before the activity is built so the launch reads them. Passing null to
     * putString removes the key, which gives a launch with no customers.
     */
    private ActivityController<MainActivity> launch(String customers) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("__CUSTOMERS__", customers).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling the main looper runs work the launch posted there, such as completion listeners
        // of the token Task, before any check.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Requests arrive from OkHttp's threads, so this waits up to ten seconds for the next one. A
     * timeout gives null, and the get below then fails the test. Each call takes the next request,
     * so calls made in sequence also check the order of requests.
     */
    private Map<String, String> received(String path) throws InterruptedException {
        Map<String, String> request = server.requests.poll(10, TimeUnit.SECONDS);
        assertEquals(path, request.get("path"));
        return request;
    }

    @Test
    public void tokenSubscribesTopicsAndRegistersTheDevice() throws Exception {
        launch(CUSTOMERS);
        // The check uses containsAll rather than equality because topics from earlier tests remain
        // in the shared set.
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(List.of("android", "CG_android", "soid_11_android", "soid_22_android")));
        Map<String, String> register = received("Device/register");
        assertEquals("CG", register.get("mso"));
        assertEquals("Android", register.get("phone_type"));
        assertEquals("1", register.get("isfirebase"));
        assertEquals("dev1", register.get("device_id"));
        Map<String, String> update = received("Device/update");
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), update.get("push_token"));
        // _device is the id returned by Device/register, which the server always builds as D plus
        // a number, so the update must reuse the registration reply.
        assertTrue(update.get("_device").startsWith("D"));
        assertEquals("22", update.get("sb_soid"));
        assertEquals("B", update.get("sb_sid"));
        assertEquals("Y", update.get("cust_id"));
    }

    @Test
    public void tappedNotificationSendsReadReport() throws Exception {
        ActivityController<MainActivity> controller = launch(null);
        // Customers are stored only after a launch without them, so the read report must use what
        // is stored when the new intent arrives.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("__CUSTOMERS__", CUSTOMERS).commit();
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("Notification", true));
        Map<String, String> read = received("Message/read");
        assertEquals("CG", read.get("mso"));
        assertEquals("dev1", read.get("device_id"));
        assertEquals("22", read.get("sb_soid"));
        assertEquals("B", read.get("sb_sid"));
    }

    @Test
    public void nothingIsPostedWithoutCustomersOrToken() throws Exception {
        ActivityController<MainActivity> controller = launch(null);
        assertTrue(FirebaseMessaging.getInstance().topics.contains("CG_android"));
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("Notification", true));
        new FcmTokenCallback(List.of("99"), "CG", "dev1", new OkHttpClient(), "99", "A", "X")
                .onComplete(Tasks.forException(new Exception("no token")));
        // The failed token Task must stop the callback before it subscribes soid topics or posts
        // anything.
        assertFalse(FirebaseMessaging.getInstance().topics.contains("soid_99_android"));
        // An empty queue after one second shows that none of the three steps above sent a request.
        assertNull(server.requests.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void pushMessageWithNotificationIsShown() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Extras without gcm.notification.title or body make a data-only message, for which no
        // notification may appear.
        Intent dataOnly = new Intent().putExtra("soid", "11");
        Robolectric.buildService(MyFirebaseMessagingService.class, dataOnly).create().startCommand(0, 1);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        Intent message = new Intent().putExtra("gcm.notification.title", "Hello").putExtra("gcm.notification.body", "World");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 2);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("notiCG Portal", notification.getChannelId());
        assertEquals("Hello", shadowOf(notification).getContentTitle());
        assertEquals("World", shadowOf(notification).getContentText());
        // The PendingIntent's saved intent shows that a tap reopens MainActivity with the same
        // Notification extra that tappedNotificationSendsReadReport sends.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("Notification", false));
    }
}
