/*
 * Links middleware form notifications to the form screen. start subscribes to form and state
 * changes. A form change while the middleware is in its form state launches the form activity,
 * which must then pass itself in through registerFormView. A state change whose previous state is
 * 13 sends that activity home. submitForm checks required items before passing the action on to
 * the middleware form.
 */
package com.mellelin.emas.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.view.FormActivity;
import com.mellelin.emas.view.MainScreen;
import com.mellelin.emaslib.middleware.AAMEnum;
import com.mellelin.emaslib.middleware.AAMForm;
import com.mellelin.emaslib.middleware.AAMFormItemInfo;
import com.mellelin.emaslib.util.Log;

public class FormController extends BaseController
{
    private static final String FORM_ID_LOGIN = "login";
    private static final String TAG = "FormController";

    FormReceiver        mFormReceiver = new FormReceiver();
    StateChangeReceiver mStateChangeReceiver = new StateChangeReceiver();
    /**
     * Set only by registerFormView; until then getActivity returns null and closeCurrentForm does
     * nothing.
     */
    FormActivity        mFormView;

    @Override
    public void start()
    {
        mMiddleware.getNotification().receive(mFormReceiver, "FormChanged");
        mMiddleware.getNotification().receive(mStateChangeReceiver, "StateChanged");
    }

    @Override
    public void stop()
    {
        mMiddleware.getNotification().cancelReceive(mFormReceiver);
        mMiddleware.getNotification().cancelReceive(mStateChangeReceiver);
    }

    @Override
    protected Activity getActivity()
    {
        return mFormView;
    }

    private void showCurrentForm()
    {
        Intent intent = new Intent(mMiddleware.getContext(), EmasApplication.getUiFactory().getFormActivityClass());
        // The flag lets an activity be started from a context that is not an Activity, as the
        // middleware context here may be.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mMiddleware.getContext().startActivity(intent);
    }

    public void closeCurrentForm()
    {
        if ( mFormView != null )
        {
            MainScreen.goHome(mFormView);
        }
    }

    public void registerFormView(FormActivity formView)
    {
        mFormView = formView;
    }

    public AAMForm getCurrentForm()
    {
        return mMiddleware.getForm();
    }

    public void submitForm(int action)
    {
        // When a required item is invalid, the form view shows it and nothing is submitted.
        if ( !validateRequiredFormItems() )
        {
            return;
        }

        mMiddleware.getForm().submitForm(action);
    }

    public void cancelForm(int cancelReason)
    {
        mMiddleware.getForm().cancelForm(cancelReason);
    }

    public void cancelForm()
    {
        // Forwards the fixed cancel reason 2.
        mMiddleware.getForm().cancelForm(2);
    }

    private boolean validateRequiredFormItems()
    {
        AAMForm form = mMiddleware.getForm();

        // Stops at the first required item with invalid input, so only that one is reported;
        // optional items are never checked, and an empty form passes.
        for ( AAMFormItemInfo formItem : form.getFormItems() )
        {
            if ( !formItem.isRequired() )
            {
                continue;
            }

            if ( !formItem.isUserInputValid() )
            {
                mFormView.showFormItemRequired(formItem);
                return false;
            }
        }


        return true;
    }

    public boolean isQobuzLoginForm()
    {
        AAMForm form = mMiddleware.getForm();
        // True only when both the service value and the id match; calling equals on the constant
        // makes a null id give false.
        return form.getService() == 6 && FORM_ID_LOGIN.equals(form.getId());
    }

    public boolean isDeezerLoginForm()
    {
        AAMForm form = mMiddleware.getForm();
        return form.getService() == 4 && FORM_ID_LOGIN.equals(form.getId());
    }

    private class FormReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "FORM_CHANGED");
            // Form changes outside the form state are ignored.
            if ( mMiddleware.getCurrentState() == AAMEnum.STATE_FORM )
            {
                showCurrentForm();
            }
        }
    }

    private class StateChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "STATE_CHANGED");
            // A missing extra reads as 255; only a previous state of 13 closes the form.
            short previousState = intent.getShortExtra("AAMPreviousState", (short) 255);
            if ( previousState == 13 )
            {
                closeCurrentForm();
            }
        }
    }
}
