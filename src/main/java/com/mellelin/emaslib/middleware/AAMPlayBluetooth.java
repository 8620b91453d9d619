package com.mellelin.emaslib.middleware;

public class AAMPlayBluetooth extends AAMPlay {

	public AAMPlayBluetooth(AAMMain middleware) {
		super(middleware);
	}

	@Override
	public void refreshPlayData() {
		// Base queries run first, then four tunnel queries are always sent, whatever extensions
		// the source reports.
		super.refreshPlayData();
		mMiddleware.getTunnelMain().sendCommandWithoutParams(
				mCurrentSource.getHandle(),
				402);
		mMiddleware.getTunnelMain().sendCommandWithoutParams(
				mCurrentSource.getHandle(), 519);
		mMiddleware.getTunnelMain().sendCommandWithoutParams(
				mCurrentSource.getHandle(), 521);
		mMiddleware.getTunnelMain().sendCommandWithoutParams(
				mCurrentSource.getHandle(), 523);
	}
}
