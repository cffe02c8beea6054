package com.dordavel.channel.plugin.android.model.rest;

/**
 * A profile question that a bot asks in a message.
 */
public class ProfileBot {
}
