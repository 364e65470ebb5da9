package com.syrobex.tools.lib;

/**
 * Told when a stretch of code is entered and left, for example to time it.
 */
public interface CodeInstrumenter
{
    /**
     * Does nothing on either call.
     */
    CodeInstrumenter NULL_INSTRUMENTER = new CodeInstrumenter()
    {
        public void enter()
        {
        }

        public void leave()
        {
        }
    };

    /**
     * Paired with leave around one stretch of code.
     */
    void enter();

    void leave();
}
