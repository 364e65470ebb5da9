package com.syrobex.lib.com32bridge;

import ezjcom.JComVariant;

/**
 * This exception is thrown when an attempt to parse a <tt>JComVariant</tt> fails.
 *
 */
public class ComVariantParseException extends Exception
{
    /**
     * Create a <tt>ComVariantParseException</tt> with a generic message indicating the
     * parse operation has failed.
     *
     * @param parsedVariant the variant that could not be parsed.
     */
    public ComVariantParseException(JComVariant parsedVariant)
    {
        this("Unable to parse JComVariant", parsedVariant);
    }

    /**
     * Create a <tt>ComVariantParseException</tt> with the given message indicating the
     * parse operation has failed.
     *
     * @param parsedVariant the variant that could not be parsed.
     * @param message the message to include in the exception.
     */
    public ComVariantParseException(String message, JComVariant parsedVariant)
    {
        // The message carries the variant's type code, or "null" when no variant was given.
        super(message + "; JComVariant.getType() = " + toExceptionString(parsedVariant));
    }

    private static String toExceptionString(JComVariant parsedVariant)
    {
        return parsedVariant == null ? "null" : "" + parsedVariant.getType();
    }
}
