package com.dordavel.channel.plugin.android.enumerate;

/**
 * How the next screen comes in; NONE shows it without animation.
 */
public enum Transition {
    NONE
}
