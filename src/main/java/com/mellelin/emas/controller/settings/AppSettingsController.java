package com.mellelin.emas.controller.settings;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.BaseController;
import com.mellelin.emas.view.settings.AppSettingsScreen;
import com.mellelin.emaslib.middleware.AAMEnum;
import com.mellelin.emaslib.util.ImageCache;

/**
 * Controller for the main sections of the Mellelin application settings dialog.
 *
 */
public class AppSettingsController extends BaseController
{
	
	AppSettingsScreen mView;

	public AppSettingsController(AppSettingsScreen view)
	{
		mView = view;
	}
	
	@Override
	protected Activity getActivity()
	{
		return mView;
	}
	
	/**
	 * Deleting the cache runs off the main thread. The wait dialog is shown before the task starts
	 * and closed in onPostExecute on the UI thread, so it stays up for the whole deletion.
	 */
	public void clearCache()
	{
		// Show "Please wait..." message
		mView.showWaitDialog(R.string.cache_clear_progress);
		
		// Delete cached files asynchronously
		new AsyncTask<Void,Void,Void>()
		{
			@Override
			protected Void doInBackground(Void... ignored)
			{
				mMiddleware.clearCache();
				
				// Also delete cached art work images
				ImageCache coverCache = new ImageCache(mView, "BrowseAlbumArtCache");
				coverCache.clear();
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void ignored)
			{
				// Close "Please wait..." dialog
				mView.closeWaitDialog();
			}
		}.execute();
	}
	
	/**
	 * Returns false only when a permission request was just issued, and nothing else is done; the
	 * caller has to call again once the permission is granted. Stopping never asks for permission.
	 */
	public boolean playMyFiles(boolean startPlaying)
	{
		if(startPlaying)
		{
			// Request permission to access local audio files if not yet granted.
			String permission = (Build.VERSION.SDK_INT >= 33) ?  Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
			
			if(ContextCompat.checkSelfPermission(getActivity(), permission) !=
					PackageManager.PERMISSION_GRANTED)
			{
				// The activity is paused while the permission dialog is shown.
				EmasApplication.getConnectionManagement().setPauseExpected(true);
				
				// Request permission:
				ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, 1);
				return false;
			}
		}
		
		short state = mMiddleware.getCurrentState();
		
		// In states 0 and 1 the servers are left alone, but the method still returns true.
		if((state == AAMEnum.STATE_NOT_CONNECTED) || (state == AAMEnum.STATE_STANDBY))
		{
			// we don't start/stop the servers
		}
		else if(startPlaying)
		{
			// Start servers and add local source
			mMiddleware.startHttpServer();
			// The HTTP server is started before the media server, and stopping runs in the reverse
			// order.
			mMiddleware.startMediaServer();
			mMiddleware.addMyFilesSource();
		}
		else
		{
			// Stop servers and remove local source
			mMiddleware.stopMediaServer();
			mMiddleware.stopHttpServer();
			mMiddleware.getSources().removeLocalSource((short) 1);
		}

		return true;
	}
	
}
