/*
 * Turns the controller's current AAMMessage into a non-cancelable AlertDialog. The headline
 * becomes the title, and the first message row becomes the body text when it is not editable. The
 * dismiss option picks how buttons are made: for 255 they come from the message rows, each placed
 * in the positive or negative slot by its edit value; otherwise a fixed OK or Yes/No set is used.
 * Every button's listener calls back into the MessageController.
 */
package com.mellelin.emas.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mellelin.emas.EmasApplication;
import com.mellelin.emas.R;
import com.mellelin.emas.controller.MessageController;
import com.mellelin.emaslib.middleware.AAMInfoSingleRow;
import com.mellelin.emaslib.middleware.AAMMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDialogBuilder {

    /**
     * Maps a row's edit value to a button slot: 1 puts it on the positive button, 2 on the
     * negative.
     */
    private static final Map<String, Integer> BUTTON_DIRECTION = new HashMap<String, Integer>();
    static {
        BUTTON_DIRECTION.put("forward", 1);
        BUTTON_DIRECTION.put("finish", 1);
        BUTTON_DIRECTION.put("submit", 1);
        BUTTON_DIRECTION.put("repeat", 1);
        BUTTON_DIRECTION.put("ok", 1);

        BUTTON_DIRECTION.put("backward", 2);
        BUTTON_DIRECTION.put("cancel", 2);
    }

    public static Dialog createDialog(Context context, final MessageController messageController,
            DialogInterface.OnCancelListener listener) {
        AAMMessage message = messageController.getCurerntMessage();

        final AlertDialog.Builder dialog = EmasApplication.getUiFactory().getAlertDialogBuilder(
                context);

        // Back presses and outside taps then do not cancel, so the user answers through a button.
        dialog.setCancelable(false);
        dialog.setTitle(message.getHeadline());

        List<AAMInfoSingleRow> buttons = message.getMessageRowArray();

        // The null and size checks keep an empty row list from failing here; the first row serves
        // as body text only when it is not editable.
        if ((buttons != null) && (buttons.size() > 0) && (!buttons.get(0).isEditable())) {
            dialog.setMessage(buttons.get(0).getText());
        }

        if (message.getDismissOption() == 255) {
            constructExecuteMessageButtons(messageController, dialog, buttons);
        } else {
            constructMessageButtons(messageController, dialog, message.getDismissOption());
        }

        dialog.setOnCancelListener(listener);

        return dialog.create();
    }

    private static void constructExecuteMessageButtons(final MessageController messageController,
            AlertDialog.Builder dialog, List<AAMInfoSingleRow> buttons) {
        AAMInfoSingleRow oaRow = null;
        // Rows are visited in list order and AlertDialog has one positive and one negative slot,
        // so a later row with the same direction replaces an earlier one; for rows "ok" then
        // "submit", only "submit" stays on the positive button.
        for (AAMInfoSingleRow button : buttons) {

            if (button.isEditable() && button.getEditType() == 4) {
                ExecuteButtonListener executeListener = new ExecuteButtonListener();
                executeListener.setController(messageController);
                executeListener.setValue(button.getEditValue());

                // An unknown edit value maps to 0, which matches no case, so that row gets no
                // button.
                switch (getButtonDirection(button.getEditValue())) {
                    case 1:
                        dialog.setPositiveButton(button.getText(), executeListener);
                        break;
                    case 2:
                        dialog.setNegativeButton(button.getText(), executeListener);
                        break;
                }
            } else if (button.getEditType() == 5) {
                oaRow = button;
            }
        }

        // Set after the loop, so this button replaces any positive button made from the rows
        // above.
        if (oaRow != null) {
            OauthButtonListener listener = new OauthButtonListener(messageController,
                    oaRow.getText(), oaRow.getEditValue());
            dialog.setPositiveButton(oaRow.getText(), listener);
        }
    }

    private static int getButtonDirection(String value) {
        // containsKey guards the unboxing of get, which would throw on the null returned for an
        // unknown key.
        if (BUTTON_DIRECTION.containsKey(value)) {
            return BUTTON_DIRECTION.get(value);
        }
        return 0;
    }

    private static void constructMessageButtons(final MessageController messageController,
            AlertDialog.Builder dialog, int dismissOption) {
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                messageController.messageYes();
            }
        };

        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                messageController.messageNo();
            }
        };

        // Dismiss options other than 1 and 2 add no buttons.
        switch (dismissOption) {
            case 1:
                dialog.setPositiveButton(R.string.message_ok, yesListener);
                break;

            case 2:
                dialog.setPositiveButton(R.string.message_yes, yesListener);
                dialog.setNegativeButton(R.string.message_no, noListener);
                break;
        }
    }

    /**
     * Must be given a controller and a value before it is attached; a click sends the row's edit
     * value back through dismissMessage.
     */
    static class ExecuteButtonListener implements DialogInterface.OnClickListener {
        MessageController mController;
        String mValue;

        public void setValue(String value) {
            this.mValue = value;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mController.dismissMessage(mValue);
        }

        public void setController(MessageController contr) {
            this.mController = contr;
        }
    }

    static class OauthButtonListener implements DialogInterface.OnClickListener {
        MessageController mController;
        String mTitle;
        String mUrl;

        /**
         * The row text becomes the title and its edit value is passed as the URL to loginOauth.
         */
        public OauthButtonListener(final MessageController mController, String text, String value) {
            this.mController = mController;
            this.mTitle = text;
            this.mUrl = value;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mController.loginOauth(mTitle, mUrl);
        }
    }
}
