/*
 * Parses orientation text into VENTRAL or DORSAL, returning null when the text is blank or matches
 * no constant name exactly; valueOf is case-sensitive, so "ventral" yields null.
 */
package com.syrobex.viewer.layout.protocol.mammography;

import StringUtilities.StringCheck;

public enum AnatomicalOrientation
{
    VENTRAL, DORSAL;

    public static AnatomicalOrientation lookup(String orientationString)
    {
        try
        {
            if (StringCheck.isStringBlank(orientationString))
            {
                return null;
            }

            return valueOf(orientationString);
        }
        catch (IllegalArgumentException exception)
        {
            // Not found.
            return null;
        }
    }
}
