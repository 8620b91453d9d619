/*
 * Debug view for FM reception with tuning controls. PlayFMDebugController is built in
 * constructController and kept in a field of its own concrete type. Once the activity exists,
 * onActivityCreated looks up the value fields and wires the step, manual-tune, scan and
 * channel-info controls to controller calls. The public setters write frequency, signal strength,
 * programme type, service name, radio text and tune status. setManualTuneProgress and
 * getManualTuneProgress give access to the tuning bar.
 */
package com.mellelin.emas.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.BasePlayController;
import com.mellelin.emas.controller.PlayFMDebugController;

public class PlayFMDebugScreen extends BasePlayScreen {
    
    /**
     * Typed as PlayFMDebugController so FM-only methods such as stepUp and scanDown compile.
     * Within this class it hides any same-named inherited field.
     */
    PlayFMDebugController mController;
    
    TextView mCurrentFrequencyValue;
    
    TextView mSignalStrengthValue;
    
    TextView mPTYValue;
    
    TextView mProgramServiceNameValue;
    
    TextView mRadioTextValue;
    
    TextView mTuneStatusValue;
    
    Button mStepDownButton;
    
    Button mStepUpButton;
    
    SeekBar mManualTune;
    
    Button mScanDownButton;
    
    Button mScanUpButton;
    
    Button mChannelInfoButton;
    
    @Override
    protected BasePlayController constructController() {
        // This is assigned to the local field and also returned to the base class, so both refer
        // to one controller.
        mController = new PlayFMDebugController(this);
        return mController;
    }
    
    @Override
    protected void constructAdditionalControllers() {
        // Nothing to construct
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        return inflater.inflate(R.layout.play_src_fm, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // initManualTune already calls mController, so constructController must have run before
        // this point. Every init method looks views up through the activity, so the layout must be
        // attached.
        initInfoControls();
        initFrequencyControls();
        initManualTune();
        initScanButtons();
        initChannelInfo();
    }
    
    private void initInfoControls() {
        mSignalStrengthValue = (TextView)getActivity().findViewById(R.id.signalStrengthValue);
        mPTYValue = (TextView)getActivity().findViewById(R.id.ptyValue);
        mProgramServiceNameValue = (TextView)getActivity().findViewById(
                R.id.programServiceNameValue);
        mRadioTextValue = (TextView)getActivity().findViewById(R.id.radioTextValue);
        mTuneStatusValue = (TextView)getActivity().findViewById(R.id.tuneStatusValue);
    }
    
    private void initFrequencyControls() {
        mCurrentFrequencyValue = (TextView)getActivity().findViewById(R.id.currentFrequencyValue);
        mStepDownButton = (Button)getActivity().findViewById(R.id.stepDownButton);
        mStepDownButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mController.stepDown();
            }
        });
        
        mStepUpButton = (Button)getActivity().findViewById(R.id.stepUpButton);
        mStepUpButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mController.stepUp();
            }
        });
        
    }
    
    private void initManualTune() {
        mManualTune = (SeekBar)getActivity().findViewById(R.id.manualTune);
        
        // The range comes from the controller and is set before the listener is attached.
        mManualTune.setMax(mController.getManualTuneProgressMax());
        
        // Start and stop tracking bracket each drag, so the controller can tell a manual tune
        // session from a single change.
        mManualTune.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mController.stopManualTune();
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mController.startManualTune();
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded, so setManualTuneProgress does not feed its own
                // value back into the controller.
                if (fromUser) {
                    mController.manualTuneChanged(progress);
                }
            }
        });
    }
    
    private void initScanButtons() {
        mScanDownButton = (Button)getActivity().findViewById(R.id.scanDownButton);
        mScanDownButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mController.scanDown();
            }
        });
        
        mScanUpButton = (Button)getActivity().findViewById(R.id.scanUpButton);
        mScanUpButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mController.scanUp();
            }
        });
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
        // Float division keeps the fraction: 98500 becomes 98.5 before the format string is
        // applied.
        String freqStr = getResources().getString(R.string.play_fm_frequency_format,
                Float.valueOf(frequency / 1000.0f));
        mCurrentFrequencyValue.setText(freqStr);
    }
    
    public void setSignalStrength(int strength) {
        mSignalStrengthValue.setText(Integer.toString(strength));
    }
    
    public void setPTY(String PTY) {
        mPTYValue.setText(PTY);
    }
    
    public void setProgramServiceName(String programServiceName) {
        mProgramServiceNameValue.setText(programServiceName);
    }
    
    public void setRadioText(String radioText) {
        mRadioTextValue.setText(radioText);
    }
    
    public void setTuneStatus(String status) {
        mTuneStatusValue.setText(status);
    }
    
    public void setManualTuneProgress(int progress) {
        // Moves the bar without calling manualTuneChanged, because the listener ignores changes
        // that are not from the user.
        mManualTune.setProgress(progress);
    }
    
    public int getManualTuneProgress() {
        // Returns the bar's current position, within 0 to the max taken from the controller.
        return mManualTune.getProgress();
    }
    
    @Override
    public void setAudioChannelInfo(String info) {
        // The channel information is shown as the button's own label.
        mChannelInfoButton.setText(info);
    }
    
    @Override
    public void hideAudioChannelInfo() {
        // GONE removes the button from the layout entirely, not just from view.
        mChannelInfoButton.setVisibility(View.GONE);
    }
}
