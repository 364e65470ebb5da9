/*
 * Holds one accession number string, with a static helper that turns a list of these holders into
 * an immutable list of their strings.
 */
package com.syrobex.rwl.integration.powerscribe.bidirectional.com32server;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

public class PowerscribeAccessionNumber {

    private static final Function ACCESSION_NUMBER_EXTRACTOR = new Function<PowerscribeAccessionNumber, String>() {
        @Override
        public String apply(final PowerscribeAccessionNumber input) {
            return input.getAccessionNumber();
        }
    };

    private final String mAccessionNumber;

    public PowerscribeAccessionNumber(String accessionNumber) {
        mAccessionNumber = accessionNumber;
    }

    public String getAccessionNumber() {
        return mAccessionNumber;
    }

    @Override
    public String toString() {
        return "PowerscribeAccessionNumber [mAccessionNumber=" + mAccessionNumber + "]";
    }

    /**
     * Lists.transform gives a lazy view that calls the extractor per element, and copyOf reads it
     * once into a fixed snapshot; because ImmutableList rejects nulls, a holder whose string is
     * null makes this throw NullPointerException.
     */
    public static ImmutableList extractAllAccessionNumbers(final List accessions) {
        return ImmutableList.copyOf(Lists.transform(accessions, ACCESSION_NUMBER_EXTRACTOR));
    }

}
