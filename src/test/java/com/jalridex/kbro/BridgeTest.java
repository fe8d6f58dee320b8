/*
 * Each test sets up MainActivity under Robolectric and takes the object the main web view exposes
 * to JavaScript as "Kbro". It calls that object as the page would and checks the effect through
 * Robolectric shadows: preferences, started intents, alarms and notifications, the in-app page
 * fragment and the values the bridge returns.
 */
package com.jalridex.kbro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.cg.portal.R;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import app.webbridge.WebAppInterface;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private MainActivity activity;
    private WebAppInterface kbro;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bridge is the object registered on mainWebView, so its calls act on this activity.
        kbro = (WebAppInterface) shadowOf(activity.mainWebView).getJavascriptInterface("Kbro");
    }

    /**
     * Reads the entry the web view's history points at now, which moves with goBack and goForward.
     */
    private static String currentUrl(WebView webView) {
        return webView.copyBackForwardList().getCurrentItem().getUrl();
    }

    @Test
    public void preferencesAreStoredReadAndRemoved() {
        // After removal, getPref falls back to the default it is given.
        assertTrue(kbro.savePref("k", "v"));
        assertEquals("v", kbro.getPref("k", "d"));
        assertTrue(kbro.delPref("k"));
        assertEquals("d", kbro.getPref("k", "d"));
        // The status is kept as the string "true" under sendNotification in the default shared
        // preferences.
        assertTrue(kbro.setPushNotificationStatus(true));
        assertEquals("true", PreferenceManager.getDefaultSharedPreferences(activity).getString("sendNotification", null));
    }

    @Test
    public void homeAndExternalBrowserAreStarted() {
        // getNextStartedActivity returns started intents oldest first, so the home intent is taken
        // before the view intent.
        kbro.backToMain();
        Intent home = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        kbro.openUrlExternal("https://other.example/x");
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://other.example/x", view.getDataString());
    }

    @Test
    public void localNotificationIsPostedWhenTheAlarmFires() {
        // The twelve digits are read as local year, month, day, hour and minute.
        kbro.localNotification("Title", "Body", "203001021030");
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        // clear zeroes seconds and milliseconds, so the alarm must be set to the exact minute;
        // Calendar months count from zero, hence the month constant.
        at.clear();
        at.set(2030, Calendar.JANUARY, 2, 10, 30);
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
        // Firing sends the alarm's broadcast; idling the main looper lets the receiver run and
        // post the notification.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("cg_local_notification", posted.get(0).getChannelId());
        assertEquals("Title", shadowOf(posted.get(0)).getContentTitle());
        // An intent with a message but no title posts nothing, so the count stays at one.
        new MyBroadcastReceiver().onReceive(activity, new Intent().putExtra("message", "no title"));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void inAppPageOpensMovesThroughHistoryAndCloses() {
        // The page is added as a fragment in R.id.Root on the back stack; idling runs that
        // transaction.
        kbro.openWebView("https://page.example/a", "Page");
        shadowOf(Looper.getMainLooper()).idle();
        WebViewFragment page = (WebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.Root);
        assertEquals("Page", page.mTitle.getText().toString());
        assertEquals("https://page.example/a", shadowOf(page.mWebView).getLastLoadedUrl());
        // the page's history after following a link
        shadowOf(page.mWebView).pushEntryToHistory("https://page.example/a");
        shadowOf(page.mWebView).pushEntryToHistory("https://page.example/b");
        // Back moves to the earlier of the two history entries.
        page.mBack.performClick();
        assertEquals("https://page.example/a", currentUrl(page.mWebView));
        // The clicks go through DebouncingOnClickListener, which ignores clicks until a task it
        // posts on the main looper has run, so the looper is idled between clicks.
        shadowOf(Looper.getMainLooper()).idle();
        page.mNext.performClick();
        assertEquals("https://page.example/b", currentUrl(page.mWebView));
        shadowOf(Looper.getMainLooper()).idle();
        // Close is clicked through its view in the page, which empties the back stack.
        page.getView().findViewById(R.id.Close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        kbro.openWebView("https://page.example/a", "Page");
        shadowOf(Looper.getMainLooper()).idle();
        // While the page is open, the back key pops it instead of reaching the main page.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // With nothing on the back stack, the back key is handed to the main page as a call to
        // onBackButtonPressed.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onBackButtonPressed()", shadowOf(activity.mainWebView).getLastLoadedUrl());
    }

    @Test
    public void subNameIsEncodedBehindATenCharacterKey() {
        // The first ten characters must be lower-case hex and more must follow; different names
        // must give different remainders.
        String alice = kbro.encodedSubName("Alice");
        String bob = kbro.encodedSubName("Bob");
        assertTrue(alice.substring(0, 10).matches("[0-9a-f]{10}"));
        assertTrue(alice.length() > 10);
        assertNotEquals(alice.substring(10), bob.substring(10));
    }

    @Test
    public void notificationStatusFollowsTheSystem() {
        assertTrue(kbro.pushNotificationStatus());
        // The status reads the system's notification setting on each call, so turning it off shows
        // at once.
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(kbro.pushNotificationStatus());
    }
}
