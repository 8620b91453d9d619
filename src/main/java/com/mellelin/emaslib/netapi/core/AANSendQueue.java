/*
 * Moves outgoing commands from a bounded waiting queue (up to 20) into an active queue (up to 3)
 * and writes each one to the output stream on a background thread. Callers feed the waiting queue
 * through add and timeout. The send thread takes from it, numbers each command and moves it to the
 * active queue, blocking there while three are already active. complete, remove and timeout take
 * entries back out of the active queue, which frees a slot for the send thread. The listener hears
 * of each addition, send, deletion and write failure, and setOutput must be called before anything
 * is sent.
 */
package com.mellelin.emaslib.netapi.core;

import com.mellelin.emaslib.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;

public class AANSendQueue {
    
    public static final int WAITING_QUEUE_CAPACITY = 20;
    public static final int ACTIVE_QUEUE_CAPACITY = 3;

    AANSendQueueListener mListener;
    
    ArrayBlockingQueue<AANCommand> mWaitingQueue;
    ArrayBlockingQueue<AANCommand> mActiveQueue;
    
    Thread mSendThread;
    OutputStream mOutputStream;

    public AANSendQueue(AANSendQueueListener listener) {
        mListener = listener;
        mWaitingQueue = new ArrayBlockingQueue<AANCommand>(WAITING_QUEUE_CAPACITY);
        mActiveQueue = new ArrayBlockingQueue<AANCommand>(ACTIVE_QUEUE_CAPACITY);
    }
    
    /**
     * Both queues are cleared before the thread starts, so commands queued for an earlier stream
     * are discarded rather than written to this one.
     */
    public void setOutput(OutputStream outputStream) {
        mOutputStream = outputStream;
        mWaitingQueue.clear();
        mActiveQueue.clear();
        mSendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                doSend();
            }
        });
        mSendThread.start();
    }
    
    /**
     * Interrupting ends doSend through its InterruptedException branch when the thread is blocked
     * in take or put. Clearing the field makes a second cancel do nothing.
     */
    public void cancel() {
        Log.d("AANSendQueue", "CANCEL");
        if (mSendThread != null) {
            mSendThread.interrupt();
            mSendThread = null;
        }
    }
    
    /**
     * When the function forbids duplicates, a waiting command equal to the new one (by AANCommand
     * equality) is removed first, so the new one replaces it at the tail. offer does not block, so
     * this returns false without queueing when 20 commands are already waiting.
     */
    public boolean add(AANFunction function) {
        AANCommand cmd = new AANCommand(function);
        if (!function.isDuplicationAllowed()) {
            mWaitingQueue.remove(cmd);
        }
        return mWaitingQueue.offer(cmd);
    }
    
    /**
     * The probe command carries only the id from the server message, which is the number doSend
     * assigned when it sent the command. The listener is told only when an active command was
     * actually removed, together with whether the active queue is now empty.
     */
    public boolean complete(AANServerMessage message) {
        AANCommand cmd = new AANCommand(message.getId());
        boolean removed = mActiveQueue.remove(cmd);
        if (removed) {
            mListener.commandDeleted(cmd, mActiveQueue.isEmpty());
        }
        return removed;
    }
    
    /**
     * Only the removal from the active queue is reported to the listener, because waiting commands
     * were never announced through commandAdded.
     */
    public void remove(int functionId) {
        doRemoveCommandFromQueue(mWaitingQueue, functionId);
        AANCommand actCmd = doRemoveCommandFromQueue(mActiveQueue, functionId);
        if (actCmd != null) {
            mListener.commandDeleted(actCmd, mActiveQueue.isEmpty());
        }
    }
    
    /**
     * Linear scan that stops at the first command with a matching function id, so only one command
     * per queue is removed even when duplicates were queued. Returns null when nothing matches.
     */
    private AANCommand doRemoveCommandFromQueue(ArrayBlockingQueue<AANCommand> queue, int functionId) {
        Iterator<AANCommand> it = queue.iterator();
        while (it.hasNext()) {
            AANCommand cmd = it.next();
            AANFunction func = cmd.getFunction();
            if (func.getId() == functionId) {
                Log.d("AAN", "Remove command from queue " + func.getName());
                it.remove();
                return cmd;
            }
        }        
        return null;
    }
    
    /**
     * The expired command leaves the active queue and its attempt counter is raised. It goes back
     * to the tail of the waiting queue only while still under the limit. For example, with a limit
     * of 3 the third timeout makes the attempt count 3, 3 < 3 fails, and the command is dropped
     * with false. It also returns false when the waiting queue is full. A requeued command gets a
     * new id when it is sent again.
     */
    public boolean timeout(AANCommand command) {
        mActiveQueue.remove(command);
        AANFunction func = command.getFunction();
        func.incAttempt();
        return (func.getAttempt() < func.getAttemptLimit()
                ? mWaitingQueue.offer(command)
                : false);
    }
    
    public int getActiveCount() {
        return mActiveQueue.size();
    }
    
    /**
     * Example: an active AddListItemToFavourites with a timeout of 30000 is counted, while a
     * function with a timeout of exactly 5000 is not.
     */
    public int getActiveLongCount() {
        int cnt = 0;
        Iterator<AANCommand> it = mActiveQueue.iterator();
        while (it.hasNext()) {
            AANCommand cmd = it.next();
            AANFunction func = cmd.getFunction();
            if (func.getTimeout() > 5000) {
                Log.d("AAN", "active  " + func.getName());
                ++cnt;
            }
        }
        Log.d("AAN", "getActiveLongCount " + cnt);
        return cnt;
    }
    
    private void doSend() {
        // Ids start at 1 for each send thread, and setOutput starts a new thread, so numbering
        // restarts with every new stream.
        int cntCommand = 1;
        try {
            while (true) {
                AANCommand cmd = mWaitingQueue.take();
                cmd.setId(cntCommand++);
                // put blocks while three commands are active, which limits how many unanswered
                // commands are outstanding at once.
                mActiveQueue.put(cmd);
                // isFirstCommand is true when this command is now the only active one. The command
                // is made active before it is written, so a quick reply can already find it in
                // complete.
                mListener.commandAdded(cmd, mActiveQueue.size() == 1);
                String cmdStr = cmd.generate();
                Log.d("OUT", cmdStr);
                Log.d("AAN", "OUT " + cmd.getFunction().getClass().getSimpleName());
                // getBytes encodes with the platform default charset.
                mOutputStream.write(cmdStr.getBytes());
                mListener.commandSent(cmd);
            }
        }
        catch (InterruptedException e) {
            Log.d("AAN", "SendThread end");
        }
        catch (IOException e) {
            // On a write error the thread ends after notifying the listener, and the command just
            // taken stays in the active queue.
            mListener.sendingError();
        }
    }
}
