/*
 * Tablet type for the host message dialog, inheriting all behaviour unchanged.
 */
package com.mellelin.emas.tablet.view;

import com.mellelin.emas.view.dialog.HostMessageDialog;

public class TabletHostMessage extends HostMessageDialog {
}
