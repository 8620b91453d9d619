/*
 * Lets the keyboard's Done action confirm an EditTextPreference dialog as if its positive button
 * had been pressed, then closes the dialog.
 */
package com.mellelin.emas.util;

import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

public class EditorDoneActionListener implements OnEditorActionListener {

  EditTextPreference mEditTextPreference;

  public EditorDoneActionListener(EditTextPreference editTextPreference) {
    mEditTextPreference = editTextPreference;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId,
      KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      // Expects the preference dialog to be showing, since getDialog() is used directly. Returning
      // true consumes Done, while any other action returns false so default handling continues.
      mEditTextPreference.onClick(mEditTextPreference.getDialog(), DialogInterface.BUTTON_POSITIVE);
      mEditTextPreference.getDialog().dismiss();
      return true;
    }
    return false;
  }
}
