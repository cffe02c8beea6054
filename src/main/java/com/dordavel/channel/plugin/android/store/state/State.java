package com.dordavel.channel.plugin.android.store.state;

import com.dordavel.channel.plugin.android.store.binder.Binder;
import com.dordavel.rx.functions.Action1;

/**
 * One value of a store.
 */
public class State<T> {
    private volatile T value;
    protected final Listeners listeners = new Listeners();

    public State(T initial) {
        value = initial;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
        listeners.notifyChanged();
    }

    /**
     * Changes the value without telling listeners. They see it only on the next notification.
     */
    protected void setQuietly(T value) {
        this.value = value;
    }

    /**
     * Calls the consumer now and on each change until unbound.
     */
    public Binder bind(Action1<T> consumer) {
        consumer.call(value);
        // The listener reads the field when it runs, so a posted notification delivers the latest
        // value, not the one set at that moment.
        return listeners.add(() -> consumer.call(value));
    }
}
