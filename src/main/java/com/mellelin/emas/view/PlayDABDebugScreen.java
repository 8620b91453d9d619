/*
 * Debug view for DAB reception that fills text fields with tuner values. A PlayDABDebugController
 * is handed to the base class through constructController. The layout is inflated in onCreateView,
 * and the value fields are looked up in onActivityCreated. The public setters then write
 * frequency, signal strength, labels, programme type and tune status into them. The channel-info
 * button forwards clicks to the controller, and its text or visibility is set through the two
 * audio channel overrides.
 */
package com.mellelin.emas.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.BasePlayController;
import com.mellelin.emas.controller.PlayDABDebugController;

public class PlayDABDebugScreen extends BasePlayScreen {
    
    /**
     * These fields stay null until onActivityCreated, so the setters must not be called earlier.
     */
    TextView mCurrentFrequencyValue;
    
    TextView mSignalStrengthValue;
    
    TextView mLabelValue;
    
    TextView mShortLabelValue;
    
    TextView mDynamicLabelValue;
    
    TextView mPTYValue;
    
    TextView mTuneStatusValue;
    
    Button mChannelInfoButton;
    
    @Override
    protected BasePlayController constructController() {
        // The inherited mController must offer toggleChannelInfo, which the button listener below
        // calls.
        return new PlayDABDebugController(this);
    }
    
    @Override
    protected void constructAdditionalControllers() {
        // No additional controllers needed.
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        return inflater.inflate(R.layout.play_src_dab, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Lookups go through the activity, not the fragment's own view. This works because the
        // fragment view is attached to the activity window by the time onActivityCreated runs.
        mCurrentFrequencyValue = (TextView)getActivity().findViewById(R.id.currentFrequencyValue);
        mSignalStrengthValue = (TextView)getActivity().findViewById(R.id.signalStrengthValue);
        mLabelValue = (TextView)getActivity().findViewById(R.id.labelValue);
        mShortLabelValue = (TextView)getActivity().findViewById(R.id.shortLabelValue);
        mDynamicLabelValue = (TextView)getActivity().findViewById(R.id.dynamicLabelValue);
        mPTYValue = (TextView)getActivity().findViewById(R.id.ptyValue);
        mTuneStatusValue = (TextView)getActivity().findViewById(R.id.tuneStatusValue);
        
        initChannelInfo();
    }
    
    private void initChannelInfo() {
        mChannelInfoButton = (Button)getActivity().findViewById(R.id.channelInfo);
        mChannelInfoButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mController.toggleChannelInfo();
            }
        });
    }
    
    public void setCurrentFrequency(long frequency) {
        // Float division keeps the fraction: a value of 98500 becomes 98.5 before it is formatted.
        // The FM frequency format string is reused here.
        String freqStr = getResources().getString(R.string.play_fm_frequency_format,
                Float.valueOf(frequency / 1000.0f));
        mCurrentFrequencyValue.setText(freqStr);
    }
    
    public void setSignalStrength(int strength) {
        mSignalStrengthValue.setText(Integer.toString(strength));
    }
    
    public void setLabel(String label) {
        mLabelValue.setText(label);
    }
    
    public void setShortLabel(String shortLabel) {
        mShortLabelValue.setText(shortLabel);
    }
    
    public void setDynamicLabel(String dynamicLabel) {
        mDynamicLabelValue.setText(dynamicLabel);
    }
    
    public void setPTY(String PTY) {
        mPTYValue.setText(PTY);
    }
    
    public void setTuneStatus(String status) {
        mTuneStatusValue.setText(status);
    }
    
    @Override
    public void setAudioChannelInfo(String info) {
        // The channel information is shown as the button's label.
        mChannelInfoButton.setText(info);
    }
    
    @Override
    public void hideAudioChannelInfo() {
        // GONE frees the button's space in the layout, unlike INVISIBLE.
        mChannelInfoButton.setVisibility(View.GONE);
    }
}
