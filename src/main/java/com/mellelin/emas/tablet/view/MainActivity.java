/*
 * Hosts the tablet UI's two panels, browse and play, and acts as the dialog provider and the
 * search and filter listener, passing work on to a MainController and to the browse panel's
 * controller. onCreate picks the layout by whether it contains a ViewPager: if it does, the panels
 * become two pages and are captured as the pager instantiates them; otherwise both are added at
 * once into fixed containers. An empty marker fragment calls back through onEmptyFragmentAttached
 * to start the controller, and onPause stops it. Progress dialogs are kept in fields, while rename
 * and error dialogs are found again through fragment-manager tags.
 */
package com.mellelin.emas.tablet.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.tablet.controller.MainController;
import com.mellelin.emas.view.DialogProviderInterface;
import com.mellelin.emas.view.EmptyFragmentWithCallbackOnResume;
import com.mellelin.emas.view.dialog.AlertDialogFragment;
import com.mellelin.emas.view.dialog.FilterDialog.FilterDialogListener;
import com.mellelin.emas.view.dialog.RenameDialog;
import com.mellelin.emas.view.dialog.RenameDialog.RenameDialogListener;
import com.mellelin.emas.view.dialog.SearchDialog.SearchDialogListener;
import com.mellelin.emas.view.settings.SettingsScreen;
import com.mellelin.emaslib.middleware.AAMBrowseFilterInfo;

import java.util.List;

/**
 * Main activity for the tablet aMS.
 * 
 * The naming of the Activity is a bit misleading, as this is not the most
 * important class (That would be MainController). It is also the base view for
 * the tablet aMs and contains some dialog handling.
 * 
 * The UI itself consists of two panels, "Browse" and "Play". In the pager
 * layout they are handled by swiping right/left to switch between them,
 * otherwise both are shown at once.
 * 
 */
public class MainActivity extends BaseTabletActivity implements
		EmptyFragmentWithCallbackOnResume.OnFragmentAttachedListener,
		RenameDialogListener, DialogProviderInterface,
		SearchDialogListener, FilterDialogListener {

	// Constants
	private static final String DIALOG_RENAME = "rename";
	/**
	 * Tags for later lookup through the fragment manager; the panel tags are used only by the
	 * one-page layout.
	 */
	private static final String DIALOG_ERROR = "error";
	private static final String FRAGMENT_TAG_BROWSE_PANEL = "browse_panel";
	private static final String FRAGMENT_TAG_PLAY_PANEL = "play_panel";

	/**
	 * Pager positions; getCount and getItem must agree, because any position outside these two
	 * makes getItem return null.
	 */
	private static final int PAGER_FRAGMENT_COUNT = 2;
	private static final int PAGER_FRAGMENT_BROWSE = 0;
	private static final int PAGER_FRAGMENT_PLAY = 1;

	/**
	 * Codes for setActiveFragment; UNKNOWN is the starting value, so the first real code always
	 * differs from it and triggers an activation.
	 */
	public static final int ACTIVE_FRAGMENT_UNKNOWN = 0; 
	public static final int ACTIVE_FRAGMENT_SOURCE = 1;
	public static final int ACTIVE_FRAGMENT_BROWSE = 2;	
	public static final int ACTIVE_FRAGMENT_PLAY = 3;	
	public static final int ACTIVE_FRAGMENT_PLAY_QUEUE = 4;	
	
	// Variables
	ProgressDialog mLongOperationDialog;
	/**
	 * Replaced on each showRenameDialog call, so onNewName reaches only the listener passed most
	 * recently.
	 */
	RenameDialogListener mRenameDialogListener;

	MainController mController;
	/**
	 * Set by showResuming and cleared by dismissResuming.
	 */
	ProgressDialog mResumeDialog;
	
	/**
	 * In the one-page layout these are set directly; in the pager layout they stay null until
	 * instantiateItem runs for that page, which is why every use below checks for null first.
	 */
	BrowsePanelFragment mBrowsePanelFragment;
	PlayPanelFragment mPlayPanelFragment;
	/**
	 * Null when the layout has no pager view, and that null is how the rest of the class tells the
	 * two layouts apart.
	 */
	ViewPager mViewPager;

	boolean mIsHome;
	
	/**
	 * Last code accepted by setActiveFragment; it is compared there to skip repeated requests.
	 */
	int mActiveFragment = ACTIVE_FRAGMENT_UNKNOWN;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content view is set, so this comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		// Created before any fragment transaction is committed, so fragments that call
		// getController() during their own setup find it already set.
		mController = new MainController(this);

		setContentView(R.layout.tablet_main);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		if (mViewPager != null){
			initViewPager();
		}else {
			initOnePageLayout();
		}

		// This commit comes after the one-page layout's panel transaction, and transactions run in
		// commit order, so the marker is added after those panels.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

		
		/*
		 * Creates an empty fragment so we can get callback when all other
		 * fragments are set.
		 */
		fragmentTransaction.add(new EmptyFragmentWithCallbackOnResume(), "emptyFragment");
		fragmentTransaction.commit();
	
		// Hides the indeterminate progress spinner that the window feature requested above makes
		// available.
		setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Adds both panels in one transaction and keeps direct references to them, since no adapter
	 * exists to report them later.
	 */
	private void initOnePageLayout() {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

		mBrowsePanelFragment = new BrowsePanelFragment();
		fragmentTransaction.add(R.id.browse_panel_container, mBrowsePanelFragment, FRAGMENT_TAG_BROWSE_PANEL);
		mPlayPanelFragment = new PlayPanelFragment();
		fragmentTransaction.add(R.id.play_panel_container, mPlayPanelFragment, FRAGMENT_TAG_PLAY_PANEL);
		
		fragmentTransaction.commit();
	}

	
	private void initViewPager() {
		// FragmentPagerAdapter calls getItem only when no fragment is found for a position, while
		// instantiateItem returns the existing one or a new one. Capturing the fields there means
		// a fragment restored by the manager is also recorded.
		FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getFragmentManager()) {
			@Override
			public int getCount() {
				return PAGER_FRAGMENT_COUNT;
			}

			@Override
			public Fragment getItem(int position) {
				Fragment fragment;
				switch (position) {
				case PAGER_FRAGMENT_BROWSE:
					fragment = new BrowsePanelFragment();
					break;
				case PAGER_FRAGMENT_PLAY:
					fragment = new PlayPanelFragment();
					break;
				default:
					// Not reached in practice, because getCount limits positions to 0 and 1.
					fragment = null;
				}
				return fragment;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Object fragment = super.instantiateItem(container, position);
				switch (position) {
				case PAGER_FRAGMENT_BROWSE:
					mBrowsePanelFragment = (BrowsePanelFragment)fragment;
					break;
				case PAGER_FRAGMENT_PLAY:
					mPlayPanelFragment = (PlayPanelFragment)fragment;
				}
				
				return fragment;
			}
		};
		
		mViewPager.setAdapter(pagerAdapter);

	}


	@Override
	public void onEmptyFragmentAttached() {
		mController.start();
	}

	@Override
	protected void onPause() {
		super.onPause();

		mController.stop();
	}

	@Override
	public void onBackPressed() {
		// When the controller returns false, the default back behaviour runs and the connection
		// manager is closed; when it returns true, nothing else happens.
		if (!mController.backButton()) {
			super.onBackPressed();
			EmasApplication.getConnectionManagement().close();
		}
	}

	/**
	 * Without a super call, outState does not receive the view and fragment state the base class
	 * would store.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group 0, item id 0, order 1; the click listener set below handles this item, not
		// onOptionsItemSelected.
		MenuItem item = menu.add(0, 0, 1, R.string.settings_title);
		item.setIcon(R.drawable.ic_menu_settings).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						startActivity(new Intent(MainActivity.this,
								SettingsScreen.class));
						return true;
					}
				}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false for every item, so menu handling depends on the listeners set in
		// onCreateOptionsMenu.
		return false;
	}

	
	@Override
	public void showPartymode() {
	}

	@Override
	public void showResuming() {
		// The dialog cannot be cancelled with back, so it ends only through dismissResuming or the
		// cancel button, which tells the controller via resumeCeneled.
		mResumeDialog = new ProgressDialog(this);
		mResumeDialog.setMessage(getResources().getString(
				R.string.resume_text));
		mResumeDialog.setCancelable(false);
		mResumeDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources()
				.getString(R.string.dialog_cancel),
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						mController.resumeCeneled();
					}
				});

		mResumeDialog.show();
	}

	@Override
	public void dismissResuming() {
		// Can be called repeatedly; clearing the field lets the next showResuming build a fresh
		// dialog.
		if (mResumeDialog != null) {
			mResumeDialog.dismiss();
			mResumeDialog = null;
		}
	}

	
    /**
     * Starts whichever main activity class the UI factory reports. CLEAR_TOP closes activities
     * above an existing instance of it in the task, and a null context does nothing.
     */
    public static void goHome(Context context) {
        if (context != null) {
            Intent go = new Intent(context,
            		EmasApplication.getUiFactory().getMainActivityClass());
            go.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(go);
        }
    }
    
    @Override
    public void showRenameDialog(String oldName, String maxLength, RenameDialogListener mRenameDialogListener) {
    	DialogFragment renameDialog = RenameDialog.newInstance(oldName, maxLength);
    	renameDialog.show(getFragmentManager(), DIALOG_RENAME);
    	// The listener is stored after the dialog is shown; the dialog's result comes back through
    	// this activity's onNewName, which forwards it.
    	this.mRenameDialogListener = mRenameDialogListener;
    }

    @Override
    public void showRenameDialog(int resId, String oldName, RenameDialogListener mRenameDialogListener) {
    }

    @Override
    public void cancelRenameRow() {
        // Does nothing when no dialog with the rename tag is present.
        DialogFragment renameDialog = (DialogFragment) getFragmentManager().findFragmentByTag(DIALOG_RENAME);
        if(renameDialog != null) {
	        	renameDialog.dismiss();
        }
    }

    @Override
    public void onRenameDialogCanceled() {
    }
    
    @Override
    public void onNewName(String newName) {
    	// Null until the first showRenameDialog call, so a name arriving before then is dropped.
    	if (mRenameDialogListener != null) {
    		mRenameDialogListener.onNewName(newName);
    	}
    }

    @Override
    public void showErrorDialog(int resourceId, boolean finish) {
        // Dismisses any error dialog already shown under the same tag, so the lookup in
        // cancelErrorDialog targets the newest one.
        cancelErrorDialog();
        DialogFragment dialog = AlertDialogFragment.newErrorInstance(resourceId, finish);
        dialog.show(getFragmentManager(), DIALOG_ERROR);
    }

    @Override
    public void cancelErrorDialog() {
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(DIALOG_ERROR);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void showLongOperationDialog(int resourceId, OnClickListener listener) {
        showLongOperationDialog(getResources().getString(resourceId), listener);
    }
    
    @Override
    public void showLongOperationDialog(String string, OnClickListener listener) {
        // Only one long-operation dialog exists at a time; while it is showing, later calls change
        // only its text, and their listener argument is ignored.
        if (mLongOperationDialog == null) {
            mLongOperationDialog = new ProgressDialog(this);
            mLongOperationDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mLongOperationDialog.setMessage(string);
            mLongOperationDialog.setCancelable(false);
            // With no listener there is no cancel button, and since the dialog cannot be
            // cancelled, only closeLongOperationDialog can remove it.
            if (listener != null) {
                mLongOperationDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                        getResources().getString(R.string.dialog_cancel), listener);
            }
            mLongOperationDialog.show();
        } else {
            updateProgressText(string);
        }

    }

    @Override
    public void closeLongOperationDialog() {
        // Clearing the field lets the next showLongOperationDialog create a new dialog instead of
        // only updating the text.
        if (mLongOperationDialog != null) {
            mLongOperationDialog.dismiss();
            mLongOperationDialog = null;
        }
    }

    @Override
    public void updateProgressText(String string) {
        // Has no effect when no long-operation dialog is showing.
        if (mLongOperationDialog != null) {
            mLongOperationDialog.setMessage(string);
        }
    }

    @Override
    public Activity getActivity() {
        // Lets callers that hold this object only as a DialogProviderInterface reach the hosting
        // Activity.
        return this;
    }


	@Override
	public void lockStateSwitch(boolean lock) {
		mController.lockTabSwitch(lock);
	}

    public MainController getController() {
        return mController;
    }
    
    public int getActiveFragment() {
        return mActiveFragment;
    }

    /**
     * Depending on the fragment we should give focus to one of the fragments.
     * 
     * @param fragment ACTIVE_FRAGMENT_*
     */
    public void setActiveFragment(int fragment) {
        // A code equal to the current one is ignored. PLAY followed by PLAY_QUEUE still differs,
        // so activatePlayFragment runs again. UNKNOWN or an unrecognised code activates nothing
        // but is still recorded.
        if (mActiveFragment != fragment) {
        	switch (fragment ) {
        	case ACTIVE_FRAGMENT_SOURCE:
        		activateSourceFragment();
        		break;
        	case ACTIVE_FRAGMENT_BROWSE:
        		activateBrowseFragment();
        		break;
        	case ACTIVE_FRAGMENT_PLAY_QUEUE:
            case ACTIVE_FRAGMENT_PLAY:
        		activatePlayFragment();
        	}
        	mActiveFragment = fragment;
        }
    }

    /**
     * Source and browse both use pager page 0; the browse panel decides which of its inner
     * fragments is shown.
     */
    private void activateSourceFragment() {
    	if (mBrowsePanelFragment != null) {
    		mBrowsePanelFragment.showSourceFragment();
    	}
		
		if (mViewPager != null) {
			mViewPager.setCurrentItem(PAGER_FRAGMENT_BROWSE);
		} 

	}

	private void activateBrowseFragment() {
		if (mBrowsePanelFragment != null) {
			mBrowsePanelFragment.showBrowseFragment();
		}

		if (mViewPager != null) {
			mViewPager.setCurrentItem(PAGER_FRAGMENT_BROWSE);
		} 
	}

	private void activatePlayFragment() {
		if (mPlayPanelFragment != null) {
			mPlayPanelFragment.showPlayFragment();
		}

		// In the one-page layout both panels are already visible, so only the focus request
		// applies.
		if (mViewPager != null) {
			mViewPager.setCurrentItem(PAGER_FRAGMENT_PLAY);
		}
	}

	@Override
	public void search(String searchText) {
		// Searches go to the controller of the browse panel's current BrowseFragment and are
		// dropped silently when the panel or that fragment is missing.
		if (mBrowsePanelFragment != null) {
			BrowseFragment fragment = mBrowsePanelFragment.getBrowseFragment();
			if (fragment != null) {
				fragment.getController().search(searchText);
			}
		}
	}
	
	@Override
	public void searchExtended(String searchText, boolean minimumField, int category) {
		if (mBrowsePanelFragment != null) {
			BrowseFragment fragment = mBrowsePanelFragment.getBrowseFragment();
			if (fragment != null) {
				fragment.getController().searchExtended(searchText, minimumField, category);
			}
		}
	}
	
	@Override
	public List<AAMBrowseFilterInfo> getFilterList() {
		if (mBrowsePanelFragment != null) {
			BrowseFragment fragment = mBrowsePanelFragment.getBrowseFragment();
			if (fragment != null) {
				return fragment.getController().getFilterList();
			}
		}
		
		// Null when no browse fragment is available, so callers must handle a missing filter list.
		return null;
	}

	@Override
	public short getCurrentFilter() {
		if (mBrowsePanelFragment != null) {
			BrowseFragment fragment = mBrowsePanelFragment.getBrowseFragment();
			if (fragment != null) {
				return fragment.getController().getCurrentFilter();
			}
		}
		// Returns 0 in place of a filter when no browse fragment can answer.
		return 0;
	}

	@Override
	public void onFilterSelected(short filterType) {
		if (mBrowsePanelFragment != null) {
			BrowseFragment fragment = mBrowsePanelFragment.getBrowseFragment();
			if (fragment != null) {
				fragment.getController().setFilter(filterType);
			}
		}
	}

}
