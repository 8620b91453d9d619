/*
 * Builds the play panel from two areas: play_container, where a PlayTypeController shows the
 * current play view through this fragment's child fragment manager, and queue_container, which
 * holds a PlayQueueFragment. The controller is created in onCreate, started in onResume and
 * stopped in onPause. When the play container gains focus, it reports ACTIVE_FRAGMENT_PLAY to
 * MainActivity's controller; showPlayFragment requests that focus, so activation by MainActivity
 * and a user's own focus change both end in the same report.
 */
package com.mellelin.emas.tablet.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.PlayTypeController;

public class PlayPanelFragment extends Fragment {
	
	PlayTypeController mPlayTypeController;
	View mPlayContainer;
	View mQueueContainer;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created before the view exists, so showCurrentPlayView in onViewCreated always finds it.
		mPlayTypeController = new PlayTypeController(getActivity(), getChildFragmentManager());
		mPlayTypeController.setContainerId(R.id.play_container);

	}

	@Override
	public void onResume() {
		super.onResume();
		
		mPlayTypeController.start();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		mPlayTypeController.stop();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.tablet_play_panel, container, false);
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mPlayContainer = view.findViewById(R.id.play_container);
		mPlayContainer.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The cast assumes the host is MainActivity; any other host would fail here.
				if (hasFocus) {
					((MainActivity)getActivity()).getController().activeFragmentChanged(MainActivity.ACTIVE_FRAGMENT_PLAY);
				}

			}
		});

		mQueueContainer = view.findViewById(R.id.queue_container);
		// Only on first creation; after re-creation the child fragment manager restores the queue
		// fragment, so adding it again would duplicate it.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getChildFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.queue_container, new PlayQueueFragment());
			fragmentTransaction.commit();
		}

		mPlayTypeController.showCurrentPlayView();

	}

	/**
	 * Valid only after onViewCreated has set mPlayContainer.
	 */
	public void showPlayFragment() {
		mPlayContainer.requestFocus();
		
	}
}
