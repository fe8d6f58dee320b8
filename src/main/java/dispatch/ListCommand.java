/*
 * Runs select with hidden names included, so entries whose names start with "_" are listed too.
 */
package dispatch;

import java.util.ArrayList;

/**
 * Answers an origin's entries, as Bundles, whose names start with the filter.
 */
public final class ListCommand implements Runnable {
    private final Dispatcher dispatcher;
    private final String origin;
    private final String filter;
    private final ResultHolder resultHolder;

    public ListCommand(Dispatcher dispatcher, String origin, String filter, ResultHolder resultHolder) {
        this.dispatcher = dispatcher;
        this.origin = origin;
        this.filter = filter;
        this.resultHolder = resultHolder;
    }

    @Override
    public void run() {
        // The ArrayList copy gives setValue a Serializable; its elements are the stored entry
        // Bundles themselves, not copies.
        resultHolder.setValue(new ArrayList<>(dispatcher.select(origin, filter, true)));
    }
}
