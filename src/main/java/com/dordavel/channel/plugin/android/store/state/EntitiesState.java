/*
 * Keeps entities in a concurrent map under the key the given function derives, and tells observers
 * after each stored change.
 */
package com.dordavel.channel.plugin.android.store.state;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.store.binder.Binder;
import com.dordavel.rx.functions.Func1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entities of a store by their key.
 */
public class EntitiesState<E> {
    private final Map<String, E> entities = new ConcurrentHashMap<>();
    private final Func1<E, String> key;
    private final Listeners listeners = new Listeners();

    public EntitiesState(Func1<E, String> key) {
        this.key = key;
    }

    @Nullable
    public E get(@Nullable String id) {
        // ConcurrentHashMap rejects null keys, hence the check before the lookup.
        return id == null ? null : entities.get(id);
    }

    public void upsert(@Nullable E entity) {
        // Entities with a null key are dropped without notice. An existing key is replaced, and
        // listeners are told even if the value is the same.
        if (entity != null && key.call(entity) != null) {
            entities.put(key.call(entity), entity);
            listeners.notifyChanged();
        }
    }

    public void remove(@Nullable E entity) {
        // Removing an absent entity notifies no one.
        if (entity != null && key.call(entity) != null && entities.remove(key.call(entity)) != null) {
            listeners.notifyChanged();
        }
    }

    /**
     * Runs the listener on each change until unbound.
     */
    public Binder observe(Runnable listener) {
        return listeners.add(listener);
    }
}
