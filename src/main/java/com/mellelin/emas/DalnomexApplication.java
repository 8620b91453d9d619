/*
 * Runs the base middleware setup, then registers an audio server plugin under the name in
 * AUDIO_SERVER_PLUGIN.
 */
package com.mellelin.emas;

import com.mellelin.emaslib.middleware.AAMMain;
import com.dalnomex.audioserver.JoyAudioServerPlugin;

public class DalnomexApplication extends EmasApplication
{
	public static final String AUDIO_SERVER_PLUGIN = "JoyAudioServerPlugin";

	@Override
	protected void onMiddlewareCreated(AAMMain middleware)
	{
		super.onMiddlewareCreated(middleware);
		middleware.addPlugin(AUDIO_SERVER_PLUGIN, new JoyAudioServerPlugin(mMiddleware));
	}
}
