/*
 * Playback screen driven by PlaySeDMPController. It wires the transport buttons, a seek bar or
 * plain progress bar, and options-menu items to controller calls, and the controller pushes state
 * back through the public setters. Menu-related setters only store flags and icon ids and call
 * invalidateOptionsMenu; onPrepareOptionsMenu applies them when the menu is rebuilt. Views are
 * looked up in onActivityCreated, so setters that touch views need that step to have run first.
 * Extra per-item actions from the controller appear as overflow entries.
 */
package com.mellelin.emas.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.BaseController;
import com.mellelin.emas.controller.BasePlayController;
import com.mellelin.emas.controller.PlaySeDMPController;

import java.util.Locale;
import java.util.Map;

public class PlaySeDMPScreen extends BasePlayWithDetailsScreen {

	/**
	 * The base controller cast to the SeDMP type in onControllerCreated.
	 */
	protected PlaySeDMPController mController;

	private ImageButton mWikipediaBtn;
	protected ImageButton mPrevBtn;
	protected ImageButton mStopBtn;
	protected ImageButton mPlayBtn;
	protected ImageButton mNextBtn;
	private ImageView mFlacTag;
	protected LinearLayout mPlayerButtons;

	private LinearLayout mProgressControl;
	private TextView mCurrentDurationLabel;
	private TextView mTotalDurationLabel;
	private ProgressBar mProgressBar;
	private SeekBar mSeekBar;
	/**
	 * Chooses which bar getProgressBar returns. It defaults to false, meaning the plain,
	 * non-draggable ProgressBar.
	 */
	boolean mSeek2TimeSupported;
	
	/**
	 * A value of 0 means no icon has been chosen yet; onPrepareOptionsMenu then keeps the icon
	 * from the menu resource.
	 */
	int mPartymodeIconRes;
	int mRepeatIconRes;
	int mShuffleIconRes;
	/**
	 * True only after setPartymodeState has received 1, 2 or 3.
	 */
	boolean mPartymodeVisible;
	boolean mExTransportVisible;
	/**
	 * Repeat is shown when either this flag or mExTransportVisible is set; shuffle needs
	 * mExTransportVisible.
	 */
	boolean mExTransportRepeatVisible;
	
	@Override
	protected BasePlayController constructController() {
		return new PlaySeDMPController(this);
	}

	@Override
	protected void onControllerCreated(BaseController controller) {
		super.onControllerCreated(controller);
		mController = (PlaySeDMPController) controller;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
	    super.onActivityCreated(savedInstanceState);
		// All three methods look views up through getView(), which is available by this callback.
		// The later setters assume these fields are filled.
		initProgressControl();
		initTrackDetails();
		initPlayerButtons();
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.play, menu);
		super.onCreateOptionsMenu(menu, inflater);
		
		// A null map adds no extra items. Each entry's key is the action id sent to the
		// controller, and its value is the menu title.
		final Map<String, String> actionList = mController.getItemActionList();
		if (actionList != null) {
			constructActionMenuItems(menu, actionList);
		}
	}

	private void constructActionMenuItems(Menu menu, Map<String, String> actionList) {
	    for (Map.Entry<String, String> action: actionList.entrySet()) {
	    	// Copied into a final local so that each listener invokes its own entry's key rather
	    	// than the last one.
	    	final String actionId = action.getKey();
	    	MenuItem item = menu.add(action.getValue());
	    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					mController.invokeItemAction(actionId);
					return true;
				}
			});
	    }
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	    menu.findItem(R.id.party).setVisible(mPartymodeVisible);
	    menu.findItem(R.id.shuffle).setVisible(mExTransportVisible);
	    menu.findItem(R.id.repeat).setVisible(mExTransportVisible || mExTransportRepeatVisible);

	    // An icon is applied only when the item is visible and an icon id has actually been
	    // chosen.
	    if (mPartymodeVisible && mPartymodeIconRes != 0) {
		    menu.findItem(R.id.party).setIcon(mPartymodeIconRes);
	    }
	    
	    if (mExTransportVisible && mShuffleIconRes != 0) {
	    	menu.findItem(R.id.shuffle).setIcon(mShuffleIconRes);
	    }

	    if ((mExTransportVisible || mExTransportRepeatVisible) && mRepeatIconRes != 0) {
	    	menu.findItem(R.id.repeat).setIcon(mRepeatIconRes);
	    }
	    
	    super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.party:
				mController.goToParty();
				return true;

			case R.id.shuffle:
				mController.shuffle();
				return true;
	
			case R.id.repeat:
				mController.repeat();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	protected void initProgressControl() {
		mProgressControl = (LinearLayout) getView().findViewById(R.id.progressControl);
		mCurrentDurationLabel = (TextView) getView().findViewById(R.id.currentDurationLabel);
		mProgressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
		mSeekBar = (SeekBar) getView().findViewById(R.id.seekBar);
		mTotalDurationLabel = (TextView) getView().findViewById(R.id.totalDurationLabel);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The position is sent only when the drag ends; while dragging, just the
				// current-time label changes locally.
				mController.stopProgressTracking(seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mController.startProgressTracking();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The fromUser check skips programmatic changes from updateProgress, which sets
				// the label itself.
				if(fromUser) {
					mCurrentDurationLabel.setText(PlaySeDMPScreen.formatPlayTime(progress));
				}
			}
		});
	}
	
	@Override
	protected void initTrackDetails() {
		super.initTrackDetails();

		mWikipediaBtn = (ImageButton) getView().findViewById(R.id.btnWikipedia);

		// The Wikipedia button is always hidden here, and nothing in this class makes it visible
		// again.
		mWikipediaBtn.setVisibility(View.GONE);
		
		mFlacTag = (ImageView) getView().findViewById(R.id.flacTag);
	}
	
	protected void initPlayerButtons() {
		mPlayerButtons = (LinearLayout) getView().findViewById(R.id.playerButtons);

		mPrevBtn = (ImageButton) getView().findViewById(R.id.btnPrev);
		mStopBtn = (ImageButton) getView().findViewById(R.id.btnStop);
		mPlayBtn = (ImageButton) getView().findViewById(R.id.btnPlay);
		mNextBtn = (ImageButton) getView().findViewById(R.id.btnNext);

		mPrevBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mController.prevTrack();
			}
		});

		// A long press starts seeking, and the touch listener below stops it on ACTION_UP.
		// Returning true here keeps a click from also firing as prevTrack after the long press.
		mPrevBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
		    public boolean onLongClick(View v) {
				mController.startSeekDecreasing();
	    		return true;
		    }
		});

		mPrevBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the button's own click and long-click detection still
				// receive the touch.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mController.stopSeek();
		        }
				return false;
			 }
		});

		mStopBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mController.stopTrack();
			}
		});

		mPlayBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The tag is null until setPlayState has received 2 or 3, so taps before that do
				// nothing.
				if (view.getTag() != null) {
					mController.playTrack((Integer)view.getTag());
				}
			}
		});

		mNextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mController.nextTrack();
			}
		});

		mNextBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
		    public boolean onLongClick(View v) {
				mController.startSeekIncreasing();
	    		return true;
		    }
		});

		mNextBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mController.stopSeek();
		        }
				return false;
			 }
		});
	}

	public void setSeek2TimeSupported(boolean seek2TimeSupported) {
		mSeek2TimeSupported = seek2TimeSupported;
		// Exactly one of the two bars is visible; a seek bar is shown only when the target
		// supports seeking to a time.
		mProgressBar.setVisibility(mSeek2TimeSupported ? View.INVISIBLE : View.VISIBLE);
		mSeekBar.setVisibility(mSeek2TimeSupported ? View.VISIBLE : View.INVISIBLE);
	}
	
	protected ProgressBar getProgressBar() {
		// SeekBar is a ProgressBar subclass, so callers can use setMax and setProgress on either
		// without knowing which is active.
		return mSeek2TimeSupported ? mSeekBar : mProgressBar;
	}

	/**
	 * Progress is in seconds, matching the max that the two-argument overload sets to the track
	 * length.
	 */
	public void updateProgress(int currentTimeInSeconds) {
		/* Minutes and Seconds for label */
		getProgressBar().setProgress(currentTimeInSeconds);
		mCurrentDurationLabel.setText(formatPlayTime(currentTimeInSeconds));
		mCurrentDurationLabel.setVisibility(View.VISIBLE);
	}

	public void hideCurrentProgress() {
		mCurrentDurationLabel.setVisibility(View.INVISIBLE);
	}

	public void updateProgress(int currentTimeInSeconds, int trackLengthInSeconds) {
		// A zero length hides the bar and the total label, but the current time is still shown by
		// the call at the end.
		if (trackLengthInSeconds != 0) {
			/* Music total progress bar */
			getProgressBar().setVisibility(View.VISIBLE);
			getProgressBar().setMax(trackLengthInSeconds);

			/* Total duration lable */
			mTotalDurationLabel.setVisibility(View.VISIBLE);
			mTotalDurationLabel.setText(formatPlayTime(trackLengthInSeconds));
		} else {
			getProgressBar().setVisibility(View.INVISIBLE);
			mTotalDurationLabel.setVisibility(View.INVISIBLE);
		}
		
		updateProgress(currentTimeInSeconds);
	}

	public void hideTotalProgress() {
		getProgressBar().setVisibility(View.INVISIBLE);
		mTotalDurationLabel.setVisibility(View.INVISIBLE);
	}

	/**
	 * Splits seconds into minutes and seconds with two-digit padding: 125 gives "02:05". Minutes
	 * are not capped, so 3725 gives "62:05". Locale.US keeps the digits ASCII.
	 */
	public static String formatPlayTime(int seconds) {
		int minutes = seconds / 60;
		int secs = seconds % 60;
		return String.format(Locale.US, "%02d:%02d", minutes, secs);
	}
	
	public void setProgressVisible(boolean progressVisible) {
		mProgressControl.setVisibility(progressVisible ? LinearLayout.VISIBLE : LinearLayout.INVISIBLE);
	}

	public void setBasicTransportVisibility(boolean basicTransportVisible) {
		mPlayerButtons.setVisibility(basicTransportVisible ? LinearLayout.VISIBLE : LinearLayout.INVISIBLE);
	}

	public void setExTransportVisibility(boolean exTransportVisible) {
		// The flag is stored first so that the menu rebuild triggered by invalidateOptionsMenu
		// reads the new value.
		mExTransportVisible = exTransportVisible;
		getActivity().invalidateOptionsMenu();
	}

	public void setExTransportRepeatVisibility(boolean repeatOnly) {
		mExTransportRepeatVisible = repeatOnly;
		getActivity().invalidateOptionsMenu();
	}
	
	public void setAudioProgressVisibility(boolean visibile) {
		mProgressControl.setVisibility(visibile ? LinearLayout.VISIBLE : LinearLayout.INVISIBLE);
	}

	public void hideWikiButton(boolean hide) {
	}

	/**
	 * 1, 2 and 3 select the idle, client and master icons. Any other value hides the item but
	 * leaves the previous icon id stored.
	 */
	public void setPartymodeState(int partyModeState) {
		mPartymodeVisible = true;
		switch(partyModeState) {
		case 1:
		    mPartymodeIconRes = R.drawable.ic_menu_party;
			break;
		case 2:
		    mPartymodeIconRes = R.drawable.ic_menu_party_active_client;
			break;
		case 3:
		    mPartymodeIconRes = R.drawable.ic_menu_party_active_master;
			break;
		default:
			mPartymodeVisible = false;
			break;
		}
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * State 2 shows the pause image and tags 3; state 3 shows the play image and tags 2. Other
	 * values leave the button as it was.
	 */
	public void setPlayState(int state) {
		// The tag holds the state to request on the next click
		if (state == 2) {
			mPlayBtn.setTag(3);
			mPlayBtn.setImageResource(R.drawable.btn_pause);
		} else if (state == 3) {
			mPlayBtn.setTag(2);
			mPlayBtn.setImageResource(R.drawable.btn_play);
		}
	}

	public void setRandomState(int randomState) {
		// Only 2 selects the "on" icon; every other value selects "off".
		if (randomState == 2) {
			mShuffleIconRes = R.drawable.ic_menu_random_on;
		} else {
			mShuffleIconRes = R.drawable.ic_menu_random_off;
		}
		getActivity().invalidateOptionsMenu();
	}

	public void setRepeatState(int repeatState) {
		// Values other than 1, 2 and 3 keep the previous icon, but the menu is still rebuilt.
		switch (repeatState) {
		case 1:
			mRepeatIconRes = R.drawable.ic_menu_repeat_none;
			break;
		case 3:
			mRepeatIconRes = R.drawable.ic_menu_repeat_all;
			break;
		case 2:
			mRepeatIconRes = R.drawable.ic_menu_repeat_one;
			break;
		}
		getActivity().invalidateOptionsMenu();
	}
	
	public void hidePlayButton(boolean hidePlayButton) {
		mPlayBtn.setVisibility(hidePlayButton ? View.GONE : View.VISIBLE);
	}

	public void hidePrevButton(boolean hidePrevButton) {
		mPrevBtn.setVisibility(hidePrevButton ? View.GONE : View.VISIBLE);
		// Showing the button restores full alpha; its enabled state stays as disablePrevButton
		// last set it.
		if (!hidePrevButton) {
			mPrevBtn.setAlpha(1f);
		}
	}

	public void disablePrevButton(boolean disablePrevButton) {
		mPrevBtn.setEnabled(!disablePrevButton);
		// Half alpha is the visual cue for the disabled state.
		mPrevBtn.setAlpha(disablePrevButton ? 0.5f : 1f);
	}
	
	public void hideNextButton(boolean hideNextButton) {
		mNextBtn.setVisibility(hideNextButton ? View.GONE : View.VISIBLE);
	}

	public void hideStopButton(boolean hideStopButton) {
		mStopBtn.setVisibility(hideStopButton ? View.GONE : View.VISIBLE);
	}
	
	public void hideFlacTag(boolean hideFlacTag) {
		mFlacTag.setVisibility(hideFlacTag ? View.GONE : View.VISIBLE);
	}
}
