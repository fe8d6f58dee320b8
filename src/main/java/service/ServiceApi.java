/*
 * putState takes a Bundle holding origin, name and value, and a key names the same owner that an
 * origin does. fetchValues returns names mapped to values, listEntries the entry Bundles, and
 * getLimit the per-origin limit.
 */
package service;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * The calls that a service client makes; app.proxy.ServiceProxy runs each one as a command.
 */
public interface ServiceApi {
    void setToken(String token);

    Map fetchValues(String key, String filter, boolean include);

    void sendEvent(String origin, String name, Bundle bundle);

    void sendCommand(String origin, String name, Bundle bundle);

    List listEntries(String key, String filter);

    void deleteKey(String key);

    void putState(Bundle bundle);

    long getSessionId();

    int getLimit(String key);

    String getDeviceId();

    String getUserName();

    String getAccountId();

    String getAppVersion();
}
