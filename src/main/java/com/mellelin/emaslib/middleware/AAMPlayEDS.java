/*
 * Play state for a source whose refresh runs the base refresh and then asks the current source
 * over the tunnel for its play time, playing flag and paused flag.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.tunneling.AATEnum;

public class AAMPlayEDS extends AAMPlay {
	public AAMPlayEDS(AAMMain middleware) {
		super(middleware);
	}

	@Override
	public void refreshPlayData() {
		super.refreshPlayData();

		// Request the current play data from the source
		mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(),
				AATEnum.CMD_GET_CURRENT_PLAYTIME);
		mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(),
				AATEnum.CMD_IS_PLAYING);
		mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(),
				AATEnum.CMD_IS_PAUSED);
	}
}
