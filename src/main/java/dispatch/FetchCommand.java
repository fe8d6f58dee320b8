/*
 * Reads through Dispatcher.select on the worker and hands a Bundle mapping each name to its value
 * to the waiting caller.
 */
package dispatch;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Answers the values of an origin's entries whose names start with the filter, by name; names
 * starting with "_" only when include is set.
 */
public final class FetchCommand implements Runnable {
    private final Dispatcher dispatcher;
    private final String origin;
    private final String filter;
    private final boolean include;
    private final ResultHolder resultHolder;

    public FetchCommand(Dispatcher dispatcher, String origin, String filter, boolean include, ResultHolder resultHolder) {
        this.dispatcher = dispatcher;
        this.origin = origin;
        this.filter = filter;
        this.include = include;
        this.resultHolder = resultHolder;
    }

    @Override
    public void run() {
        Bundle answer = new Bundle();
        for (Bundle entry : dispatcher.select(origin, filter, include)) {
            Object value = entry.get("value");
            // Values that are not Serializable are skipped, so their names are absent from the
            // answer.
            if (value instanceof Serializable) {
                answer.putSerializable(entry.getString("name"), (Serializable) value);
            }
        }
        // An answer is always set, even an empty one when nothing matches, so a waiter answered in
        // time sees an empty Bundle, not null.
        resultHolder.set(answer);
    }
}
