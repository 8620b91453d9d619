package com.mellelin.emas.view;

import android.app.Activity;
import android.os.Bundle;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.SplashController;

/**
 * Splash screen shown at startup.
 * This class acts as proxy between UI-level view screen and controller.
 */
public class SplashScreen extends Activity {
    
    SplashController mController;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Created here, started in onResume and stopped in onPause.
        mController = new SplashController(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs only while the screen is in the foreground.
        mController.start();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mController.stop();
    }
    
    /**
     * Back is ignored while the splash is shown.
     */
    @Override
    public void onBackPressed() {
        // NOP
    }
}
