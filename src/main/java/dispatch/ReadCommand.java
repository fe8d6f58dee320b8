/*
 * Works on the dispatcher's entries and counter on the worker. which chooses the action and the
 * type the argument must have: a Bundle for 0, a String for 1, a ResultHolder for 2.
 */
package dispatch;

import android.os.Bundle;

import java.util.Iterator;

/**
 * 0: stores the given entry (origin, name, value) in place of one of the same origin and name,
 * dropping that origin's oldest entry when it holds the limit; 1: removes the entries of the given
 * name; 2: answers a new session id.
 */
public final class ReadCommand implements Runnable {
    private final Dispatcher dispatcher;
    private final Object argument;
    private final int which;

    public ReadCommand(Dispatcher dispatcher, Object argument, int which) {
        this.dispatcher = dispatcher;
        this.argument = argument;
        this.which = which;
    }

    @Override
    public void run() {
        // The id is millis times 1000 plus the raised counter modulo 1000. At 5000 ms, with the
        // counter going from 0 to 1 and then 2, two calls give 5000001 and 5000002.
        if (which == 2) {
            ((ResultHolder) argument).setValue(dispatcher.clock.millis() * 1000 + ++dispatcher.counter % 1000);
            return;
        }
        // Stores a copy, so later changes to the caller's Bundle don't reach the stored entry.
        Bundle entry = which == 0 ? new Bundle((Bundle) argument) : null;
        String name = entry == null ? (String) argument : entry.getString("name");
        String origin = entry == null ? null : entry.getString("origin");
        int held = 0;
        for (Iterator<Bundle> it = dispatcher.entries.iterator(); it.hasNext(); ) {
            Bundle old = it.next();
            // For 0, only the same name in the same origin is replaced; for 1, the name is removed
            // from every origin.
            if (old.getString("name").equals(name) && (entry == null || old.getString("origin").equals(origin))) {
                it.remove();
            } else if (entry != null && old.getString("origin").equals(origin)) {
                // Counted after the replaced entry is dropped, so rewriting a name already held at
                // the limit evicts nothing.
                held++;
            }
        }
        if (entry != null) {
            if (held >= dispatcher.limit) {
                // select keeps insertion order, so index 0 is the origin's oldest entry. With a
                // limit of 4 and count, _hidden, size and a held, storing b drops count.
                dispatcher.entries.remove(dispatcher.select(origin, "", true).get(0));
            }
            dispatcher.entries.add(entry);
        }
    }
}
