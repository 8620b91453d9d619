/*
 * Fills the queue area by inflating the browse layout; it adds no behaviour of its own.
 */
package com.mellelin.emas.tablet.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellelin.emas.R;

public class PlayQueueFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.browse, container, false);
	}
	
	
}
