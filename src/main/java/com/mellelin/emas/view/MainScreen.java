/*
 * Hosts the app's four action-bar tabs (source, browse, play, partymode) and serves as the dialog
 * provider and search/filter relay for the fragments inside them. onCreate builds all four tabs
 * but adds only three; enableAllTabs and disableAllTabs later add or remove tabs as MainController
 * decides. On a fresh create the controllers start only once EmptyFragmentWithCallbackOnResume
 * reports it is attached. onPause and onStop stop them again. Search and filter calls are
 * forwarded to the controller of the BrowseScreen fragment found under the tag "browse", and
 * dialogs are tracked through fragment tags or the progress-dialog fields.
 */
package com.mellelin.emas.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.mellelin.emas.EmasActivity;
import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.LocaleController;
import com.mellelin.emas.controller.MainController;
import com.mellelin.emas.controller.PlayTypeController;
import com.mellelin.emas.view.dialog.AlertDialogFragment;
import com.mellelin.emas.view.dialog.FilterDialog;
import com.mellelin.emas.view.dialog.NextNotAvailableDialog;
import com.mellelin.emas.view.dialog.RenameDialog;
import com.mellelin.emas.view.dialog.SearchDialog;
import com.mellelin.emas.view.settings.SettingsScreen;
import com.mellelin.emaslib.middleware.AAMBrowseFilterInfo;
import com.mellelin.emaslib.util.Log;

import java.util.List;

/**
 * Activity showing the different tabs in the application.
 * 
 */
public class MainScreen extends EmasActivity implements EmptyFragmentWithCallbackOnResume.OnFragmentAttachedListener, RenameDialog.RenameDialogListener,
		DialogProviderInterface,SearchDialog.SearchDialogListener,FilterDialog.FilterDialogListener {

	/**
	 * Indexes follow the order in which onCreate adds the tabs. TAB_COUNT is the tab count when
	 * all four are shown, and enableAllTabs and disableAllTabs compare getTabCount against these
	 * values.
	 */
	public static final int TAB_SOURCE = 0;
	public static final int TAB_BROWSE = 1;
	public static final int TAB_PLAY = 2;
	public static final int TAB_PARTYMODE = 3;
	public static final int TAB_COUNT = 4;

	public static final int REQUEST_SELECT_POSITION = 1;
	public static final int REQUEST_PLAYQUEUE_LOAD = 2;
	public static final int REQUEST_PLAYQUEUE_SAVE = 3;
	public static final int REQUEST_CONFIRM_SAVE = 4;
	public static final int REQUEST_OVERWRITE_QUEUE = 5;

	/**
	 * Fragment tags used to find and dismiss dialogs later. The error dialog and the
	 * next-not-available dialog share DIALOG_ERROR, so showing one dismisses the other.
	 */
	private static final String DIALOG_RENAME = "rename";
	private static final String DIALOG_ERROR = "error";

	/**
	 * Kept as fields so these tabs can be removed and re-added later. The source tab is never
	 * removed, so no reference to it is kept.
	 */
	ActionBar.Tab mPlayTab;
	ActionBar.Tab mBrowseTab;
	ActionBar.Tab mPartymodeTab;
	boolean mIsHome;

	MainController mController;
	PlayTypeController mPlayTypeController;

	ProgressDialog mResumeDialog;
	ProgressDialog mLongOperationDialog;
	/**
	 * Set by each showRenameDialog call and used by onNewName. It is replaced on the next show and
	 * is not cleared when the dialog closes.
	 */
	RenameDialog.RenameDialogListener mRenameDialogListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Requested before super.onCreate so the feature is in place before any content is set. It
		// is what lets setProgressBarIndeterminateVisibility work at the end of this method.
		super.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		mController=new MainController(this);
		mPlayTypeController=new PlayTypeController(this,getFragmentManager());

		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Source tab

		ActionBar.Tab tab=getActionBar().newTab();
		tab.setIcon(R.drawable.tab_source);
		// The "source" tag is also how onMyFilesPermissionsResult finds this fragment.
		tab.setTabListener(new TabListener(this,"source",SourceScreen.class));
		getActionBar().addTab(tab);

		// Browse tab
		mBrowseTab=getActionBar().newTab();
		mBrowseTab.setIcon(R.drawable.tab_browse);
		// The "browse" tag is the lookup key for search, the filter methods and
		// getCurrentBrowseFragment.
		mBrowseTab.setTabListener(new TabListener(this,"browse",EmasApplication.getUiFactory().getBrowseFragmentClass()));
		getActionBar().addTab(mBrowseTab);

		// Play tab
		mPlayTab=getActionBar().newTab();
		mPlayTab.setIcon(R.drawable.tab_play);
		// The play tab has no fragment of its own; PlayTypeController shows and closes the play
		// view when the tab is selected or unselected.
		mPlayTab.setTabListener(new PlayTabListener());
		getActionBar().addTab(mPlayTab);

		// Partymode tab
		mPartymodeTab=getActionBar().newTab();
		mPartymodeTab.setIcon(R.drawable.tab_party);
		// Configured but not added here. enableAllTabs adds it only when the controller reports
		// the partymode tab as visible.
		mPartymodeTab.setTabListener(new TabListener(this,"partymode",PartymodeScreen.class));

		// When recreated, the tab saved in onSaveInstanceState is restored, but only if that index
		// exists. For example, a saved index of 3 with three tabs present gives 3<3, which is
		// false, so the default selection stays.
		if(savedInstanceState!=null)
		{
			int currentTab=savedInstanceState.getInt("activeTab");
			if(currentTab<getActionBar().getTabCount())
			{
				getActionBar().setSelectedNavigationItem(currentTab);
			}
		}
		else
		{
			// On a first start this empty fragment is added. Its attach callback,
			// onEmptyFragmentAttached, is what starts both controllers.
			FragmentTransaction transaction=getFragmentManager().beginTransaction();
			transaction.add(new EmptyFragmentWithCallbackOnResume(),"emptyFragment");
			transaction.commit();
		}
		setProgressBarIndeterminateVisibility(false);

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// onPause and onStop both stop the controllers; the isStarted guard keeps the second call
		// from stopping them twice. PlayTypeController is stopped only together with
		// MainController.
		if(mController.isStarted())
		{
			mController.stop();
			mPlayTypeController.stop();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if(mController.isStarted())
		{
			mController.stop();
			mPlayTypeController.stop();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Read back under the same key in onCreate.
		savedInstanceState.putInt("activeTab",getActionBar().getSelectedNavigationIndex());
	}

	@Override
	public boolean onSearchRequested()
	{
		getActionBar().getSelectedNavigationIndex();
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return false;
	}

	@Override
	public void onBackPressed()
	{
		// The controller handles back first. Only when it returns false does the activity handle
		// back normally and close the connection.
		if(!mController.backButton())
		{
			super.onBackPressed();
			EmasApplication.getConnectionManagement().close();
		}
	}

	// For showing action bar

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		// One settings item (group 0, id 0, order 1), shown in the action bar if there is room;
		// clicking it opens SettingsScreen.
		menu.add(0,0,1,R.string.settings_title).setIcon(R.drawable.ic_menu_settings).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				startActivity(new Intent(MainScreen.this,SettingsScreen.class));
				return true;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public void showResuming()
	{
		// A new dialog is built on each call. Because it is not cancelable, back or an outside
		// touch cannot close it; only its Cancel button, which also notifies the controller, or
		// dismissResuming can.
		mResumeDialog=new ProgressDialog(this);
		mResumeDialog.setMessage(getResources().getString(R.string.resume_text));
		mResumeDialog.setCancelable(false);
		mResumeDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.dialog_cancel),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which)
			{
				mController.resumeCanceled();
			}
		});
		mResumeDialog.show();
	}

	@Override
	public void dismissResuming()
	{
		if(mResumeDialog!=null)
		{
			mResumeDialog.dismiss();
			mResumeDialog=null;
		}
	}

	public static void goHome(Context context)
	{
		if(context!=null)
		{
			// CLEAR_TOP clears activities above the main one. The clearState extra makes
			// onNewIntent reset the controller when the intent reaches an existing instance.
			final Intent intent=new Intent(context,EmasApplication.getUiFactory().getMainActivityClass());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("clearState",true);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Log.d("MainScreen","onNewIntent");
		// A clearState intent resets the controller and drops any search results. The activity is
		// then recreated if the stored locale no longer matches.
		if(intent.getBooleanExtra("clearState",false))
		{
			mController.reset();
			closeSearchResultsFragment();

			if(!LocaleController.getInstance().isMatchCurrentLocale(this))
			{
				Log.d("MainScreen","Language mismatch. Recreate activity");
				recreate();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
		// Only request code 1 is handled, and it goes to the source fragment; any other code is
		// ignored.
		switch (requestCode) {
			case 1: {
				onMyFilesPermissionsResult(grantResults);
				break;
			}
		}
	}

	private void onMyFilesPermissionsResult(int[] grantResults) {
		SourceScreen myFilesPermission =  (SourceScreen) getFragmentManager().findFragmentByTag(
				"source");
		// If the source fragment does not exist, the result is dropped.
		if(myFilesPermission == null)
			return;

		// An empty grantResults array is treated as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			myFilesPermission.onMyFilesPermissionsGranted();
		} else {
			myFilesPermission.onMyFilesPermissionsDenied();
		}
	}

	@Override
	public void showRenameDialog(int titleResId,String defValue,RenameDialog.RenameDialogListener renameDialogListener)
	{
		showRenameDialog(getString(titleResId),defValue,renameDialogListener);
	}

	@Override
	public void showRenameDialog(String title,String defValue,RenameDialog.RenameDialogListener renameDialogListener)
	{
		RenameDialog renameDialog=RenameDialog.newInstance(title,defValue);
		renameDialog.show(getFragmentManager(),DIALOG_RENAME);
		// Stored after the dialog is shown so that onNewName can forward the entered name to the
		// caller.
		mRenameDialogListener=renameDialogListener;
	}

	@Override
	public void cancelRenameRow()
	{
		DialogFragment dialog=(DialogFragment)getFragmentManager().findFragmentByTag(DIALOG_RENAME);
		if(dialog!=null)
		{
			// Dismissing while allowing state loss lets the dialog close even after the activity
			// state has been saved.
			dialog.dismissAllowingStateLoss();
		}
	}

	@Override
	public void onNewName(String newName)
	{
		if(mRenameDialogListener!=null)
		{
			mRenameDialogListener.onNewName(newName);
		}
	}

	@Override
	public void showErrorDialog(int messageId,boolean errorType)
	{
		// Any dialog under DIALOG_ERROR is dismissed first, so at most one error dialog is shown
		// through this tag.
		cancelErrorDialog();
		DialogFragment newFragment=AlertDialogFragment.newErrorInstance(messageId,errorType);
		newFragment.show(getFragmentManager(),DIALOG_ERROR);
	}

	public void showNextNotAvailableDialog()
	{
		cancelErrorDialog();
		DialogFragment nextNotAvailableDialogFragment=NextNotAvailableDialog.newInstance();
		nextNotAvailableDialogFragment.show(getFragmentManager(),DIALOG_ERROR);
	}

	@Override
	public void cancelErrorDialog()
	{
		DialogFragment dialog=(DialogFragment)getFragmentManager().findFragmentByTag(DIALOG_ERROR);
		if(dialog!=null)
		{
			dialog.dismiss();
		}

	}

	/**
	 * Enables all tabs for the activity action bar.
	 */
	public void enableAllTabs()
	{
		// Four cases are possible. With 1 tab, browse and play are added, and then partymode if it
		// is visible, giving 4 tabs. With 3 tabs, only partymode is considered. With 4 tabs,
		// partymode is removed if it is no longer visible.
		int currentNumTabs=getActionBar().getTabCount();
		if(currentNumTabs<TAB_COUNT)
		{
			if(currentNumTabs==(TAB_SOURCE+1))
			{
				getActionBar().addTab(mBrowseTab);
				getActionBar().addTab(mPlayTab);
			}
			if(mController.isPartymodeTabVisible())
			{
				getActionBar().addTab(mPartymodeTab);
			}
		}
		else
		// TAB_COUNT
		{
			if(!mController.isPartymodeTabVisible())
			{
				getActionBar().removeTab(mPartymodeTab);
			}
		}
	}

	/**
	 * Disables all tabs except source tab for the activity action bar.
	 */
	public void disableAllTabs()
	{
		// With 4 tabs, partymode is removed first, then play and browse, leaving only source. With
		// 3 tabs, only play and browse are removed. With 1 tab, nothing changes.
		int currentNumTabs=getActionBar().getTabCount();
		if(currentNumTabs>1)
		{
			if(currentNumTabs==TAB_COUNT)
			{
				getActionBar().removeTab(mPartymodeTab);
			}

			getActionBar().removeTab(mPlayTab);
			getActionBar().removeTab(mBrowseTab);

		}
	}

	@Override
	public void onEmptyFragmentAttached()
	{
		// Called back by the empty fragment added in onCreate; this is where both controllers
		// start.
		mController.start();
		mPlayTypeController.start();
	}

	@Override
	public void showLongOperationDialog(int labelId,DialogInterface.OnClickListener onDialogClosedListener)
	{
		showLongOperationDialog(getResources().getString(labelId),onDialogClosedListener);
	}

	@Override
	public void showLongOperationDialog(String label,DialogInterface.OnClickListener onDialogClosedListener)
	{
		// Only one long-operation dialog exists at a time. A second call only changes its message,
		// and the listener passed in that call is ignored.
		if(mLongOperationDialog==null)
		{
			mLongOperationDialog=new ProgressDialog(this);
			// Keeps the screen on while the dialog's window is shown.
			mLongOperationDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mLongOperationDialog.setMessage(label);
			mLongOperationDialog.setCancelable(false);
			// Without a listener the dialog has no button and can only be closed through
			// closeLongOperationDialog.
			if(onDialogClosedListener!=null)
			{
				mLongOperationDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.dialog_cancel),onDialogClosedListener);
			}
			mLongOperationDialog.show();
		}
		else
		{
			updateProgressText(label);
		}
	}

	@Override
	public void closeLongOperationDialog()
	{
		if(mLongOperationDialog!=null)
		{
			mLongOperationDialog.dismiss();
			mLongOperationDialog=null;
		}
	}

	@Override
	public void updateProgressText(String labelText)
	{
		// Does nothing when no long-operation dialog is open.
		if(mLongOperationDialog!=null)
		{
			mLongOperationDialog.setMessage(labelText);
		}
	}

	@Override
	public void lockStateSwitch(boolean lockState)
	{
		mController.lockTabSwitch(lockState);
	}

	public class PlayTabListener implements ActionBar.TabListener {

		@Override
		public void onTabSelected(ActionBar.Tab tab,FragmentTransaction transaction)
		{
			// The controller is told about the tab change before the current play view is shown.
			mController.tabChanged();
			mPlayTypeController.showCurrentPlayView();
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab,FragmentTransaction transaction)
		{
			// A pending error dialog is closed before the play view is torn down.
			cancelErrorDialog();
			mPlayTypeController.closeCurrentPlayView();
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab,FragmentTransaction transaction)
		{
		}
	}

	/**
	 * Creates the tab's fragment the first time the tab is selected and attaches or detaches it on
	 * later selections. The constructor looks up an existing fragment by tag, so a restored
	 * fragment is reused instead of being added twice.
	 */
	public class TabListener implements ActionBar.TabListener {
		private final Activity mActivity;
		private final String mTag;
		private final Class<?> mClass;
		private Fragment mFragment;

		public TabListener(Activity activity,String tag,Class<?> cls)
		{
			mActivity=activity;
			mTag=tag;
			mClass=cls;

			// Check to see if we already have a fragment for this tab, probably
			// from a previously saved state.
			mFragment=mActivity.getFragmentManager().findFragmentByTag(mTag);
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab,FragmentTransaction ft)
		{
			// Without a transaction nothing can be added or attached, so the controller is not
			// notified either.
			if(ft!=null)
			{
				mController.tabChanged();
				if(mFragment==null)
				{
					// The fragment is instantiated by class name and added to the content view
					// under the tab's tag, which later lookups depend on.
					ft.add(android.R.id.content,mFragment=Fragment.instantiate(mActivity,mClass.getName()),mTag);
				}
				else
				{
					ft.attach(mFragment);
				}
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab,FragmentTransaction ft)
		{
			cancelErrorDialog();
			// The fragment must implement TabChangeListener. It is told before it is detached, so
			// it keeps its state while it is off screen.
			if(mFragment!=null)
			{
				((TabChangeListener)mFragment).beforeTabChanged();
				ft.detach(mFragment);
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab,FragmentTransaction ft)
		{
		}
	}

	public MainController getController()
	{
		return this.mController;
	}

	@Override
	public void setTitle(CharSequence title)
	{
		ActionBar actionBar=getActionBar();
		// A null or empty title is replaced by a single space.
		if(title!=null&&title.length()>0)
		{
			actionBar.setTitle(title);
		}
		else
		{
			actionBar.setTitle(" ");
		}
	}

	@Override
	public void onRenameDialogCanceled()
	{
	}

	@Override
	public void search(String text)
	{
		// Nothing happens if the browse fragment has not been created yet, for example before the
		// browse tab was first selected.
		BrowseScreen browserFragment=(BrowseScreen)getFragmentManager().findFragmentByTag("browse");
		if(browserFragment!=null)
		{
			browserFragment.getController().search(text);
		}
	}

	@Override
	public void searchExtended(String text,boolean recommend,int maxResults)
	{
		BrowseScreen browserFragment=(BrowseScreen)getFragmentManager().findFragmentByTag("browse");
		if(browserFragment!=null)
		{
			browserFragment.getController().searchExtended(text,recommend,maxResults);
		}
	}

	@Override
	public List<AAMBrowseFilterInfo> getFilterList()
	{
		BrowseScreen browserFragment=(BrowseScreen)getFragmentManager().findFragmentByTag("browse");
		if(browserFragment!=null)
		{
			return browserFragment.getController().getFilterList();
		}
		// Without a browse fragment there is no filter list, so null is returned.
		return null;
	}

	@Override
	public short getCurrentFilter()
	{
		BrowseScreen browserFragment=(BrowseScreen)getFragmentManager().findFragmentByTag("browse");
		if(browserFragment!=null)
		{
			return browserFragment.getController().getCurrentFilter();
		}
		// Without a browse fragment, 0 is returned as the current filter.
		return 0;
	}

	@Override
	public void onFilterSelected(short filterId)
	{
		BrowseScreen browserFragment=(BrowseScreen)getFragmentManager().findFragmentByTag("browse");
		if(browserFragment!=null)
		{
			browserFragment.getController().setFilter(filterId);
		}
	}

	@Override
	public Activity getActivity()
	{
		return this;
	}

	@Override
	public void showPartymode()
	{
		// The partymode tab is selected only when the controller reports it as visible and the
		// action bar has at least three tabs.
		if(mController.isPartymodeTabVisible()&&getActionBar().getTabCount()>=3)
		{
			getActionBar().setSelectedNavigationItem(TAB_PARTYMODE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		boolean result=false;
		// Volume keys go to the controller, and its return value decides whether the event is
		// consumed; every other key goes to the default handling.
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
			{
				result=mController.volumePlus();
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			{
				result=mController.volumeMinus();
				break;
			}
			default:
			{
				result=super.onKeyDown(keyCode,event);
			}
		}
		return result;
	}

	public void closeSearchResultsFragment()
	{
		// When a fragment tagged "searchResults" exists, the top back-stack entry is popped.
		if(getFragmentManager().findFragmentByTag("searchResults")!=null)
		{
			getFragmentManager().popBackStack();
		}
	}

	public void showBrowseParent()
	{
		BrowseScreen fragment=getCurrentBrowseFragment();
		if(fragment!=null)
		{
			fragment.getController().browseParent();
		}
	}

	private BrowseScreen getCurrentBrowseFragment()
	{
		// Search results take priority over the browse fragment, so browseParent acts on the list
		// currently showing.
		BrowseScreen fragment=(BrowseScreen)getFragmentManager().findFragmentByTag("searchResults");
		if(fragment!=null)
		{
			return fragment;
		}
		else
		{
			fragment=(BrowseScreen)getFragmentManager().findFragmentByTag("browse");
			return fragment;
		}
	}
}
