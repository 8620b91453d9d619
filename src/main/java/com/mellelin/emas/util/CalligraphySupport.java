/*
 * Installs a default custom font for inflated views and wraps contexts so that font applies. On
 * API level Q and above it uses the ViewPump-based calligraphy3 path, and below Q the older
 * calligraphy library. init must run before any wrapped context inflates views.
 */
package com.mellelin.emas.util;

import android.content.Context;
import android.os.Build;

import com.mellelin.emas.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CalligraphySupport {

  public static void init(String defaultFontPath) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      ViewPump.init(ViewPump.builder()
        .addInterceptor(new CalligraphyInterceptor(
          new CalligraphyConfig.Builder()
            .setDefaultFontPath(defaultFontPath)
            .setFontAttrId(R.attr.fontPath)
            .build()))
        .build());
    } else {
      uk.co.chrisjenx.calligraphy.CalligraphyConfig.initDefault(
        new uk.co.chrisjenx.calligraphy.CalligraphyConfig.Builder()
          .setDefaultFontPath(defaultFontPath)
          .setFontAttrId(R.attr.fontPath)
          .build());
    }
  }

  /**
   * Uses the same API-level test as init, so a context is wrapped by the library that was
   * configured. Changing one condition without the other would pair a wrapper with an unconfigured
   * library.
   */
  public static Context wrap(Context baseContext) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return ViewPumpContextWrapper.wrap(baseContext);
    } else {
      return CalligraphyContextWrapper.wrap(baseContext);
    }
  }
}
