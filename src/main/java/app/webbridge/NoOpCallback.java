/*
 * A shared singleton ValueCallback that casts the received value to Boolean and reads
 * WebViewFragment.initFlag. A non-Boolean value makes the cast throw ClassCastException.
 */
package app.webbridge;

import android.webkit.ValueCallback;

import com.jalridex.kbro.WebViewFragment;

public final class NoOpCallback implements ValueCallback {
    public static final NoOpCallback instance = new NoOpCallback();

    @Override
    public final void onReceiveValue(Object obj) {
        Boolean result = (Boolean) obj;
        int initFlag = WebViewFragment.initFlag;
    }
}
