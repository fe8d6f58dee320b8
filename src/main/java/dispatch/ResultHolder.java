/*
 * A worker command calls set or setValue once. The caller blocks in getBundle or getString until
 * then, or until its time runs out.
 */
package dispatch;

import android.os.Bundle;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Carries one answer from the dispatcher's worker to the caller that waits for it. A single value
 * stands in the answer under VALUE.
 */
public final class ResultHolder {
    public static final String VALUE = "value";

    /**
     * Count of one: the first set releases every waiter, and a later set only replaces the bundle.
     */
    private final CountDownLatch answered = new CountDownLatch(1);
    private volatile Bundle bundle;

    public void set(Bundle answer) {
        bundle = answer;
        answered.countDown();
    }

    void setValue(Serializable value) {
        Bundle answer = new Bundle();
        answer.putSerializable(VALUE, value);
        set(answer);
    }

    /** The answer, or null when none comes within that many milliseconds. */
    public Bundle getBundle(long millis) {
        try {
            // The latch makes the bundle written before countDown visible here; a timeout gives
            // null even if set comes later.
            return answered.await(millis, TimeUnit.MILLISECONDS) ? bundle : null;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public String getString(long millis) {
        Bundle answer = getBundle(millis);
        // null on timeout, or when nothing is stored under VALUE.
        return answer == null ? null : answer.getString(VALUE);
    }

    /** The answer's value when it is of that type, else null. */
    public static Object extract(Bundle bundle, Class type) {
        Object value = bundle == null ? null : bundle.get(VALUE);
        // A null bundle or a null value gives null, since isInstance is false for null.
        return type.isInstance(value) ? value : null;
    }
}
