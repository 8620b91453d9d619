package com.mellelin.emas.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellelin.emas.EmasActivity;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.SplashConnectingController;

/**
 * Splash screen shown while connecting to a device, with an optional cancel action.
 * This class acts as proxy between UI-level view screen and controller.
 */
public class SplashConnectingScreen extends EmasActivity {
    
    TextView mCancelText;
    TextView mConnectingText;
    View mConnectingLayout;
    
    SplashConnectingController mController;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_connecting);
        
        // The controller is created here, started in onResume and stopped in onPause.
        mController = new SplashConnectingController(this);
        
        mConnectingLayout = findViewById(R.id.connecting_layout);
        mConnectingText = (TextView) findViewById(R.id.connecting_text);
        mCancelText = (TextView) findViewById(R.id.cancel_text);
        mCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.onCancelClick();
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs only while the screen is in the foreground, paired with stop in onPause.
        mController.start();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mController.stop();
    }
    
    /**
     * Back is ignored, so the cancel text is the visible way out while connecting.
     */
    @Override
    public void onBackPressed() {
        // NOP
    }
    
    /**
     * Shows the name of the device being connected.
     */
    public void showConnectingDevice(String deviceName) {
        String splashString = getString(R.string.splash_connecting, deviceName);
        mConnectingText.setText(splashString);
        // The connecting layout is shown once a device name is known.
        mConnectingLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Updates splash according to the current cancellable status.</br>
     * Note: UI has elements which depends on this parameter. 
     * @param cancellable cancellable status
     */
    public void setSplashCancelable(boolean cancellable) {
        // INVISIBLE rather than GONE keeps the text's space, so the layout does not shift when the
        // status toggles.
        mCancelText.setVisibility(cancellable ? View.VISIBLE : View.INVISIBLE);
    }
}
