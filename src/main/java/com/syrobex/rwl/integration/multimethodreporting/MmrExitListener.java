package com.syrobex.rwl.integration.multimethodreporting;

/**
 * Listener for when MMR needs to exit
 */
public interface MmrExitListener
{
    /**
     * Invoked when MMR has to shut down.
     */
    void onExit();
}
