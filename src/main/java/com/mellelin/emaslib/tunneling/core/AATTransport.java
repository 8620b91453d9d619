/*
 * Runs the tunnel protocol over a connection: outgoing requests become packets sent one at a time
 * with stop-and-wait acknowledgement, and incoming packets are reassembled and answered. After
 * connected, one thread takes requests from mOutRequestQueue, answers them from the cache if it
 * can, otherwise waits until no request is in flight, prepares the split and queues its first
 * packet. A second thread drains mOutPacketQueue, passing each packet to the listener and blocking
 * until tunnelToHostReplied or a timeout releases it. Received ACKs for the pending packet queue
 * the next one, NACKs and timeouts end the request, and each request's end is reported through
 * commandSent. The mPacketSplit monitor guards all split state and signals when a new request may
 * start.
 */
package com.mellelin.emaslib.tunneling.core;

import android.content.Context;

import com.mellelin.emaslib.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

public class AATTransport {
    /**
     * Milliseconds to wait for an ACK or NACK before the request is reported with reason -1.
     */
    public static int ACK_NACK_TIMEOUT = 6000;
    public static int OUT_REQUEST_QUEUE = 2;
    public static int OUT_PACKET_QUEUE = 20;

    final Object mTimeoutLock = new Object();
    /**
     * Guards mHostReplied, which holds the send thread between packets.
     */
    final Object mPacketReplyMonitor = new Object();
    boolean mHostReplied;
    Timer mTimeoutTimer;
    AATPacketSplit mPacketSplit;
    AATPacketCompound mPacketCompaund;
    AATTransportListener mListener;
    ArrayBlockingQueue<AATCommandRequest> mOutRequestQueue;
    ArrayBlockingQueue<AATTransportPacket> mOutPacketQueue;
    Thread mPreparePacketThread, mSendThread;
    AATCache mCache;

    public AATTransport(AATTransportListener listener, Context context) {
        mListener = listener;
        mPacketCompaund = new AATPacketCompound();
        mPacketSplit = new AATPacketSplit();
        mOutRequestQueue = new ArrayBlockingQueue<>(OUT_REQUEST_QUEUE);
        mOutPacketQueue = new ArrayBlockingQueue<>(OUT_PACKET_QUEUE);
        mCache = new AATCache(context);
    }

    public AATCache getCache() {
        return mCache;
    }

    public void handleReceivedData(byte[] data) {
        AATTransportPacket packet = new AATTransportPacket();
        try {
            packet.parse(data);
            switch (packet.getCommandId()) {
                case AATTransportPacket.CMD_FIRST:
                case AATTransportPacket.CMD_MIDDLE:
                case AATTransportPacket.CMD_LAST:
                case AATTransportPacket.CMD_SINGLE:
                    handlePacketPart(packet);
                    break;
                case AATTransportPacket.CMD_ACK:
                    handleAckPacket(packet);
                    break;
                case AATTransportPacket.CMD_NACK:
                    handleNackPacket(packet);
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * fromIp becomes the source of outgoing packets and the address incoming ACKs and NACKs must
     * carry; both threads are started here, so disconnected expects this to have run first.
     */
    public void connected(byte[] fromIp, byte[] toIp) {
        Log.d("AATTransport", "connected");
        if ( fromIp != null && fromIp.length == 4 )
            Log.d("AATTransport", "FromIp: "+(int)fromIp[0] + "."+(int)fromIp[1] + "."+(int)fromIp[2] + "."+(int)fromIp[3]);
        if ( toIp != null && toIp.length == 4 )
            Log.d("AATTransport", "ToIp: "+(int)toIp[0] + "."+(int)toIp[1] + "."+(int)toIp[2] + "."+(int)toIp[3]);
        mPacketCompaund.setIpFilter(toIp);
        mPacketSplit.setOwnIp(fromIp);

        mPreparePacketThread = new Thread(new Runnable() {
            @Override
            public void run() {
                doPreparePacket();
            }
        });
        mPreparePacketThread.start();

        mSendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                doSendPacketQueue();
            }
        });
        mSendThread.start();
    }

    public void disconnected() {
        mPreparePacketThread.interrupt();
        mSendThread.interrupt();
        stopTimeout();
        // Clearing the request and notifying wakes any thread waiting on mPacketSplit for the slot
        // to free.
        synchronized (mPacketSplit) {
            mPacketSplit.reset();
            mPacketSplit.notifyAll();
        }
        mOutPacketQueue.clear();
    }

    public void send(AATCommandRequest request) throws IOException {
        // add throws IllegalStateException instead of blocking when OUT_REQUEST_QUEUE requests are
        // already waiting.
        mOutRequestQueue.add(request);
    }

    /**
     * Releases the send thread blocked after packetToHost so it can pass on the next queued
     * packet.
     */
    public void tunnelToHostReplied() {
        synchronized (mPacketReplyMonitor) {
            mHostReplied = true;
            mPacketReplyMonitor.notify();
        }
    }

    private void handlePacketPart(AATTransportPacket packet) {
        AATTransportPacket replyPacket;
        byte nackReason = mPacketCompaund.handlePacket(packet);

        // Code 0 becomes an ACK and any other code a NACK carrying it, both echoing the packet's
        // IP, transmission id and sequence.
        if ( nackReason == 0) {
            Log.d("AAT", "OUT ACK");
            replyPacket = packet.ack();
        } else {
            replyPacket = packet.nack(nackReason);
            Log.e("AAT", "OUT NACK "+nackReason);
        }

        try {
            mOutPacketQueue.put(replyPacket);
            // The reply packet is queued before the command is delivered; getReply is non-null
            // only when this packet completed a command, which is then cached and passed to the
            // listener.
            AATCommandReply replyCommand = mPacketCompaund.getReply();
            if ( replyCommand != null ) {
                mCache.cacheReply(replyCommand);
                mListener.commandReceived(replyCommand);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void handleAckPacket(AATTransportPacket packet) {

        Log.d("AAT", "IN ACK");
        synchronized (mPacketSplit) {

            // Only an ACK for the packet last handed out counts; stale or foreign ACKs are logged
            // and leave the timer running.
            if (mPacketSplit.isExpectedPacket(packet)) {
                stopTimeout();
                doSendNextPacket();
            } else {
                Log.e("AAT", "Unexpected ACK");
            }
        }
    }

    private void handleNackPacket(AATTransportPacket packet) {
        Log.d("AAT", "IN NACK");

        synchronized (mPacketSplit) {
            if (mPacketSplit.isExpectedPacket(packet)) {
                stopTimeout();
                byte nackReason = 6;
                byte[] payload = packet.getPayload();
                // The peer's reason is taken from a one-byte payload; anything else is reported as
                // 6.
                if ( payload != null && payload.length == 1 ) {
                    nackReason = payload[0];
                }

                AATCommandRequest request = mPacketSplit.getRequest();
                mPacketSplit.reset();
                mPacketSplit.notifyAll();
                mListener.commandSent(request, nackReason);
            }
        }
    }

    /**
     * Callers must hold the mPacketSplit monitor, since notifyAll throws
     * IllegalMonitorStateException otherwise. Each queued packet restarts the timeout; when the
     * list is exhausted the request is reported with reason 0 and the slot freed.
     */
    private void doSendNextPacket() {
        AATTransportPacket packet = mPacketSplit.nextPacket();
        if ( packet != null ) {
            try {
                mOutPacketQueue.put(packet);
                startTimeout();
            } catch (InterruptedException e) {
                AATCommandRequest request = mPacketSplit.getRequest();
                mPacketSplit.reset();
                mPacketSplit.notifyAll();
                mListener.commandSent(request, (byte) 6);
            }
        } else { //End of transmission
            AATCommandRequest request = mPacketSplit.getRequest();
            mPacketSplit.reset();
            mPacketSplit.notifyAll();
            mListener.commandSent(request, (byte) 0);
        }
    }

    private void startTimeout() {
        // Any running timer is cancelled before a new one is made.
        stopTimeout();
        synchronized (mTimeoutLock) {
            doStartTimeout();
        }
    }

    private void doStartTimeout() {

        mTimeoutTimer = new Timer();
        mTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Locks are taken as mPacketSplit, then mPacketReplyMonitor. The send thread is
                // released too, so it is not left waiting for the host. The request is checked for
                // null because an ACK, NACK or disconnect may already have ended it.
                synchronized (mPacketSplit) {

                    synchronized (mPacketReplyMonitor) {
                        mHostReplied = true;
                        mPacketReplyMonitor.notify();
                    }

                    AATCommandRequest request = mPacketSplit.getRequest();
                    if (request != null) {
                        Log.e("AATTransport", "TIMEOUT commandId: " + mPacketSplit.getRequest().getCommandId());
                        mPacketSplit.reset();
                        mPacketSplit.notifyAll();
                        mListener.commandSent(request, (byte) -1);
                    }
                }
            }
        }, ACK_NACK_TIMEOUT);
    }

    private void stopTimeout() {
        synchronized (mTimeoutLock) {
            if ( mTimeoutTimer != null ) {
                mTimeoutTimer.cancel();
                mTimeoutTimer = null;
            }
        }
    }

    private void doPreparePacket() {
        try {
            while (true) {
                AATCommandRequest request = mOutRequestQueue.take();

                // A cached reply short-circuits the exchange: the request is reported sent with
                // reason 0 and the cached reply delivered, with nothing transmitted.
                AATCommandReply reply = mCache.findReply(request);
                if ( reply != null ) {
                    mListener.commandSent(request, (byte) 0);
                    mListener.commandReceived(reply);
                } else {
                    synchronized (mPacketSplit) {
                        // Only one request is in flight at a time; reset clears the request, and
                        // notifyAll wakes this wait when the previous request ends by ACK, NACK,
                        // timeout or disconnect.
                        while (mPacketSplit.getRequest() != null) {
                            mPacketSplit.wait();
                        }
                        try {
                            mPacketSplit.prepare(request);
                            doSendNextPacket();
                        } catch (IOException e) {
                            // A request whose command bytes cannot be generated is reported with
                            // reason 6.
                            mPacketSplit.reset();
                            mListener.commandSent(request, (byte) 6);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            Log.d("AAT", "PreparePacketThread end");
        }
    }

    private void doSendPacketQueue() {
         try {
            while (true) {
                AATTransportPacket packet = mOutPacketQueue.take();
                Log.d("AAT", "OUT packet CMD_ID: "+packet.getCommandId());
                byte[] packetBytes = null;
                try {
                    packetBytes = packet.generate();
                } catch (IOException e) {
                    Log.e("AAT", "Packet generation error CMD_ID: "+packet.getCommandId());
                    continue;
                }
                // The flag is cleared before handing over, so a reply signalled while packetToHost
                // is still running is not lost.
                synchronized (mPacketReplyMonitor) {
                    mHostReplied = false;
                }
                mListener.packetToHost(packetBytes);
                synchronized (mPacketReplyMonitor) {
                    while (!mHostReplied) {
                        mPacketReplyMonitor.wait();
                    }
                }
            }
        } catch (InterruptedException e) {
            Log.d("AAT", "SendThread end");
        }
    }
}
