package com.syrobex.lib.guiutilities.tab;

import javax.swing.JLabel;

/**
 * The title of a closeable tab header, which can be shown highlighted.
 */
public abstract class TabLabel extends JLabel
{
    /**
     * True shows the label highlighted, false shows it plain.
     */
    public abstract void setHighlighted(boolean isHighlighted);
}
