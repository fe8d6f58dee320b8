/*
 * The constructor builds the record once, and running the command on the worker appends it to the
 * dispatcher's sent list.
 */
package dispatch;

import android.os.Bundle;

/**
 * Records an event sent from an origin: kind, origin, name and its parameters.
 */
public class EventCommand implements Runnable {
    private final Dispatcher dispatcher;
    private final Bundle record = new Bundle();

    public EventCommand(Dispatcher dispatcher, String origin, String name, Bundle params) {
        this(dispatcher, "event", origin, name, params);
    }

    EventCommand(Dispatcher dispatcher, String kind, String origin, String name, Bundle params) {
        this.dispatcher = dispatcher;
        record.putString("kind", kind);
        record.putString("origin", origin);
        record.putString("name", name);
        // The copy keeps later changes to the caller's Bundle out of the record; null params stay
        // null.
        record.putBundle("params", params == null ? null : new Bundle(params));
    }

    @Override
    public void run() {
        // Running the same command twice adds the same record object twice.
        dispatcher.sent.add(record);
    }
}
