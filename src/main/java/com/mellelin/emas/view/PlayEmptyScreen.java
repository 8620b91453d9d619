/*
 * Placeholder shown when nothing is playing. It inflates the UI factory's play layout, sets an
 * "empty" label and image, and hides the volume, player and progress controls. On resume it clears
 * the activity title and the up arrow.
 */
package com.mellelin.emas.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;

public class PlayEmptyScreen extends Fragment {
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        // The layout comes from the UI factory, so it must contain every id that onViewCreated
        // looks up.
        return inflater.inflate(EmasApplication.getUiFactory().getPlayViewResId(),
                container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        ((TextView)view.findViewById(R.id.detail1Label)).setText(R.string.play_empty);
        ((ImageView)view.findViewById(R.id.albumArt)).setImageResource(R.drawable.ic_play_empty);
        
        // Hide the player controls
        view.findViewById(R.id.volumeControl).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.playerButtons).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.progressControl).setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Clears the title and disables home-as-up on each resume, so a previous screen's title
        // and back arrow do not remain.
        getActivity().setTitle("");
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
    }
}
