/*
 * Base for middleware plugins. It tracks whether the streamer is connected and calls
 * onStreamerConnected or onStreamerDisconnected, which are empty hooks for subclasses, only when
 * that flag actually changes.
 */
package com.mellelin.emaslib.middleware;

public abstract class AAMPlugin {
	private boolean mStreamerConnected;

	protected AAMMain mMiddleware;

	public AAMPlugin(AAMMain middleware)
	{
		mMiddleware = middleware;
	}

	protected void setStreamerConnected(boolean connected)
	{
		if (connected == mStreamerConnected) {
			return;
		}

		mStreamerConnected = connected;

		if (connected) {
			onStreamerConnected();
		} else {
			onStreamerDisconnected();
		}
	}

	public boolean isStreamerConnected()
	{
		return mStreamerConnected;
	}

	protected void onStreamerConnected()
	{
		// Ignore
	}

	protected void onStreamerDisconnected()
	{
		// Ignore
	}
}
