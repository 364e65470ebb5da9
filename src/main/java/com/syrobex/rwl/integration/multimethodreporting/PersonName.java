/*
 * Holds a person's first, middle and last name exactly as given. formatFullName builds a display
 * string from the parts, and getFullName calls it on the stored parts.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import StringUtilities.StringCheck;

import java.io.Serializable;

public class PersonName implements Serializable {
    private final String mFirstName;
    private final String mMiddleName;
    private final String mLastName;

    public PersonName( final String firstName, final String middleName, final String lastName ) {
        mFirstName = firstName;
        mMiddleName = middleName;
        mLastName = lastName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getFullName() {
        return formatFullName( mFirstName, mMiddleName, mLastName );
    }

    /**
     * Each part that StringCheck.isStringBlank rejects becomes empty and is left out; the other
     * parts are trimmed. The first name is appended as is, while the middle and last names are
     * each preceded by one space. For example, ("Ann ", "B", " Lee") gives "Ann B Lee", and the
     * same names with a blank middle give "Ann Lee".
     */
    public static String formatFullName( final String firstName, final String middleName, final String lastName ) {
        String ln = StringCheck.isStringBlank( lastName )   ? "" : lastName.trim();
        String fn = StringCheck.isStringBlank( firstName )  ? "" : firstName.trim();
        String mn = StringCheck.isStringBlank( middleName ) ? "" : middleName.trim();

        final StringBuilder sb = new StringBuilder();
        if ( fn.length() > 0 ) {
            sb.append( fn );
        }
        if ( mn.length() > 0 ) {
            sb.append( " " ).append( mn );
        }
        if ( ln.length() > 0 ) {
            sb.append( " " ).append( ln );
        }
        return sb.toString();
    }
}
