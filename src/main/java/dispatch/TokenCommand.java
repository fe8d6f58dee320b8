/*
 * Answers under ResultHolder.VALUE. Any which other than 0 gives the app version, and the token
 * stays null until a WriteCommand with 2 has run.
 */
package dispatch;

/**
 * 0: answers the account id, which is the token last kept; 1: answers the app version.
 */
public final class TokenCommand implements Runnable {
    private final Dispatcher dispatcher;
    private final ResultHolder resultHolder;
    private final int which;

    public TokenCommand(Dispatcher dispatcher, ResultHolder resultHolder, int which) {
        this.dispatcher = dispatcher;
        this.resultHolder = resultHolder;
        this.which = which;
    }

    @Override
    public void run() {
        resultHolder.setValue(which == 0 ? dispatcher.token : dispatcher.appVersion);
    }
}
