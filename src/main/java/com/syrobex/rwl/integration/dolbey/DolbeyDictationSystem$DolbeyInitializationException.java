package com.syrobex.rwl.integration.dolbey;

/**
 * Checked exception raised when the Dolbey dictation system cannot be started or initialized.
 */
public class DolbeyDictationSystem$DolbeyInitializationException extends Exception
{

    public DolbeyDictationSystem$DolbeyInitializationException(final String message)
    {
        super(message);
    }

    public DolbeyDictationSystem$DolbeyInitializationException(final String message, final Throwable cause)
    {
        super(message, cause);
    }

}
