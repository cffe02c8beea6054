/*
 * Looks up one profile field schema by its key in the fetched schema list.
 */
package com.dordavel.channel.plugin.android.selector;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.rest.ProfileBotSchema;
import com.dordavel.channel.plugin.android.store.ProfileBotStore;

import java.util.List;

public class ProfileBotSelector {
    @Nullable
    public static ProfileBotSchema getProfileBotSchemaByKey(@Nullable String key) {
        List<ProfileBotSchema> schemas = ProfileBotStore.get().schemas.get();
        // Before the schemas arrive the list is null, so lookups give null; with duplicate keys
        // the earliest entry wins.
        if (key == null || schemas == null) {
            return null;
        }
        for (ProfileBotSchema schema : schemas) {
            if (key.equals(schema.getKey())) {
                return schema;
            }
        }
        return null;
    }
}
