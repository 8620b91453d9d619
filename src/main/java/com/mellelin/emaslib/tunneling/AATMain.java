/*
 * Turns typed command calls into tunnel request objects, filters and queues them, and hands them
 * one at a time to an AATTransport. Each send method first checks that the command id belongs to
 * the set for its payload shape, or that list and row arguments fit the current list.
 * addCommandToQueue then refuses the request while disconnected, or asks the listener bridge
 * whether to send it, hold it as the single pending request, or ignore it. Accepted requests join
 * a queue of at most 40; only its head is given to the transport, and the TransportHandler's
 * commandSent callback drops that head and sends the next one. Host bytes enter through
 * dataFromHost, and outgoing packets and decoded replies leave through the listener bridge, so
 * setListener has to be called before any traffic.
 */
package com.mellelin.emaslib.tunneling;

import android.content.Context;

import com.mellelin.emaslib.tunneling.core.AATCommand;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;
import com.mellelin.emaslib.tunneling.core.AATCommandRequest;
import com.mellelin.emaslib.tunneling.core.AATTransport;
import com.mellelin.emaslib.tunneling.core.AATTransportListener;
import com.mellelin.emaslib.tunneling.core.request.AATRequestDismissMessage;
import com.mellelin.emaslib.tunneling.core.request.AATRequestGetRowsFilteredForHandle;
import com.mellelin.emaslib.tunneling.core.request.AATRequestPairingResponse;
import com.mellelin.emaslib.tunneling.core.request.AATRequestPlainKey;
import com.mellelin.emaslib.tunneling.core.request.AATRequestSearchList;
import com.mellelin.emaslib.tunneling.core.request.AATRequestSelectAndEnterRowFilteredForHandle;
import com.mellelin.emaslib.tunneling.core.request.AATRequestSetNewListItemText;
import com.mellelin.emaslib.tunneling.core.request.AATRequestSetPlayqueueInfo;
import com.mellelin.emaslib.tunneling.core.request.AATRequestSettings;
import com.mellelin.emaslib.tunneling.core.request.AATRequestWithString;
import com.mellelin.emaslib.tunneling.core.request.AATRequestWithTwoU8;
import com.mellelin.emaslib.tunneling.core.request.AATRequestWithU16;
import com.mellelin.emaslib.tunneling.core.request.AATRequestWithU16AndTwoU32;
import com.mellelin.emaslib.tunneling.core.request.AATRequestWithU16AndU32;
import com.mellelin.emaslib.tunneling.core.request.AATRequestWithU32;
import com.mellelin.emaslib.tunneling.core.request.AATRequestWithU8;
import com.mellelin.emaslib.tunneling.core.request.AATRequestWithU8AndU16;
import com.mellelin.emaslib.tunneling.core.request.AATRequestWithoutParams;
import com.mellelin.emaslib.util.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Send methods return integer codes: 0 when the request was queued or pended, 1 when disconnected,
 * 2 when the id is not in the set for that payload shape, 7 for a list id other than the current
 * one, 8, 9 or 10 for a row, start row or end row outside 1..mRowMax, 12 for a full queue, 15 when
 * the listener ignores the command, and 255 when the immediate transport send throws.
 */
public class AATMain {

	/**
	 * Upper bound on queued requests, the head being sent included; doAddCommandToQueue returns 12
	 * once this many are waiting.
	 */
	static final int REQUEST_QUEUE_SIZE = 40;

	public static final short VERSION_MAJOR = 0;
	/**
	 * Accepted minor versions form an inclusive range, so 11 and 19 both pass while 20 fails.
	 */
	public static final short VERSION_MINOR_MIN = 11;
	public static final short VERSION_MINOR_MAX = 19;
	public static final short DESCRIPTOR_VERSION = 1;
	
	public static final short DEFAULT_HANDLE = -1;
	
	/**
	 * Only the send and connection methods read or change this; it starts as DISCONNECTED, so
	 * every send returns 1 until connected is called.
	 */
	enum State {
		CONNETCED, 
		DISCONNECTED
	}
	
	/**
	 * Null until setListener runs; addCommandToQueue and every TransportHandler callback
	 * dereference it.
	 */
	AATMainListenerBridge mListener;
	
	State mState = State.DISCONNECTED;
	
	/**
	 * Also serves as the lock that orders adding, sending and removing between the send methods,
	 * disconnected and commandSent.
	 */
	LinkedList<AATCommandRequest> mRequestQueue;
	
	AATTransport mTransport;
	
	/**
	 * Both stay 0 until their setters run, and with mRowMax at 0 every row of 1 or more is out of
	 * range, so row checks fail with 8, 9 or 10.
	 */
	int mCurrentListId;
	long mRowMax;
	/**
	 * Holds at most one request the listener answered PENDED; a later PENDED replaces it, and
	 * connected discards it.
	 */
	AATCommandRequest mPendingRequest;
	
	public AATMain(Context context) {
		// The transport reports sent commands, received replies and outgoing packets back through
		// this inner handler, which reaches this object's queue and listener.
		mTransport = new AATTransport(new TransportHandler(), context);
		mRequestQueue = new LinkedList<AATCommandRequest>();
		
		AATCommand.init();
		
		// Fills the id sets that the generic send methods check before building any request.
		initSettingsCommand();
		initCommandWithoutParamsList();
		initCommandWithU8();
		initCommandWithTwoU8();
		initCommandWithU8AndU16();
		initCommandWithU16();
		initCommandWithU32();
		initCommandWithString();
		initCommandWithU16AndU32();
		initCommandWithU16AndTwoU32();
	}
	
	public void setListener(AATMainListener listener) {
		mListener = new AATMainListenerBridge(this, listener);
	}
	
	protected void setCurrentListId(int listId) {
		this.mCurrentListId = listId;
	}
	
	protected void setRowMax(long rowMax) {
		this.mRowMax = rowMax;
	}

	protected AATTransport getTransport() {
		return mTransport;
	}
	
	// command requests

	public int sendSettingsCommand(short handle, int commandId, byte[] params) {
		// 2 stays the result when commandId is not a settings command, and no request is built
		// then.
		int ret = 2;
		if (mSettingsCommandList.contains(commandId)) {
			AATRequestSettings request = new AATRequestSettings(commandId, handle);
			// The params array goes to the request without checks on its length or contents.
			request.setParams(params);
			ret = addCommandToQueue(request);
		}
		return ret;
	}
	
	public int sendCommandWithoutParams(short handle, int commandId) {
		int ret = 2;
		
		if (mCommandWithoutParamsList.contains(commandId)) {
			AATRequestWithoutParams request = new AATRequestWithoutParams(commandId, handle);
			ret = addCommandToQueue(request);
		}
		
		return ret;
	}
	
	// U8
	public int sendCommandWithU8(short handle, int commandId, short param1) {
		int ret = 2;
		
		if (mCommandWithU8.contains(commandId)) {
			AATRequestWithU8 request = new AATRequestWithU8(commandId, handle);
			// Casting to byte keeps the low 8 bits, so a u8 of 200 travels as the same bit pattern
			// even though the Java byte reads -56.
			request.setValue((byte)param1);
			ret = addCommandToQueue(request);
		}
		
		return ret;
	}
	
	// two u8s
	public int sendCommandWithTwoU8(short handle, int commandId, short param1, short param2) {
		int ret = 2;
		
		if (mCommandWithTwoU8.contains(commandId)) {
			AATRequestWithTwoU8 request = new AATRequestWithTwoU8(commandId, handle);
			// Each short is narrowed to its low 8 bits, the same way as in sendCommandWithU8.
			request.setParam1((byte)param1);
			request.setParam2((byte)param2);
			ret = addCommandToQueue(request);
		}
		
		return ret;
	}
	
	// u8 and u16
	public int sendCommandWithU8AndU16(short handle, int commandId, short param1, int param2) {
		int ret = 2;
		
		if (mCommandWithU8AndU16.contains(commandId)) {
			AATRequestWithU8AndU16 request = new AATRequestWithU8AndU16(commandId, handle);
			// The int narrows to its low 16 bits: 40000 keeps the bit pattern 0x9C40 as an
			// unsigned u16.
			request.setValue((byte)param1, (short)param2);
			ret = addCommandToQueue(request);
		}
		
		return ret;
	}
	
	// u16
	public int sendCommandWithU16(short handle, int commandId, int param1) {
		int ret = 2;
		
		if (mCommandWithU16.contains(commandId)) {
			AATRequestWithU16 request = new AATRequestWithU16(commandId, handle);
			// Values up to 65535 fit the 16-bit field as an unsigned bit pattern; anything higher
			// loses its upper bits.
			request.setValue((short)param1);
			ret = addCommandToQueue(request);
		}
		
		return ret;
	}
	
	// u32
	public int sendCommandWithU32(short handle, int commandId, long param1) {
		int ret = 2;
		
		if (mCommandWithU32.contains(commandId)) {
			AATRequestWithU32 request = new AATRequestWithU32(commandId, handle);
			// A long up to 0xFFFFFFFF keeps all 32 bits after the cast, so the u32 arrives
			// unchanged.
			request.setValue((int)param1);
			ret = addCommandToQueue(request);
		}
		
		return ret;
	}
	
	// string
	public int sendCommandWithString(short handle, int commandId, String param1) {
		int ret = 2;
		
		if (mCommandWithString.contains(commandId)) {
			AATRequestWithString request = new AATRequestWithString(commandId, handle);
			request.setValue(param1);
			ret = addCommandToQueue(request);
		}
		
		return ret;
	}
	
	// u16 and u32
	public int sendCommandWithU16AndU32(short handle, int commandId, int param1, long param2) {
		int ret = 2;
		
		if (mCommandWithU16AndU32.contains(commandId)) {
			AATRequestWithU16AndU32 request = new AATRequestWithU16AndU32(commandId, handle);
			// The u16 and the u32 are narrowed independently, following the same bit rules as the
			// single-value senders.
			request.setValue((short)param1, (int)param2);
			ret = addCommandToQueue(request);
		}
		
		return ret;
	}
	
	// dismiss message
	public int sendDismissMessage(short handle, int message_id, short dismiss_choice) {
		// No id set is consulted here, so only the connection state and listener decide whether it
		// is sent.
		AATRequestDismissMessage request = new AATRequestDismissMessage(handle);
		request.setMessageId((short)message_id);
		request.setDismissChoice((byte)dismiss_choice);
		return addCommandToQueue(request);
	}
	
	// u16 and two u32
	public int sendCommandWithU16AndTwoU32(short handle, int commandId, int param1, long param2, long param3) {
		int ret = 2;
		
		if (mCommandWithU16AndTwoU32.contains(commandId)) {
			AATRequestWithU16AndTwoU32 request = new AATRequestWithU16AndTwoU32(commandId, handle);
			request.setListId((short)param1);
			// The two u32 range values are narrowed separately; no ordering between them is
			// checked.
			request.setRange((int)param2, (int)param3);
			ret = addCommandToQueue(request);
		}
		
		return ret;
	}
	
	// other commands
	public int sendSetNewListItemText(short handle, int listId, long row, String text) {
		// Row validation comes before building the request, so a wrong list id or row returns 7 or
		// 8 without touching the queue.
		int ret = validParamsForRow(listId, row);
		if (ret == 0) {
			AATRequestSetNewListItemText request = new AATRequestSetNewListItemText(handle);
			request.setListId((short)listId);
			// The row has already been checked to lie within 1..mRowMax, so the cast to int keeps
			// its value whenever mRowMax fits in an int.
			request.setRow((int)row);
			request.setText(text);
			ret = addCommandToQueue(request);
		}
		return ret;
	}

	/**
	 * Like the dismiss, pairing and key senders, this skips id-set checks and relies on
	 * addCommandToQueue alone.
	 */
	public int sendSetPlayqueueInfo(short handle, AATInfoPlayqueue info) {
		AATRequestSetPlayqueueInfo request = new AATRequestSetPlayqueueInfo(handle);
		request.setPlayqueueInfo(info);
		return addCommandToQueue(request);
	}
	
	public int sendGetRowsFilteredForHandle(short handle, 
			int listId, 
			long rowStart, 
			long rowEnd, 
			int filterHandle) {
		// Both row bounds must lie in 1..mRowMax and listId must be the current list; for example
		// mRowMax 50 with rows 1 to 60 gives 10.
		int ret = validParamsForRowRange(listId, rowStart, rowEnd);
		if (ret == 0) {
			AATRequestGetRowsFilteredForHandle request = new AATRequestGetRowsFilteredForHandle(handle);
			request.setListId((short)listId);
			// filterHandle is narrowed to 16 bits after the range is set; the order of these
			// setters makes no difference to the result.
			request.setRange((int)rowStart, (int)rowEnd);
			request.setFilterHandle((short)filterHandle);
			ret = addCommandToQueue(request);
		}
		return ret;
	}
	
	public int sendSearchList(short handle, int listId, long rowStart, long rowEnd, String searchText) {
		// Uses the same range rule as sendGetRowsFilteredForHandle, so an empty or out-of-range
		// search window never reaches the queue.
		int ret = validParamsForRowRange(listId, rowStart, rowEnd);
		if (ret == 0) {
			AATRequestSearchList request = new AATRequestSearchList(handle);
			request.setListId((short)listId);
			request.setRange((int)rowStart, (int)rowEnd);
			request.setSearchText(searchText);
			ret = addCommandToQueue(request);
		}
		return ret;
	}
	
	public int sendSelectAndEnterRowFilteredForHandle(short handle,
			int listId,
			int filterHandle,
			long row) {
		
		// A single row uses the one-row check, which returns 8 rather than 9 or 10 for a row that
		// is 0 or above mRowMax.
		int ret = validParamsForRow(listId, row);
		if (ret == 0) {
			AATRequestSelectAndEnterRowFilteredForHandle request = new AATRequestSelectAndEnterRowFilteredForHandle(handle);
			request.setListId((short)listId);
			request.setFilterHandle((short)filterHandle);
			request.setRow((int)row);
			ret = addCommandToQueue(request);
		}
		return ret;
	}
	
	/**
	 * The response byte, acceptance flag and PIN string are passed on as given, and no id set
	 * limits this request.
	 */
	public int sendPairingResponse(short handle, byte response, boolean acceptance, String pin) {
		AATRequestPairingResponse request = new AATRequestPairingResponse(handle);
		request.setResponseType(response);
		request.setAccespted(acceptance);
		request.setPin(pin);
		return addCommandToQueue(request);
	}

	/**
	 * button_id narrows to 16 bits and event_type to 8 bits before the request is queued.
	 */
	public int sendPlainKey(short handle, int button_id, int event_type) {
		AATRequestPlainKey request = new AATRequestPlainKey(handle);
		request.setKeyId((short)button_id);
		request.setEventType((byte)event_type);
		return addCommandToQueue(request);
	}
	
	// transport delegation methods
	public void dataFromHost(byte[] data) {
		// Incoming bytes go straight to the transport, which later reports complete replies
		// through commandReceived.
		mTransport.handleReceivedData(data);
	}
	
	public void disconnected() {
		// A repeated disconnect does nothing, so the transport is told only once per connection.
		if (mState != State.DISCONNECTED) {
			mState = State.DISCONNECTED;
			mTransport.disconnected();
			synchronized (mRequestQueue) {
				// Queued requests are dropped under the queue lock so a concurrent commandSent
				// cannot send one of them afterwards.
				mRequestQueue.clear();
			}
		}
	}

	public void connected(byte[] trInfo, byte[] descInfo) {
		// State is set before the transport is told, so requests issued from inside the
		// transport's connect handling already see CONNETCED.
		mState = State.CONNETCED;
		mTransport.connected(trInfo, descInfo);
		// A request pended on an earlier connection is dropped here rather than sent on the new
		// one.
		mPendingRequest = null;
	}

	public void tunnelToHostReplied() {
		mTransport.tunnelToHostReplied();
	}
	
	/**
	 * The held request goes to doAddCommandToQueue, so the connection state and the listener are
	 * not checked again; it can still fail with 12 or 255, and that result is discarded.
	 */
	public void completePendingCommand() {
		if (mPendingRequest != null) {
			doAddCommandToQueue(mPendingRequest);
			mPendingRequest = null;
		}
	}
	
	// internal methods
	private int addCommandToQueue(AATCommandRequest request) {
		int ret = 0;
		// Refused while disconnected without asking the listener, which gives code 1.
		if (mState == State.DISCONNECTED) {
			ret = 1;
		} else {
			// The listener's answer chooses between three paths: PENDED keeps the request and
			// still returns 0, ALLOWED queues it, and any other answer drops it with 15.
			AATMainListener.BeforeCommandSendResponse response = mListener.beforeCommandSend(request.getCommandId());
			if (response == AATMainListener.BeforeCommandSendResponse.PENDED) {
				Log.d("AATMain", "Command pended " + request.getCommandId());
				mPendingRequest = request;
			} else if (response == AATMainListener.BeforeCommandSendResponse.ALLOWED) {
				ret = doAddCommandToQueue(request);
			} else {
				Log.d("AATMain", "Command ignored " + request.getCommandId());
				ret = 15;
			}
		}
		return ret;
	}
	
	private int doAddCommandToQueue(AATCommandRequest request) {
		int ret = 0;
		synchronized (mRequestQueue) {
			int count = mRequestQueue.size();
			// The size is read and the add and immediate send happen inside one lock, so
			// commandSent cannot advance the queue halfway through this step.
			if (count < REQUEST_QUEUE_SIZE) {
				mRequestQueue.add(request);
				Log.d("AAT", "Tunnel command added to queue " + request.getCommandId());
				// only the head of the queue is sent directly, the rest follows on commandSent
				if (count == 0) {
					ret = doSendRequest(request);
					// The failed head is removed because no commandSent will come for it, and
					// leaving it would stop every later request from being sent.
					if (ret != 0) {
						mRequestQueue.removeFirst();
					}
				}
			} else {
				// Full queue: the request is dropped and 12 returned, and the queued ones stay
				// untouched.
				ret = 12;
			}
		}
		
		return ret;
	}
	
	private int doSendRequest(AATCommandRequest request) {
		// Stays 255 only when transport.send throws IOException; any other exception passes to the
		// caller.
		int ret = 255;
		try {
			Log.d("AAT", "OUT " + request.getClass().getSimpleName());
			Log.d("AAT", "CommandId: " + request.getCommandId() + " Handle: " + request.getHandle());
			mTransport.send(request);
			ret = 0;
		} catch (IOException e) {
		}
		return ret;
	}

	// checks
	private int validParamsForRowRange(int listId, long rowStart, long rowEnd) {
		int ret = 7;
		// The checks run in order, so the first failing one decides the code: list id gives 7,
		// then start row 9, then end row 10.
		if (listId == mCurrentListId) {
			ret = 9;
			// Rows count from 1, and 0 is rejected together with anything above mRowMax.
			if (!(rowStart == 0 ||
					rowStart > mRowMax)) {
				ret = 10;
				if (rowEnd == 0 ||
					rowEnd > mRowMax) {
				} else {
					ret = 0;
				}
			}				
		}
		return ret;
	}
	
	private int validParamsForRow(int listId, long row) {
		int ret = 7;
		if (listId == mCurrentListId) {
			ret = 8;
			// Valid rows satisfy 1 <= row <= mRowMax; with mRowMax 20, row 20 passes and row 21
			// returns 8.
			if (!(row == 0 ||
					row > mRowMax)) {
				ret = 0;
			}
		}
		return ret;
	}
	
	// tunnel filters
	
	/**
	 * List of settings commands supported via AAT tunneling
	 */
	Set<Integer> mSettingsCommandList;
	/**
	 * Ids in this set are accepted by sendSettingsCommand only; each generic sender checks its own
	 * set in the same way.
	 */
	private void initSettingsCommand() {
		mSettingsCommandList = new HashSet<>();
		mSettingsCommandList.add(1030);
		mSettingsCommandList.add(1042);
		mSettingsCommandList.add(1044);
		mSettingsCommandList.add(1054);
		mSettingsCommandList.add(1063);
		mSettingsCommandList.add(1550);
		mSettingsCommandList.add(1553);
		mSettingsCommandList.add(1057);
		mSettingsCommandList.add(1083);
		mSettingsCommandList.add(1091);
	}
	
	Set<Integer> mCommandWithoutParamsList;
	/**
	 * Ids accepted by sendCommandWithoutParams; membership is the only test, and the order of
	 * these additions makes no difference.
	 */
	private void initCommandWithoutParamsList() {
		mCommandWithoutParamsList = new HashSet<>();
		mCommandWithoutParamsList.add(1);
		mCommandWithoutParamsList.add(2);
		mCommandWithoutParamsList.add(3);
		mCommandWithoutParamsList.add(4);
		mCommandWithoutParamsList.add(5);
		mCommandWithoutParamsList.add(9);
		mCommandWithoutParamsList.add(13);
		mCommandWithoutParamsList.add(14);
		mCommandWithoutParamsList.add(15);
		mCommandWithoutParamsList.add(16);
		mCommandWithoutParamsList.add(18);
		mCommandWithoutParamsList.add(20);
		mCommandWithoutParamsList.add(257);
		mCommandWithoutParamsList.add(258);
		mCommandWithoutParamsList.add(259);
		mCommandWithoutParamsList.add(385);
		mCommandWithoutParamsList.add(386);
		mCommandWithoutParamsList.add(387);
		mCommandWithoutParamsList.add(388);
		mCommandWithoutParamsList.add(389);
		mCommandWithoutParamsList.add(390);
		mCommandWithoutParamsList.add(391);
		mCommandWithoutParamsList.add(392);
		mCommandWithoutParamsList.add(394);
		mCommandWithoutParamsList.add(395);
		mCommandWithoutParamsList.add(396);
		mCommandWithoutParamsList.add(397);
		mCommandWithoutParamsList.add(398);
		mCommandWithoutParamsList.add(399);
		mCommandWithoutParamsList.add(400);
		mCommandWithoutParamsList.add(402);
		mCommandWithoutParamsList.add(403);
		mCommandWithoutParamsList.add(404);
		mCommandWithoutParamsList.add(513);
		mCommandWithoutParamsList.add(517);
		mCommandWithoutParamsList.add(518);
		mCommandWithoutParamsList.add(519);
		mCommandWithoutParamsList.add(520);
		mCommandWithoutParamsList.add(521);
		mCommandWithoutParamsList.add(522);
		mCommandWithoutParamsList.add(523);
		mCommandWithoutParamsList.add(524);
		mCommandWithoutParamsList.add(525);
		mCommandWithoutParamsList.add(527);
		mCommandWithoutParamsList.add(528);
		mCommandWithoutParamsList.add(529);
		mCommandWithoutParamsList.add(530);
		mCommandWithoutParamsList.add(531);
		mCommandWithoutParamsList.add(532);
		mCommandWithoutParamsList.add(533);
		mCommandWithoutParamsList.add(534);
		mCommandWithoutParamsList.add(536);
		mCommandWithoutParamsList.add(540);
		mCommandWithoutParamsList.add(542);
		mCommandWithoutParamsList.add(543);
		mCommandWithoutParamsList.add(546);
		mCommandWithoutParamsList.add(551);
		mCommandWithoutParamsList.add(553);
		mCommandWithoutParamsList.add(1537);
		mCommandWithoutParamsList.add(1539);
		mCommandWithoutParamsList.add(1027);
		mCommandWithoutParamsList.add(1029);
		mCommandWithoutParamsList.add(1031);
		mCommandWithoutParamsList.add(1033);
		mCommandWithoutParamsList.add(1035);
		mCommandWithoutParamsList.add(1037);
		mCommandWithoutParamsList.add(1039);
		mCommandWithoutParamsList.add(1046);
		mCommandWithoutParamsList.add(1041);
		mCommandWithoutParamsList.add(1043);
		mCommandWithoutParamsList.add(1048);
		mCommandWithoutParamsList.add(1045);
		mCommandWithoutParamsList.add(1047);
		mCommandWithoutParamsList.add(1050);
		mCommandWithoutParamsList.add(1052);
		mCommandWithoutParamsList.add(1058);
		mCommandWithoutParamsList.add(1060);
		mCommandWithoutParamsList.add(1062);
		mCommandWithoutParamsList.add(1541);
		mCommandWithoutParamsList.add(1543);
		mCommandWithoutParamsList.add(1547);
		mCommandWithoutParamsList.add(1549);
		mCommandWithoutParamsList.add(1551);
		mCommandWithoutParamsList.add(1552);
		mCommandWithoutParamsList.add(1554);
		mCommandWithoutParamsList.add(1558);
		mCommandWithoutParamsList.add(1556);
		mCommandWithoutParamsList.add(1557);
		mCommandWithoutParamsList.add(1561);
		mCommandWithoutParamsList.add(1564);
		mCommandWithoutParamsList.add(1567);
		mCommandWithoutParamsList.add(1565);
		mCommandWithoutParamsList.add(1566);
		mCommandWithoutParamsList.add(561);
		mCommandWithoutParamsList.add(21);
		mCommandWithoutParamsList.add(559);
		mCommandWithoutParamsList.add(564);
		mCommandWithoutParamsList.add(1568);
		mCommandWithoutParamsList.add(566);
		mCommandWithoutParamsList.add(567);
		mCommandWithoutParamsList.add(568);
		mCommandWithoutParamsList.add(569);
		mCommandWithoutParamsList.add(1067);
		mCommandWithoutParamsList.add(1069);
		mCommandWithoutParamsList.add(1071);
		mCommandWithoutParamsList.add(1073);
		mCommandWithoutParamsList.add(1064);
		mCommandWithoutParamsList.add(1066);
		mCommandWithoutParamsList.add(1569);
		mCommandWithoutParamsList.add(1075);
		mCommandWithoutParamsList.add(1077);
		mCommandWithoutParamsList.add(407);
		mCommandWithoutParamsList.add(408);
		mCommandWithoutParamsList.add(573);
		mCommandWithoutParamsList.add(1078);
		mCommandWithoutParamsList.add(1080);
		mCommandWithoutParamsList.add(1084);
		mCommandWithoutParamsList.add(1082);
		mCommandWithoutParamsList.add(1085);
		mCommandWithoutParamsList.add(1087);
		mCommandWithoutParamsList.add(1089);
		mCommandWithoutParamsList.add(1090);
		mCommandWithoutParamsList.add(575);
		mCommandWithoutParamsList.add(1092);
		mCommandWithoutParamsList.add(1094);
		mCommandWithoutParamsList.add(1096);
		mCommandWithoutParamsList.add(1098);
		mCommandWithoutParamsList.add(577);
		mCommandWithoutParamsList.add(1100);
		mCommandWithoutParamsList.add(1102);
		mCommandWithoutParamsList.add(1104);
	}
	
	Set<Integer> mCommandWithU8;
	/**
	 * Ids that take one 8-bit parameter through sendCommandWithU8.
	 */
	private void initCommandWithU8() {
		mCommandWithU8 = new HashSet<>();
		mCommandWithU8.add(11);
		mCommandWithU8.add(12);
		mCommandWithU8.add(19);
		mCommandWithU8.add(405);
		mCommandWithU8.add(526);
		mCommandWithU8.add(539);
		mCommandWithU8.add(541);
		mCommandWithU8.add(1540);
		mCommandWithU8.add(1025);
		mCommandWithU8.add(1026);
		mCommandWithU8.add(1028);
		mCommandWithU8.add(1032);
		mCommandWithU8.add(1038);
		mCommandWithU8.add(1040);
		mCommandWithU8.add(1049);
		mCommandWithU8.add(1053);
		mCommandWithU8.add(1059);
		mCommandWithU8.add(1061);
		mCommandWithU8.add(1542);
		mCommandWithU8.add(1544);
		mCommandWithU8.add(1545);
		mCommandWithU8.add(1548);
		mCommandWithU8.add(1559);
		mCommandWithU8.add(1055);
		mCommandWithU8.add(1056);
		mCommandWithU8.add(565);
		mCommandWithU8.add(570);
		mCommandWithU8.add(1068);
		mCommandWithU8.add(1070);
		mCommandWithU8.add(1074);
		mCommandWithU8.add(1570);
		mCommandWithU8.add(1076);
		// 1570 is already present, so this add leaves the set unchanged.
		mCommandWithU8.add(1570);
		mCommandWithU8.add(1079);
		mCommandWithU8.add(1081);
		mCommandWithU8.add(1086);
		mCommandWithU8.add(1088);
		mCommandWithU8.add(1093);
		mCommandWithU8.add(1097);
		mCommandWithU8.add(1099);
		mCommandWithU8.add(578);
		mCommandWithU8.add(1101);
		mCommandWithU8.add(1103);
	}
	
	Set<Integer> mCommandWithTwoU8;
	/**
	 * Only these two ids may use sendCommandWithTwoU8; any other id returns 2.
	 */
	private void initCommandWithTwoU8() {
		mCommandWithTwoU8 = new HashSet<>();
		mCommandWithTwoU8.add(560);
		mCommandWithTwoU8.add(401);
	}

	Set<Integer> mCommandWithU8AndU16;
	private void initCommandWithU8AndU16() {
		mCommandWithU8AndU16 = new HashSet<>();
		mCommandWithU8AndU16.add(1065);
	}
	
	Set<Integer> mCommandWithU16;
	/**
	 * Ids that take one 16-bit parameter through sendCommandWithU16.
	 */
	private void initCommandWithU16() {
		mCommandWithU16 = new HashSet<>();
		mCommandWithU16.add(6);
		mCommandWithU16.add(10);
		mCommandWithU16.add(516);
		mCommandWithU16.add(548);
		mCommandWithU16.add(557);
		mCommandWithU16.add(558);
		mCommandWithU16.add(1538);
		mCommandWithU16.add(1051);
		mCommandWithU16.add(1555);
		mCommandWithU16.add(1560);
		mCommandWithU16.add(1562);
		mCommandWithU16.add(1563);
		mCommandWithU16.add(571);
		mCommandWithU16.add(1072);
		mCommandWithU16.add(1095);
	}
	
	Set<Integer> mCommandWithU32;
	/**
	 * Ids that take one 32-bit parameter through sendCommandWithU32.
	 */
	private void initCommandWithU32() {
		mCommandWithU32 = new HashSet<>();
		mCommandWithU32.add(393);
		mCommandWithU32.add(555);
		mCommandWithU32.add(1034);
		mCommandWithU32.add(406);
	}
	
	Set<Integer> mCommandWithString;
	/**
	 * Ids that carry a single string through sendCommandWithString.
	 */
	private void initCommandWithString() {
		mCommandWithString = new HashSet<>();
		mCommandWithString.add(535);
		mCommandWithString.add(538);
		mCommandWithString.add(544);
		mCommandWithString.add(1036);
	}

	Set<Integer> mCommandWithU16AndU32;
	/**
	 * Ids that take a 16-bit value followed by a 32-bit value.
	 */
	private void initCommandWithU16AndU32() {
		mCommandWithU16AndU32 = new HashSet<>();
		mCommandWithU16AndU32.add(515);
		mCommandWithU16AndU32.add(545);
		mCommandWithU16AndU32.add(547);
		mCommandWithU16AndU32.add(563);
		mCommandWithU16AndU32.add(572);
	}

	Set<Integer> mCommandWithU16AndTwoU32;
	/**
	 * Ids that take a 16-bit list id plus a two-value 32-bit range; no row validation applies to
	 * these, unlike sendGetRowsFilteredForHandle.
	 */
	private void initCommandWithU16AndTwoU32() {
		mCommandWithU16AndTwoU32 = new HashSet<>();
		mCommandWithU16AndTwoU32.add(514);
		mCommandWithU16AndTwoU32.add(554);
		mCommandWithU16AndTwoU32.add(562);
	}
	
	public void clearCache() {
		// Clearing goes through the transport's cache, since the transport owns it.
		mTransport.getCache().clearAll();
	}
	
	// transport commands
	class TransportHandler implements AATTransportListener
	{
		@Override
		public void packetToHost(byte[] pdu) {
			// Outgoing packets are not written by this class; the listener bridge has to deliver
			// each one to the host.
			mListener.dataToHost(pdu);
		}
		
		@Override
		public void commandSent(AATCommandRequest request, byte error) {
			Log.d("AAT", "commandSent error: " + error);
			synchronized (mRequestQueue) {
				// A transport error is reported to the listener with status -10, but the queue
				// still advances, so the failed request is not retried.
				if (error != 0) {
					mListener.errorInfo(request.getCommandId(), 
							request.getHandle(),
							(short) -10, 
							null);
				}
				if (!mRequestQueue.isEmpty()) {
					// The head is assumed to be the request just reported, because only the head
					// is ever handed to the transport.
					mRequestQueue.removeFirst();
					// Sends the new head; if it throws, it is discarded and the next one is tried,
					// so one bad request does not stop the queue.
					while(!mRequestQueue.isEmpty()) {
						int ret = doSendRequest(mRequestQueue.getFirst());
						// After one successful send the loop stops, and the next commandSent
						// callback advances the queue further.
						if (ret == 0) break;
						Log.e("AAT", "Send request error: " + ret);
						mRequestQueue.removeFirst();
					}
				}
			}
		}
		
		@Override
		public void commandReceived(AATCommandReply reply) {
			Log.d("AAT", "IN " + reply.getClass().getSimpleName());
			Log.d("AAT", "CommandId " + reply.getCommandId() + " Handle: " + reply.getHandle());
			// The reply dispatches itself: it gets the listener bridge first and then complete
			// delivers its contents.
			reply.setListener(mListener);
			reply.complete();
		}

	}
	
	/**
	 * Checks whether current tunnel channel and current AAT description versions are
	 * supported.
	 * @param tunnelChannelVersionMajor
	 * @param tunnelChannelVersionMinor
	 * @param descrVersion
	 */
	public boolean isTunnelAndDescriptionVersionSupported(
			short tunnelChannelVersionMajor,
			short tunnelChannelVersionMinor,
			short descrVersion) {
		
		// All three conditions must hold: for example major 0, minor 12 and descriptor 1 pass,
		// while minor 20 or descriptor 2 fail.
		return tunnelChannelVersionMajor == VERSION_MAJOR &&
				tunnelChannelVersionMinor >= VERSION_MINOR_MIN &&
				tunnelChannelVersionMinor <= VERSION_MINOR_MAX &&
				descrVersion == DESCRIPTOR_VERSION;
	}
	
}
