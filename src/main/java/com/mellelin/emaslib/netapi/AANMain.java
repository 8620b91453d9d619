package com.mellelin.emaslib.netapi;

import android.util.SparseArray;

import com.mellelin.emaslib.netapi.core.AANCommand;
import com.mellelin.emaslib.netapi.core.AANCommandTimeout;
import com.mellelin.emaslib.netapi.core.AANCommandTimeoutListener;
import com.mellelin.emaslib.netapi.core.AANEvent;
import com.mellelin.emaslib.netapi.core.AANFunction;
import com.mellelin.emaslib.netapi.core.AANFunctionWithInteger;
import com.mellelin.emaslib.netapi.core.AANFunctionWithListHandleAndRow;
import com.mellelin.emaslib.netapi.core.AANHeartbeat;
import com.mellelin.emaslib.netapi.core.AANPacketParser;
import com.mellelin.emaslib.netapi.core.AANSendQueue;
import com.mellelin.emaslib.netapi.core.AANSendQueueListener;
import com.mellelin.emaslib.netapi.core.AANServerMessage;
import com.mellelin.emaslib.netapi.core.AANStreamParser;
import com.mellelin.emaslib.netapi.core.AANStreamParserListener;
import com.mellelin.emaslib.netapi.core.AANTransport;
import com.mellelin.emaslib.netapi.core.function.AcknowledgeForm;
import com.mellelin.emaslib.netapi.core.function.AcknowledgeMessage;
import com.mellelin.emaslib.netapi.core.function.AddListItemToFavourites;
import com.mellelin.emaslib.netapi.core.function.AddNowPlayingToFavourites;
import com.mellelin.emaslib.netapi.core.function.AddURIToFavourites;
import com.mellelin.emaslib.netapi.core.function.BrowseParent;
import com.mellelin.emaslib.netapi.core.function.BrowseRow;
import com.mellelin.emaslib.netapi.core.function.ClearFavourites;
import com.mellelin.emaslib.netapi.core.function.DebugGetModuleList;
import com.mellelin.emaslib.netapi.core.function.DebugSetLevel;
import com.mellelin.emaslib.netapi.core.function.Disconnect;
import com.mellelin.emaslib.netapi.core.function.GetAPIVersion;
import com.mellelin.emaslib.netapi.core.function.GetActiveForm;
import com.mellelin.emaslib.netapi.core.function.GetActiveList;
import com.mellelin.emaslib.netapi.core.function.GetActiveMessage;
import com.mellelin.emaslib.netapi.core.function.GetBridgeCoAppVersions;
import com.mellelin.emaslib.netapi.core.function.GetFavouritesItems;
import com.mellelin.emaslib.netapi.core.function.GetFavouritesStatus;
import com.mellelin.emaslib.netapi.core.function.GetMACAddress;
import com.mellelin.emaslib.netapi.core.function.GetMute;
import com.mellelin.emaslib.netapi.core.function.GetNetworkConnectionStatus;
import com.mellelin.emaslib.netapi.core.function.GetNowPlaying;
import com.mellelin.emaslib.netapi.core.function.GetRandom;
import com.mellelin.emaslib.netapi.core.function.GetRepeat;
import com.mellelin.emaslib.netapi.core.function.GetRows;
import com.mellelin.emaslib.netapi.core.function.GetUPnPMediaRendererList;
import com.mellelin.emaslib.netapi.core.function.GetValidTransportControls;
import com.mellelin.emaslib.netapi.core.function.GetViewState;
import com.mellelin.emaslib.netapi.core.function.GetVolume;
import com.mellelin.emaslib.netapi.core.function.GoHome;
import com.mellelin.emaslib.netapi.core.function.InvokeItemAction;
import com.mellelin.emaslib.netapi.core.function.IsPaused;
import com.mellelin.emaslib.netapi.core.function.IsPlaying;
import com.mellelin.emaslib.netapi.core.function.IsScanning;
import com.mellelin.emaslib.netapi.core.function.IsStopped;
import com.mellelin.emaslib.netapi.core.function.Next;
import com.mellelin.emaslib.netapi.core.function.PMClientControl;
import com.mellelin.emaslib.netapi.core.function.Pause;
import com.mellelin.emaslib.netapi.core.function.Ping;
import com.mellelin.emaslib.netapi.core.function.Play;
import com.mellelin.emaslib.netapi.core.function.PlayRow;
import com.mellelin.emaslib.netapi.core.function.Previous;
import com.mellelin.emaslib.netapi.core.function.RemoveItemFromFavourites;
import com.mellelin.emaslib.netapi.core.function.RequestAPIVersion;
import com.mellelin.emaslib.netapi.core.function.RequestChangeViewState;
import com.mellelin.emaslib.netapi.core.function.ScanDec;
import com.mellelin.emaslib.netapi.core.function.ScanInc;
import com.mellelin.emaslib.netapi.core.function.SearchRows;
import com.mellelin.emaslib.netapi.core.function.SetHeartbeatTimeout;
import com.mellelin.emaslib.netapi.core.function.SetMute;
import com.mellelin.emaslib.netapi.core.function.SetRandom;
import com.mellelin.emaslib.netapi.core.function.SetRepeat;
import com.mellelin.emaslib.netapi.core.function.SetSeek2Time;
import com.mellelin.emaslib.netapi.core.function.SetVolume;
import com.mellelin.emaslib.netapi.core.function.Stop;
import com.mellelin.emaslib.netapi.core.function.StopScan;
import com.mellelin.emaslib.netapi.core.function.StoreFavouritesToFlash;
import com.mellelin.emaslib.netapi.core.function.TunnelToHost;
import com.mellelin.emaslib.util.Log;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.List;

/**
 * Main AAN API Functionality for command/response. Events are returned to listener.
 * Supports auto heartbeat.
 */
public class AANMain {

	/*
	 * Internal states used to govern allowable commands
	 */
	enum NetAPIState {
		IDLE,
		HANDSHAKE,
		CONNECTED
	}

	/*
	 * API version at initial connect
	 */
	public final static int MODULE_VERSION = 1;
    public final static String MODULE = "NAIM";
    
    
    /**
     * Heart beat period
     */
    public static final int HEARTBEAT_PERIOD = 20;

	/**
	 * Logging ID
	 */
	private static final String TAG = "AANMain";
	
	// Command processing
	
	// Component Members.
	AANTransport mTransport;
	AANStreamParser mStreamParser;
	AANSendQueue mSendQueue;
	AANHeartbeat mHeartbeat;
	AANCommandTimeout mCommandTimeout;
	AANPacketParser mPacketParser;
	
	// Shared and stored states
	protected AANMainListener mListener;
	AANMainListener mInternalListener;
	NetAPIState mState;
	final Object mCommandProcessingLock = new Object();
	AANFunction mPendingRequest;
	
	
	// Argument handling
	protected int mCurrentListHandle;
	protected int mRowMax;
	protected int mFavItemCount;
	
	SparseArray<Class<?>> mCommandWithoutParamsMap;
	SparseArray<Class<?>> mCommandWithIntegerMap;
	SparseArray<Class<?>> mCommandWithListHandleAndRowMap;

    long mLastCommandTime;
    
	public AANMain() {
		// Initialize
		mState = NetAPIState.IDLE;
		mTransport = new AANTransport();
		mHeartbeat = new AANHeartbeat(this, 10);
		mCommandTimeout = new AANCommandTimeout(new CommandTimeoutHandler());
		mPacketParser = new AANPacketParser();
		
		initCommandWithoutParamsMap();
		initCommandWithIntegerMap();
		initCommandWithListHandleAndRowMap();
	}
	
	public AANTransport getTransport(){
		return mTransport;
	}
	
	/**
	 * Connect and attempt to handshake
	 * @param hostnameOrIp	Hostname or IP address of the target
	 * @param port			TCP port number of target
	 * @return				Error status
	 */
	public int connect(String hostnameOrIp, int port) {
		Log.d("AAN", "Connect to " + hostnameOrIp + " port " + port);
		
		// Return codes are 1 when an IOException or the handshake send fails, 3 for an
		// unresolvable host and 4 for a negative port. Otherwise the status comes from the
		// handshake send.
		int status = 1;
		
		
		if (port < 0)
			return 4;
		try {
            mTransport.connect(hostnameOrIp, port);
            
            // A fresh send queue and stream parser are built for each connection, after the
            // transport has connected, so they bind to the new socket's streams.
            mSendQueue = new AANSendQueue(new SendQueueHandler());
            mSendQueue.setOutput(mTransport.getOutputStream());
            mStreamParser = new AANStreamParser(new StreamParserHandler());
            mStreamParser.parse(mTransport.getInputStream());
            // Clears any command pended on an earlier connection, so completePendingCommand()
            // cannot replay it on this new socket.
            mPendingRequest = null;
            status = startHandshake();
        } catch (UnknownHostException e) {
        	status = 3; 
        } catch (IOException e) {
        	;
        }
		return status;
	}

	/**
	 * Send a disconnect to the device.  This will result in the connection being terminated
	 * @return 0
	 */
	public int disconnect() {
		// Always returns 0, even if Disconnect is refused or pended. The state only drops to IDLE
		// once the command is actually sent.
		executeFunction(new Disconnect());
		return 0;
	}
	
	/**
	 * Check the connection status
	 * @return True if connected to the server.
	 */
    public boolean isConnected(){
    	// Also true during HANDSHAKE, before the version exchange has finished.
    	return mState != NetAPIState.IDLE;
    }
  
    /**
     * Send a command via a function id
     * @param function	The function ID
     * @return			Error status
     */
    public int sendCommandWithoutParams(int function){
    	Class<?> aClass = mCommandWithoutParamsMap.get(function);
    	// 2 is returned both for an unmapped function ID and when creating or sending the command
    	// throws.
    	int err = 2;
    	if (aClass != null) {
			try {
				// Reflection requires every mapped class to have an accessible no-argument
				// constructor. If it does not, the call returns 2.
				AANFunction aanFunction = (AANFunction) aClass.newInstance();
				err = executeFunction(aanFunction);
			} catch (Exception e) {
				e.printStackTrace();
			} 
    	}
    	return err;
    }
    
    /**
     * Send a command via a function id with and an integer parameter
     * @param function	The function ID
     * @param parameter	The integer parameter.
     * @return			Error status
     */
    public int sendCommandWithInteger(int function, int parameter){
    	Class<?> aClass = mCommandWithIntegerMap.get(function);
    	int err = 2;
    	if (aClass != null) {
			try {
				AANFunctionWithInteger aanFunctionWithInteger = (AANFunctionWithInteger) aClass.newInstance();
				// The value is set before queuing. A rejecting setValue() lands in the catch and
				// the call returns 2.
				aanFunctionWithInteger.setValue(parameter);
				err = executeFunction(aanFunctionWithInteger);
			} catch (Exception e) {
				e.printStackTrace();
			} 
    	}
    	return err;
    }
    
    /**
     * Test a module string to see if it is supported by the
     * NetAPI server on the bridge.
     * @param module The module ID string.
     * @return Error status
     */
    public int sendGetAPIVersion(final String module) {
		GetAPIVersion getApiVersion = new GetAPIVersion();
		getApiVersion.setModule(module);
		return executeFunction(getApiVersion);
	    
	}
    
    /**
     * Tell the bridge what module and version the client is.
     * @param module The module string
     * @param version The version string
     * @return Error status
     */
    public int sendRequestAPIVersion(final String module, final String version) {
	    RequestAPIVersion requestApiVersion = new RequestAPIVersion();
	    requestApiVersion.setModule(module);
	    requestApiVersion.setVersion(version);
	    return executeFunction(requestApiVersion);
	}

    /**
     * Request to change the view being displayed on the bridge.
     * @param state The requested view state
     * @return Error status
     */
    public int sendRequestChangeViewState(int state) {
    	int iErr = 0;
    	RequestChangeViewState rcvs = new RequestChangeViewState();
    	try {
			rcvs.setState(state);
			iErr = executeFunction(rcvs);
		} catch (InvalidParameterException e) {
			Log.e("RequestChangeViewState", e.getMessage());
			// 6 is returned when the view state is rejected by setState(), and nothing is sent.
			iErr = 6;
		}
    	return iErr;
    }
    
	/**
	 * Get a range of rows for the specified list handle
	 * @param listHandle List handle
	 * @param startRow 0 indexed row number
	 * @param endRow 0 indexed row num
	 * @return Error status
	 */
	public int sendGetRows(int listHandle, int startRow, int endRow) {
		// The checks run in this order: handle (7), then the upper bound (10), then the row order
		// (9). An endRow equal to mRowMax is accepted.
		if (listHandle != mCurrentListHandle) {
			return 7; // invalid list handle
		}
		if (endRow > mRowMax) {
			return 10;
		}
		if (startRow > endRow) {
			return 9;
		}
		final GetRows getRows = new GetRows();
		getRows.setListHandle(listHandle);
		getRows.setFrom(startRow);
		getRows.setTo(endRow);
		return executeFunction(getRows);
	}
    
    /**
     * General method to send commands with extra params. 
     * Loads the mCommandWithListHandleAndRowMap.
     * 
     * @param function A function ID
     * @param listHandle The list handle
     * @param row The row
     * @return Error status.
     */
    public int sendCommandWithListHandleAndRow(int function, int listHandle, int row){
    	Class<?> aClass = mCommandWithListHandleAndRowMap.get(function);
    	int err = 2;
    	if (aClass != null) {
			try {
				AANFunctionWithListHandleAndRow aanFunctionWithListHandleAndRow = (AANFunctionWithListHandleAndRow) aClass.newInstance();
				aanFunctionWithListHandleAndRow.setListHandle(listHandle);
				aanFunctionWithListHandleAndRow.setRow(row);
				err = executeFunction(aanFunctionWithListHandleAndRow);
			} catch (Exception e) {
				e.printStackTrace();
			} 
    	}
    	return err;
    }

	/**
	 * Search the specified list (must be active) for results matching the search criteria
	 * @param listHandle List handle
	 * @param searchType 0=Starts With, 1=Contains
	 * @param caseSensitive Is the search case sensitive?
	 * @param startRow Starting row for search
	 * @param endRow Ending row for search
	 * @param searchText Text to search for
	 * @return Error status
	 */
	public int sendSearchRows(int listHandle, int searchType, boolean caseSensitive, int startRow, int endRow, String searchText) {
		// Same checks and codes as sendGetRows(): 7 for the handle, 10 for the upper bound, 9 for
		// the row order.
		if (listHandle != mCurrentListHandle) {
			return 7; // invalid list handle
		}
		if (endRow > mRowMax) {
			return 10;
		}
		if (startRow > endRow) {
			return 9;
		}
		final SearchRows search = new SearchRows();
		search.setListHandle(listHandle);
		search.setType(searchType);
		search.setCaseSensitive(caseSensitive);
		search.setStartRow(startRow);
		search.setEndRow(endRow);
		search.setText(searchText);
		return executeFunction(search);
	}
	
	/**
	 * Set repeat mode
	 * @param arg 0=Repeat off, 1=Repeat context, 2=Repeat Track
	 * @return Error status
	 */
	public int sendSetRepeat(int arg) {
		final SetRepeat setRepeat = new SetRepeat();
		// 11 stays as the result if setValue() rejects the repeat mode, and nothing is sent.
		int ret = 11;
		try {
			setRepeat.setValue(arg);
			ret = executeFunction(setRepeat);
		}
		catch (IllegalArgumentException e) {
		}
		return ret;
	}
	
	/**
	 * Acknowledge a popup dialog
	 * @param id Message ID
	 * @param button Button Text 
	 * @param responses Responses array
	 * @return Error status
	 */
	public int sendAcknowledgeMessage(String id, String button, AANMessageEditFieldResponse[] responses ) {
		final AcknowledgeMessage acknowledgeMessage = new AcknowledgeMessage();
		acknowledgeMessage.setMessageId(id);
		acknowledgeMessage.setCloseAction(button);
		return executeFunction(acknowledgeMessage);
	}

	/**
	 * Set the output level for a specified module.
	 * @param module The module to set the level for
	 * @param level The level
	 * @return Error status
	 */
	public int sendDebugSetLevel(final String module, final int level) {
		// 5 stays as the result if the module or level is rejected, and nothing is sent.
		int iErr = 5;
	    try {
			final DebugSetLevel debugSetLevel = new DebugSetLevel();
			debugSetLevel.setModule(module);
			debugSetLevel.setLevel(level);
			iErr = executeFunction(debugSetLevel);
		} catch (IllegalArgumentException e) {
		}
		return iErr;
	}
	
    /**
     * Add the specified index from the specified list handle to the favourites list
     * @param listHandle The list handle to get the favourites from.
     * @param index The index in listHandle to add.
     * @param count Number of items added starting at index; 0 leaves it unset.
     * @param position Where in the favourites list the items should be added; 0 leaves it unset.
     * @return Error status
     */
	public int sendAddListItemToFavourites(int listHandle, int index, int count, int position){
		int iErr = 2;
		if (listHandle != mCurrentListHandle) {
			iErr = 7; // invalid list handle
		}
		else {
			final AddListItemToFavourites addListItemToFavourites = new AddListItemToFavourites();
			addListItemToFavourites.setListHandle(listHandle);
			addListItemToFavourites.setIndex(index);
			// A count or position of 0 is left out of the request rather than sent as zero.
			if(count != 0) {
				addListItemToFavourites.setCount(count);
			}
			if(position != 0) {
				addListItemToFavourites.setPosition(position);
			}
			iErr = executeFunction(addListItemToFavourites);
		}
		return iErr;
	}
	
	/**
	 * Add the specified item to the favourites
	 * @param addFavItemInfo An add favourites item to add/play.
	 * @param position Position in the favourites list
	 * @return Error status
	 */
	public int sendAddURIToFavourites(AANAddFavItemInfo addFavItemInfo, int position){
		final AddURIToFavourites addURIToFavourites = new AddURIToFavourites();
		addURIToFavourites.setItemInfo(addFavItemInfo);
		addURIToFavourites.setPosition(position);
		return executeFunction(addURIToFavourites);
	}
	
    /**
     * Request the favourite items that are stored in the bridge.
     * 
     * @param from First item
     * @param to Last item
     * @return Error status
     */
	public int sendGetFavouritesItems(int from, int to){
		int iErr = 2;
		// The upper bound is checked first (10), then the start (9). Both are compared against the
		// favourites count last set through setFavItemCount().
		if (to > mFavItemCount) {
			iErr = 10;
		}
		else if (from > mFavItemCount) {
			iErr = 9;
		}
		else {
			final GetFavouritesItems getFavouritesItems = new GetFavouritesItems();
			getFavouritesItems.setFrom(from);
			getFavouritesItems.setTo(to);
			iErr = executeFunction(getFavouritesItems);
		}
		return iErr;
	}
	
	/**
	 * Perform one of the supported actions on the specified item in the list.
	 * @param listHandle The list handle the item is from.
	 * @param index The index of the item the action is to be performed on.
	 * @param actionId The id of the action 
	 * @return Error status
	 */
	public int sendInvokeItemAction(int listHandle, int index, String actionId){
		final InvokeItemAction invokeItemAction = new InvokeItemAction();
		invokeItemAction.setListHandle(listHandle);
		invokeItemAction.setIndex(index);
		invokeItemAction.setActionId(actionId);
		return executeFunction(invokeItemAction);
	}
    
    /**
     * Send a PM DMC Command to the client.
     * @param udn UDN of the client
     * @param command The command to send
     * @return Error status
     */
    public int sendPMClientControl(String udn, int command){
		final PMClientControl pmClientControl = new PMClientControl();
		pmClientControl.setUdn(udn);
		pmClientControl.setCommand(command);
		return executeFunction(pmClientControl);
	}
    
    /**
     * Acknowledge a form from the server
     * @param id Form ID
     * @param buttonType Button
     * @param formItems List of responses
     * @return Error status
     */
    public int sendAcknowledgeForm(String id, int buttonType, List<AANFormAcknowledgeItemInfo> formItems) {
    	final AcknowledgeForm acknowledgeForm = new AcknowledgeForm();
    	acknowledgeForm.setId(id);
    	acknowledgeForm.setButtonType(buttonType);
    	acknowledgeForm.setFormItems(formItems);
    	return executeFunction(acknowledgeForm);
    }
    
    /**
     * Send a TunnelToHost command with the given data
     * @param bytes Data to tunnel to the host
     * @return Error status
     */
    public int sendTunnelToHost(final byte[] bytes) {
    	final TunnelToHost tunnelToHost = new TunnelToHost();
    	tunnelToHost.setData(bytes);
    	return executeFunction(tunnelToHost);
    }
  
    /**
     * Set client listener.
     * @param listener
     */
	public void setListener(AANMainListener listener){
    	mListener = listener;
    }
 
    public int getCommandsRunning() {
    	// The send queue is created by connect(), so this needs a prior connect().
    	return mSendQueue.getActiveCount();
    }

    public long getLastCommandTime(){
    	return mLastCommandTime;
    }
    
    public void completePendingCommand() {
        if (mPendingRequest != null) {
            Log.d(TAG, "completePendingCommand" + mPendingRequest.getName());
            
            // The pended command goes straight to the queue without asking beforeCommandSend()
            // again. The slot is cleared only after the queue has been tried.
            doExecuteFunction(mPendingRequest);
            
            mPendingRequest = null;
        }
    }

    public void cancelCommand(int guid) {
    	// Like getCommandsRunning(), this relies on the send queue created by connect().
    	this.mSendQueue.remove(guid);
    }

    
    
	// Set commonly used state arguments
    protected void setCurrentListHandle(int listHandle) {
    	// These values gate sendGetRows(), sendSearchRows() and the favourites requests. Until
    	// they are set, the checks compare against zero.
    	mCurrentListHandle = listHandle;
	}
    
	protected void setRowMax(int rowMax) {
		mRowMax = rowMax;
	}
	
	protected void setFavItemCount(int favItemCount) {
		this.mFavItemCount = favItemCount;
	}
   
	/*
	 * Functions and construction operations
	 */
	
	
	/**
	 * Set the state for the object.  Will create new listener classes.
	 * @param state
	 */
	protected synchronized void setState(NetAPIState state) {
		// Leaving early on an unchanged state means a drop only tears the connection down once.
		// readFailed(), sendingError(), a ping timeout and Disconnect can all request IDLE.
		if (state == mState)
			return;
		mState = state;
		switch (mState) {
		case IDLE:
			// The internal listener is dropped first, so packets parsed afterwards are no longer
			// routed to the handshake or bridge listener.
			mInternalListener = null;
			handleConnectionDropped();
			break;
		case HANDSHAKE:
			mInternalListener = new AANMainHandshake(this);
			break;
		case CONNECTED:
			// The bridge is only created if a client listener is already set when CONNECTED is
			// reached. A listener set later gets no bridge until the state changes again.
			if (mListener != null) {
				mInternalListener = new AANMainListenerBridge(this);
			} else
				mInternalListener = null;
			break;
		default:
			break;
		}
	}
	
	protected NetAPIState getState() {
		return mState;
	}
	
	/**
	 * Create a map of all commands that have no arguments
	 */
	private void initCommandWithoutParamsMap() {
		mCommandWithoutParamsMap = new SparseArray<Class<?>>();
		// Keys are the function IDs accepted by sendCommandWithoutParams(). 70002 (Ping) and 70003
		// (Disconnect) are also tested by ID in SendQueueHandler and CommandTimeoutHandler.
		mCommandWithoutParamsMap.put(70002,	Ping.class);
		mCommandWithoutParamsMap.put(70003,	Disconnect.class);
		mCommandWithoutParamsMap.put(70004,	GetViewState.class);
		mCommandWithoutParamsMap.put(70006,	GoHome.class);
		mCommandWithoutParamsMap.put(70007,	GetActiveList.class);
		mCommandWithoutParamsMap.put(70013,	GetNowPlaying.class);
		mCommandWithoutParamsMap.put(70014,	Play.class);
		mCommandWithoutParamsMap.put(70015,	IsPlaying.class);
		mCommandWithoutParamsMap.put(70016,	Stop.class);
		mCommandWithoutParamsMap.put(70017,	IsStopped.class);
		mCommandWithoutParamsMap.put(70018,	Pause.class);
		mCommandWithoutParamsMap.put(70019,	IsPaused.class);
		mCommandWithoutParamsMap.put(70020,	Next.class);
		mCommandWithoutParamsMap.put(70021,	Previous.class);
		mCommandWithoutParamsMap.put(70022,	ScanInc.class);
		mCommandWithoutParamsMap.put(70023,	ScanDec.class);
		mCommandWithoutParamsMap.put(70024,	IsScanning.class);
		mCommandWithoutParamsMap.put(70025,	StopScan.class);
		mCommandWithoutParamsMap.put(70028,	GetRepeat.class);
		mCommandWithoutParamsMap.put(70029,	GetRandom.class);
		mCommandWithoutParamsMap.put(70030,	GetValidTransportControls.class);
		mCommandWithoutParamsMap.put(70032,	GetVolume.class);
		mCommandWithoutParamsMap.put(70034,	GetMute.class);
		mCommandWithoutParamsMap.put(70035,	GetActiveMessage.class);
		mCommandWithoutParamsMap.put(70037,	GetBridgeCoAppVersions.class);
		mCommandWithoutParamsMap.put(70038,	GetNetworkConnectionStatus.class);
		mCommandWithoutParamsMap.put(70039,	GetMACAddress.class);
		mCommandWithoutParamsMap.put(70041,	DebugGetModuleList.class);
		mCommandWithoutParamsMap.put(70048,	StoreFavouritesToFlash.class);
		mCommandWithoutParamsMap.put(70052,	ClearFavourites.class);
		mCommandWithoutParamsMap.put(70055,	GetFavouritesStatus.class);
		mCommandWithoutParamsMap.put(70057,	GetUPnPMediaRendererList.class);
		mCommandWithoutParamsMap.put(70060,	GetActiveForm.class);
	}

	/**
	 * Create a map of all commands that have integer arguments
	 */
	private void initCommandWithIntegerMap() {
		mCommandWithIntegerMap = new SparseArray<Class<?>>();
		// Keys are the function IDs accepted by sendCommandWithInteger(). Each class must be an
		// AANFunctionWithInteger, or the cast fails and the call returns 2.
		mCommandWithIntegerMap.put(70011,	BrowseParent.class);
		mCommandWithIntegerMap.put(70027,	SetRandom.class);
		mCommandWithIntegerMap.put(70031,	SetVolume.class);
		mCommandWithIntegerMap.put(70033,	SetMute.class);
		mCommandWithIntegerMap.put(70040,	SetHeartbeatTimeout.class);
		mCommandWithIntegerMap.put(70053,	RemoveItemFromFavourites.class);
		mCommandWithIntegerMap.put(70050,	AddNowPlayingToFavourites.class);
		mCommandWithIntegerMap.put(70056,	SetSeek2Time.class);
	}
	
	/**
	 * Create a map of all commands that have listhandle and row arguments
	 */
	private void initCommandWithListHandleAndRowMap(){
		mCommandWithListHandleAndRowMap = new SparseArray<Class<?>>();
		// Keys are the function IDs accepted by sendCommandWithListHandleAndRow(). Each class must
		// be an AANFunctionWithListHandleAndRow.
		mCommandWithListHandleAndRowMap.put(70009, PlayRow.class);
		mCommandWithListHandleAndRowMap.put(70010, BrowseRow.class);
	}
	
	/**
	 * Start a handshake.  Should normally be called after a socket connection is made.
	 * @return Error status
	 */
	private int startHandshake() {
		int err;
		// HANDSHAKE must be set before the version request is sent: executeFunction() refuses
		// every command while the state is IDLE and returns 1.
		setState(NetAPIState.HANDSHAKE);
		err = sendGetAPIVersion(AANMain.MODULE);
		return err;
	}
	
	private synchronized int executeFunction(final AANFunction function) {
        int status = 0;
        
        // Commands are rejected with 1 while IDLE. HANDSHAKE still lets them through, which the
        // handshake itself depends on.
        if (getState() == NetAPIState.IDLE)
            return 1;
        
        AANMainListener.BeforeCommandSendResponse response = (mListener != null)
                ? mListener.beforeCommandSend(function.getId())
                : AANMainListener.BeforeCommandSendResponse.ALLOWED;
        
        if(response == AANMainListener.BeforeCommandSendResponse.PENDED) {
            Log.d(TAG, "Pending command" + function.getName());
            
            // Only one command can be pended at a time. A second PENDED command replaces the
            // first, which is then never sent.
            mPendingRequest = function;
        }
        else if(response == AANMainListener.BeforeCommandSendResponse.ALLOWED) {
            status = doExecuteFunction(function);
        }
        else {
            // 15 means the listener refused the command. Nothing is queued or kept.
            status = 15;
            Log.d(TAG, "Pending ignored " + function.getName());
        }
        
        return status;
	}
	
	private int doExecuteFunction(final AANFunction function) {
		if (!mSendQueue.add(function))
			return 12; // not added to the queue
		return 0;
	}
	
    protected void handleConnectionDropped() {
        // Holds the same lock as packetReady(), so a teardown cannot interleave with a packet that
        // is being dispatched.
        synchronized (mCommandProcessingLock) {
            Log.d(TAG, "handleConnectionDropped");
            
            // The heartbeat and the command timeouts are stopped before the queue and socket are
            // cancelled, so neither fires against a connection being torn down.
            mHeartbeat.stop(); // Stop heartbeat.
            mCommandTimeout.stopAll();
            mStreamParser.cancel();
            mSendQueue.cancel();
            mTransport.disconnect();
            
            if(mListener != null) mListener.disconnected();
        }
    }

    protected void handleFunctionResponse(AANServerMessage serverMessage) {
        // Only a response that the send queue matches to an outstanding command is completed.
        // Unmatched responses are dropped, and the last-command time records matched responses
        // only.
        if (mSendQueue.complete(serverMessage)) {
            Log.d("AAN", "IN " + serverMessage.getFunction().getClass().getSimpleName());
            serverMessage.complete();
            mLastCommandTime = System.currentTimeMillis();
            
        }
    }
    
    /*
     * Listeners
     */
    
	/**
	 * Handles packets read from the input stream and read failures.
	 *
	 */
    class StreamParserHandler implements AANStreamParserListener {
		public void packetReady(String packet) {
			synchronized (mCommandProcessingLock) {
				Log.d("AAN IN", packet);
				
				AANServerMessage serverMessage = mPacketParser.parse(packet);

				if (serverMessage != null && serverMessage.getFunction() != null) {
                    if (mInternalListener != null) {
                        // The function's listener is set before complete(), so its callback
                        // reaches the listener that belongs to the current state (handshake or
                        // bridge).
                        serverMessage.getFunction().setListener(mInternalListener);
                    }
                    // Events are unsolicited and complete at once. They never go through the send
                    // queue's matching.
                    if (serverMessage instanceof AANEvent) {
                        Log.d("AAN", "EVENT " + serverMessage.getFunction().getClass().getSimpleName());
                        serverMessage.complete();
                    } else {
                        handleFunctionResponse(serverMessage);
                    }
				}
			}
		}
		
	    public void readFailed() {
	        Log.e("AAnMain", "readFailed");
	        // Any read failure ends the connection through the IDLE teardown.
	        setState(NetAPIState.IDLE);
	    }
	}
	
    class SendQueueHandler implements AANSendQueueListener {
        public void commandAdded(AANCommand command, boolean inFront) {
            // Every queued command gets its own timeout, which commandDeleted() stops.
            mCommandTimeout.start(command);
        }
        
        public void commandSent(AANCommand command) {
            // If a command other than a ping is sent, stop the heartbeat.
            if (command.getFunction().getId() != 70002) {
                mHeartbeat.stop();
            }
            // 70003 is Disconnect. The state drops to IDLE as soon as it is sent, without waiting
            // for a reply.
            if (command.getFunction().getId() == 70003) {
            	setState(NetAPIState.IDLE);
            }
        }
        
        public void commandDeleted(AANCommand command, boolean isProcessingComplete) {
            // The heartbeat resumes only when a command finished with processing complete and no
            // heartbeat is already running.
            if (isProcessingComplete && !mHeartbeat.isActive()) {
                mHeartbeat.start();
            }
            mCommandTimeout.stop(command);
        }
        
        public void sendingError() {
        	Log.e(TAG, "sendingError");
            // A write failure ends the connection the same way as a read failure.
            setState(NetAPIState.IDLE);
		}
    }
    
    @SuppressWarnings("boxing")
    class CommandTimeoutHandler implements AANCommandTimeoutListener {
		public void timoutDetected(AANCommand command) {
			AANFunction function = command.getFunction();
			Log.e(TAG, "TIMOUT " + function.getName());
            // The heartbeat is stopped whatever the outcome, so it does not send pings while a
            // timeout is being resolved.
            mHeartbeat.stop();

            // If the send queue reports the timeout as handled, it is not reported to the client
            // and the link is not probed.
            if (mSendQueue.timeout(command)) {
                // If true, the timeout has been handled by the sendQueue.
                return;
            }
            
            // A timed-out Ping means the server is unresponsive, so the connection is dropped.
            if (command.getFunction().getId() == 70002) {
            	setState(NetAPIState.IDLE);
            }
            else {
                // Other timeouts are reported to the client with error code 0xFF.
                mListener.errorInfo(function.getId(), function.getName(), 0xFF, "Timeout");

                // If the queue is empty after a timeout, send a ping right away
                if (mSendQueue.getActiveLongCount() == 0) {
                    mSendQueue.add(new Ping());
                }
            }
		}
	}
    
}
