package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.store.state.State;

public class UserStore {
    private static final UserStore instance = new UserStore();

    public final UserState user = new UserState();

    public static class UserState extends State<User> {
        UserState() {
            // Starts with no user, so ProfileSelector returns null for every user id.
            super(null);
        }

        /**
         * Stores the user; with notify false, binders are not told, as for a user that comes
         * only as a push's reference.
         */
        public void set(User value, boolean notify) {
            // With notify true, this behaves exactly like the plain set.
            if (notify) {
                set(value);
            } else {
                setQuietly(value);
            }
        }
    }

    public static UserStore get() {
        return instance;
    }
}
