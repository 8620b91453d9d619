/*
 * Fragment that shows the play_msg layout and, on each resume, clears the activity title and hides
 * the action bar's up arrow.
 */
package com.mellelin.emas.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellelin.emas.R;

public class PlayMessageScreen extends Fragment {
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.play_msg, container, false);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
		((MainScreen) getActivity()).setTitle("");
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
	}
}
