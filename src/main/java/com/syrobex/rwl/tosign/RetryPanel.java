package com.syrobex.rwl.tosign;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * The tab shown while the To Sign service cannot be reached: a message and one button, retrying or
 * closing the tab.
 */
@SuppressWarnings("serial")
public abstract class RetryPanel extends JPanel {

    public abstract void setRetrying(boolean isRetrying);

    /**
     * After this call, the one button closes the tab through closeTabListener.
     */
    public abstract void setUnavailable(ActionListener closeTabListener);
}
