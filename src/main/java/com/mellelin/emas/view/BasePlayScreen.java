/*
 * Base fragment for the playback screen. It inflates the layout chosen by the UI factory and wires
 * the volume bar, the volume buttons and an optional info button to a BasePlayController. The
 * controller then pushes volume, title, logo and progress state back through the public setters.
 * The controller arrives through onControllerCreated and is kept in mController, which the menu
 * builders and every listener dereference, so it must be set before the view and menu are built.
 * The options menu is built from the controller's play-add sources plus, when allowed, an inflated
 * playqueue menu, and a long press on the middle area reopens that same menu instead of a context
 * menu.
 */
package com.mellelin.emas.view;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.BaseController;
import com.mellelin.emas.controller.BasePlayController;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.util.Log;

import java.util.Locale;

public abstract class BasePlayScreen extends BaseMainScreeenFragment {

    /**
     * Set only in onControllerCreated; visible to subclasses in this package and returned by
     * getController.
     */
    BasePlayController mController;
    
    /**
     * Volume views looked up in initVolumeControl; each must exist in the play layout, because
     * listeners and setters use them without null checks.
     */
    protected LinearLayout mVolumeControl;
    protected View mMuteBtn;
    protected SeekBar mVolumeBar;
    protected View mVolumeMinusBtn;
    protected View mVolumePlusBtn;
    protected TextView mCurrentVolume;

    /**
     * Optional: a layout without btnInfo leaves this null, and both places that use it check for
     * that.
     */
    protected ImageButton mInfoBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu for this fragment's items.
        setHasOptionsMenu(true);
    }
    
    @Override
    protected void onControllerCreated(BaseController controller) {
        super.onControllerCreated(controller);
        // The cast means the controller given here must be a BasePlayController, or a
        // ClassCastException is thrown.
        mController = (BasePlayController) controller;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The application's UI factory picks the layout, so variants can swap the play layout as
        // long as it keeps the ids looked up below.
        return inflater.inflate(
                EmasApplication.getUiFactory().getPlayViewResId(),
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() already returns the inflated view here, which the lookups below rely on.
        initVolumeControl();
        
        mInfoBtn = (ImageButton) getView().findViewById(R.id.btnInfo);
        
        if (mInfoBtn != null) {
            mInfoBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(),
                            TrackInfoScreen.class));
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // middleArea is found in the activity, not in this fragment's view; registering it makes a
        // long press call onCreateContextMenu below, and onPause undoes this, so it only applies
        // while resumed.
        View view = getActivity().findViewById(R.id.middleArea);
        if (view != null) {
            registerForContextMenu(view);
        }
        // The play screen shows no up arrow in the action bar.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        View view = getActivity().findViewById(R.id.middleArea);
        if (view != null) {
            unregisterForContextMenu(view);
        }

        // Removes any logo set by setTitleLogo so it does not stay on the action bar after leaving
        // this screen.
        clearTitleLogo();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
        // The call order gives the menu order: play-add items, then add-at-position items, then
        // the playqueue group.
        createPlayAddMenuItems(menu);
        
        createPlayAddAtPositionMenuItems(menu);

        if (mController.isAddToPlayqueueAllowed()) {
            
            createAddToPlayqueueMenuItems(menu, inflater);
        }
    }

    private void createPlayAddMenuItems(Menu menu) {
        // One overflow item per source, with the source handle used as the item id so the listener
        // can tell which source was picked; e.g. a source with handle 7 gives item id 7 and a
        // playAdd((short) 7) call.
        for (AAMSource playAddSource : mController.getPlayAddSources()) {
            String handleString = getResources().getString(
                    R.string.menu_add_to,
                    playAddSource.getCustomName());
            MenuItem menuItem = menu.add(Menu.NONE, playAddSource.getHandle(),
                    Menu.NONE, handleString);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {
                    mController.playAdd((short)item.getItemId());
                    // Returning false does not consume the click, so Android carries on with its
                    // normal dispatch to onOptionsItemSelected, whose default branch passes
                    // unknown ids to the superclass.
                    return false;
                }
            });
        }
    }

    private void createPlayAddAtPositionMenuItems(Menu menu) {
        for (AAMSource playAddAtPositionSource : mController.getPlayAddAtPositionSources()) {
            // Uses the source's default name, where play-add items use its custom name.
            String handleString = getResources().getString(
                    R.string.menu_add_at_position,
                    playAddAtPositionSource.getDefaultName());
            MenuItem menuItem = menu.add(Menu.NONE,
                    playAddAtPositionSource.getHandle(),
                    Menu.NONE, handleString);
            // The controller decides each item's visibility, per source.
            mController.setPlayAddAtPositionMenuVisibility(menuItem, playAddAtPositionSource);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {
                    mController.playAddAtPosition((short)item.getItemId());
                    return false;
                }
            });
        }
    }

    private void createAddToPlayqueueMenuItems(Menu menu,
            MenuInflater inflater) {
        boolean addToPlayqueueSupported = mController.isPlayAddToPlayqueueSupported();
        boolean addToPlayqueueAtPositionSupported = mController.isPlayAddToPlayqueueAtPositionSupported();
        // The playqueue group is inflated only if at least one add mode is supported; Clear is
        // then always shown, Add and Add-and-play follow the plain flag, and Add-at-position
        // follows its own flag.
        if (addToPlayqueueSupported || addToPlayqueueAtPositionSupported) {
            inflater.inflate(R.menu.play_playqueue_add, menu);
            doMenuItemVisible(menu, R.id.playqueueClear, true);
            doMenuItemVisible(menu, R.id.playqueueAdd, addToPlayqueueSupported);
            doMenuItemVisible(menu, R.id.playqueueAddAndPlay, addToPlayqueueSupported);
            doMenuItemVisible(menu, R.id.playqueueAddAtPosition, addToPlayqueueAtPositionSupported);
        }
    }

    private void doMenuItemVisible(Menu menu, int itemResId, boolean visible) {
        MenuItem menuItem = menu.findItem(itemResId);
        if (menuItem != null) {
            menuItem.setVisible(visible);
            if (visible) {
                // The resource title is a format pattern filled with the playqueue source name;
                // Locale.US keeps formatting independent of the device locale, and hidden items
                // keep their raw pattern.
                menuItem.setTitle(String.format(Locale.US, (String)menuItem.getTitle(), BaseController.getPlayqueueSourceName()));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only ids from the inflated playqueue menu are handled here; the source items have their
        // own listeners.
        switch (item.getItemId()) {
            case R.id.playqueueClear:
                mController.playqueueClear();
                return true;
                
            case R.id.playqueueAdd:
                mController.playqueueAdd();
                return true;

            case R.id.playqueueAddAndPlay:
                mController.playqueueAddAndPlay();
                return true;

            case R.id.playqueueAddAtPosition:
                mController.playqueueAddAtPosition();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        // Nothing is added to the context menu; a long press on middleArea opens the options menu
        // instead, offering the same actions.
        getActivity().openOptionsMenu();
    }

    @Override
    public BasePlayController getController() {
        return mController;
    }

    protected void initVolumeControl() {
        
        mVolumeControl = (LinearLayout) getView().findViewById(R.id.volumeControl);
        mMuteBtn = getView().findViewById(R.id.btnMute);
        mVolumeBar = (SeekBar) getView().findViewById(R.id.volumeBar);
        mVolumeMinusBtn = getView().findViewById(R.id.btnVolumeMinus);
        mVolumePlusBtn = getView().findViewById(R.id.btnVolumePlus);
        mCurrentVolume = (TextView) getView().findViewById(R.id.currentVolume);
        // While the thumb is dragged, the plus button gives way to a numeric readout of the
        // progress, and the controller is told when tracking starts and stops.
        mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                mController.stopVolumeTracking();
                mVolumePlusBtn.setVisibility(View.VISIBLE);
                mCurrentVolume.setVisibility(View.GONE);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                mController.startVolumeTracking();
                mVolumePlusBtn.setVisibility(View.GONE);
                mCurrentVolume.setVisibility(View.VISIBLE);
                mCurrentVolume.setText(Integer.toString(mVolumeBar.getProgress()));

            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Only user drags reach the controller; progress set in code by updateVolume or
                // setVolumeProgress is ignored here, so controller updates are not sent back to
                // it.
                if (fromUser) {
                    mController.setVolumeProgress(progress);
                    mCurrentVolume.setText(Integer.toString(mVolumeBar.getProgress()));
                }
            }
        });

        mMuteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The mute button is visible only while muted (see updateVolume), so tapping it
            	// unmutes.
            	mController.volumeUnmute();
            }
        });

        mVolumeMinusBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mController.volumeMinus();
            }
        });
        // A long press on minus mutes; returning true consumes it, so no click follows.
        mVolumeMinusBtn.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                mController.volumeMute();
                return true;
            }
        });

        mVolumePlusBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mController.volumePlus();
            }
        });

    }

    public void setInfoVisibility(boolean visible) {
        if (mInfoBtn != null) {
            // INVISIBLE keeps the button's space in the layout.
            mInfoBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void hideAudioChannelInfo() {
        // No-op by default; subclasses may override
    }

    public void setAudioChannelInfo(String info) {
        // No-op by default; subclasses may override
    }

    public void updateVolume(boolean aMuted, int aMax, int aCurrent) {
        Log.d("PlayView", "updateVolume");
        Log.d("PlayView", "aMuted " + aMuted);
        Log.d("PlayView", "aMax " + aMax);
        Log.d("PlayView", "aCurrent " + aCurrent);
        // Muted state swaps minus for the mute button; minus becomes INVISIBLE so its slot is
        // kept.
        mMuteBtn.setVisibility(aMuted ? View.VISIBLE : View.GONE);
        mVolumeMinusBtn.setVisibility(aMuted ? View.INVISIBLE : View.VISIBLE);
        // Progress is zeroed before the max changes, so the bar never holds a value above the new
        // max in between; e.g. old progress 80 with aMax 15 and aCurrent 7 goes 80, then 0, then
        // max 15, then 7.
        mVolumeBar.setProgress(0);
        mVolumeBar.setMax(aMax);
        mVolumeBar.setProgress(aCurrent);
    }
    
    public void setVolumeProgress(int aCurrent) {
        
        mVolumeBar.setProgress(aCurrent);
    }
    
    public void setVolumeVisibility(boolean aVisible) {

        // INVISIBLE hides the whole volume row but keeps its layout space.
        mVolumeControl.setVisibility(aVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public int getVolumeProgress() {
        
        return mVolumeBar.getProgress();
    }

    public void setTitle(String aTitle) {
        getActivity().setTitle(aTitle);
    }
    
    public void setTitleLogo(int resId) {
        // -1 means no logo.
        if (resId == -1) {
            clearTitleLogo();
        } else {
            ActionBar actionBar = getActivity().getActionBar();
            if (actionBar != null) {
                actionBar.setLogo(resId);
            }
        }
    }

    public void clearTitleLogo() {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            // A ColorDrawable with color 0 is fully transparent, so the logo area shows nothing.
            actionBar.setLogo(new ColorDrawable(0));
        }        
    }

    public void setProgressIndicator(boolean enabled) {
        // Has a visible effect only when the hosting activity has the indeterminate progress
        // window feature.
        getActivity().setProgressBarIndeterminateVisibility(enabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unchanged to the controller after the superclass has seen it.
        mController.handleActivityResult(requestCode, resultCode, data);
    }

    public void beforeViewChanged() {
        // getActivity() is null once the fragment is detached, so the call is skipped then.
        if (getActivity() != null) {
            getActivity().closeContextMenu();
        }
    }
}
