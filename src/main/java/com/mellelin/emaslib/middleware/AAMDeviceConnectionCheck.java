/*
 * Checks, one device at a time on a background thread, whether each listed device can be connected
 * and reports a supported tunnel and description version. Callers queue devices through
 * checkDeviceConnection, and the worker thread takes them from a bounded queue. For each device it
 * either reports a cached non-failure result or opens a network API connection and waits on a
 * monitor until disconnected() notifies it or the timeout passes. Meanwhile the two handlers relay
 * tunnel data between AANMain and AATMain and run the handshake: a version query, then the host
 * description indicator, ending in setCheckResult. A failed device is re-queued by a timer, and
 * results are cached per device and passed to the listener.
 */
package com.mellelin.emaslib.middleware;

import com.mellelin.emaslib.netapi.AANActiveListInfo;
import com.mellelin.emaslib.netapi.AANDebugModuleInfo;
import com.mellelin.emaslib.netapi.AANFormButtonInfo;
import com.mellelin.emaslib.netapi.AANFormItemInfo;
import com.mellelin.emaslib.netapi.AANInfoSingleRow;
import com.mellelin.emaslib.netapi.AANMain;
import com.mellelin.emaslib.netapi.AANMainListener;
import com.mellelin.emaslib.netapi.AANNetworkConnectionStatus;
import com.mellelin.emaslib.netapi.AANPlayInfo;
import com.mellelin.emaslib.netapi.AANUPnPMediaRenderer;
import com.mellelin.emaslib.netapi.AANValidTransportControls;
import com.mellelin.emaslib.tunneling.AATDescriptor;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.tunneling.AATInfoBTDevice;
import com.mellelin.emaslib.tunneling.AATInfoMetadata;
import com.mellelin.emaslib.tunneling.AATInfoPlayqueue;
import com.mellelin.emaslib.tunneling.AATInfoSingleRow;
import com.mellelin.emaslib.tunneling.AATInfoSingleSource;
import com.mellelin.emaslib.tunneling.AATMain;
import com.mellelin.emaslib.tunneling.AATMainListener;
import com.mellelin.emaslib.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

public class AAMDeviceConnectionCheck {
	
	/**
	 * Milliseconds doConnect waits on mCheckCompletionMonitor after a successful connect before it
	 * closes the connection and moves on.
	 */
	public static final int CONNECTION_CHECK_TIMEOUT = 10000;
	/**
	 * Bound of mWaitingQueue; a device offered while 20 are waiting is dropped with only a log
	 * line.
	 */
	public static final int WAITING_QUEUE_CAPACITY = 20;
	/**
	 * Milliseconds the worker sleeps after each connection attempt that got as far as connecting,
	 * before it takes the next device.
	 */
	public static final int DISCONNECTION_DELAY = 200;
	
	/**
	 * Milliseconds between a failure and the timer putting the device back in the queue.
	 */
	public static final int CONNECTION_FAILED_RETRY_PERIOD = 3000;
	/**
	 * Retries per device: failures schedule retries numbered 1 to 10, and the failure that follows
	 * retry 10 schedules nothing.
	 */
	public static final int CONNECTION_FAILED_RETRY_MAX_COUNT = 10;
	
	/**
	 * Only CONNECTION_FAILED makes doConnectionCheck connect again; a cached SUCCESS or
	 * VERSION_NOT_SUPPORTED is reported without reconnecting.
	 */
	enum CheckResult {
		CONNECTION_FAILED,
		VERSION_NOT_SUPPORTED,
		SUCCESS
	}
	
	/**
	 * Called from the worker thread for cached results and from setCheckResult, on whichever
	 * thread reaches it, for new results.
	 */
	public interface ConnectionCheckListener {
		public void deviceConnectionResult(AAMInfoSingleDevice dev, CheckResult res);
	}
	
	/**
	 * IDLE makes setCheckResult ignore results; checkDeviceConnection sets RUN and cancel sets
	 * IDLE.
	 */
	enum State {
		IDLE,
		RUN
	}
	
	ConnectionCheckListener mListener;

	AAMMain mMiddleware;
	
	AANMain mNetAPIMain;
	AATMain mTunnelMain;
	
	ArrayBlockingQueue<AAMInfoSingleDevice> mWaitingQueue;
	/**
	 * Device whose check is in progress; set by doConnect, read by the handlers, and set to null
	 * by the first result so later callbacks for the same attempt record nothing.
	 */
	AAMInfoSingleDevice mCurrentDevice;
	/**
	 * Last result per device; entries are removed when the device leaves the checked list or by
	 * clearCheckResult.
	 */
	Hashtable<AAMInfoSingleDevice, CheckResult> mCheckResult;
	/**
	 * Pending retry task per device; changes to it are made while holding the table's own lock.
	 */
	Hashtable<AAMInfoSingleDevice, ConnectionRetryTimerTask> mRetryCheck;
	State mState = State.IDLE;
	
	/**
	 * Local transport address from the latest connect, passed to the tunnel in connected().
	 */
	byte[] mAppIp;
	
	final Object mCheckCompletionMonitor = new Object();
	
	public AAMDeviceConnectionCheck(AAMMain middleware, ConnectionCheckListener listener) {
		
		mMiddleware = middleware;
		mListener = listener;
		
		mNetAPIMain = new AANMain();
		mNetAPIMain.setListener(new NetAPIHandler());
		
		mTunnelMain = new AATMain(mMiddleware.getContext());
		mTunnelMain.setListener(new TunnelHandler());
		
		mWaitingQueue = new ArrayBlockingQueue<AAMInfoSingleDevice>(WAITING_QUEUE_CAPACITY);
		mCheckResult = new Hashtable<AAMInfoSingleDevice, AAMDeviceConnectionCheck.CheckResult>();
		mRetryCheck = new Hashtable<AAMInfoSingleDevice, AAMDeviceConnectionCheck.ConnectionRetryTimerTask>();
		
		// The worker runs for the lifetime of this object and stops only if interrupted while
		// taking from the queue.
		new Thread(new Runnable() {
			@Override
			public void run() {
				doConnectionCheck();
		}}).start();
	}
	
	public void checkDeviceConnection(List<AAMInfoSingleDevice> devices) {
		
		Log.d("AAMDeviceConnectionCheck", "checkDeviceConnection");
		Log.d("AAMDeviceConnectionCheck", "mWaitingQueue.size() " + mWaitingQueue.size());
		
		// to not put new devices concurrently while cleaning up removed from mCheckResult and mRetryCheck
		synchronized (this) {
			for (AAMInfoSingleDevice device: devices) {
				addToWaitingQueue(device);
			}
			// Runs after queuing, so only devices missing from the new list lose queue entries,
			// cached results and retry timers.
			cleanupRemovedDevices(devices);
			mState = State.RUN;
		}
	}
	
	synchronized private void addToWaitingQueue(AAMInfoSingleDevice device) {
		
		// Devices already waiting are not queued twice, so a retry timer firing for a queued
		// device adds nothing. A device is not queued while WAITING_QUEUE_CAPACITY (20) devices
		// are waiting.
		if (!mWaitingQueue.contains(device)) {
			
			Log.d("AAMDeviceConnectionCheck", "mWaitingQueue.add " + device.getFriendlyName());
			// offer does not block, so a full queue never stalls the caller or a timer thread.
			if (!mWaitingQueue.offer(device))
				Log.d("AAMDeviceConnectionCheck", "mWaitingQueue is full " + device.getFriendlyName());
		}
	}
	
	private void cleanupRemovedDevices(List<AAMInfoSingleDevice> devices) {
		
		// Queued devices absent from the new list are dropped before they are checked.
		mWaitingQueue.retainAll(devices);
		
		List<AAMInfoSingleDevice> removed = new ArrayList<AAMInfoSingleDevice>(mCheckResult.keySet());
		removed.removeAll(devices);
		for (AAMInfoSingleDevice device: removed) {
			mCheckResult.remove(device);
		}
		
		// Retry tasks of removed devices are cancelled, so they cannot re-queue them later.
		removed = new ArrayList<AAMInfoSingleDevice>(mRetryCheck.keySet());
		removed.removeAll(devices);
		for (AAMInfoSingleDevice device: removed) {
			ConnectionRetryTimerTask task = mRetryCheck.remove(device);
			task.cancel();
		}
	}
	
	/**
	 * Empties the queue and cancels all retry timers; a check already running finishes, but IDLE
	 * makes setCheckResult discard its result. Cached results are kept.
	 */
	public void cancel() {
		
		Log.d("AAMDeviceConnectionCheck", "cancel");
		synchronized (this) {
			mWaitingQueue.clear();
			
			synchronized (mRetryCheck) {
				for (ConnectionRetryTimerTask task: mRetryCheck.values()) {
					task.cancel();
				}
				mRetryCheck.clear();
			}
			
			mState = State.IDLE;
		}
	}
	
	/**
	 * Makes the next check of every device reconnect instead of reusing the cached result.
	 */
	public void clearCheckResult() {
		
		mCheckResult.clear();
	}
	
	private void doConnectionCheck() {
		
		try {
			while (true) {
				
				// Blocks until a device is queued.
				AAMInfoSingleDevice device = mWaitingQueue.take();
				
				Log.d("AAMDeviceConnectionCheck", "doConnectionCheck " + device.getFriendlyName());
				
				CheckResult res = mCheckResult.get(device);
				
				// Example: a device cached as VERSION_NOT_SUPPORTED is reported again at once,
				// while one with no entry or CONNECTION_FAILED goes to doConnect.
				if (res != null && res != CheckResult.CONNECTION_FAILED) {
					mListener.deviceConnectionResult(device, res);
				}
				else {
					doConnect(device);
				}
			}
		} 
		catch (InterruptedException e) {
	
			// Reached only on interrupt; no further devices are checked afterwards.
			e.printStackTrace();
		}
	}
	
	private void doConnect(AAMInfoSingleDevice device) throws InterruptedException {
		
		Log.d("AAMDeviceConnectionCheck", "doConnect");
		
		// Set before connecting, because the handlers use it while the handshake runs.
		mCurrentDevice = device;
		
		int ret = mNetAPIMain.connect(device.getIp(), mMiddleware.getDeviceConnection().getCustomPort());
		// A nonzero return means no connection was made; the failure is recorded here and a retry
		// scheduled, with no wait.
		if (ret != 0) {
			setCheckResult(CheckResult.CONNECTION_FAILED);
		}
		else {
			
			mAppIp = mNetAPIMain.getTransport().getLocalAddress();
			
			synchronized (mCheckCompletionMonitor) {
				// Returns when disconnected() notifies or after 10000 ms, whichever comes first.
				mCheckCompletionMonitor.wait(CONNECTION_CHECK_TIMEOUT);
			}
			
			// After a timeout the connection may still be open, so it is closed before the next
			// device.
			if (mNetAPIMain.isConnected())
				mNetAPIMain.disconnect();
			
			Thread.sleep(DISCONNECTION_DELAY);
		}
	}
	
	/**
	 * Records the result for mCurrentDevice, tells the listener and ends the attempt; only the
	 * first call per attempt takes effect.
	 */
	private void setCheckResult(CheckResult result) {
		
		Log.d("AAMDeviceConnectionCheck", "setCheckResult " + result.toString());
		
		// to not set result while cleaning up removed from mCheckResult and mRetryCheck
		synchronized (this) {
			// After cancel nothing is recorded or reported and the connection is not closed here.
			if (mState == State.IDLE)
				return;
			
			if (mCurrentDevice != null) {
	
				// A failure schedules a retry and a success cancels any pending one;
				// VERSION_NOT_SUPPORTED leaves an existing retry timer untouched.
				if (result == CheckResult.CONNECTION_FAILED)
					startRetryConnectionTimer();
				else if (result == CheckResult.SUCCESS)
					stopRetryConnectionTimer();
				
				mCheckResult.put(mCurrentDevice, result);
				mListener.deviceConnectionResult(mCurrentDevice, result);
				mCurrentDevice = null;
			}
	
			// Closing the connection once the result is known ends the handshake before the
			// timeout.
			if (mNetAPIMain.isConnected())
				mNetAPIMain.disconnect();
		}
	}
	
	/**
	 * Example: a first failure finds no task, so the count goes from 0 to 1 and a task is
	 * scheduled; at the failure after retry 10 the count is 10, so the task is cancelled and
	 * removed.
	 */
	private void startRetryConnectionTimer() {

		Log.d("AAMDeviceConnectionCheck", "startRetryConnectionTimer");
		synchronized (mRetryCheck) {
			int currentRetry = 0;
			ConnectionRetryTimerTask retry = mRetryCheck.get(mCurrentDevice);
			if (retry != null) {
				retry.cancel();
				currentRetry = retry.getCurrentRetry();
			}
			
			if (currentRetry < CONNECTION_FAILED_RETRY_MAX_COUNT) {
				retry = new ConnectionRetryTimerTask(mCurrentDevice, ++currentRetry);
				mRetryCheck.put(mCurrentDevice, retry);
				// Every retry gets its own Timer, which runs the task once after 3000 ms.
				new Timer().schedule(retry, CONNECTION_FAILED_RETRY_PERIOD);
			}
			else {
				Log.d("AAMDeviceConnectionCheck", "RETRY_MAX_COUNT is reached");
				// retry is non-null here, because a count of 10 can only come from an existing
				// task.
				retry.cancel();
				mRetryCheck.remove(mCurrentDevice);
			}
		}
	}
	
	private void stopRetryConnectionTimer() {
		
		synchronized (mRetryCheck) {
			ConnectionRetryTimerTask retry = mRetryCheck.remove(mCurrentDevice);
			if (retry != null) {
				Log.d("AAMDeviceConnectionCheck", "stopRetryConnectionTimer");
				retry.cancel();
			}
		}
	}
	
	/**
	 * Holds a device and its retry number; running it only re-queues the device, and the check
	 * itself is done by the worker thread.
	 */
	class ConnectionRetryTimerTask extends TimerTask {
		
		AAMInfoSingleDevice mDevice;
		int mCurrentRetry;
		
		public ConnectionRetryTimerTask(AAMInfoSingleDevice dev, int retryCount) {
			
			mDevice = dev;
			mCurrentRetry = retryCount;
		}

		@Override
		public void run() {
			
			Log.d("AAMDeviceConnectionCheck", "ConnectionRetryTimerTask retry# " + mCurrentRetry);
			addToWaitingQueue(mDevice);
		}
		
		public int getCurrentRetry() {
			return mCurrentRetry;
		}
	}
	
	/**
	 * Only connected, disconnected, errorInfo, successInfo and tunnelFromHost act; every other
	 * callback is ignored during a check.
	 */
	class NetAPIHandler implements AANMainListener {

		@Override
		public void APIVersionInfo(String version, String requiredVersion) {
			
		}
		
		@Override
		public void MACAddressInfo(String mac) {
			
		}
		
		@Override
		public void activeListInfo(AANActiveListInfo info) {

		}
		
		@Override
		public void addListItemToFavouritesReply(int randRef,
				boolean success, boolean adhoc, boolean favouritesListFull) {

		}
		
		@Override
		public void asyncFavRowsInfo(List<AANInfoSingleRow> rows) {

		}
		
		@Override
		public AANMainListener.BeforeCommandSendResponse beforeCommandSend(int randRef) {
	
			// No network API command is held back.
			return AANMainListener.BeforeCommandSendResponse.ALLOWED;
		}
		
		@Override
		public void bridgeCoAppVersionsInfo(String bslVersion,	String appVersion, String cneVersion) {

		}
		
		@Override
		public void connected() {
			
			// Gives the tunnel both endpoints, the local address saved in doConnect and the device
			// address, then starts the handshake with the version query.
			byte[] hostIp = AAMDeviceConnection.stringToIp(mCurrentDevice.getIp());
			mTunnelMain.connected(mAppIp, hostIp);
			// request the tunnel and description version
			mTunnelMain.sendCommandWithoutParams((short)-1, AATEnum.CMD_GET_TUNNEL_AND_DESCRIPTION_VERSION);
		}
		
		@Override
		public void debugInfo(String module, int level, String text) {

		}
		
		@Override
		public void debugModuleListInfo(List<AANDebugModuleInfo> moduleNames) {
	
		}
		
		/**
		 * Fails the check if no result was recorded yet, then wakes the worker waiting in
		 * doConnect.
		 */
		@Override
		public void disconnected() {
			
			mTunnelMain.disconnected();
			
			setCheckResult(CheckResult.CONNECTION_FAILED);
			
			synchronized (mCheckCompletionMonitor) {
				mCheckCompletionMonitor.notify();
			}
		}
		
		@Override
		public void errorInfo(int errorNumber, String errorString, int errorLevel, String errorSource) {
			
			// Any network API error fails the check in progress.
			setCheckResult(CheckResult.CONNECTION_FAILED);
		}
		
		@Override
		public void favouritesStatusInfo(int nrItems, int nrTextItems, int nrCallItems) {

		}
		
		@Override
		public void formInfo(String formProvider, int formID, String formTitle,
				String formText, List<AANFormButtonInfo> buttons, List<AANFormItemInfo> items) {

		}
		
		@Override
		public void messageInfo(String caption, String text, List<AANInfoSingleRow> extras) {

		}
		
		@Override
		public void muteInfo(boolean muteActive) {

		}
		
		@Override
		public void networkConnectionStatusInfo(AANNetworkConnectionStatus info) {
			
		}
		
		@Override
		public void pingReply(String timestamp) {
			
		}
		
		@Override
		public void playInfo(AANPlayInfo info) {

		}
		
		@Override
		public void playStateInfo(int type, boolean playing) {

		}
		
		@Override
		public void playtimeInfo(int playtime) {

		}
		
		@Override
		public void randomInfo(int state) {

		}
		
		@Override
		public void repeatInfo(int state) {

		}
		
		@Override
		public void rowsInfo(List<AANInfoSingleRow> rows) {

		}
		
		@Override
		public void searchInfo(int status, int result) {

		}
		
		@Override
		public void successInfo(int randReference, String message) {
			// reference of a tunnel-to-host send
			if (randReference == 70043)
            	mTunnelMain.tunnelToHostReplied();
		}
		
		@Override
		public void tunnelFromHost(byte[] data) {
			
			// Bytes from the host are handed to the tunnel, which answers through the
			// TunnelHandler callbacks.
			mTunnelMain.dataFromHost(data);
		}
		
		@Override
		public void upnpMediaRendererListChanged(boolean rebootRequired) {
			
		}
		
		@Override
		public void upnpMediaRendererListInfo(int activeIndex,
				List<AANUPnPMediaRenderer> players) {

		}
		
		@Override
		public void validTransportControlsInfo(AANValidTransportControls info) {

		}
		
		@Override
		public void viewStateInfo(int viewType, int viewIndex) {

		}
		
		@Override
		public void volumeInfo(int volume) {
		
		}
	}

	/**
	 * Drives the handshake: a supported version leads to the host description indicator request,
	 * which gives SUCCESS, and errors give CONNECTION_FAILED.
	 */
	class TunnelHandler implements AATMainListener {
	
		@Override
		public BeforeCommandSendResponse beforeCommandSend(int randRef) {
			
			return BeforeCommandSendResponse.ALLOWED;
		}
		
		@Override
		public void CDInfoInfo(short sessionID, short sourceID, short cdLength,
				long totalPlaytime, String cdIdentifier, String cdTitle) {
			
		}
		
		@Override
		public void activeListInfo(short sessionID, int row, long listOffset,
				long listLength, int windowMode, String description) {

		}
		
		@Override
		public void addCompleteListReply(short sessionID, long requestID,
				boolean success, boolean adhoc, boolean toFull) {


		}
		
		@Override
		public void automemoryStatusInfo(short sessionID, boolean activated,
				short limit) {

		}
		
		@Override
		public void dataToHost(byte[] data) {
			
			// Tunnel output reaches the host through the network API connection.
			mNetAPIMain.sendTunnelToHost(data);
		}
		
		@Override
		public void errorInfo(int errorCode, short sessionID, short tunnelVersion,
				String currentDescVersion) {
			
			// Any tunnel error fails the check in progress.
			setCheckResult(CheckResult.CONNECTION_FAILED);
		}
		
		@Override
		public void handlesSupportedForAdding(short sessionID, short menuID,
				short[] idArray) {

		}
		
		@Override
		public void handlesSupportedForFiltering(short sessionID, short[] idArray) {

		}
		
		@Override
		public void hostDescriptionIndicatorInfo(String macAddress, int inquiryMode) {
			
			// The MAC is stored on the device before SUCCESS is recorded, so the listener sees it
			// on the device it receives.
			if (mCurrentDevice != null) {
				Log.d("AAMDeviceConnectionCheck", "MAC: " + macAddress);
				mCurrentDevice.setMac(macAddress);
			}
			
			setCheckResult(CheckResult.SUCCESS);
		}
		
		@Override
		public void hostDescriptionInfo(AATDescriptor[] descriptors) {			
			
		}
		
		@Override
		public void isConnected(short sessionID, boolean connected,
				AATInfoBTDevice info) {

		}
		
		@Override
		public void messageInfo(int messageClass, String date, int messageId,
				String headline) {

		}

		@Override
		public void metaInfoInfo(short sessionID, AATInfoMetadata metaInfo) {

		}

		@Override
		public void pairingRequest(short tunnelVersion, int pinCode, AATInfoBTDevice info, String timestamp) {

		}

		@Override
		public void playqueueInfo(AATInfoPlayqueue playqueue) {

		}

		@Override
		public void replyWithRequestIdAndIp(short tunnelVersion, int tunnelError, short errorByte, byte[] ipAddress) {

		}

		@Override
		public void replyWithRows(short tunnelVersion, int requestID, AATInfoSingleRow[] rows) {

		}

		@Override
		public void replyWithString(short tunnelVersion, int requestID, String requestedString) {

		}

		@Override
		public void replyWithU16(short tunnelVersion, int requestID, int requestedValue) {

		}

		@Override
		public void replyWithU32(short tunnelVersion, int requestID, long requestedValue) {

		}

		@Override
		public void replyWithU8(short tunnelVersion, int requestID, short requestedValue) {

		}

		@Override
		public void replyWithoutParams(short tunnelVersion, int requestID) {

		}

		@Override
		public void resumeSourceInfo(short tunnelVersion, boolean anySourcePlaying) {

		}

		@Override
		public void searchListInfo(short sessionID, long searchListLength, long searchListOffset) {

		}

		@Override
		public void settingsReply(short sessionID, int settingID, byte[] settingValue) {

		}

		@Override
		public void signalStrengthInfo(short sessionID, int signalStrengthInPercent) {

		}

		@Override
		public void sourceListInfo(short sessionID, short numberOfSources,
				short activeSourceID, AATInfoSingleSource[] sourceInfos) {

		}

		@Override
		public void supportedExtensionsInfo(short sessionID, Set<Short> supportedExtensions) {

		}

		@Override
		public void tunnelAndDescriptionVersionInfo(short tunnelVersion, short descriptionVersionMajor, short descriptionVersionMinor) {
		
			// An unsupported version ends the check as VERSION_NOT_SUPPORTED, which is cached and
			// not retried.
			if (mTunnelMain.isTunnelAndDescriptionVersionSupported(tunnelVersion, descriptionVersionMajor, descriptionVersionMinor)) {
				// request the host description indicator
				mTunnelMain.sendCommandWithoutParams((short)-1, AATEnum.CMD_GET_HOST_DESCRIPTION_INDICATOR);
			}
			else {
				setCheckResult(CheckResult.VERSION_NOT_SUPPORTED);
			}
		}

		@Override
		public void totalPlaytimeInfo(short sessionID, short numberOfMusicFiles,
				short collectionId, long totalPlaytime) {

		}
	}
}
