/*
 * Tablet browse list shown inside BrowsePanelFragment. It replaces the phone options menu with a
 * navigation bar of buttons, a title, a source image and a back button, all inflated from
 * tablet_browse, and it builds the tablet BrowseController that drives them. Search results and
 * row selection open as further fragments in the same fragment manager. onPrepareOptionsMenu is
 * the point where the bar's buttons and image are refreshed.
 */
package com.mellelin.emas.tablet.view;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelin.emas.R;
import com.mellelin.emas.tablet.controller.BrowseController;
import com.mellelin.emas.view.BrowseScreen;

public class BrowseFragment extends BrowseScreen {

	@Override
	protected BrowseController constructController() {
		// The additional controllers are constructed before the main controller is returned.
		constructAdditionalControllers();
		return new com.mellelin.emas.tablet.controller.BrowseController(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tablet_browse, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// setup back button		
		View backButton = view.findViewById(R.id.navigationBack);
		// The back button and the home id in hanleNavigationButtonClick both go up one level
		// through the controller.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.browseParent();
			}
		});

		//setup navigation buttons
		View.OnClickListener navigationOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hanleNavigationButtonClick(v.getId());
			}
		};
		
		// Every child of navigationButtons gets the same listener, which dispatches on the clicked
		// view's id, so a new button only needs a case in hanleNavigationButtonClick.
		ViewGroup navigationButtons = (ViewGroup) view.findViewById(R.id.navigationButtons);
		for (int i = 0; i < navigationButtons.getChildCount(); i ++) {
			View v = navigationButtons.getChildAt(i);
			v.setOnClickListener(navigationOnClickListener);
		}
		
		updateNavigationButtons();
	}
	
	protected void hanleNavigationButtonClick(int id) {
		// Any button press counts as user activity, including ids that no case matches.
		mController.userActivity();
		
		switch (id) {
		case R.id.search:
			showSearchDialog();
			break;
			
		case R.id.reorder:
			reorderList();
			break;

		case R.id.filter:
			selectFilter();
			break;
			
		case android.R.id.home:
			mController.browseParent();
			break;
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The view check matters because BrowsePanelFragment forwards this call with a null menu,
		// possibly before the layout exists; the menu argument is never read.
		if (getView() != null) {
			updateNavigationButtons();
			upateNavigationImage();
		}
    }
	
	protected void updateNavigationButtons() {
		ViewGroup navigationButtons = (ViewGroup) getView().findViewById(R.id.navigationButtons);
		// Unsupported actions are set to GONE so they take no space in the bar.
		navigationButtons.findViewById(R.id.search).setVisibility(mController.isSearchSupported()? View.VISIBLE : View.GONE);
		navigationButtons.findViewById(R.id.filter).setVisibility(mController.isFilterSupported()? View.VISIBLE : View.GONE);
		navigationButtons.findViewById(R.id.reorder).setVisibility(mController.isReorderListSupported() ? View.VISIBLE : View.GONE);
		
		// The reorder button shows the active icon while the adapter is in reorder mode.
		if (mController.isReorderListSupported()) {
			ImageButton reorder = (ImageButton) navigationButtons.findViewById(R.id.reorder); 
			if (mBrowseAdapter.isReorderMode()) {
				reorder.setImageResource(R.drawable.ic_menu_reorder_active);	
			} else {
				reorder.setImageResource(R.drawable.ic_menu_reorder);
			}
		}
	}
	
	private void upateNavigationImage() {
		ImageView imageView = (ImageView) getView().findViewById(R.id.navigationImage);
		
		int sourceImageId = ((com.mellelin.emas.tablet.controller.BrowseController) mController).getCurrentSourceImageRes();
		// A resource id of 0 means there is no source image, and INVISIBLE keeps the image's
		// layout space.
		if (sourceImageId != 0) {
			imageView.setImageResource(sourceImageId);
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// do nothing, tablet version has buttons in navigation bar
	}
	
	@Override
	public void setTitle(String title) {
		// A title set before the view exists is dropped.
		if (getView() != null) {
			TextView textView = (TextView) getView().findViewById(R.id.navigationTitle);
			textView.setText(title);
		}
	}
	
	@Override
	public void showSearchResults(Bundle args) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		SearchFragment searchFragment = new SearchFragment();
		searchFragment.setArguments(args);
		// The search results take this fragment's place in browse_panel, and the transaction goes
		// on the back stack so that back returns to this list.
		transaction.replace(R.id.browse_panel, searchFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@Override
	public void showSelectRowScreen() {
		SelectRowContainerDialog newFragment = new SelectRowContainerDialog();
		// Request code 1 with this fragment as target ties the dialog's result to onActivityResult
		// below.
		newFragment.setTargetFragment(this, 1);
		newFragment.show(getFragmentManager(), "select_row");
	}
	
	@Override
	public void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A result with code 1 closes the dialog found by its select_row tag; if no dialog is
		// found, nothing happens.
		if (requestCode == 1) {
			//close the row selection dialog
			SelectRowContainerDialog dialog = (SelectRowContainerDialog) getFragmentManager().findFragmentByTag("select_row");
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		
		
	}

	@Override
	public void setBackButton(boolean show) {
		View backButton = getView().findViewById(R.id.navigationBack);
		// INVISIBLE rather than GONE keeps the button's space in the bar.
		backButton.setVisibility(show? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * BrowseController uses this to choose between the default handling and the tablet handling of
	 * a new source.
	 */
	public boolean isEmptyList() {
		return mBrowseAdapter.getCount() == 0;
	}
}
