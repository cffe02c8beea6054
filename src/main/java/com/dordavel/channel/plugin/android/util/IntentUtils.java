/*
 * Builds and launches an explicit intent for an activity as one fluent chain: setNextActivity
 * creates the builder, putExtra and setTransition fill it, and startActivity launches it. The
 * launch adapts to its context: a non-activity context gets a new task, and Transition.NONE turns
 * off the animation only when an activity launches.
 */
package com.dordavel.channel.plugin.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.enumerate.Transition;

public class IntentUtils {

    public static IntentBuilder setNextActivity(Context context, Class<? extends Activity> activity) {
        return new IntentBuilder(context, activity);
    }

    public static class IntentBuilder {
        private final Context context;
        private final Intent intent;
        @Nullable
        private Transition transition;

        IntentBuilder(Context context, Class<? extends Activity> activity) {
            this.context = context;
            this.intent = new Intent(context, activity);
        }

        public IntentBuilder putExtra(String key, @Nullable String value) {
            intent.putExtra(key, value);
            return this;
        }

        public IntentBuilder putExtra(String key, Boolean value) {
            intent.putExtra(key, value);
            return this;
        }

        public IntentBuilder setTransition(Transition transition) {
            this.transition = transition;
            return this;
        }

        public void startActivity() {
            // Android refuses to start an activity from a non-activity context, such as the
            // application context, unless FLAG_ACTIVITY_NEW_TASK is set.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // overridePendingTransition has to follow startActivity to replace that launch's
            // animation, and 0, 0 means none. A null transition leaves the default animation.
            if (transition == Transition.NONE && context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        }
    }
}
