/*
 * Moves focus to the clicked EditTextPreference's edit field and returns false, so normal click
 * handling, including opening its dialog, still runs.
 */
package com.mellelin.emas.util;

import android.preference.EditTextPreference;
import android.preference.Preference;

public class EditorFocusRequestor implements Preference.OnPreferenceClickListener {

  @Override
  public boolean onPreferenceClick(Preference preference) {
    ((EditTextPreference) preference).getEditText().requestFocus();
    return false;
  }
}
