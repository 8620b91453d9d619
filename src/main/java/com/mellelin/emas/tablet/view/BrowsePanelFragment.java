/*
 * Holds a single child panel, browse_panel, that shows either the source list or the browse list,
 * each found by its tag. showSourceFragment and showBrowseFragment swap the child and request
 * focus on the panel. The focus listener then reports position 1 or 2 to MainActivity's
 * controller. Options-menu preparation is passed down to the browse child.
 */
package com.mellelin.emas.tablet.view;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.mellelin.emas.R;
import com.mellelin.emas.view.SourceScreen;

public class BrowsePanelFragment extends Fragment {

	private static final String TAG_SOURCE = "source";
	private static final String TAG_BROWSE = "browse";
	
	View mBrowsePanel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag, onPrepareOptionsMenu below would not be called.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tablet_browse_panel, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mBrowsePanel = view.findViewById(R.id.browse_panel);
		mBrowsePanel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The source tag is checked before the browse tag; if neither is present, nothing
				// is reported.
				if (hasFocus) {
					MainActivity activity = (MainActivity) getActivity();
					if (getChildFragmentManager().findFragmentByTag(TAG_SOURCE) != null) {
						// source
						activity.getController().activeFragmentChanged(1);
					} else if (getChildFragmentManager().findFragmentByTag(TAG_BROWSE) != null) {
						// browse
						activity.getController().activeFragmentChanged(2);
					}
				}
			}
		});
		
		// On recreation the child fragment manager restores the existing child, so the source
		// screen is added only on first creation.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.add(R.id.browse_panel, new SourceScreen(), TAG_SOURCE);
			transaction.commit();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG_BROWSE);
		if (fragment != null) {
			// BrowseFragment ignores the menu, so null is passed and the call only refreshes its
			// navigation bar.
			fragment.onPrepareOptionsMenu(null);
		}
    }
	
	public void showSourceFragment() {
		// Replacing only when the tag is absent avoids recreating a screen that is already shown.
		if (getChildFragmentManager().findFragmentByTag(TAG_SOURCE) == null) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.replace(R.id.browse_panel, new SourceScreen(), TAG_SOURCE);
			transaction.commitAllowingStateLoss();
		}
		
		// just for switching panels
		mBrowsePanel.requestFocus();
	}
	
	public void showBrowseFragment() {
		if (getChildFragmentManager().findFragmentByTag(TAG_BROWSE) == null) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.replace(R.id.browse_panel, new BrowseFragment(), TAG_BROWSE);
			transaction.commit();
			// Running pending transactions at once lets getBrowseFragment find the new fragment
			// right after this call.
			getChildFragmentManager().executePendingTransactions();
		}
		
		// just for switching panels
		mBrowsePanel.requestFocus();
	}

	/**
	 * Returns null while the source screen is shown.
	 */
	public BrowseFragment getBrowseFragment() {
		return (BrowseFragment) getChildFragmentManager().findFragmentByTag(TAG_BROWSE);
	}
}
