/*
 * Shows a message to the user as a toast for the short system duration.
 */
package com.dordavel.channel.plugin.android.util;

import android.content.Context;
import android.widget.Toast;

public class UIUtils {
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
