/*
 * Drives the device discovery screen: it lists discovered devices, starts a connection when one is
 * picked, and shows the middleware's connection state as an image and a text line. start registers
 * for discovered-device notifications, takes a snapshot of the connection state and refreshes both
 * views. stop undoes that, cancels the frame timer and drops every pending handler task.
 * Connection changes arrive through handleConnectionChanged, which redraws via
 * updateConnectionState and goes to the home screen once a master connection has held. While
 * connecting, a Timer thread posts ticks to mHandler, so the seven-frame animation is redrawn on
 * the handler's thread.
 */
package com.mellelin.emas.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.mellelin.emas.R;
import com.mellelin.emas.view.DiscoveryScreen;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emaslib.middleware.AAMDeviceConnection;
import com.mellelin.emaslib.middleware.AAMEnum;
import com.mellelin.emaslib.middleware.AAMInfoSingleDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DiscoveryController extends BaseController
{
    private static final int FRAME_SWITCH_DELAY = 150;
    private static final int GO_HOME_DELAY = 2000;

    /**
     * Decoded connecting frames, filled on first need and kept for later animations; their order
     * is the playback order.
     */
    List<Bitmap> mConnectingFrameList = new ArrayList<Bitmap>();

    AAMInfoSingleDevice[]  mDeviceList;
    AAMInfoSingleDevice    mSelectedDevice;
    private AAMDeviceConnection mDeviceConnection;
    /**
     * Index into mConnectingFrameList of the frame on screen; reset to 0 each time an animation
     * starts.
     */
    int                    mCurrentConnectingFrame;
    /**
     * Non-null only while the animation runs; handleConnectingState checks it so repeated
     * connecting updates never start a second timer.
     */
    Timer                  mFrameSwitchTimer;
    /**
     * Created on the constructing thread, so the timer ticks and the go-home task posted here run
     * on that thread's looper.
     */
    Handler                mHandler = new Handler();
    Runnable               mGoHomeTask;
    private DiscoveryScreen mView;

    /**
     * Connection state from before the current change; handleConnectedNonMasterState uses it to
     * pick which view a non-master connection gets.
     */
    int                    mPrevConnectionState;

    private BroadcastReceiver mMessageReceiver = new DiscoveredDevicesChangeReceiver();

    public DiscoveryController(DiscoveryScreen view)
    {
        super();

        mView = view;
        mDeviceConnection = mMiddleware.getDeviceConnection();

        // An auto-started screen closes at once when already connected as master, or when
        // connected as non-master while the middleware is in its update state. finish does not
        // leave the constructor, so mGoHomeTask is still created.
        boolean autoStart = mView.getIntent().getBooleanExtra("auto", false);

        if ( autoStart && ( mDeviceConnection.getConnectionState() == AAMEnum.CONNECTION_STATE_CONNECTED_MASTER ) )
        {
            mView.finish();
        }

        if ( autoStart && ( mMiddleware.getCurrentState() == AAMEnum.STATE_UPDATE ) && ( mDeviceConnection.getConnectionState() == AAMEnum.CONNECTION_STATE_CONNECTED_NON_MASTER ) )
        {
            mView.finish();
        }

        // Kept in a field so that handleConnectionChanged and stop can remove this same instance
        // from mHandler.
        mGoHomeTask = new Runnable()
        {
            @Override
            public void run()
            {
                MainScreen.goHome(mView);
            }
        };

    }

    @Override
    public void start()
    {
        super.start();

        mMiddleware.getNotification().receive(mMessageReceiver, "DiscoveredDevicesChanged");

        // Taken before the first redraw, so handleConnectedNonMasterState has a previous state
        // even before any change is reported.
        mPrevConnectionState = mMiddleware.getDeviceConnection().getConnectionState();
        updateConnectionState();
        updateDeviceList();

        // Runs on every start and only shows an error dialog; discovery and the views are already
        // set up.
        checkNetworkConnection();
    }

    @Override
    public void stop()
    {
        super.stop();

        mMiddleware.getNotification().cancelReceive(mMessageReceiver);
        stopFrameSwitch();
        // A null token removes every callback and message, including a pending go-home and frame
        // ticks the timer already queued, so none of them touches the view after stop.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected Activity getActivity()
    {
        return mView;
    }

    /**
     * deviceId is an index into the list last fetched by updateDeviceList; indexes at or past its
     * length are ignored. Example: with 3 devices, id 3 returns at once.
     */
    public void selectDevice(int deviceId)
    {
        if ( ( deviceId >= mDeviceList.length ) )
        {
            return;
        }

        AAMInfoSingleDevice device = mDeviceList[deviceId];

        // make sure we do not connect to same device twice
        if ( device.equals(mSelectedDevice) )
        {
            return;
        }
        else
        {
            // Recorded before connecting, so updateConnectionState can show this device while the
            // connection is still waiting for a disconnect.
            mSelectedDevice = device;
            mDeviceConnection.connect(device);
            mView.setProgressIndicator(true);
        }
    }

    @Override
    protected void handleConnectionChanged(int connectionState)
    {
        // Runs before mPrevConnectionState is overwritten below, so the redraw compares the new
        // state with the one before it.
        updateConnectionState();

        if ( connectionState == AAMEnum.CONNECTION_STATE_CONNECTED_MASTER )
        {
            // Going home waits GO_HOME_DELAY (2000 ms) after reaching state 4. Any later change to
            // another state removes the task, so home is reached only if the state stays 4 that
            // long.
            mHandler.postDelayed(mGoHomeTask, GO_HOME_DELAY);
        }
        else
        {
            mHandler.removeCallbacks(mGoHomeTask);
        }

        // The state just reported is the previous state for the next change.
        mPrevConnectionState = connectionState;
    }

    @Override
    protected void handleConnectionError(int error, String message)
    {
        super.handleConnectionError(error, message);

        // Clears the spinner that selectDevice turned on, once the connection has failed.
        mView.setProgressIndicator(false);
    }

    @Override
    protected void handleTunnelLayerError(int error, String message)
    {
        // Other error codes, and this code outside the update state, are ignored; the base class
        // handler is not called here.
        if ( error == -4 )
        {
            if ( mMiddleware.getCurrentState() == AAMEnum.STATE_UPDATE )
            {
                // go back to home screen and stay
                MainScreen.goHome(mView);
            }
        }
    }

    private void updateDeviceList()
    {
        mDeviceList = mDeviceConnection.getDiscoveredDevices();

        mView.updateDeviceList(mDeviceList);

        // the spinner stays on only while no devices have been discovered
        boolean turnSpinnerOn = mDeviceList == null || mDeviceList.length == 0;
        mView.setProgressIndicator(turnSpinnerOn);
    }

    // Changes the connecting state view when the connection state is changed to new state
    private void updateConnectionState()
    {
        AAMDeviceConnection dc = mMiddleware.getDeviceConnection();

        // A selected device with a pending disconnect overrides the reported state, so switching
        // devices is shown as connecting to the new device.
        if ( mSelectedDevice != null && dc.isWaitingForDisconnect() )
        {
            // a connecting state is shown
            handleConnectingState(mSelectedDevice);
        }
        else
        {
            int connectionState = dc.getConnectionState();

            // States not listed here, such as resigning master, leave the image and text as they
            // are.
            switch ( connectionState )
            {
                case AAMEnum.CONNECTION_STATE_NOT_CONNECTED:
                case AAMEnum.CONNECTION_STATE_REQUESTING_MASTER_RETRY:
                {
                    handleNotConnectedState();
                    break;
                }

                case AAMEnum.CONNECTION_STATE_CONNECTING:
                case AAMEnum.CONNECTION_STATE_REQUESTING_MASTER:
                case AAMEnum.CONNECTION_STATE_REQUESTING_MASTER_GRACE_PERIOD:
                {
                    // Uses the device the connection reports as connecting, not mSelectedDevice.
                    handleConnectingState(dc.getConnectingDevice());
                    break;
                }

                case AAMEnum.CONNECTION_STATE_CONNECTED_MASTER:
                {
                    handleConnectedState();
                    break;
                }

                case AAMEnum.CONNECTION_STATE_CONNECTED_NON_MASTER:
                {
                    handleConnectedNonMasterState();
                    break;
                }
            }
        }
    }

    private void handleNotConnectedState()
    {
        stopFrameSwitch();
        mView.setConnectionStateImage(R.drawable.ic_state_disconnected);
        mView.setConnectionInfo(R.string.connection_state_not_connected);
    }

    private void handleConnectingState(AAMInfoSingleDevice device)
    {
        // Only the first connecting update loads the frames and starts the timer; later calls just
        // refresh the text.
        if ( mFrameSwitchTimer == null )
        {
            loadConnectingFrameList();
            mCurrentConnectingFrame = 0;
            // The first frame is set straight from the drawable so something is visible before the
            // first tick.
            mView.setConnectionStateImage(R.drawable.ic_state_connecting_01);
            startFrameSwitch();
        }

        setConnectingInfo(R.string.connection_state_connecting, device);
    }

    private void startFrameSwitch()
    {
        mFrameSwitchTimer = new Timer();
        // Delay 0 with period 150 gives one tick at once and then one every 150 ms; seven frames
        // make a full cycle of 7 × 150 = 1050 ms. The timer runs on its own thread, so each tick
        // is posted to mHandler.
        mFrameSwitchTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                mHandler.post(new Runnable()
                {
                    public void run()
                    {
                        switchConnectionFrame();
                    }
                });
            }
        }, /*delay*/0, /*period*/FRAME_SWITCH_DELAY);
    }

    private void stopFrameSwitch()
    {
        if ( mFrameSwitchTimer != null )
        {
            // Cancelling stops future ticks only; ticks already posted to mHandler may still run,
            // and switchConnectionFrame's state check decides whether they change the image.
            mFrameSwitchTimer.cancel();
            mFrameSwitchTimer = null;
        }
    }

    private void switchConnectionFrame()
    {
        // Reads the live state on each tick, so the animation advances only in these
        // connecting-like states, non-master and resigning master included; in any other state a
        // tick does nothing.
        int connectionState = mMiddleware.getDeviceConnection().getConnectionState();

        switch ( connectionState )
        {
            case AAMEnum.CONNECTION_STATE_CONNECTING:
            case AAMEnum.CONNECTION_STATE_CONNECTED_NON_MASTER:
            case AAMEnum.CONNECTION_STATE_REQUESTING_MASTER:
            case AAMEnum.CONNECTION_STATE_REQUESTING_MASTER_GRACE_PERIOD:
            case AAMEnum.CONNECTION_STATE_RESIGNING_MASTER:
            {
                doSwitchConnectionFrame();
                break;
            }
        }
    }

    private void doSwitchConnectionFrame()
    {
        // Wraps at the list size. Example: with 7 frames, index 6 becomes 7, equals the size and
        // goes back to 0.
        mCurrentConnectingFrame++;

        if ( mCurrentConnectingFrame == mConnectingFrameList.size() )
        {
            mCurrentConnectingFrame = 0;
        }

        mView.setConnectionStateImage(mConnectingFrameList.get(mCurrentConnectingFrame));
    }

    private void handleConnectedState()
    {
        // The timer stops before the static image is set, so no later tick replaces it.
        stopFrameSwitch();
        mView.setConnectionStateImage(R.drawable.ic_state_connected);

        AAMInfoSingleDevice device = mMiddleware.getDeviceConnection().getConnectedDevice();
        setConnectingInfo(R.string.connection_state_connected, device);
    }

    private void handleConnectedNonMasterState()
    {
        // The state before this change decides the view: coming from connecting or requesting
        // master keeps the animation, coming from master retry shows not connected, and anything
        // else shows connected.
        if ( mPrevConnectionState == AAMEnum.CONNECTION_STATE_CONNECTING
                || mPrevConnectionState == AAMEnum.CONNECTION_STATE_REQUESTING_MASTER )
        {
            handleConnectingState(mMiddleware.getDeviceConnection().getConnectingDevice());
        }
        else if ( mPrevConnectionState == AAMEnum.CONNECTION_STATE_REQUESTING_MASTER_RETRY )
        {
            handleNotConnectedState();
        }
        else
        {
            // jump directly to connected state
            handleConnectedState();
        }
    }

    private void setConnectingInfo(int resId, AAMInfoSingleDevice device)
    {
        // A null device leaves the current text unchanged, even though the caller may already have
        // changed the image.
        if ( device == null )
        {
            return;
        }

        // resId is a format string that takes the friendly name and the IP as its two arguments.
        String info = mView.getResources().getString(resId, device.getFriendlyName(), device.getIp());
        mView.setConnectionInfo(info);
    }

    private void loadConnectingFrameList()
    {
        // The size check means the frames are decoded once per controller.
        if ( mConnectingFrameList.size() == 0 )
        {
            Resources res = mView.getResources();

            mConnectingFrameList.add(BitmapFactory.decodeResource(res, R.drawable.ic_state_connecting_01));
            mConnectingFrameList.add(BitmapFactory.decodeResource(res, R.drawable.ic_state_connecting_02));
            mConnectingFrameList.add(BitmapFactory.decodeResource(res, R.drawable.ic_state_connecting_03));
            mConnectingFrameList.add(BitmapFactory.decodeResource(res, R.drawable.ic_state_connecting_04));
            mConnectingFrameList.add(BitmapFactory.decodeResource(res, R.drawable.ic_state_connecting_05));
            mConnectingFrameList.add(BitmapFactory.decodeResource(res, R.drawable.ic_state_connecting_06));
            mConnectingFrameList.add(BitmapFactory.decodeResource(res, R.drawable.ic_state_connecting_07));
        }
    }

    private void checkNetworkConnection()
    {
        if ( !isNetworkConnectionAvailable() )
        {
            mView.showErrorDialog(R.string.error_no_network_connection);
        }
    }

    private boolean isNetworkConnectionAvailable()
    {
        // Only an active Wi-Fi or Ethernet network counts. No active network, or any other type
        // such as mobile data, gives false, and a matching network must also report itself
        // connected.
        ConnectivityManager cm = (ConnectivityManager)mView.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if ( ni == null )
        {
            return false;
        }

        int type = ni.getType();
        boolean isWifi = ( type == ConnectivityManager.TYPE_WIFI );
        boolean isEthernet = ( type == ConnectivityManager.TYPE_ETHERNET );

        if ( !( isWifi || isEthernet ) )
        {
            return false;
        }

        return ni.isConnected();
    }

    /**
     * Refreshes the list on each DiscoveredDevicesChanged notification, which also resets the
     * spinner.
     */
    private class DiscoveredDevicesChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateDeviceList();
        }
    }

}
