/*
 * Runs a progress dialog around a long operation and reports its end to one listener. start marks
 * the operation started and shows the dialog with the default text and, if cancelable, a cancel
 * action. complete or cancel then record the final state and call the listener, and onCancel is
 * the hook for subclasses. Text and cancelability must be set before start, since start reads
 * both.
 */
package com.mellelin.emas.controller;

import android.app.Activity;
import android.content.DialogInterface;

import com.mellelin.emas.R;
import com.mellelin.emas.view.DialogProviderInterface;

public class LongOperationController extends BaseController
{
    /**
     * Read only by start, so changing it later does not affect a dialog already shown.
     */
    protected boolean                    mIsCancelable = true;
    /**
     * stop acts only in STARTED; complete and cancel both move the state out of it.
     */
    protected LongOperationState         mState = LongOperationState.IDLE;
    protected DialogProviderInterface    mDialogProvider;
    protected int                        mDefaultProgressText = R.string.long_operation_text;
    OnLongOperationCompleteListener      mListener;
    protected enum LongOperationState
    {
        IDLE,
        STARTED,
        COMPLETED,
        CANCELED
    }

    public interface OnLongOperationCompleteListener
    {
        void onLongOperationComplete();
    }

    public LongOperationController(DialogProviderInterface dialogProvider, OnLongOperationCompleteListener listener)
    {
        mDialogProvider = dialogProvider;
        mListener = listener;
    }

    @Override
    public void start()
    {
        mState = LongOperationState.STARTED;
        // Stays null when not cancelable, so the provider gets no cancel action.
        DialogInterface.OnClickListener clickCancel = null;

        if ( mIsCancelable )
        {
            clickCancel = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    cancel();
                }
            };
        }

        mDialogProvider.showLongOperationDialog(mDefaultProgressText, clickCancel);
    }

    /**
     * If the long operation is still in progress when the controller is stopped,
     * the dialog is closed and the operation is canceled.
     */
    @Override
    public void stop()
    {
        if(mState == LongOperationState.STARTED)
        {
            mDialogProvider.closeLongOperationDialog();
            cancel();
        }
    }

    @Override
    protected Activity getActivity()
    {
        // Null when no dialog provider was given.
        return (mDialogProvider != null) ? mDialogProvider.getActivity() : null;
    }

    public void complete()
    {
        // The state changes before the listener runs, so a stop called from the listener sees
        // COMPLETED and does not cancel.
        mState = LongOperationState.COMPLETED;
        mDialogProvider.closeLongOperationDialog();
        mListener.onLongOperationComplete();
    }

    protected void cancel()
    {
        // Does not close the dialog itself; stop closes it before calling this. Completion and
        // cancellation both end in the same listener callback.
        mState = LongOperationState.CANCELED;
        onCancel();
        mListener.onLongOperationComplete();
    }

    public void setDefaultProgressText(int resId)
    {
        // Takes effect on the next start.
        mDefaultProgressText = resId;
    }

    public void updateProgressText(String progressText)
    {
        mDialogProvider.updateProgressText(progressText);
    }

    /**
     * This is invoked when the long operation was canceled by either user or application.
     * You need to override this if you need something to be done here.
     */
    void onCancel()
    {

    }

    protected void setIsCancelable(boolean isCancelable)
    {
        // Takes effect on the next start; the cancel action of a dialog already shown stays as it
        // was.
        mIsCancelable = isCancelable;
    }
}
