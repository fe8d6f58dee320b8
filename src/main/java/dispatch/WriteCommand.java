/*
 * For 2 the argument is the new token and nothing is answered; otherwise it is the ResultHolder,
 * and any which other than 0 answers the user name.
 */
package dispatch;

/**
 * 0: answers the device id; 1: answers the user name; 2: keeps the given token.
 */
public final class WriteCommand implements Runnable {
    private final Dispatcher dispatcher;
    private final Object argument;
    private final int which;

    public WriteCommand(Dispatcher dispatcher, Object argument, int which) {
        this.dispatcher = dispatcher;
        this.argument = argument;
        this.which = which;
    }

    @Override
    public void run() {
        if (which == 2) {
            // Later TokenCommand runs with 0 read this value.
            dispatcher.token = (String) argument;
        } else {
            ((ResultHolder) argument).setValue(which == 0 ? dispatcher.deviceId : dispatcher.userName);
        }
    }
}
