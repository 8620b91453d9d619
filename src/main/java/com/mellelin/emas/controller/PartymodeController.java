/*
 * Drives the party mode screen by mirroring the middleware's party state and media renderer list
 * into the view, and forwards party, mute and per-renderer volume actions. start registers for
 * state and list notifications, pushes the current state and list, turns on automatic list updates
 * and calls lockStateSwitch(true) on the activity; stop undoes each step. List updates are ignored
 * while a volume slider is being dragged or a volume request is running. Joining or leaving flips
 * a renderer's client flag locally and schedules a list refresh three seconds later, which an
 * accepted list update cancels.
 */
package com.mellelin.emas.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.R;
import com.mellelin.emas.view.DialogProviderInterface;
import com.mellelin.emas.view.PartymodeScreen;
import com.mellelin.emaslib.middleware.AAMPartymode;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.middleware.AAMUPnPMediaRenderer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PartymodeController extends BaseController {
    
    /**
     * Delay in milliseconds before the refresh scheduled after a membership change.
     */
    private static final int RENDERER_LIST_REFRESH_DELAY = 3000;

    BroadcastReceiver mPartymodeStateChanged;
    BroadcastReceiver mRendererListChanged;
    
    AAMPartymode mPartymode;
    
    PartymodeScreen mView;
    DialogProviderInterface mDialogProviderInterface;
    
    /**
     * mMiddleware must already be usable here, since the party object is fetched in the
     * constructor; the screen's activity is cast to DialogProviderInterface, so it has to
     * implement it.
     */
    public PartymodeController(PartymodeScreen view) {
        mView = view;
        mPartymode = mMiddleware.getPartymode();
        
        mPartymodeStateChanged = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extras default to 0 for both the new and the previous state.
                int partymodeState = intent.getIntExtra("PmState",
                    0);
                int previousState = intent.getIntExtra("PmPrevState",
                    0);
                updatePartymodeState(partymodeState, previousState);
            }
            
        };
        mRendererListChanged = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                // Skipped while the user drags a slider or the tracked renderer still has a volume
                // request running, so a stale volume doesn't jump the slider; any pending refresh
                // timer stays scheduled in that case.
                if (!mVolumeTracking &&
                    ((mVolumeTrackingRenderer == null) || !mVolumeTrackingRenderer.isVolumeRequestRunning())) {
                    updateRendererList();
                    cancelRendererListRefreshTimer();
                }
            }
        };
        mDialogProviderInterface = (DialogProviderInterface) view.getActivity();
    }

    @Override
    public void start() {
        super.start();
        mMiddleware.getNotification().receive(mRendererListChanged,
            "PmMediaRendererListChanged");
        mMiddleware.getNotification().receive(mPartymodeStateChanged,
            "PmStateChanged");
        // Previous state 0 is passed because updatePartymodeState does not read it.
        updatePartymodeState(mPartymode.getPartymodeState(), 0);
        updateRendererList();
        mPartymode.setRendererListAutoUpdate(true);
        mDialogProviderInterface.lockStateSwitch(true);
    }

    @Override
    public void stop() {
        super.stop();
        mMiddleware.getNotification().cancelReceive(mRendererListChanged);
        mMiddleware.getNotification().cancelReceive(mPartymodeStateChanged);
        mPartymode.setRendererListAutoUpdate(false);
        cancelRendererListRefreshTimer();
        mDialogProviderInterface.lockStateSwitch(false);
    }

    @Override
    protected Activity getActivity() {
        if (mView != null)
            return mView.getActivity();
        else
            return null;
    }
    
    /**
     * States 0 and 1 disable both buttons, state 3 enables ending the party and mute-all, and
     * state 2 enables the button with the leave text but not mute-all; any other state only
     * updates the indicator.
     */
    private void updatePartymodeState(int currentState, int previousState) {
        mView.setPartymodeIndicator(currentState);
        switch (currentState) {
            case 0:
            case 1:
                mView.setEndPartymodeEnabled(false);
                mView.setEndPartymodeText(R.string.partymode_btn_end_partymode);
                mView.setMuteAllEnabled(false);
                break;
            case 3:
                mView.setEndPartymodeEnabled(true);
                mView.setEndPartymodeText(R.string.partymode_btn_end_partymode);
                mView.setMuteAllEnabled(true);
                break;
            case 2:
                mView.setEndPartymodeEnabled(true);
                mView.setEndPartymodeText(R.string.partymode_btn_leave_party);
                mView.setMuteAllEnabled(false);
                break;
        }
    }
  
    private void updateRendererList() {
        List<AAMUPnPMediaRenderer> rendererList = mPartymode.getMediaRendererList();
        // A null list leaves the view as it was.
        if (rendererList != null) {
            mView.setRendererList(rendererList);
            mView.setMuteAllButton(isAllRendererMuted(rendererList));
        }
    }
    
    /**
     * Only client renderers count, so an empty list or one without clients reports all muted.
     */
    private boolean isAllRendererMuted(List<AAMUPnPMediaRenderer> rendererList) {
        for (AAMUPnPMediaRenderer renderer : rendererList) {
            if (renderer.isClient() && !renderer.isMute())
                return false;
        }
        return true;
    }
   
    // --------------------- methods called from view --------------------------
    
    public void endPartymode() {
        mPartymode.turnOffPartyMode();
    }
    
    public void muteAll(boolean mute) {
        mPartymode.muteAll(mute);
    }
    
    public void addRendererToParty(AAMUPnPMediaRenderer renderer) {
        // 2 removes a client from the party, 1 adds one
        int command = renderer.isClient()
            ? 2 : 1;
        
        // Joining is refused with an error dialog while playing from a local source; leaving is
        // always allowed.
        if (command == 1) {
            if (isPlayingFromLocalSource()) {
                DialogProviderInterface dialogProvider = (DialogProviderInterface) mView.getActivity();
                dialogProvider.showErrorDialog(R.string.partymode_error_playing_local_source, false);
                return;
            }
        }
        
        // The client flag is flipped before the command is sent, so the renderer object shows the
        // requested membership until the refreshed list replaces it.
        renderer.setIsClient(!renderer.isClient());
        mPartymode.sendCommand(renderer, command);
        startRendererListRefreshTimer();
    }
    
    private boolean isPlayingFromLocalSource() {
        AAMSource source = mMiddleware.getPlay().getCurrentSource();
        // Only source type 2 counts, and no current source counts as not local.
        return (source != null) && (source.getSourceType() == 2);
    }
    
    Timer mRendererListRefreshTimer;
    
    private void startRendererListRefreshTimer() {
        // Cancelling first keeps at most one refresh pending: two quick changes give one refresh
        // three seconds after the second.
        cancelRendererListRefreshTimer();
        mRendererListRefreshTimer = new Timer();
        mRendererListRefreshTimer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not on the UI thread.
                mPartymode.refreshRendererList();
            }
            
        }, RENDERER_LIST_REFRESH_DELAY);
    }

    /**
     * A cancelled Timer cannot be reused, so the field is cleared and the next start creates a new
     * one.
     */
    private void cancelRendererListRefreshTimer() {
        if (mRendererListRefreshTimer != null) {
            mRendererListRefreshTimer.cancel();
            mRendererListRefreshTimer = null;
        }
    }

    //------------------- volume control -----------------------------------------------------
    
    AAMUPnPMediaRenderer mVolumeTrackingRenderer;

    /**
     * True between startVolumeTracking and stopVolumeTracking; while set, renderer list updates
     * are dropped.
     */
    boolean mVolumeTracking;
    
    public AAMUPnPMediaRenderer getVolumeTrackingRenderer() {
        return mVolumeTrackingRenderer;
    }
 
    public void startVolumeTracking(AAMUPnPMediaRenderer renderer) {
        mVolumeTracking = true;
        mVolumeTrackingRenderer = renderer;
    }
    
    /**
     * Sends the final slider value clamped to the limit and returns what the slider should show.
     * With limit 40 enabled and progress 55, it sends 40 and returns getVolume(); otherwise it
     * returns progress.
     */
    public int stopVolumeTracking(final AAMUPnPMediaRenderer renderer, int progress) {
        mVolumeTracking = false;
        doSetVolume(renderer, progress);
        if (renderer.isVolumeLimitEnabled() && (progress > renderer.getVolumeLimit()))
            return renderer.getVolume();
        else
            return progress;
    }
    
    public void setVolumeProgress(AAMUPnPMediaRenderer renderer, int progress) {
        doSetVolume(renderer, progress);
    }
    
    /**
     * Clamps to getMaxVolume: with a maximum of 50, a request for 51 sends 50.
     */
    private void doSetVolume(AAMUPnPMediaRenderer renderer, int volume) {
        int maxVolume = getMaxVolume(renderer);
        if (volume <= maxVolume) {
            mPartymode.setVolume(renderer, volume);
        } else {
            mPartymode.setVolume(renderer, maxVolume);
        }
    }
    
    /**
     * An enabled limit replaces the renderer's own maximum rather than being compared with it.
     */
    private int getMaxVolume(AAMUPnPMediaRenderer renderer) {
        if (renderer.isVolumeLimitEnabled())
            return renderer.getVolumeLimit();
        else
            return renderer.getMaxVolume();
    }

    public void volumeUnmute(AAMUPnPMediaRenderer renderer) {
        mPartymode.setMute(renderer, false);
    }

    public void volumeMute(AAMUPnPMediaRenderer renderer) {
        mPartymode.setMute(renderer, true);
    }

    /**
     * Never steps below 0.
     */
    public void volumeMinus(AAMUPnPMediaRenderer renderer) {
        int volume = renderer.getVolume();
        if (volume > 0)
            doSetVolume(renderer, volume - 1);
    }
    
    /**
     * Has no check of its own and relies on the cap in doSetVolume.
     */
    public void volumePlus(AAMUPnPMediaRenderer renderer) {
        int volume = renderer.getVolume();
        doSetVolume(renderer, volume + 1);
    }

}
