/*
 * Plays the device's default notification ringtone once and runs a one-shot vibration. Either part
 * is skipped when the device gives no ringtone or has no vibrator.
 */
package com.dordavel.channel.plugin.android.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Tells the user of a new message: the notification sound and a short vibration.
 */
public class AlarmCenter {
    public static void alarm(Context context) {
        // getRingtone returns null when no notification sound can be resolved, so the null check
        // keeps the vibration from being skipped by an exception.
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // 200 ms at the device's default strength.
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }
}
