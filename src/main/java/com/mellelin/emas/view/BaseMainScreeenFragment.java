/*
 * Base for tab fragments that run one BaseController at a time and drive play-queue saving and
 * loading. A subclass builds the default controller, and the store and load controllers are
 * swapped in for the duration of a long operation; their completion listeners swap the default
 * back. Save and load go through SelectPlayqueueScreen and confirmation dialogs that target this
 * fragment, and request codes route each result to a handler. An action postponed behind the save
 * prompt runs once, after saving is declined or a store completes.
 */
package com.mellelin.emas.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.mellelin.emas.R;
import com.mellelin.emas.controller.BaseController;
import com.mellelin.emas.controller.LongOperationController;
import com.mellelin.emas.controller.PlayqueueLoadController;
import com.mellelin.emas.controller.PlayqueueStoreController;
import com.mellelin.emas.view.dialog.OverwritingQueueFileConfirmDialog;
import com.mellelin.emas.view.dialog.RenameDialog;
import com.mellelin.emas.view.dialog.SaveQueueConfirmDialog;

/**
 * The base class for the tab fragments in the main activity.
 */
public abstract class BaseMainScreeenFragment extends Fragment {

    /**
     * the default controller
     */
    private BaseController mController;
    /**
     * the current controller
     */
    private BaseController mCurrentController;

    /**
     * Made current while a chosen queue is loaded; built in constructAdditionalControllers.
     */
    private PlayqueueLoadController mPlayqueueLoadController;

    protected PlayqueueStoreController mPlayqueueStoreController;

    /**
     * Action deferred behind the save confirmation. It is cleared after running so it runs at most
     * once, and cleared by the public savePlayqueue.
     */
    Runnable mPostponeAction;
    /**
     * The tags let onStop find these dialogs again and dismiss them.
     */
    final String SAVE_CONFIRM_TAG = "saveConfirm";
    final String OVERWRITE_QUEUE_TAG = "overwriteQueue";

    /**
     * The additional controllers are built first, so a subclass's constructController and
     * onControllerCreated can already use mPlayqueueStoreController. getActivity() is non-null
     * here because onCreate runs after attachment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        constructAdditionalControllers();
        mController = constructController();
        mCurrentController = mController;
        onControllerCreated(mController);
    }

    @Override
    public void onResume() {
        super.onResume();
        // start and stop pair with resume and pause; switchController checks isResumed to keep
        // that pairing.
        mCurrentController.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCurrentController.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Prompts are dismissed on stop; dismissAllowingStateLoss is used because state may
        // already be saved at this point.
        cancelConfirmSavePlayqueue();
        cancelConfirmOverwritingQueueFile();
        if (getActivity() instanceof DialogProviderInterface) {
        	((DialogProviderInterface) getActivity()).cancelRenameRow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request codes: 2 load queue, 3 save queue, 4 save confirmation, 5 overwrite confirmation
        switch (requestCode) {
        case 4:
            handlePlayqueueConfirmSaveResult(resultCode);
            break;
        case 3:
            handlePlayqueueSaveResult(resultCode, data);
            break;
        case 2:
            handlePlayqueueLoadResult(resultCode, data);
            break;
        case 5:
            handlePlayqueueConfirmOverwrite(resultCode, data);
            break;
        default:
            break;
        }
    }

    /**
     * Result 1 asks for a fresh name dialog. OK stores under the returned name by making the store
     * controller current. Any other result calls the cancel hook.
     */
    private void handlePlayqueueSaveResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String playqueueName = data.getStringExtra("file_name");
            mPlayqueueStoreController.setPlayqueueName(playqueueName);
            switchController(mPlayqueueStoreController);
        }
        else if (resultCode == 1) {
            // a new play queue name shall be entered
            enterPlayqueueName();
        }
        else {
            onSelectPlayqueueCanceled();
        }
    }
    
    private void handlePlayqueueLoadResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String playqueueName = data.getStringExtra("file_name");
            mPlayqueueLoadController.setPlayqueueName(playqueueName);
            switchController(mPlayqueueLoadController);
        }
        else {
            onSelectPlayqueueCanceled();
        }
    }
    
    /**
     * OK reopens the save screen with showBack false. Declining skips the save and runs the
     * postponed action straight away.
     */
    private void handlePlayqueueConfirmSaveResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            savePlayqueue(false);
        }
        else {
            executePostponeAction();
        }
    }

    private void handlePlayqueueConfirmOverwrite(int resultCode, Intent data)     {
        // The name comes back in the result of Yes and No; a declined overwrite reopens the name
        // dialog prefilled with it. Back gives no result data: the store is given up.
        if (data == null) {
            onSelectPlayqueueCanceled();
            return;
        }
        String playqueueName = data.getStringExtra("file_name");
        if (resultCode == Activity.RESULT_OK) {
            mPlayqueueStoreController.setPlayqueueName(playqueueName);
            switchController(mPlayqueueStoreController);
        }
        else {
            enterPlayqueueName(playqueueName);
        }
    }

    /**
     * Nulled after running so a later store completion doesn't repeat the action.
     */
    private void executePostponeAction() {
        if (mPostponeAction != null) {
            mPostponeAction.run();
            mPostponeAction = null;
        }
    }
    
    protected void constructAdditionalControllers() {
        // After a store finishes, the default controller returns and any postponed action runs,
        // such as the load that triggered the save prompt.
        LongOperationController.OnLongOperationCompleteListener storeListener =
                new LongOperationController.OnLongOperationCompleteListener() {
                    @Override
                    public void onLongOperationComplete() {
                        switchController(mController);
                        executePostponeAction();
                    }
        };
        // The cast requires the hosting activity to implement DialogProviderInterface, or onCreate
        // throws ClassCastException.
        mPlayqueueStoreController = new PlayqueueStoreController((DialogProviderInterface) getActivity(), storeListener);
        LongOperationController.OnLongOperationCompleteListener loadListener =
                new LongOperationController.OnLongOperationCompleteListener() {
                    @Override
                    public void onLongOperationComplete() {
                        switchController(mController);
                    }
        };
        mPlayqueueLoadController = new PlayqueueLoadController((DialogProviderInterface) getActivity(), loadListener);
    }

    public void switchController(BaseController newController) {
        BaseController oldController = mCurrentController;
        // Compares by identity. While not resumed, only the reference changes, since onPause
        // already stopped the old controller and onResume will start the new one.
        if (oldController != newController) {
            mCurrentController = newController;
            if (isResumed()) {
                oldController.stop();
                mCurrentController.start();
            }
        }
    }

    public void savePlayqueue() {
        savePlayqueue(true);
        // Clears any action left by an earlier prompt so that finishing this direct save doesn't
        // run it.
        mPostponeAction = null;
    }

    private void savePlayqueue(boolean allowCancel) {
        Intent intent = new Intent(getActivity(), SelectPlayqueueScreen.class);
        intent.putExtra("mode", 2);
        intent.putExtra("showBack", allowCancel);
        // Mode 2 with request code 3 routes the result to handlePlayqueueSaveResult.
        startActivityForResult(intent, 3);
    }

    public void loadPlayqueue() {
        // Wrapped so that a non-empty queue is offered for saving before the load screen opens
        // (mode 1, request 2).
        confirmSavePlayqueue(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), SelectPlayqueueScreen.class);
                intent.putExtra("mode", 1);
                startActivityForResult(intent, 2);
            }
        });
    }

    public void confirmSavePlayqueue(Runnable postponeAction) {
        // Prompts only when the default controller has a queue source with at least one item;
        // otherwise the action runs synchronously at once.
        if (mController.getPlayqueueSource() != null && mController.getPlayqueueSource().getItemCount() > 0) {
            mPostponeAction = postponeAction;
            DialogFragment dialog = new SaveQueueConfirmDialog();
            // Request code 4 brings the dialog's answer to onActivityResult.
            dialog.setTargetFragment(this, 4);
            dialog.show(getActivity().getFragmentManager(), SAVE_CONFIRM_TAG);
        }
        else {
            postponeAction.run();
        }
    }
    
    public void cancelConfirmSavePlayqueue() {
        DialogFragment dialog = (DialogFragment) getActivity().getFragmentManager().findFragmentByTag(SAVE_CONFIRM_TAG);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    private void enterPlayqueueName() {
        // Starts the dialog with an empty name.
        enterPlayqueueName("");
    }

    private void enterPlayqueueName(String playqueueName) {
        ((DialogProviderInterface) getActivity()).showRenameDialog(
                getString(R.string.playqueue_save, BaseController.getPlayqueueSourceName()),
                playqueueName, new RenameDialog.RenameDialogListener() {
                    
                    // Cancelling leaves mPostponeAction as it is and does not call
                    // onSelectPlayqueueCanceled.
                    @Override
                    public void onRenameDialogCanceled() {
                    }
                    
                    @Override
                    public void onNewName(String newName) {
                        // An existing name leads to the overwrite prompt instead of storing.
                        if (!mController.getPlayqueueSource().isStoredPlayqueueExist(newName)) {
                            mPlayqueueStoreController.setPlayqueueName(newName);
                            switchController(mPlayqueueStoreController);
                        }
                        else {
                            confirmOverwritingQueueFile(newName);
                        }
                    }
        });
    }

    protected void confirmOverwritingQueueFile(String playqueueName) {
        DialogFragment dialog = new OverwritingQueueFileConfirmDialog();
        dialog.setTargetFragment(this, 5);
        Bundle arguments = new Bundle();
        // The name travels in the arguments so it can come back in the result data for request 5.
        arguments.putString("file_name", playqueueName);
        dialog.setArguments(arguments);
        dialog.show(getActivity().getFragmentManager(), OVERWRITE_QUEUE_TAG);
    }
    
    protected void cancelConfirmOverwritingQueueFile() {
        DialogFragment dialog = (DialogFragment) getActivity().getFragmentManager().findFragmentByTag(OVERWRITE_QUEUE_TAG);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    public BaseController getController() {
        return mController;
    }
    
    /**
     * Hook, empty here, called when a queue selection or save is given up.
     */
    protected void onSelectPlayqueueCanceled() {        
    }

    /**
     * Called once in onCreate; the result becomes both the default and the current controller.
     */
    protected abstract BaseController constructController();

    protected void onControllerCreated(BaseController controller) {        
    }
}
