package com.syrobex.rwl.integration.multimethodreporting;

public interface MmrWindowModel
{
    /**
     * Set the visible state of the MMR window
     */
    public void setVisible(final boolean isVisible);
    
    /**
     * Returns true if the MMR window is visible
     */
    public boolean isVisible();
}
