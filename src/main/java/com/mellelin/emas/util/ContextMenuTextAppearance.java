/*
 * Shrinks long context-menu titles on small and normal screens by replacing each title with a copy
 * spanned by a chosen text appearance. Titles fall into two length bands, so a caller can pass one
 * appearance for the longest titles and another for moderately long ones. On large and xlarge
 * screens the menu is left unchanged.
 */
package com.mellelin.emas.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;

public class ContextMenuTextAppearance {

  private static final String TAG = "ContextMenuTextAppearance";
  /**
   * Titles over 30 characters get the smaller appearance, titles of 25 to 30 get the medium one,
   * and titles of 24 or fewer keep their look. For example, a 27-character title falls in the
   * medium band.
   */
  private static final int SMALL_TEXT_LENGTH = 30;
  private static final int MEDIUM_TEXT_LENGTH = 24;

  private Context mContext;
  private ContextMenu mMenu;

  public ContextMenuTextAppearance(Context context, ContextMenu menu) {
    mContext = context;
    mMenu = menu;
  }

  public void applyForSmallScreen(int yourTextAppearanceId) {
    // Passing one id for both bands gives every title longer than 24 characters the same
    // appearance.
    applyForSmallScreen(yourTextAppearanceId, yourTextAppearanceId);
  }

  public void applyForSmallScreen(int yourSmallerTextAppearanceId, int yourMediumTextAppearanceId) {
    boolean isScreenSmallOrNormal = isScreenSmallOrNormal();
    if (isScreenSmallOrNormal) {
      applyTextAppearance(yourSmallerTextAppearanceId, yourMediumTextAppearanceId);
    }
  }

  private boolean isScreenSmallOrNormal() {
    // Masking screenLayout isolates the size class, so only SMALL and NORMAL pass.
    int screenSize = mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    Log.d(TAG, "screenSize " + screenSize);
    return screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
      || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL;
  }

  private void applyTextAppearance(int yourSmallerTextAppearanceId, int yourMediumTextAppearanceId) {
    for (int i = 0; i < mMenu.size(); i++) {
      MenuItem item = mMenu.getItem(i);
      if (item.getTitle().length() > SMALL_TEXT_LENGTH) {
        doApplyTextAppearance(item, yourSmallerTextAppearanceId);
      } else if (item.getTitle().length() > MEDIUM_TEXT_LENGTH) {
        doApplyTextAppearance(item, yourMediumTextAppearanceId);
      }
    }
  }

  private void doApplyTextAppearance(MenuItem item, int textAppearance) {
    CharSequence title = item.getTitle();
    Log.d(TAG, "doApplyTextAppearance for " + title);
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    ssb.append(title);
    ssb.setSpan(new TextAppearanceSpan(mContext, textAppearance), 0, ssb.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // The unstyled title is kept as the condensed title before the visible title is swapped for
    // the spanned copy.
    item.setTitleCondensed(title);
    item.setTitle(ssb);
  }
}
