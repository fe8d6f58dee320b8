/*
 * Exposes methods to JavaScript in the activity's WebView. Each @JavascriptInterface method logs
 * through logCall, then acts through the activity: default SharedPreferences, an exact alarm that
 * later fires MyBroadcastReceiver, a new WebViewFragment or an external viewer, the home screen,
 * the system notification setting, a login whose failure comes back through MomoLoginCallback, and
 * an encoded token built from a name. Most methods return true once the action has been started,
 * so the result reports dispatch, not completion.
 */
package app.webbridge;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentTransaction;

import com.cg.portal.R;
import com.jalridex.kbro.MainActivity;
import com.jalridex.kbro.MyBroadcastReceiver;
import com.jalridex.kbro.WebViewFragment;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import util.StringUtils;

import momosdk.MomoClient;

public final class WebAppInterface {
    /**
     * The activity serves as the Context for preferences, alarms and intents, and hosts the
     * fragments. Some methods check it with requireNonNull and others use it directly, so it must
     * be non-null.
     */
    public MainActivity activity;

    public WebAppInterface(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void logCall(String source, String type, String id) {
        Log.i("PortalApp", "Source:" + source + ", Type:" + type + ",Id:" + id);
    }

    @JavascriptInterface
    public boolean backToMain() {
        logCall("backToMain", "", "");
        MainActivity mainActivity = this.activity;
        Objects.requireNonNull(mainActivity);
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        // A MAIN/HOME intent with FLAG_ACTIVITY_NEW_TASK brings up the launcher. The app is moved
        // to the background, not finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivity.startActivity(intent);
        return true;
    }

    @JavascriptInterface
    public boolean savePref(String key, String value) {
        logCall("savePref", key, value);
        // Writes go through MainActivity.putPreference, while getPref and delPref work directly on
        // the default SharedPreferences.
        return this.activity.putPreference(key, value);
    }

    @JavascriptInterface
    public String getPref(String key, String defaultValue) {
        logCall("getPref", key, defaultValue);
        MainActivity mainActivity = this.activity;
        Objects.requireNonNull(mainActivity);
        return PrefsReader.readPref(key, defaultValue, mainActivity);
    }

    @JavascriptInterface
    public boolean delPref(String key) {
        logCall("delPref", key, "");
        MainActivity mainActivity = this.activity;
        Objects.requireNonNull(mainActivity);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        // A missing key counts as success without touching storage. Otherwise commit() writes
        // synchronously and returns whether the write succeeded.
        if (!defaultSharedPreferences.contains(key)) {
            return true;
        }
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.remove(key);
        return edit.commit();
    }

    @JavascriptInterface
    public boolean localNotification(String title, String message, String time) {
        logCall("localNotification", "", "");
        Context context = this.activity;
        Objects.requireNonNull(context);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        Intent intent = new Intent(context, MyBroadcastReceiver.class);
        intent.putExtras(bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every call and only
        // refreshes its title and message extras. Because the alarm manager replaces an alarm set
        // for the same PendingIntent, a second call replaces the first scheduled notification.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // time is read as yyyyMMddHHmm from its first 12 characters. A shorter string throws
        // StringIndexOutOfBoundsException and non-digits throw NumberFormatException, and neither
        // is caught.
        int year = Integer.parseInt(time.substring(0, 4));
        int month = Integer.parseInt(time.substring(4, 6));
        int day = Integer.parseInt(time.substring(6, 8));
        int hour = Integer.parseInt(time.substring(8, 10));
        int minute = Integer.parseInt(time.substring(10, 12));
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so a month field of 12 becomes 11.
        instance.set(Calendar.MONTH, month - 1);
        instance.set(Calendar.DAY_OF_MONTH, day);
        instance.set(Calendar.HOUR_OF_DAY, hour);
        instance.set(Calendar.MINUTE, minute);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        ((AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE)).setExact(AlarmManager.RTC_WAKEUP, instance.getTimeInMillis(), broadcast);
        return true;
    }

    @JavascriptInterface
    public boolean openWebView(String url, String title) {
        logCall("openWebView", url, title);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        // Replacing the content of R.id.Root with addToBackStack(null) lets Back pop this fragment
        // and restore the previous one.
        this.activity.getSupportFragmentManager().beginTransaction().replace(R.id.Root, webViewFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
        return true;
    }

    @JavascriptInterface
    public boolean openUrlExternal(String url) {
        logCall("openUrlExternal", url, "");
        Context context = this.activity;
        Objects.requireNonNull(context);
        // Uri.parse accepts any string. If no activity handles the intent, startActivity throws
        // ActivityNotFoundException, which propagates to the caller.
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        return true;
    }

    @JavascriptInterface
    public String encodedSubName(String subName) {
        logCall("encodedSubName", subName, "");
        // The last 10 characters of this hash of the current millis (suffix below) are both mixed
        // into the cipher key and returned as the prefix of the result.
        String timeHash = StringUtils.hash(String.valueOf(System.currentTimeMillis()));
        String secret = "PLACEHOLDER_SECRET_KEY";
        String secretHash = StringUtils.hash(secret);
        // keyHash comes from the first 16 characters of secretHash and saltHash from characters 16
        // to 31. Both substrings need secretHash to be at least 32 characters long.
        String keyHash = StringUtils.hash(secretHash.substring(0, 16));
        String saltHash = StringUtils.hash(secretHash.substring(16, 32));
        String suffix = timeHash.substring(timeHash.length() - 10, timeHash.length());
        StringBuilder keyBuilder = new StringBuilder(keyHash);
        // The key is keyHash followed by the hash of keyHash plus suffix, so it changes whenever
        // the millisecond-derived suffix changes.
        keyBuilder.append(StringUtils.hash(keyHash + suffix));
        String key = keyBuilder.toString();
        int length = key.length();
        String nameHash = StringUtils.hash(subName + saltHash);
        String namePrefix = nameHash.substring(0, 16);
        // The payload is ten '0' characters, then the first 16 characters of the salted name hash,
        // then subName itself, and it is ciphered as UTF-8 bytes.
        String payload = "0000000000" + namePrefix + subName;
        String encoded = "";
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        int dataLength = bytes.length;
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < 256; i++) {
            arrayList.add(Integer.valueOf(i));
        }
        Integer[] state = (Integer[]) arrayList.toArray(new Integer[0]);
        Integer[] keyChars = new Integer[256];
        for (int i = 0; i <= 255; i++) {
            // Key characters repeat cyclically to fill 256 slots. With a 64-character key, slot 70
            // takes key.charAt(6). An empty key would make % length throw ArithmeticException.
            keyChars[i] = Integer.valueOf(key.charAt(i % length));
        }
        // RC4 key scheduling
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (state[i].intValue() + j + keyChars[i].intValue()) % 256;
            Integer swap = state[i];
            state[i] = state[j];
            state[j] = swap;
        }
        // RC4 keystream applied to the payload
        byte[] output = new byte[dataLength];
        int x = 0;
        int y = 0;
        for (int n = 0; n < dataLength; n++) {
            x = (x + 1) % 256;
            y = (y + state[x].intValue()) % 256;
            Integer swap = state[x];
            state[x] = state[y];
            state[y] = swap;
            // Each output byte is the payload byte XOR one keystream byte, so the output is
            // exactly as long as the payload's UTF-8 byte array.
            output[n] = (byte) (bytes[n] ^ ((byte) ((byte) state[(state[x].intValue() + state[y].intValue()) % 256].intValue())));
        }
        try {
            // ISO8859_1 maps each byte to one character, so no byte is lost before URL-encoding.
            // Default Base64 inserts line breaks, which is why newlines are stripped. On any
            // exception, encoded stays empty and only the suffix is returned.
            encoded = Base64.encodeToString(URLEncoder.encode(new String(output, "ISO8859_1"), "ISO8859_1").getBytes(StandardCharsets.UTF_8), 0).replaceAll("\n", "");
        } catch (Exception e) {
            Log.e("endecode", e.toString());
        }
        StringBuilder result = new StringBuilder(suffix);
        result.append(encoded.replaceAll("\\+", ""));
        return result.toString();
    }

    @JavascriptInterface
    public boolean getMomoClientId() {
        boolean started;
        logCall("getMomoClientId", "", "");
        MainActivity mainActivity = this.activity;
        Objects.requireNonNull(mainActivity);
        // true only means login started without throwing. A failure arrives later through
        // MomoLoginCallback.
        try {
            MomoClient.login(mainActivity, new MomoLoginCallback(mainActivity));
            started = true;
        } catch (Exception e) {
            started = false;
        }
        return started;
    }

    @JavascriptInterface
    public boolean pushNotificationStatus() {
        logCall("pushNotificationStatus", "", "");
        MainActivity mainActivity = this.activity;
        Objects.requireNonNull(mainActivity);
        // This reports the system setting for the app's notifications and does not read the
        // sendNotification preference written by setPushNotificationStatus.
        return NotificationManagerCompat.from(mainActivity).areNotificationsEnabled();
    }

    @JavascriptInterface
    public boolean setPushNotificationStatus(boolean enabled) {
        logCall("setPushNotificationStatus", "", "");
        MainActivity mainActivity = this.activity;
        Objects.requireNonNull(mainActivity);
        // The flag is stored as the text "true" or "false", so getPref returns it as a string.
        // Storing it does not change the system notification setting.
        String valueOf = String.valueOf(enabled);
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mainActivity).edit();
        edit.putString("sendNotification", valueOf);
        return edit.commit();
    }
}
