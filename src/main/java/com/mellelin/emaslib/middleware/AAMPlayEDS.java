package com.mellelin.emaslib.middleware;

public class AAMPlayEDS extends AAMPlay {
	public AAMPlayEDS(AAMMain middleware) {
		super(middleware);
	}

	/**
	 * Sends three requests for the current source, which must be non-null here.
	 */
	@Override
	public void refreshPlayData() {
		super.refreshPlayData();

		// Request the current play data from the source
		mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(),
				402);
		mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(),
				519);
		mMiddleware.getTunnelMain().sendCommandWithoutParams(mCurrentSource.getHandle(),
				523);
	}
}
