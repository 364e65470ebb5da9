/*
 * Access codes are parsed from and written as a scope's database value and a free-form value
 * joined by a hyphen, such as "ORG-ABC-1". Parsing splits at the first hyphen and resolves the
 * scope through AccessScope.fromDbValue, which returns an unknown scope instead of failing on an
 * unrecognised prefix. Equality compares scopes exactly and values ignoring case.
 */
package com.syrobex.datamodels.accesscontrol;

import com.google.common.base.Preconditions;

public class DefaultAccessCode implements AccessCode {

    private static final long serialVersionUID = -7575779082058607632L;

    private static final String DELIM = "-";

    public enum AccessCodeValidationResult {
        VALID, INVALID
    }

    /**
     * Only the shape is checked: the scope prefix is not looked up, so "XYZ-1" is VALID.
     */
    public static AccessCodeValidationResult validateAccessCodeString(String accessCodeString) {
        return (isValid(accessCodeString)) ? AccessCodeValidationResult.VALID : AccessCodeValidationResult.INVALID;
    }

    /**
     * Will always return an accessCode regardless of access scope being known or not.
     * It is the consumer's responsibility to determine if the returned access is known or not.
     * 
     * @param accessCodeString scope and value joined by the delimiter
     * @return the access code parsed from the string
     */
    public static AccessCode convertAccessCodeString(String accessCodeString) {
        Preconditions.checkArgument(isValid(accessCodeString),
                      "accessCodeString passed cannot be null or empty or invalid:[" + accessCodeString + "]");

        String[] strPieces = splitAccessCodeString(accessCodeString);
        // An unrecognised prefix yields a scope whose isKnown() is false, not an exception.
        AccessScope scope = AccessScope.fromDbValue(strPieces[0]);
        String value = strPieces[1];

        return new DefaultAccessCode(scope, value);
    }

    private static boolean isValid(String accessCodeString) {
        boolean valid = true;
        // Null and empty are rejected before indexOf, so the delimiter check never sees null.
        if (accessCodeString == null || accessCodeString.isEmpty()) {
            valid = false;
        } else if(accessCodeString.indexOf(DELIM) == -1) {
            valid = false;
        }
        return valid;
    }

    private final AccessScope mAccessScope;
    private final String mAccessValue;

    public DefaultAccessCode(AccessScope accessScope, String accessValue) {
        if (accessScope == null) {
            throw new IllegalArgumentException("Access scope argument can not be null");
        }
        // Rejecting nulls here lets hashCode and equals call methods on the value without null
        // checks.
        if (accessValue == null) {
            throw new IllegalArgumentException("Access value argument can not be null");
        }

        this.mAccessScope = accessScope;
        this.mAccessValue = accessValue;
    }

    @Override
    public AccessScope getAccessScope() {
        return mAccessScope;
    }

    @Override
    public String getAccessValue() {
        return mAccessValue;
    }

    private static String[] splitAccessCodeString(String accessCodeString) {
        // Only the first split piece is used; the value is cut from the original string, so later
        // hyphens stay in it: "ORG-ABC-1" gives "ORG" and "ABC-1".
        String[] strPieces = accessCodeString.split(DELIM);
        String accessScope = strPieces[0];
        String accessValue = accessCodeString.substring(accessScope.length() + DELIM.length(), accessCodeString.length());

        return new String[] { accessScope, accessValue };
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + getAccessScope().hashCode();
        // Upper-casing keeps the hash consistent with equalsIgnoreCase, so "abc" and "ABC" with
        // the same scope hash alike.
        result = prime * result + getAccessValue().toUpperCase().hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (obj == null) {
            return false;
        }
        
        // Comparing exact classes means a subclass instance is never equal to a DefaultAccessCode.
        if (getClass() != obj.getClass()) {
            return false;
        }
        
        DefaultAccessCode that = (DefaultAccessCode) obj;
        
        if (!getAccessScope().equals(that.getAccessScope())) {
            return false;
        }
        
        if (!getAccessValue().equalsIgnoreCase(that.getAccessValue())) {
            return false;
        }
        
        return true;
    }
    
    

    @Override
    public String toString() {
        return "Access Scope: " + mAccessScope + " with a value [" + mAccessValue + "]";
    }

    @Override
    public String stringRepresentation() {
        // Produces the form convertAccessCodeString reads back: ORGANIZATION with "ABC-1" gives
        // "ORG-ABC-1".
        return mAccessScope.getDbValue() + DELIM + mAccessValue;
    }

}
