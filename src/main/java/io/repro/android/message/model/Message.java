/*
 * Holds one message's ID, type, update time, item list and optional event properties, all fixed at
 * construction. The list and map are stored as given, without copying.
 */
package io.repro.android.message.model;

import androidx.annotation.Nullable;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A message that the module shows: its ID, kind, last update and items.
 */
public class Message {

    public enum Type { HTML, NATIVE }

    /**
     * Wraps the property map unchanged; its contents can still change through the map the caller
     * passed in.
     */
    public static class EventProperties {
        private final Map<String, Object> properties;

        EventProperties(Map<String, Object> properties) {
            this.properties = properties;
        }

        public Map<String, Object> getProperties() {
            return properties;
        }
    }

    private final String id;
    private final Type type;
    private final Date updatedAt;
    private final List<MessageItem> items;
    private final EventProperties eventProperties;

    public Message(String id, Type type, Date updatedAt, List<MessageItem> items,
                   @Nullable Map<String, Object> eventProperties) {
        this.id = id;
        this.type = type;
        this.updatedAt = updatedAt;
        this.items = items;
        // A null map gives a null wrapper rather than an empty one, so callers of
        // getEventProperties must check for null.
        this.eventProperties = eventProperties == null ? null : new EventProperties(eventProperties);
    }

    public String getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public List<MessageItem> getItems() {
        return items;
    }

    @Nullable
    public EventProperties getEventProperties() {
        return eventProperties;
    }
}
