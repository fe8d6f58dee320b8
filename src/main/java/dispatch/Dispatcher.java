/*
 * Commands are Runnables that are given this object and queued with execute. They read and change
 * its public lists and fields directly and answer through a ResultHolder. The lists and fields
 * have no locks of their own; the commands change them one at a time because they all run on the
 * single worker.
 */
package dispatch;

import android.os.Bundle;

import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each command on one worker thread of its own, in order, and keeps in memory what the
 * commands work on: entries (Bundles with origin, name and value), what was sent, the token and
 * the values it was created with.
 */
public final class Dispatcher {
    public final Clock clock = Clock.systemUTC();
    /**
     * Raised on each session id request; the id uses its remainder by 1000.
     */
    public long counter;

    public final String deviceId;
    public final String userName;
    public final String appVersion;
    /** How many entries one origin may hold. */
    public final int limit;
    public String token;
    /**
     * Kept in insertion order, so the first entry of an origin is its oldest.
     */
    public final List<Bundle> entries = new ArrayList<>();
    public final List<Bundle> sent = new ArrayList<>();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "dispatcher");
        // A daemon worker does not keep the JVM running after the other threads end, even while a
        // command is blocked.
        thread.setDaemon(true);
        return thread;
    });

    public Dispatcher(String deviceId, String userName, String appVersion, int limit) {
        this.deviceId = deviceId;
        this.userName = userName;
        this.appVersion = appVersion;
        this.limit = limit;
    }

    public void execute(Runnable command) {
        worker.execute(command);
    }

    /** The entries of that origin whose names start with prefix; names starting with "_" only with include. */
    List<Bundle> select(String origin, String prefix, boolean include) {
        List<Bundle> selected = new ArrayList<>();
        for (Bundle entry : entries) {
            // A missing origin or name reads as the empty string here.
            String name = entry.getString("name", "");
            // An empty prefix matches every name. Example: with app/color, app/_hidden and
            // web/color stored, ("app", "", false) gives app/color and ("app", "_", true) gives
            // app/_hidden.
            if (entry.getString("origin", "").equals(origin) && name.startsWith(prefix) && (include || !name.startsWith("_"))) {
                selected.add(entry);
            }
        }
        return selected;
    }
}
