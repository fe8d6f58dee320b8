/*
 * Each test gets a fresh Dispatcher with a limit of 4 wrapped in a ServiceProxy. It calls the
 * proxy as a service client would and checks the answers, and where no answer comes back, the
 * dispatcher's fields directly.
 */
package app.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dispatch.Dispatcher;

@RunWith(RobolectricTestRunner.class)
public class ServiceProxyTest {
    private final Dispatcher dispatcher = new Dispatcher("device-1", "ann", "2.2.0", 4);
    private final ServiceProxy proxy = new ServiceProxy(dispatcher);

    /**
     * Stores the value under the Bundle type that matches its class; anything that is not a Long
     * or an Integer must be a String.
     */
    private static Bundle entry(String origin, String name, Object value) {
        Bundle bundle = new Bundle();
        bundle.putString("origin", origin);
        bundle.putString("name", name);
        if (value instanceof Long) {
            bundle.putLong("value", (Long) value);
        } else if (value instanceof Integer) {
            bundle.putInt("value", (Integer) value);
        } else {
            bundle.putString("value", (String) value);
        }
        return bundle;
    }

    @Test
    public void entriesArePutFetchedListedAndDeleted() {
        // Five puts leave app with four entries, exactly the limit, so none is evicted here.
        proxy.putState(entry("app", "color", "red"));
        proxy.putState(entry("app", "count", 7L));
        proxy.putState(entry("app", "_hidden", "h"));
        proxy.putState(entry("app", "size", 5));
        proxy.putState(entry("web", "color", "blue"));

        // an Integer is left out, "_" names only with include
        assertEquals(Map.of("color", "red", "count", 7L), proxy.fetchValues("app", "", false));
        // The "_" prefix with include returns only the hidden entry.
        assertEquals(Map.of("_hidden", "h"), proxy.fetchValues("app", "_", true));

        // Listing origin web with prefix "c" returns only web's color; app's color and count are
        // not seen.
        List entries = proxy.listEntries("web", "c");
        assertEquals(1, entries.size());
        assertEquals("blue", ((Bundle) entries.get(0)).getString("value"));

        // Deletes color from both origins, leaving web empty and app with count, _hidden and size.
        proxy.deleteKey("color");
        assertTrue(proxy.fetchValues("web", "", true).isEmpty());
        assertEquals(4, proxy.getLimit("app"));
        // Fills app back up to four; the next put finds four held and evicts count, the oldest.
        proxy.putState(entry("app", "a", "1"));
        proxy.putState(entry("app", "b", "2"));
        // size is an Integer and _hidden is hidden, so only a and b remain in the map.
        assertEquals(Map.of("a", "1", "b", "2"), proxy.fetchValues("app", "", false));
    }

    @Test
    public void valuesAndIdsAreAnswered() {
        // setToken and both sends return nothing. The later getters wait for answers from the same
        // in-order worker, so by the last assertion both records are in sent.
        proxy.setToken("token-9");
        proxy.sendEvent("app", "opened", new Bundle());
        proxy.sendCommand("app", "refresh", null);
        assertEquals("device-1", proxy.getDeviceId());
        assertEquals("ann", proxy.getUserName());
        assertEquals("token-9", proxy.getAccountId());
        assertEquals("2.2.0", proxy.getAppVersion());
        // Two calls must differ; the counter in the id keeps them apart even within one
        // millisecond.
        assertNotEquals(proxy.getSessionId(), proxy.getSessionId());
        assertEquals(List.of("event", "command"), List.of(dispatcher.sent.get(0).getString("kind"), dispatcher.sent.get(1).getString("kind")));
    }

    @Test
    public void fallbacksComeWhenTheDispatcherIsBusy() throws InterruptedException {
        // The task below holds the single worker, so every later command waits behind it and the
        // proxy's waits end without an answer.
        CountDownLatch release = new CountDownLatch(1);
        dispatcher.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        });
        long first = proxy.getSessionId();
        // Session ids still differ while the worker is held, but the device id comes back null.
        assertNotEquals(first, proxy.getSessionId());
        assertNull(proxy.getDeviceId());
        // Frees the worker so the queued commands can finish.
        release.countDown();
    }
}
