package com.mellelin.emas.controller.settings;

import android.os.Handler;

import com.mellelin.emas.R;
import com.mellelin.emas.view.settings.MellelinRemoteScreen;
import com.mellelin.emas.view.settings.BaseSettingsScreen;
import com.mellelin.emaslib.middleware.AAMRemoteManufacturerInfo;
import com.mellelin.emaslib.middleware.setting.AAMSettingMellelinRemote;
import com.mellelin.emaslib.middleware.setting.AAMSettingPairedRemote;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Controller for the Mellelin Remote settings dialog.
 * 
 */
public class MellelinRemoteController extends BaseSettingsController
{
	/**
	 * Used both as the pairing duration sent to the setting and as the timer delay, so 5 becomes
	 * 5000 ms.
	 */
	public static final int PAIRING_TIMEOUT = 5;       // seconds
	public static final int PAIRING_UPDATE_INTERVAL = 2;  // seconds
	
	MellelinRemoteScreen mView;

	AAMSettingMellelinRemote mSetting;
	
	Timer mUpdateTimer;

	Timer mPairingTimeoutTimer;
	
	Handler mHandler = new Handler();

	public MellelinRemoteController(MellelinRemoteScreen view)
	{
		mView = view;
		
		mSetting = (AAMSettingMellelinRemote)mMiddleware.getSettings().getCurrentSetting();
	}

	@Override
	BaseSettingsScreen getView()
	{
		return mView;
	}

	@Override
	protected void reinitCurrentSetting()
	{
		mSetting = (AAMSettingMellelinRemote)mMiddleware.getSettings().getCurrentSetting();
	}

	@Override
	protected void updateScreen()
	{
		// The update timer fires only once. Rescheduling it on each screen update keeps refreshes
		// coming while pairing runs. The progress indicator is also left alone here, so it stays
		// visible.
		if(mPairingTimeoutTimer != null)
		{
			// While the pairing timeout timer is running, we keep refreshing our data
			// and don't update the progress indicator.
			startPairingUpdateTimer();
		}
		else
		{
			super.updateScreen();
		}
		
		if(mSetting.isDataComplete())
		{
			// Enable start pairing button only if there is no pairing timeout timer running
			if(mPairingTimeoutTimer == null) mView.setStartPairingEnabled(true);
			
			// Update remote connection status
			mView.setRemoteConnected(mSetting.isRemoteConnected());
			
			// Update list of paired remotes
			updatePairedRemotes();
			
			// Update visibility of reset menu item
			mView.invalidateOptionsMenu();
		}
	}

	/**
	 * Updates the list of paired remotes once the necessary data are available.
	 */
	private void updatePairedRemotes()
	{
		// The list is rebuilt on every update, so it is cleared first to avoid duplicate entries.
		mView.clearPairedRemotes();
		
		for(AAMSettingPairedRemote remote : mSetting.getPairedRemotes())
		{
			String name = constructRemoteName(remote);
			String details = mView.getResources().getString(R.string.settings_remote_serial_no, remote.getSerial());
			
			mView.addPairedRemote(name, details);
		}
	}
		
	/**
	 * Tries to obtain the basic remote device name using the manufacturer ID and product ID available for a remote configuration.
	 * As a last resort a generic name is constructed and returned.
	 * @return Remote device name
	 */
	private String constructRemoteName(AAMSettingPairedRemote remote)
	{
		// Name fallback order: product name, then manufacturer name, then a generic name built
		// from both IDs.
		AAMRemoteManufacturerInfo manufacturerInfo = mMiddleware.getRemoteManufacturer(remote.getManufacturerId());

		if(manufacturerInfo != null)
		{
			int productNameId = manufacturerInfo.getProductNameRes(remote.getProductId());
			
			// A resource ID of 0 means there is no product name for this product ID.
			if(productNameId != 0)
			{
				// Use product name from device information database:
				return mView.getResources().getString(productNameId);
			}
			else
			{
				// Fall back to manufacturer name:
				int nameId = manufacturerInfo.getNameRes();
				return mView.getResources().getString(nameId);
			}
		}else
		{
			// No manufacturer name available, show generic name built from manufacturer- and product-ID:
			return mView.getResources().getString(
					R.string.settings_remote_device,
					remote.getManufacturerId(), remote.getProductId());
		}
	}
	
	/**
	 * The menu is allowed only once the setting data is complete.
	 */
	public boolean isMenuAlloed()
	{
		return mSetting.isDataComplete();
	}
	
	public void reinitRFModule()
	{
		// Reinitialize RF module:
		mSetting.reinitializeRFModule();
		// Refresh settings data:
		mSetting.refreshSettingData();
	}
	
	public void deletePairedRemotes()
	{
		// The indicator is hidden again by the base updateScreen once the refreshed data is
		// complete.
		mView.setProgressBarIndeterminateVisibility(true);
		
		mSetting.deletePairedRemotes();
		mSetting.refreshSettingData();
	}

	public void startPairing()
	{
		// Disable pairing button and show progress indicator.
		mView.setStartPairingEnabled(false);
		// Both timers start before the pairing command is sent. A failure reported as error 81
		// then lands while the timeout timer is already set.
		mView.setProgressBarIndeterminateVisibility(true);
		
		// Start pairing update timer:
		startPairingUpdateTimer();
		// Start the timer that re-enables the pairing button when the timeout expires:
		startPairingTimoutTimer();
		
		mSetting.startPairing(PAIRING_TIMEOUT);
	}

	private void startPairingUpdateTimer()
	{
		// Cancel any earlier timer so that only one refresh is ever pending.
		if(mUpdateTimer != null)
		{
			mUpdateTimer.cancel();
		}
		mUpdateTimer = new Timer();
		
		// This runs on the Timer thread, not the UI thread, 2000 ms after scheduling.
		mUpdateTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				mSetting.refreshSettingData();
			}
		}, PAIRING_UPDATE_INTERVAL * 1000);
	}
	
	private void startPairingTimoutTimer()
	{
		if (mPairingTimeoutTimer != null)
		{
			mPairingTimeoutTimer.cancel();
		}
		mPairingTimeoutTimer = new Timer();
		
		mPairingTimeoutTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// The timer thread must not touch views, so the UI changes are posted through
				// mHandler, which is bound to the thread that built the controller.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						mView.setStartPairingEnabled(true);
						mView.setProgressBarIndeterminateVisibility(false);
					}
				});
				
				// Clearing the field ends the refresh-per-update mode in updateScreen and lets the
				// pairing button be enabled again. This assignment is made on the Timer thread.
				mPairingTimeoutTimer = null;
			}
		}, PAIRING_TIMEOUT * 1000);
	}

	@Override
	protected void handleSettingsError(int error, String reason)
	{
		switch(error)
		{
			// No break here, so error 81 also falls through to the default handling, which shows
			// error_start_pairing_error.
			case 81 : {
				// When sending the start pairing command fails, keep the
				// "Start pairing" button disabled and hide the progress indicator
				mView.setStartPairingEnabled(false);
				mView.setProgressBarIndeterminateVisibility(false);
				
				// Now continue with the default handling
			}
		}
		
		super.handleSettingsError(error, reason);
	}	
}
