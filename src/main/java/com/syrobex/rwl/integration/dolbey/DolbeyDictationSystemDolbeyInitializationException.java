/*
 * Checked exception for a dictation program that could not be started; the two-argument form keeps
 * the underlying cause.
 */
package com.syrobex.rwl.integration.dolbey;

public class DolbeyDictationSystemDolbeyInitializationException extends Exception
{

    public DolbeyDictationSystemDolbeyInitializationException(final String message)
    {
        super(message);
    }

    public DolbeyDictationSystemDolbeyInitializationException(final String message, final Throwable cause)
    {
        super(message, cause);
    }

}
