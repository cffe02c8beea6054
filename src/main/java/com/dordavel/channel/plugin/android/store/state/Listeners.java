package com.dordavel.channel.plugin.android.store.state;

import android.os.Handler;
import android.os.Looper;

import com.dordavel.channel.plugin.android.store.binder.Binder;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of a state. They are told of changes on the main thread, where views live.
 */
class Listeners {
    /**
     * A copy-on-write list lets a listener unbind itself while the list is being iterated, without
     * a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Runnable> listeners = new CopyOnWriteArrayList<>();

    Binder add(Runnable listener) {
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }

    void notifyChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (Runnable listener : listeners) {
                listener.run();
            }
        } else {
            // Off the main thread, the whole notification is posted to the main looper, so
            // listeners never run on the caller's thread.
            new Handler(Looper.getMainLooper()).post(this::notifyChanged);
        }
    }
}
