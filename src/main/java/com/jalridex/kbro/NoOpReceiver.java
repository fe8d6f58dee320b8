/*
 * Broadcast receiver whose onReceive ignores every broadcast; MainActivity holds one instance in a
 * field.
 */
package com.jalridex.kbro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NoOpReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
    }
}
