/*
 * Standalone activity that hosts a single DAB or FM debug fragment, chosen by an int intent extra.
 * It finishes at once if the extra names no known source. Connection management is started,
 * resumed, paused and stopped in step with the activity lifecycle.
 */
package com.mellelin.emas.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Window;

import com.mellelin.emas.EmasApplication;

public class PlayDebugActivity extends Activity {
    
    /**
     * Intent extra key whose int value must match one of the DEBUG_SOURCE constants.
     */
    public static final String KEY_DEBUG_SOURCE = "debug_source";
    
    public static final int DEBUG_SOURCE_DAB = 1;
    public static final int DEBUG_SOURCE_FM = 2;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        super.onCreate(savedInstanceState);
        
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on the first creation.
        if (savedInstanceState == null) {
            // A missing extra gives 0, which matches no case and leads to finish().
            int debugSource = getIntent().getIntExtra(KEY_DEBUG_SOURCE, 0);
            
            BasePlayScreen playScreen = null;
            switch (debugSource) {
            case DEBUG_SOURCE_DAB:
                playScreen = new PlayDABDebugScreen();
                break;
            case DEBUG_SOURCE_FM:
                playScreen = new PlayFMDebugScreen();
                break;
            default:
                // NO NOTHING
                break;
            }
            
            if (playScreen != null) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(android.R.id.content, playScreen);
                transaction.commit();
            } else {
                finish();
            }
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Connection management follows each lifecycle pair: start/stop and resume/pause.
        EmasApplication.getConnectionManagement().start(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        EmasApplication.getConnectionManagement().stop(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        EmasApplication.getConnectionManagement().resume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        EmasApplication.getConnectionManagement().pause(this);
    }
}
