/*
 * List fragment that inflates the source layout and paints its root view yellow, with no data or
 * logic of its own.
 */
package com.mellelin.emas.tablet.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellelin.emas.R;

public class SourceFragment extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.source, container, false);
		
		view.setBackgroundColor(Color.YELLOW);
		return view;
	}
}
