/*
 * Process-wide singleton for the country list; since one instance is created eagerly, every caller
 * of get sees the same state.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.model.rest.Country;
import com.dordavel.channel.plugin.android.store.state.State;

import java.util.List;

public class CountryStore {
    private static final CountryStore instance = new CountryStore();

    /** Null until the countries are fetched once. */
    public final State<List<Country>> countries = new State<>(null);

    public static CountryStore get() {
        return instance;
    }
}
