package com.dordavel.channel.plugin.android.view.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.store.InAppPushStore;
import com.dordavel.channel.plugin.android.store.binder.Binder;
import com.dordavel.channel.plugin.android.view.listener.OnPushClickListener;

/**
 * While the plug-in runs, the host's top activity carries a bubble popup that shows the pushed
 * message in InAppPushStore and hides when it is cleared.
 */
public class PushPopupHost {
    @Nullable
    private static OnPushClickListener listener;
    @Nullable
    private static BubblePushView popup;
    @Nullable
    private static Binder binder;

    /**
     * Applies only to popups attached after this call. The current popup keeps the listener it was
     * given.
     */
    public static void setPushClickListener(@Nullable OnPushClickListener onPushClickListener) {
        listener = onPushClickListener;
    }

    public static void attach(Activity activity) {
        // Only one popup exists at a time. The previous one is unbound and taken off its activity
        // first.
        remove();
        popup = new BubblePushView(activity);
        popup.setPushClickListener(listener);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(popup,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The callback uses this local because the static field becomes null on remove.
        BubblePushView shown = popup;
        // bind calls back immediately, so a message already in the store shows on attach.
        binder = InAppPushStore.get().inAppPushMessage.bind(message -> {
            if (message != null) {
                shown.show(message);
            } else {
                shown.resetView();
            }
        });
    }

    /**
     * Hides the popup; it stays on the activity and bound, so the next push shows.
     */
    public static void hide() {
        if (popup != null) {
            popup.resetView();
        }
    }

    /**
     * Takes the popup off the activity that carries it.
     */
    public static void remove() {
        if (binder != null) {
            binder.unbind();
            binder = null;
        }
        // The popup is detached only while it still has a parent.
        if (popup != null && popup.getParent() != null) {
            ((ViewGroup) popup.getParent()).removeView(popup);
        }
        popup = null;
    }
}
