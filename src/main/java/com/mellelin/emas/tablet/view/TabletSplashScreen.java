/*
 * Tablet type for the splash screen, inheriting all behaviour unchanged.
 */
package com.mellelin.emas.tablet.view;

import com.mellelin.emas.view.SplashScreen;

public class TabletSplashScreen extends SplashScreen{
}
