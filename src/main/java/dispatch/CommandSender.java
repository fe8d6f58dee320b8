/*
 * Builds the same record as an event but with kind "command", so both end up side by side in the
 * dispatcher's sent list.
 */
package dispatch;

import android.os.Bundle;

/**
 * Records a command sent from an origin, as EventCommand records an event.
 */
public final class CommandSender extends EventCommand {
    public CommandSender(Dispatcher dispatcher, String origin, String name, Bundle params) {
        super(dispatcher, "command", origin, name, params);
    }
}
