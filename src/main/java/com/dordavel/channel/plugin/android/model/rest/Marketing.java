package com.dordavel.channel.plugin.android.model.rest;

/**
 * A marketing campaign that a message belongs to.
 */
public class Marketing {
}
