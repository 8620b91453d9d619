/*
 * Constant switches that turn UI features on or off; being static final booleans, they are inlined
 * where used, so changing one needs a rebuild.
 */
package com.mellelin.emas;

public class UiConfig
{
	public static final boolean TRACK_INFO_CUSTOM_RADIO_TITLES = true;
	public static final boolean TRACK_INFO_SEARCH_ENABLED = false;
	public static final boolean PLAY_SEARCH_WIKI_ENABLED = false;
	public static final boolean SETTINGS_SOUND_SEEKBAR_HANDLER_ENABLED = true;
	public static final boolean CUSTOM_SETTINGS_BACKGROUND = false;
	public static final boolean POWER_BUTTON_SUPPORTED = true;
	public static final boolean OVERSCROLL_MODE_SUPPORTED = true;
	public static final boolean RESIZE_BROWSE_CONTEXT_MENU_TEXT = true;
}
