package com.mellelin.emas.tablet.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellelin.emas.R;

/**
 * 
 * Custom SearchFragment for the tablet.
 * Layout differs but behavior is the same as original fragment.
 */
public class SearchFragment extends com.mellelin.emas.view.SearchFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Replaces the parent's layout with the tablet browse layout. The title, back button and
		// navigation buttons below are looked up in it.
		return inflater.inflate(R.layout.tablet_browse, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		final TextView title = (TextView) view.findViewById(R.id.navigationTitle);
		title.setText(R.string.search_results);
	
		/* Back button brings to the original browse list */
		final View back = view.findViewById(R.id.navigationBack);
		back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mController.browseParent();
			}
		});
		
		/* Hide browse arrows */
		final ViewGroup browseButtons = (ViewGroup)view.findViewById(R.id.navigationButtons);
		// GONE also frees the space the arrows would take.
		browseButtons.setVisibility(View.GONE);
		
	}
	
}
