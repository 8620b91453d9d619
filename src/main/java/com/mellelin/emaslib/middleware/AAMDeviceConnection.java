/*
 * Tracks the app's link to one discovered device and the master-role negotiation over it. connect
 * runs doConnect on a new thread, which tears down any current link, polls until the state is back
 * to not connected, then opens the network API connection and records the local address. The
 * master role is requested, granted, asked back and resigned through tunnel commands, and the
 * grant and resign handlers act on their own role only when both the request id and the app IP
 * match this instance's. Every state change goes through setConnectionState, which broadcasts it
 * and, on reaching not connected, clears device data, cancels pending master timers and may
 * reconnect to a rediscovered device with the same MAC.
 */
package com.mellelin.emaslib.middleware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emaslib.middleware.setting.AAMSetting;
import com.mellelin.emaslib.middleware.setting.AAMSettingDeviceName;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AAMDeviceConnection {
	public static final String FILTER_MANUFACTURER = "AAMFilterManufacturer";
	public static final String FILTER_MODEL = "AAMFilterModel";
	/**
	 * Port used by doConnect unless setCustomPort replaces it before the next connect.
	 */
	public static int DEFAULT_NETAPI_PORT = 15555;
	/**
	 * Local transport address taken after a successful connect; master messages are matched
	 * against it byte by byte.
	 */
	byte[] mAppIp;
    AAMMain mMain;
	int mCustomPort = DEFAULT_NETAPI_PORT;
	/**
	 * Volatile because waitForDisconnect polls it on the connect thread while other threads change
	 * it.
	 */
	volatile int mConnectionState;
	/**
	 * Kept after disconnecting so connectToAwaitedDevice can look the device up again by MAC among
	 * discovered devices.
	 */
	AAMInfoSingleDevice mConnectingDevice;
	AAMInfoSingleDeviceExtended mConnectedDevice;
	List<AAMInfoSingleDevice> mDiscoveredDevices;
	AAMNetworkConnectionStatus mConnectionStatus;

	private boolean mWaitingForDisconnect;

	Timer mRetryRequestMaster;

	/**
	 * Random id sent with request and resign commands; replies carrying another id are treated as
	 * not ours.
	 */
	short mMasterRequestId;

	/**
	 * With the interval below, retry delays fall in 4 to 7 seconds.
	 */
	private static int MASTER_RETRY_DELAY_MIN_SEC = 4;

	private static int MASTER_RETRY_DELAY_INTERVAL_SEC = 4;
	Thread mMasterGraceThread;
	Timer mMasterGraceTimer;
	boolean mDisconnectAfterResignMaster;

	/**
	 * Upper bound in milliseconds on a grace period; the timer interrupts the grace thread when it
	 * expires.
	 */
	private static int MASTER_GRACE_TIMEOUT = 30000;

	private static int MASTER_GRACE_REFRESH_PERIOD = 100;

	/**
	 * A command sent within this many milliseconds still counts as activity that needs a grace
	 * period.
	 */
	private static int MASTER_GRACE_LAST_COMMAND_DELAY = 400;
	
	public AAMDeviceConnection(AAMMain aMain) {
    	mMain = aMain;
    	mConnectionState = 0;
    	mDiscoveredDevices = new ArrayList<AAMInfoSingleDevice>();

		// The changed setting arrives as a short handle under the "AAMSetting" extra.
		mMain.getNotification().receive(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				short handle = intent.getExtras().getShort("AAMSetting");
				handleSettingsDataChanged(handle);
			}
		}, "SettingsDataChanged");
	}
	
	/**
	 * Returns at once; doConnect is synchronized, so overlapping connect calls run one after
	 * another.
	 */
	public void connect(final AAMInfoSingleDevice aDevice) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				doConnect(aDevice);
			}
		}).start();
	}

	private synchronized void doConnect(AAMInfoSingleDevice aDevice) {
		// Disconnect is only started here; waitForDisconnect then depends on other callbacks
		// moving the state back to not connected.
		disconnect();
		waitForDisconnect();
		mConnectingDevice = aDevice;
		setConnectionState(1);
		// A result of 0 is taken as success; any other value sends an error notification and
		// resets the state.
		if (mMain.getNetAPIMain().connect(aDevice.getIp(), mCustomPort) == 0) {
			mAppIp = mMain.getNetAPIMain().getTransport().getLocalAddress();
			setConnectedDevice(new AAMInfoSingleDeviceExtended(mMain, aDevice));
		} else {
			mMain.getNotification().sendError(3, 3);
			setConnectionState(0);
		}
	}

	// blocks until the connection state has returned to disconnected
	private void waitForDisconnect() {
		mWaitingForDisconnect = true;
		// Checks every 100 ms; an interrupt is printed and the loop keeps waiting.
		while (mConnectionState != AAMEnum.CONNECTION_STATE_NOT_CONNECTED) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mWaitingForDisconnect = false;
	}
	
	public void disconnect() {
		// A master first resigns; the flag makes resignedMaster drop the connection once the
		// resign is confirmed.
		if (mConnectionState == AAMEnum.CONNECTION_STATE_CONNECTED_MASTER) {
			mDisconnectAfterResignMaster = true;
			resignMaster();
		} else if (mConnectionState != AAMEnum.CONNECTION_STATE_NOT_CONNECTED) {
			mMain.getNetAPIMain().disconnect();
		}
	}

	public boolean isConnected() {
		// Every state other than not connected and connecting counts, including the master request
		// and grace states.
		return mConnectionState != AAMEnum.CONNECTION_STATE_NOT_CONNECTED && mConnectionState != AAMEnum.CONNECTION_STATE_CONNECTING;
	}

	public boolean isWaitingForDisconnect() {
		return mWaitingForDisconnect;
	}

	public void discoverDevices() {
		if (!mMain.getDiscoveryMain().isDiscoveryRun()) {
			mMain.getDiscoveryMain().startDiscovery();
		}
	}
	
	public void cancelDiscoverDevices() {
		if (mMain.getDiscoveryMain().isDiscoveryRun()) { 
			mMain.getDiscoveryMain().stopDiscovery();
			mMain.getDeviceConnectionCheck().cancel();
			mDiscoveredDevices.clear();
			mMain.getDeviceConnectionCheck().clearCheckResult();
		}
	}
	
	public void setCustomPort(int aPort) {
		mCustomPort = aPort;
	}
	
	public void notifyDiscoveredDevicesChanged() {
		mMain.getNotification().send("DiscoveredDevicesChanged");
	}

	public void notifyDeviceConnectionChanged() {
		Intent intent = new Intent();
		intent.putExtra("AAMConnectionState", mConnectionState);
		mMain.getNotification().send("DeviceConnectionChanged", intent);
	}


	public synchronized void requestMaster() {
		// Ignored while a request is pending or the role is already held, so the id is not
		// replaced mid-negotiation.
		if (getConnectionState() != AAMEnum.CONNECTION_STATE_REQUESTING_MASTER &&
				getConnectionState() != AAMEnum.CONNECTION_STATE_CONNECTED_MASTER) {
			// Math.random() * 65535 lies in 0 to 65534; values above 32767 wrap to negative
			// shorts, and replies are compared as the same short.
			mMasterRequestId = (short) (Math.random() * 65535);
			mMain.getTunnelMain().sendCommandWithU16((short) -1, AATEnum.CMD_REQUEST_MASTER, mMasterRequestId);
			setConnectionState(3);
		}
	}

	public void retryRequestMaster() {
		Random r = new Random();
		// For example nextInt returns 3, so delay is 7 and the timer fires after 7000 ms.
		int delay = MASTER_RETRY_DELAY_MIN_SEC + r.nextInt(MASTER_RETRY_DELAY_INTERVAL_SEC);
		Log.d("AAMDeviceConnection", "retryRequestMaster after " + delay);
		final Timer timer = new Timer();
		// Stored so setConnectionState can cancel the retry when the link drops.
		mRetryRequestMaster = timer;
		mRetryRequestMaster.schedule(new TimerTask() {
			@Override
			public void run() {
				requestMaster();
				timer.cancel();
			}
		}, delay * 1000);
		// State is set at scheduling time, before requestMaster runs on the timer thread.
		setConnectionState(7);
	}

	public void resignMaster() {
		Log.d("AAM", "resignMaster");
		mMain.getTunnelMain().sendCommandWithU16((short) -1, AATEnum.CMD_RESIGN_MASTER, mMasterRequestId);
		setConnectionState(6);
	}

	public void setDeviceFilter(List<Map<String, Object>> aFilter) {
		List<Map<String, Object>> filterItems = new ArrayList<Map<String, Object>>();
		// Copies each entry into the key names the discovery layer reads; an absent key yields a
		// null value.
		for (Map<String, Object> aadItem : aFilter) {
			Map<String, Object> filterItem = new HashMap<String, Object>();
			filterItem.put("AADFilterManufacturer", aadItem.get(FILTER_MANUFACTURER));
			filterItem.put("AADFilterModel", aadItem.get(FILTER_MODEL));
			filterItems.add(filterItem);
		}
		mMain.getDiscoveryMain().setDeviceFilter(filterItems);
	}

	public void refreshConnectionStatus() {
		// Read once into a local so a concurrent reset to null cannot slip between the check and
		// the call.
		AAMInfoSingleDeviceExtended device = mConnectedDevice;
		if (device != null && device.getDescriptor(AATEnum.CAP_ID_NETWORK) != null) {
			mMain.getNetAPIMain().sendCommandWithoutParams(70038);
		}
	}

	public void notifyConnectionStatusRefreshed() {
		mMain.getNotification().send("ConnectionStatusRefreshed");
	}

	public void assignedMaster(short id, byte[] ip) {
		// Only a grant with our id and our IP makes us master, and it clears any pending
		// disconnect-after-resign; other grants set state 2.
		if (id == mMasterRequestId && Arrays.equals(ip, getAppIp())) {
			setConnectionState(4);
			mDisconnectAfterResignMaster = false;
		} else {
			setConnectionState(2);
		}
	}

	public void requestedResignMaster(short id, byte[] ip) {
		Log.d("AAM", "requestedResignMaster");
		// Honoured only while master and only for our id and IP; running or recent commands get a
		// grace period first.
		if (getConnectionState() == AAMEnum.CONNECTION_STATE_CONNECTED_MASTER &&
				id == mMasterRequestId && Arrays.equals(ip, getAppIp())) {
			if (isMasterGracePeriodRequired()) {
				Log.d("AAM", "CommandsRunning " + mMain.getNetAPIMain().getCommandsRunning());
				requestMasterGracePeriod();
			} else {
				resignMaster();
			}
		}
	}

	public void resignedMaster(short id, byte[] ip) {
		if (id == mMasterRequestId && Arrays.equals(ip, getAppIp())) {
			setConnectionState(2);
			// Set by disconnect when it had to resign first.
			if (mDisconnectAfterResignMaster) {
				mMain.getNetAPIMain().disconnect();
			}
		}
	}

	public int getConnectionState() {
		return mConnectionState;
	}

	public AAMInfoSingleDevice getConnectingDevice() {
		return mConnectingDevice;
	}

	public AAMInfoSingleDeviceExtended getConnectedDevice() {
		return mConnectedDevice;
	}

	public AAMInfoSingleDevice[] getDiscoveredDevices() {
		// Returns a copy, so callers cannot change the list through the array.
		AAMInfoSingleDevice[] array = new AAMInfoSingleDevice[mDiscoveredDevices.size()];
		return mDiscoveredDevices.toArray(array);
	}

	public AAMNetworkConnectionStatus getConnectionStatus() {
		return mConnectionStatus;
	}

	public int getCustomPort() {
		return mCustomPort;
	}

	public byte[] getAppIp() {
		return mAppIp;
	}

	public static byte[] stringToIp(String ip) {
		byte[] result = null;
		if (ip != null) {
			String[] split = ip.split("\\.");
			if (split.length == 4) {
				result = new byte[4];
				for (int i=0; i<split.length; i++) {
					result[i] = (byte) Integer.parseInt(split[i]);
				}
			}
		}
		return result;
	}

	protected void setConnectionState(int aState) {
		// Repeating the current state does nothing and sends no notification.
		if (aState != mConnectionState) {
			mConnectionState = aState;
			if (mConnectionState == AAMEnum.CONNECTION_STATE_NOT_CONNECTED) {
				mConnectedDevice = null;
				mConnectionStatus = null;
				if (mMasterGraceThread != null) mMasterGraceThread.interrupt();
				if (mMasterGraceTimer != null) mMasterGraceTimer.cancel();
				if (mRetryRequestMaster != null) mRetryRequestMaster.cancel();
				// Runs after the fields are cleared and before the change is broadcast, so a
				// reconnect can start from a clean state.
				connectToAwaitedDevice();
			}
			notifyDeviceConnectionChanged();
		}
	}

	private void connectToAwaitedDevice() {
		Log.d("AAMDeviceConnection", "connectToAwaitedDevice");
		// Needs a known MAC and a fully disconnected state.
		if (mConnectingDevice != null && (mConnectingDevice.getMac() != null) && mConnectionState == AAMEnum.CONNECTION_STATE_NOT_CONNECTED) {
			Log.d("AAMDeviceConnection", "getDiscoveredDeviceByMac " + mConnectingDevice.getMac());
			AAMInfoSingleDevice awaitedDevice = getDiscoveredDeviceByMac(mConnectingDevice.getMac());
			if (awaitedDevice != null) {
				Log.d("AAMDeviceConnection", "found  " + awaitedDevice.getIp());
				// Reconnects only if the old IP was flagged unexpected or discovery shows a
				// different IP; a same-IP device is not retried here.
				if (mConnectingDevice.isUnexpectedIp() || !mConnectingDevice.getIp().equals(awaitedDevice.getIp())) {
					Log.i("AAMDeviceConnection", "connect to discovered device");
					connect(awaitedDevice);
				}
			}
		}
	}

	@SuppressWarnings("all")
	AAMInfoSingleDevice getDiscoveredDeviceByMac(String mac) {
		// Linear scan; the caller has already checked that mac is not null.
		for (AAMInfoSingleDevice discoveredDevice : mDiscoveredDevices) {
			if (mac.equals(discoveredDevice.getMac())) {
				return discoveredDevice;
			}
		}
		return null;
	}

	protected void setConnectedDevice(AAMInfoSingleDeviceExtended aDevice) {
		mConnectedDevice = aDevice;
	}

	protected void setDiscoveredDevices(List<AAMInfoSingleDevice> aDevices) {
		// Keeps the caller's list itself rather than a copy.
		mDiscoveredDevices = aDevices;
		connectToAwaitedDevice();
		notifyDiscoveredDevicesChanged();
	}

	protected void addDiscoveredDevice(AAMInfoSingleDevice aDevice) {
		Log.d("AAMDeviceConnection", "addDiscoveredDevice " + aDevice.getMac());
		// Duplicates are detected with the device's equals.
		if (!mDiscoveredDevices.contains(aDevice)) {
			mDiscoveredDevices.add(aDevice);
			connectToAwaitedDevice();
			notifyDiscoveredDevicesChanged();
		}
	}
	
	protected void setConnectionStatus(AAMNetworkConnectionStatus aConnectionStatus) {
		mConnectionStatus = aConnectionStatus;
		notifyConnectionStatusRefreshed();
	}

	public void requestMasterGracePeriod() {
		mMasterGraceThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Waits 500 ms first, so the recent-command window of 400 ms is checked after
					// at least one refresh period.
					Thread.sleep(MASTER_GRACE_LAST_COMMAND_DELAY + MASTER_GRACE_REFRESH_PERIOD);
					if (isMasterGracePeriodRequired()) {
						doRequestMasterGracePeriod();
						waitForEmptyNetAPIQueue();
					}
					// Reached when no grace is needed or activity has stopped; a timeout interrupt
					// skips this, so no resign is sent then.
					mMasterGraceTimer.cancel();
					resignMaster();
				} catch (InterruptedException e) {
					Log.e("AAM", "Master grace period timeout");
				}
			}
		});
		mMasterGraceThread.start();
		startMasterGracePeriodTimeout();
	}

	private void doRequestMasterGracePeriod() {
		Log.d("AAM", "requestMasterGracePeriod");
		mMain.getTunnelMain().sendCommandWithoutParams((short) -1, AATEnum.CMD_REQUEST_MASTER_GRACE_PERIOD);
		// State 5 marks the grace period while the queue drains.
		setConnectionState(5);
	}

	private void waitForEmptyNetAPIQueue() throws InterruptedException {
		// Polls every 100 ms until no command runs and the last one is 400 ms old.
		while (isMasterGracePeriodRequired()) {
			Log.d("AAM", "CommandsRunning " + mMain.getNetAPIMain().getCommandsRunning());
			Thread.sleep(MASTER_GRACE_REFRESH_PERIOD);
		}
	}

	private void startMasterGracePeriodTimeout() {
		final Timer timer = new Timer();
		mMasterGraceTimer = timer;
		mMasterGraceTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.d("AAM", "MasterGrace TIMEOUT");
				// The grace thread catches this, logs and ends without resigning.
				mMasterGraceThread.interrupt();
				timer.cancel();
			}
		}, MASTER_GRACE_TIMEOUT);
	}

	public boolean isMasterGracePeriodRequired() {
		// For example, no commands running and the last sent 250 ms ago gives 250 < 400, so a
		// grace period is still required.
		if (mMain.getNetAPIMain().getCommandsRunning() != 0) return true;
		long lastCommandDelay = System.currentTimeMillis() - mMain.getNetAPIMain().getLastCommandTime();
		Log.d("AAMDeviceConnection", "lastCommandDelay " + lastCommandDelay);
		return lastCommandDelay < MASTER_GRACE_LAST_COMMAND_DELAY;
	}

	private void handleSettingsDataChanged(short handle) {
		AAMSetting setting = mMain.getSettings().getSettingForHandle(handle);

		// if settings changed are Device Name, trigger "Connected Device Name Changed" notification
		if (setting instanceof AAMSettingDeviceName) {
			AAMSettingDeviceName deviceNameSetting = (AAMSettingDeviceName) setting;
			if (mConnectedDevice != null) {
				mConnectedDevice.setFriendlyName(deviceNameSetting.getDeviceName());
			}
			if (mConnectingDevice != null) {
				mConnectingDevice.setFriendlyName(deviceNameSetting.getDeviceName());
			}
			notifyConnectedDeviceNameChanged();
		}
	}

	private void notifyConnectedDeviceNameChanged() {
		mMain.getNotification().send("DeviceNameChanged");
	}

	public void cleanupDiscoveredDevices(List<AAMInfoSingleDevice> aValidDevices) {
		// retainAll reports true only when something was removed, so unchanged lists send no
		// notification.
		if (mDiscoveredDevices.retainAll(aValidDevices)) {
			notifyDiscoveredDevicesChanged();
		}

	}
}
