package com.dordavel.channel.plugin.android.socket;

import android.app.Activity;

/** An activity in the plug-in's package, as its own screens are. */
public class PluginScreen extends Activity {
}
