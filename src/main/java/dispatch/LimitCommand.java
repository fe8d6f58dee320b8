package dispatch;

/**
 * Answers how many entries the origin may hold.
 */
public final class LimitCommand implements Runnable {
    private final Dispatcher dispatcher;
    private final String origin;
    private final ResultHolder resultHolder;

    public LimitCommand(Dispatcher dispatcher, String origin, ResultHolder resultHolder) {
        this.dispatcher = dispatcher;
        this.origin = origin;
        this.resultHolder = resultHolder;
    }

    @Override
    public void run() {
        resultHolder.setValue(origin == null ? null : dispatcher.limit);
    }
}
