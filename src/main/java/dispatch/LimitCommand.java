/*
 * Answers the dispatcher's fixed limit under ResultHolder.VALUE; the origin passed in is not kept.
 */
package dispatch;

/**
 * Answers how many entries the origin may hold: the dispatcher's limit, the same for every origin.
 */
public final class LimitCommand implements Runnable {
    private final Dispatcher dispatcher;
    private final ResultHolder resultHolder;

    public LimitCommand(Dispatcher dispatcher, String origin, ResultHolder resultHolder) {
        this.dispatcher = dispatcher;
        this.resultHolder = resultHolder;
    }

    @Override
    public void run() {
        // Boxed as an Integer for the answer.
        resultHolder.setValue(dispatcher.limit);
    }
}
