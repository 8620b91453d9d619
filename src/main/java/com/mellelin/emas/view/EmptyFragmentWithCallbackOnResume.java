package com.mellelin.emas.view;

import android.app.Fragment;

/**
 * Fragment without a view. It is added after the other fragments of an activity, so its onResume
 * tells the activity that the fragments are in place. The activity must implement
 * OnFragmentAttachedListener.
 */
public class EmptyFragmentWithCallbackOnResume extends Fragment
{

	/**
	 * Implemented by the activity that adds the fragment.
	 */
	public interface OnFragmentAttachedListener
	{
		void onEmptyFragmentAttached();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Called on every resume, since the activities stop their controllers in onPause and
		// start them again only from this callback.
		((OnFragmentAttachedListener) getActivity()).onEmptyFragmentAttached();
	}
}
