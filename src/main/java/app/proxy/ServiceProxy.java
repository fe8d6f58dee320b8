/*
 * Implements ServiceApi by turning each call into a command object that runs on one shared
 * Dispatcher. Setters and senders build a command and return at once. Getters first create a
 * ResultHolder, pass it into the command, then block on it for a reply, with a different wait per
 * method. A missing or mistyped reply becomes a fallback: an empty map, an empty list, a locally
 * generated id, 25, or whatever getString yields. Every command gets the same dispatcher, so they
 * share its state, such as the counter that getSessionId advances.
 */
package app.proxy;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import dispatch.EventCommand;
import dispatch.ListCommand;
import dispatch.TokenCommand;
import dispatch.WriteCommand;
import dispatch.FetchCommand;
import dispatch.LimitCommand;
import dispatch.ResultHolder;
import dispatch.CommandSender;
import dispatch.Dispatcher;
import dispatch.ReadCommand;

import service.ServiceApi;

public final class ServiceProxy implements ServiceApi {
    /**
     * Every command is built with this same dispatcher and executed on it, and the field is never
     * reassigned after construction.
     */
    public final Dispatcher dispatcher;

    public ServiceProxy(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void setToken(String token) {
        // The trailing int picks the WriteCommand variant. setToken passes a value with 2, while
        // getDeviceId and getUserName pass a ResultHolder with 0 and 1.
        this.dispatcher.execute(new WriteCommand(this.dispatcher, token, 2));
    }

    @Override
    public final Map fetchValues(String key, String filter, boolean include) {
        ResultHolder resultHolder = new ResultHolder();
        this.dispatcher.execute(new FetchCommand(this.dispatcher, key, filter, include, resultHolder));
        // A null bundle (no answer in time) and an empty one are treated alike, and both give an
        // immutable empty map rather than null.
        Bundle bundle = resultHolder.getBundle(5000);
        if (bundle == null || bundle.size() == 0) {
            return Collections.emptyMap();
        }
        HashMap hashMap = new HashMap(bundle.size());
        // Only Double, Long and String values are copied. Any other type, such as an Integer or a
        // nested Bundle, is silently dropped, so the map can be smaller than bundle.size().
        for (String entryKey : bundle.keySet()) {
            Object value = bundle.get(entryKey);
            if ((value instanceof Double) || (value instanceof Long) || (value instanceof String)) {
                hashMap.put(entryKey, value);
            }
        }
        return hashMap;
    }

    @Override
    public final void sendEvent(String origin, String name, Bundle bundle) {
        Dispatcher target = this.dispatcher;
        // requireNonNull throws NullPointerException before any command is built if the proxy was
        // constructed with a null dispatcher.
        Objects.requireNonNull(target);
        target.execute(new EventCommand(target, origin, name, bundle));
    }

    @Override
    public final void sendCommand(String origin, String name, Bundle bundle) {
        Dispatcher target = this.dispatcher;
        Objects.requireNonNull(target);
        target.execute(new CommandSender(target, origin, name, bundle));
    }

    @Override
    public final List listEntries(String key, String filter) {
        ResultHolder resultHolder = new ResultHolder();
        this.dispatcher.execute(new ListCommand(this.dispatcher, key, filter, resultHolder));
        // A null from extract becomes an immutable empty list, so callers never receive null.
        List list = (List) ResultHolder.extract(resultHolder.getBundle(5000), List.class);
        return list == null ? Collections.emptyList() : list;
    }

    @Override
    public final void deleteKey(String key) {
        // deleteKey and putState both send a ReadCommand and differ only in the trailing int and
        // argument: 1 with a key, 0 with a bundle. getSessionId uses 2 with a result holder.
        this.dispatcher.execute(new ReadCommand(this.dispatcher, key, 1));
    }

    @Override
    public final void putState(Bundle bundle) {
        Dispatcher target = this.dispatcher;
        Objects.requireNonNull(target);
        target.execute(new ReadCommand(target, bundle, 0));
    }

    @Override
    public final long getSessionId() {
        Dispatcher target = this.dispatcher;
        Objects.requireNonNull(target);
        ResultHolder resultHolder = new ResultHolder();
        target.execute(new ReadCommand(target, resultHolder, 2));
        Long l = (Long) ResultHolder.extract(resultHolder.getBundle(500), Long.class);
        if (l == null) {
            // No answer in time: fall back to a locally generated value
            long nanoTime = System.nanoTime();
            Objects.requireNonNull(target.clock);
            // The fallback seeds a new Random with nanoTime XOR wall-clock millis and adds the
            // pre-incremented dispatcher counter. For example, a counter of 4 adds 5 and leaves 5
            // stored, so two fallbacks that draw the same seed still return different values.
            return new Random(nanoTime ^ System.currentTimeMillis()).nextLong() + ++target.counter;
        }
        return l.longValue();
    }

    @Override
    public final int getLimit(String key) {
        Dispatcher target = this.dispatcher;
        Objects.requireNonNull(target);
        ResultHolder resultHolder = new ResultHolder();
        target.execute(new LimitCommand(target, key, resultHolder));
        // This is the longest wait in the class. When no Integer arrives, the limit defaults to
        // 25.
        Integer num = (Integer) ResultHolder.extract(resultHolder.getBundle(10000), Integer.class);
        if (num == null) {
            num = 25;
        }
        return num.intValue();
    }

    @Override
    public final String getDeviceId() {
        ResultHolder resultHolder = new ResultHolder();
        this.dispatcher.execute(new WriteCommand(this.dispatcher, resultHolder, 0));
        // getDeviceId waits only 50 while the other string getters wait 500. No fallback value is
        // applied here, unlike getLimit or listEntries.
        return resultHolder.getString(50L);
    }

    @Override
    public final String getUserName() {
        ResultHolder resultHolder = new ResultHolder();
        this.dispatcher.execute(new WriteCommand(this.dispatcher, resultHolder, 1));
        return resultHolder.getString(500L);
    }

    @Override
    public final String getAccountId() {
        ResultHolder resultHolder = new ResultHolder();
        this.dispatcher.execute(new TokenCommand(this.dispatcher, resultHolder, 0));
        return resultHolder.getString(500L);
    }

    @Override
    public final String getAppVersion() {
        ResultHolder resultHolder = new ResultHolder();
        this.dispatcher.execute(new TokenCommand(this.dispatcher, resultHolder, 1));
        return resultHolder.getString(500L);
    }
}
