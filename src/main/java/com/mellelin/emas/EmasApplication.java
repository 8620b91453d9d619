/*
 * Builds the app-wide singletons once per process and exposes them statically. The order matters:
 * the middleware comes first, then the onMiddlewareCreated hook, then the UI factory, then
 * connection management, which registers broadcast receivers on the middleware. After that the
 * four controllers start and the image loader is initialised.
 */
package com.mellelin.emas;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.mellelin.emas.controller.FormController;
import com.mellelin.emas.controller.HostLanguageController;
import com.mellelin.emas.controller.LocaleController;
import com.mellelin.emas.controller.MessageController;
import com.mellelin.emas.controller.PairingRequestController;
import com.mellelin.emas.util.GeneralStatusBarNotificationBuilder;
import com.mellelin.emaslib.middleware.AAMMain;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class EmasApplication extends Application
{
	protected static AAMMain mMiddleware;
	protected static ConnectionManagement mConnectionManagement;
	protected static UiFactory mUiFactory;

	protected FormController mFormController;
	protected MessageController mMessageController;
	protected PairingRequestController mPairingRequestController;
	protected HostLanguageController mLanguageController;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Subclasses reading mMiddleware in onMiddlewareCreated rely on it being assigned before
		// the hook runs.
		mMiddleware = new AAMMain(getApplicationContext(), 1);

		onMiddlewareCreated(mMiddleware);

		mUiFactory = UiFactoryProvider.getUiFactory();

		// An overridable factory method, so a subclass can supply its own ConnectionManagement.
		mConnectionManagement = constructConnectionManagement();

		mFormController = new FormController();
		mFormController.start();

		mMessageController = new MessageController();
		mMessageController.start();

		mPairingRequestController = new PairingRequestController();
		mPairingRequestController.start();

		mLanguageController = new HostLanguageController();
		mLanguageController.start();

		// Create global configuration and initialize ImageLoader with this configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	protected void attachBaseContext(Context base)
	{
		// Localizes the application context before onCreate runs.
		super.attachBaseContext(LocaleController.getInstance().createLocalizedContext(base));
	}

	protected void onMiddlewareCreated(AAMMain middleware)
	{
		mMiddleware.setStatusBarNotificationBuilder(new GeneralStatusBarNotificationBuilder(this));
	}

	protected ConnectionManagement constructConnectionManagement()
	{
		return new ConnectionManagement(mMiddleware);
	}

	/**
	 * Sets thread rules that log disk and network access on the calling thread, and VM rules that
	 * log and then kill the process on leaked SQLite or closable objects.
	 */
	@SuppressWarnings("unused")
	private void enableStrictMode()
	{
		if (Build.VERSION.SDK_INT >= 11)
		{
			StrictMode.setThreadPolicy(
					new StrictMode.ThreadPolicy.Builder()
							.detectDiskReads()
							.detectDiskWrites()
							.detectNetwork()
							.penaltyLog()
							.build());

			StrictMode.setVmPolicy(
					new StrictMode.VmPolicy.Builder()
							.detectLeakedSqlLiteObjects()
							.detectLeakedClosableObjects()
							.penaltyLog()
							.penaltyDeath()
							.build());
		}
	}

	/**
	 * The static getters return null until onCreate has run.
	 */
	public static AAMMain getMiddleware()
	{
		return mMiddleware;
	}

	public static ConnectionManagement getConnectionManagement()
	{
		return mConnectionManagement;
	}

	public static UiFactory getUiFactory()
	{
		return mUiFactory;
	}

	public FormController getFormController()
	{
		return mFormController;
	}

	public MessageController getMessageController()
	{
		return mMessageController;
	}

	public PairingRequestController getPairingRequestController()
	{
		return mPairingRequestController;
	}
}
