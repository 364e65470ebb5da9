/*
 * Pairs the accession string exchanged with RadWhere with a RadWhereDictation built from the
 * workflow item ids behind it. Three sentinel instances stand for empty, ambiguous and unresolved
 * results, and isFullyResolved tests identity against them so callers can refuse to act on a
 * sentinel. Equality and hashing use both the string and the dictation.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional.com32server;

import com.google.common.collect.ImmutableList;

import java.util.Iterator;
import java.util.List;

public class RadWhereAccessionNumber {
    /**
     * Each sentinel is an anonymous subclass with an empty id list. Because equals compares
     * getClass, a sentinel never equals a plain instance or another sentinel, even one with the
     * same text.
     */
    public static final RadWhereAccessionNumber EMPTY_ACCESSION_NUMBER = new RadWhereAccessionNumber("-EMPTY-",
        ImmutableList.of()) {
        @Override
        public String toString() {
            return "EMPTY_ACCESSION_NUMBER";
        }
    };

    public static final RadWhereAccessionNumber AMBIGUOUS_ACCESSION_NUMBER = new RadWhereAccessionNumber("-AMBIGUOUS-",
        ImmutableList.of()) {
        @Override
        public String toString() {
            return "-AMBIGUOUS-";
        }
    };

    public static final RadWhereAccessionNumber UNRESOLVED_ACCESSION_NUMBER = new RadWhereAccessionNumber(
        "-UNRESOLVED-", ImmutableList.of()) {
        @Override
        public String toString() {
            return "-UNRESOLVED-";
        }
    };

    /**
     * Must stay below the three sentinels. Static fields initialise in source order, so if this
     * were declared earlier they would still be null, and ImmutableList.of would reject them with
     * a NullPointerException during class initialisation.
     */
    private static final ImmutableList NOT_FULLY_RESOLVED =
        ImmutableList.of(EMPTY_ACCESSION_NUMBER, AMBIGUOUS_ACCESSION_NUMBER, UNRESOLVED_ACCESSION_NUMBER);

    /**
     * Joins an accession number to a requested procedure id, and PROCEDURE_SEPARATOR joins
     * entries, giving strings such as A1-P1,A1-P2.
     */
    public static final String PACS_KEY_SEPARATOR = "-";
    public static final String PROCEDURE_SEPARATOR = ",";

    private final String mRadWhereAccessionString;
    private final RadWhereDictation mRadWhereDictation;

    public RadWhereAccessionNumber(String radWhereAccessionNumber, List workflowItemIds) {
        mRadWhereAccessionString = radWhereAccessionNumber;
        mRadWhereDictation = RadWhereDictationImpl.createRadWhereDictation(workflowItemIds);
    }

    public String getRadWhereAccessionString() {
        return mRadWhereAccessionString;
    }

    public RadWhereDictation getRadWhereDictation() {
        return mRadWhereDictation;
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append("RadWhereAccessionNumber[")
            .append("mRadWhereAccessionNumber='")
            .append(mRadWhereAccessionString)
            .append('\'')
            .append(", mItemIds=")
            .append(mRadWhereDictation)
            .append(']')
            .toString();
    }

    /**
     * Compares by identity, not equals: an instance built by the constructor with the text -EMPTY-
     * and no ids still counts as fully resolved.
     */
    public boolean isFullyResolved() {
        for (Iterator it = NOT_FULLY_RESOLVED.iterator(); it.hasNext();) {
            RadWhereAccessionNumber notFullyResolved = (RadWhereAccessionNumber) it.next();
            if (this == notFullyResolved) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hashes the same two fields that equals compares, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mRadWhereDictation == null) ? 0 : mRadWhereDictation.hashCode());
        result =
            prime * result + ((mRadWhereAccessionString == null) ? 0 : mRadWhereAccessionString.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        RadWhereAccessionNumber other = (RadWhereAccessionNumber) obj;
        if (mRadWhereDictation == null) {
            if (other.mRadWhereDictation != null) {
                return false;
            }
        }
        else if (!mRadWhereDictation.equals(other.mRadWhereDictation)) {
            return false;
        }
        if (mRadWhereAccessionString == null) {
            if (other.mRadWhereAccessionString != null) {
                return false;
            }
        }
        else if (!mRadWhereAccessionString.equals(other.mRadWhereAccessionString)) {
            return false;
        }
        return true;
    }

}
