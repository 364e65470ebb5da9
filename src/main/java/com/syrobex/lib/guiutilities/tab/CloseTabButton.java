package com.syrobex.lib.guiutilities.tab;

import javax.swing.JButton;

/**
 * The button that closes a tab, in a closeable tab header.
 */
public class CloseTabButton extends JButton
{
}
