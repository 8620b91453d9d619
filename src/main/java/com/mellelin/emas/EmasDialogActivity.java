package com.mellelin.emas;

/**
 * Base activity for the dialog-only screens (host messages, pairing requests). It shares the
 * lifecycle reporting of EmasActivity, so these screens are counted by ConnectionManagement like
 * every other screen; the dialog look comes from the theme the manifest gives the subclass.
 */
public class EmasDialogActivity extends EmasActivity
{

}
