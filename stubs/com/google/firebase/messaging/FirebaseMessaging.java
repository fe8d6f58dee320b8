package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging's client, whose tokens and topics live on Google's
 * servers: a token made once at random, and the set of subscribed topics kept here, each change
 * logged under the tag FirebaseMessaging.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString();
    public final Set<String> topics = new TreeSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * In this stub the task is already complete with a random id, while the real getToken fetches
     * a registration token asynchronously.
     */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        Log.i("FirebaseMessaging", "subscribed " + topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        Log.i("FirebaseMessaging", "unsubscribed " + topic);
        return Tasks.forResult(null);
    }
}
