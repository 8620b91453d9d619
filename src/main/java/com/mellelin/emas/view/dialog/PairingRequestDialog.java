/*
 * Shows one of three Bluetooth pairing prompts as a dialog inside this activity and reports the
 * user's answer to the application's PairingRequestController. The launching intent supplies the
 * prompt type, the device info and, for the show and compare prompts, a PIN. onCreate passes the
 * type straight to showDialog, so onCreateDialog maps 1 to PIN entry, 2 to showing the PIN and 3
 * to comparing it. Each answer calls the controller (enteredPin, pinShowed or pinCompared) and
 * then finishes the activity. While resumed, the activity is registered with the controller, and
 * the registration is cleared on pause.
 */
package com.mellelin.emas.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.EmasDialogActivity;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.PairingRequestController;
import com.mellelin.emaslib.middleware.AAMInfoBTDevice;

public class PairingRequestDialog extends EmasDialogActivity
{
    /**
     * Fetched from the application in onCreate and read by the show and compare button handlers.
     */
    PairingRequestController mParingRequestController;
    /**
     * Dialog id from the intent's "type" extra, -1 when the extra is absent.
     */
    int mRequestType;
    AAMInfoBTDevice mDeviceInfo;
    /**
     * PIN text placed in the show and compare messages. The entry prompt takes its PIN from the
     * user instead.
     */
    String mPin;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mRequestType = getIntent().getIntExtra("type", -1);
        mDeviceInfo = getIntent().getParcelableExtra("deviceInfo");
        mPin = getIntent().getStringExtra("pin");

        // Every dialog builder formats mDeviceInfo.getFriendlyName(), so without a device, or
        // without a type, the activity closes instead of showing anything.
        if( mRequestType == -1 || mDeviceInfo == null)
        {
            finish();
        }
        else
        {
            // showDialog builds the dialog through onCreateDialog the first time an id is used,
            // then shows it. For example, an intent with type 3 produces the compare prompt.
            showDialog(mRequestType);
        }

        // Assigned after showDialog, but only button callbacks read the field, and they run after
        // onCreate has returned.
        mParingRequestController = ((EmasApplication)getApplication()).getPairingRequestController();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch(id)
        {
            case 1:
                return createEnterPinDialog();
            case 2:
                return createShowPinDialog();
            case 3:
                return createComparePinDialog();
        }

        // Ids other than 1, 2 and 3 give no dialog.
        return null;
    }

    private Dialog createEnterPinDialog()
    {
        AlertDialog.Builder dialogBuilder = EmasApplication.getUiFactory().getAlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.bt_pairing_request_title);
        dialogBuilder.setMessage(getString(R.string.bt_pairing_enter_pin_msg, mDeviceInfo.getFriendlyName()));
        // Not cancelable, so the back key does not close the prompt and the user has to press OK
        // or Cancel.
        dialogBuilder.setCancelable(false);

        View pinEntryDlgLayout = LayoutInflater.from(this).inflate(R.layout.dialog_edit_text, null);
        dialogBuilder.setView(pinEntryDlgLayout);

        final EditText editText = (EditText)pinEntryDlgLayout.findViewById(R.id.editText);
        // Restricts the field to a numeric keyboard and digits.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The keyboard is requested 100 ms later, once the dialog window is showing, because
        // showSoftInput has no effect on a view that is not yet in a visible window.
        editText.postDelayed(new Runnable()
        {
            public void run()
            {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 100);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The Done key submits like OK. Returning true consumes the action; any other
                // action falls through to default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    handleEnterPinPositiveButton(v.getText().toString());
                    return true;
                }

                return false;
            }
        });

        dialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                handleEnterPinPositiveButton(editText.getText().toString());
            }
        });

        dialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel only closes the activity; the controller gets no enteredPin call.
                finish();
            }
        });

        final AlertDialog alertDialog = dialogBuilder.create();
        // The field starts empty, so OK is disabled as soon as the dialog appears.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            public void onShow(DialogInterface dialog)
            {
                // A view with the app id button2 is preferred; when the dialog layout has none,
                // the standard positive button is used.
                View pbutton = alertDialog.findViewById(R.id.button2);
                if( pbutton == null )
                    pbutton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                pbutton.setEnabled(false);
            }
        });

        editText.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                View pbutton = alertDialog.findViewById(R.id.button2);
                if( pbutton == null )
                    pbutton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Keeps OK in step with the text. For example, typing one digit enables it, and
                // deleting that digit disables it again.
                pbutton.setEnabled(s.length() != 0);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        return alertDialog;
    }

    /**
     * The Done key reaches this method even while OK is disabled, so an empty PIN is ignored here
     * and the dialog stays open. Otherwise the PIN goes to the controller, read from the
     * application rather than the field, and the activity closes.
     */
    private void handleEnterPinPositiveButton(String pin)
    {
        if(pin.length() == 0)
            return;

        ((EmasApplication)getApplication()).getPairingRequestController().enteredPin(pin);
        finish();
    }

    private Dialog createShowPinDialog()
    {
        AlertDialog.Builder dialogBuilder = EmasApplication.getUiFactory().getAlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.bt_pairing_request_title);
        dialogBuilder.setMessage(getString(R.string.bt_pairing_show_pin_msg, mDeviceInfo.getFriendlyName(), mPin));
        // The only button is OK and the dialog is not cancelable, so the dialog's own way out
        // always reports pinShowed.
        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                mParingRequestController.pinShowed();
                finish();
            }
        });

        return dialogBuilder.create();
    }

    private Dialog createComparePinDialog()
    {
        AlertDialog.Builder dialogBuilder = EmasApplication.getUiFactory().getAlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.bt_pairing_request_title);
        dialogBuilder.setMessage(getString(R.string.bt_pairing_compare_pin_msg, mDeviceInfo.getFriendlyName(), mPin));
        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // OK means the user confirmed that the PINs match.
                mParingRequestController.pinCompared(true);
                finish();
            }
        });

        dialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel reports a mismatch with false rather than just closing.
                mParingRequestController.pinCompared(false);
                finish();
            }
        });

        return dialogBuilder.create();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        EmasApplication emasApplication = (EmasApplication)getApplication();
        // Registration lasts only while the activity is in the foreground.
        emasApplication.getPairingRequestController().registerPairingRequestDialog(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        EmasApplication emasApplication = (EmasApplication)getApplication();
        // Passing null clears the registration so the controller stops referring to a paused
        // activity.
        emasApplication.getPairingRequestController().registerPairingRequestDialog(null);
    }
}
