/*
 * Once Firebase returns the messaging registration token, refreshes the device's topic
 * subscriptions and then registers the device with the push server in two chained POST requests.
 * The constructor captures the customer data the caller gathered. onComplete subscribes to fixed
 * topics, drops every soid topic listed in AppUtils.soids and subscribes one topic per entry of
 * soidList. If soidList is empty it stops there. Otherwise it posts a register form, reads
 * "_device" from the JSON reply, and only then posts an update form carrying that value with the
 * token and subscriber fields. Failures at any stage are only printed and never retried.
 */
package com.jalridex.kbro;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import util.AppUtils;

public final class FcmTokenCallback implements OnCompleteListener<String> {
    /**
     * Raw list of soid strings, cast to List<String> when iterated, so a non-String element would
     * throw ClassCastException in that loop.
     */
    public final List soidList;
    public final String mso;
    public final String deviceId;
    public final OkHttpClient client;
    /**
     * MainActivity fills sbSoid, sbSid and custId from the last saved customer entry; they are
     * sent only in the update request.
     */
    public final String sbSoid;
    public final String sbSid;

    public final String custId;

    public FcmTokenCallback(List soidList, String mso, String deviceId, OkHttpClient client, String sbSoid, String sbSid, String custId) {
        this.soidList = soidList;
        this.mso = mso;
        this.deviceId = deviceId;
        this.client = client;
        this.sbSoid = sbSoid;
        this.sbSid = sbSid;
        this.custId = custId;
    }

    @Override
    public final void onComplete(Task<String> task) {
        // On failure the method returns before any topic change or network call, so existing
        // subscriptions are left untouched.
        if (!task.isSuccessful()) {
            Log.w("cg", "Fetching FCM registration token failed", task.getException());
            return;
        }
        final String token = task.getResult();
        Log.d("cg", "Fetched FCM registration token");
        FirebaseMessaging.getInstance().subscribeToTopic("android");
        // "cg".toUpperCase() gives "CG", so this subscribes to topic "CG_android".
        FirebaseMessaging.getInstance().subscribeToTopic("cg".toUpperCase() + "_android");
        // Unsubscribing every known soid topic first stops topics for soids no longer in soidList.
        // A soid in both lists gets an unsubscribe and then a subscribe, issued in that order.
        for (String str : AppUtils.soids) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("soid_" + str + "_android");
        }
        // For example, soid "123" becomes topic "soid_123_android".
        for (String soid: (List<String>) soidList) {
            FirebaseMessaging.getInstance().subscribeToTopic("soid_" + soid + "_android");
        }
        // An empty list means no saved customer, so the device is neither registered nor updated
        // on the server.
        if (soidList.size() == 0) {
            return;
        }
        // The first request is a registration form without the token; its reply supplies the
        // device key the update needs.
        MultipartBody.Builder formBodyBuilder = new MultipartBody.Builder();
        // mso
        formBodyBuilder.setType(MultipartBody.FORM);
        formBodyBuilder.addFormDataPart("mso", mso);
        // phone_type
        formBodyBuilder.addFormDataPart("phone_type", "Android");
        // isfirebase
        formBodyBuilder.addFormDataPart("isfirebase", "1");
        // device_id
        formBodyBuilder.addFormDataPart("device_id", deviceId);
        MultipartBody requestBody = formBodyBuilder.build();
        // url
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://push.example/sysmgr/index.php/Device/register");
        // Sent asynchronously, so the callback below runs on an OkHttp worker thread rather than
        // the main thread.
        requestBuilder.method("POST", requestBody);
        Request request = requestBuilder.build();
        // callback
        Callback responseCallback = new Callback() {
            @Override
            public final void onResponse(Call registerCall, Response response) {
                // try-with-resources closes the body on every path, including the thrown non-2xx
                // case.
                try (ResponseBody responseBody = response.body()) {
                    // A non-2xx status is turned into an IOException so it reaches the same catch
                    // as parse errors, and the update is then skipped.
                    if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                    // success
                    String responseStr = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // getString throws JSONException when "_device" is absent, which also skips
                    // the update.
                    String devId = jsonObject.getString("_device");
                    System.out.println(devId);
                    // The second request repeats the registration fields and adds the server's
                    // device key, the FCM token and the subscriber identifiers.
                    MultipartBody.Builder formBodyBuilder = new MultipartBody.Builder();
                    // mso
                    formBodyBuilder.setType(MultipartBody.FORM);
                    formBodyBuilder.addFormDataPart("mso", mso);
                    // device_id
                    formBodyBuilder.addFormDataPart("device_id", deviceId);
                    // phone_type
                    formBodyBuilder.addFormDataPart("phone_type", "Android");
                    // isfirebase
                    formBodyBuilder.addFormDataPart("isfirebase", "1");
                    // _device
                    formBodyBuilder.addFormDataPart("_device", devId);
                    // push_token
                    formBodyBuilder.addFormDataPart("push_token", token);
                    // sb_soid
                    formBodyBuilder.addFormDataPart("sb_soid", sbSoid);
                    // sb_sid
                    formBodyBuilder.addFormDataPart("sb_sid", sbSid);
                    // cust_id
                    formBodyBuilder.addFormDataPart("cust_id", custId);
                    MultipartBody requestBody = formBodyBuilder.build();
                    // url
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url("https://push.example/sysmgr/index.php/Device/update");
                    requestBuilder.method("POST", requestBody);
                    Request request = requestBuilder.build();
                    // callback
                    Callback responseCallback = new PrintResponseCallback();
                    // send call
                    Call call = client.newCall(request);
                    call.enqueue(responseCallback);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onFailure(Call call, IOException e) {
                // A network failure of the register call is printed only, and the update is never
                // sent.
                e.printStackTrace();
            }
        };
        // send call
        Call call = client.newCall(request);
        call.enqueue(responseCallback);
    }

}
