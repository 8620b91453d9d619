/*
 * Play screen variant that adds album art and four detail text lines to the base play screen. It
 * inflates the fixed play layout rather than the UI factory's choice. The views are looked up in
 * initTrackDetails from onActivityCreated, after the base class has set up the volume controls.
 * The public setters let the controller update the art and text, and they must not be called
 * before that lookup.
 */
package com.mellelin.emas.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelin.emas.R;

public abstract class BasePlayWithDetailsScreen extends BasePlayScreen {

    /**
     * Looked up in initTrackDetails; the setters assume the layout provides all five views.
     */
    private TextView mDetail2Label;
    private TextView mDetail1Label;
    private TextView mDetail3Label;
    private TextView mDetail4Label;
    private ImageView mAlbumArt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.play, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
        // Runs after onViewCreated.
        initTrackDetails();
	}

	protected void initTrackDetails() {
        mAlbumArt = (ImageView) getView().findViewById(R.id.albumArt);
        mDetail1Label = ((TextView) getView().findViewById(R.id.detail1Label));
        // A TextView must be selected to marquee when its layout enables that; the fourth label is
        // not selected.
        mDetail1Label.setSelected(true);
        mDetail2Label = ((TextView) getView().findViewById(R.id.detail2Label));
        mDetail2Label.setSelected(true);
        mDetail3Label = ((TextView) getView().findViewById(R.id.detail3Label));
        mDetail3Label.setSelected(true);
        mDetail4Label = ((TextView) getView().findViewById(R.id.detail4Label));
        mAlbumArt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The track info screen opens only when the controller reports support.
                if (mController.isPlayInfoSupported()) {
                    startActivity(new Intent(getActivity(),
                            TrackInfoScreen.class));
                }
            }
        });
        mAlbumArt.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }
    
    public void updateAlbumArt(Bitmap aBitmap) {
        mAlbumArt.setImageBitmap(aBitmap);
    }
    
    public int getAlbumArtHeight() {
    	return mAlbumArt.getHeight();
    }
    
    public int getAlbumArtWidth() {
    	return mAlbumArt.getWidth();
    }
    
    public void setDetail1Text(String aText) {
		// The text is rewritten only when it differs, so repeated identical updates leave the
		// label alone; the int overloads take a string resource id and always set it.
		if (!mDetail1Label.getText().equals(aText)){
			mDetail1Label.setVisibility(View.VISIBLE);
			mDetail1Label.setText(aText);
		}
	}
    
    public void setDetail1Text(int aText) {
            mDetail1Label.setVisibility(View.VISIBLE);
            mDetail1Label.setText(aText);
    }

	public void setDetail2Text(String aText) {
		if (!mDetail2Label.getText().equals(aText)){
			mDetail2Label.setVisibility(View.VISIBLE);
			mDetail2Label.setText(aText);
		}
	}
	
    public void setDetail2Text(int aText) {
		mDetail2Label.setVisibility(View.VISIBLE);
		mDetail2Label.setText(aText);
    }

	public void setDetail3Text(String aText) {
		if (!mDetail3Label.getText().equals(aText)){
			mDetail3Label.setVisibility(View.VISIBLE);
			mDetail3Label.setText(aText);
		}
	}
	
    public void setDetail3Text(int aText) {
		mDetail3Label.setVisibility(View.VISIBLE);
		mDetail3Label.setText(aText);
    }

	/**
	 * Unlike the other String setters, this one sets the text without comparing.
	 */
	public void setDetail4Text(String aText) {
        mDetail4Label.setVisibility(View.VISIBLE);
        mDetail4Label.setText(aText);
	}
	
	public void setAlbumArtRes(int aResId) {
        mAlbumArt.setImageResource(aResId);
	}
}
