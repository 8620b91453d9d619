/*
 * After the shared refresh, always asks the current source over the tunnel for current play time
 * and for playing, stopped and paused status, whatever its extension flags; a current source must
 * be set.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.tunneling.AATEnum;

public class AAMPlayBluetooth extends AAMPlay {

	public AAMPlayBluetooth(AAMMain middleware) {
		super(middleware);
	}

	@Override
	public void refreshPlayData() {
		super.refreshPlayData();
		mMiddleware.getTunnelMain().sendCommandWithoutParams(
				mCurrentSource.getHandle(),
				AATEnum.CMD_GET_CURRENT_PLAYTIME);
		mMiddleware.getTunnelMain().sendCommandWithoutParams(
				mCurrentSource.getHandle(), AATEnum.CMD_IS_PLAYING);
		mMiddleware.getTunnelMain().sendCommandWithoutParams(
				mCurrentSource.getHandle(), AATEnum.CMD_IS_STOPPED);
		mMiddleware.getTunnelMain().sendCommandWithoutParams(
				mCurrentSource.getHandle(), AATEnum.CMD_IS_PAUSED);
	}
}
