/*
 * Dialog that wraps a SelectRowFragment under the add-at-position title. On first creation it adds
 * the fragment to its selectRowContent area, and on re-creation it relies on the child fragment
 * manager to restore the fragment.
 */
package com.mellelin.emas.tablet.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellelin.emas.R;
import com.mellelin.emas.view.SelectRowFragment;

public class SelectRowContainerDialog extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tablet_select_row, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		getDialog().setTitle(R.string.add_at_position_title);
		
        if (savedInstanceState == null) {
            final FragmentManager mFragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            SelectRowFragment selectRowFragment = new SelectRowFragment();
            // Passes on this dialog's own target and request code, so the inner fragment reports
            // its result directly to whoever opened the dialog.
            selectRowFragment.setTargetFragment(getTargetFragment(), getTargetRequestCode());
			fragmentTransaction.add(R.id.selectRowContent, selectRowFragment);
            fragmentTransaction.commit();
        }
	}
}
