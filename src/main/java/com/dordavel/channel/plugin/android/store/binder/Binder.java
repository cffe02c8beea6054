package com.dordavel.channel.plugin.android.store.binder;

/**
 * A subscription to a store: the consumer stops hearing of changes after unbind().
 */
public interface Binder {
    /**
     * Call this once the consumer is gone, or it keeps being called.
     */
    void unbind();
}
