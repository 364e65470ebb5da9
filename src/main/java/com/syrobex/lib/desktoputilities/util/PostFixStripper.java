package com.syrobex.lib.desktoputilities.util;

import StringUtilities.StringCheck;
import StringUtilities.StringSplit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Takes the site's post fixes off accession numbers and puts them back on, for dictation systems
 * that know an order by its accession number without the post fix.
 */
public class PostFixStripper {

    private final List mPostFixIds;

    /**
     * @param postFixIdentifiers the site's post fixes, separated by commas; blank for none
     */
    public PostFixStripper(String postFixIdentifiers) {
        // Blank gives an empty list, so nothing is stripped and applyPostFixes gives none.
        mPostFixIds = StringCheck.isStringBlank(postFixIdentifiers) ? new ArrayList()
                : StringSplit.split(postFixIdentifiers, ",", true, true);
    }

    public boolean hasPostFixIds() {
        return !mPostFixIds.isEmpty();
    }

    /**
     * @return the accession number without the first of the site's post fixes it ends with
     */
    public String stripPostFix(String accessionNumber) {
        // List order decides. With the post fixes "B" and "AB", "12AB" loses only "B" and becomes
        // "12A".
        for (Iterator it = mPostFixIds.iterator(); it.hasNext();) {
            String postFix = (String) it.next();
            // The length check keeps at least one character, so "B" alone stays "B".
            if (accessionNumber.endsWith(postFix) && accessionNumber.length() > postFix.length()) {
                return accessionNumber.substring(0, accessionNumber.length() - postFix.length());
            }
        }
        return accessionNumber;
    }

    public String[] stripPostFix(String[] accessionNumbers) {
        // Same length and order as the input.
        String[] stripped = new String[accessionNumbers.length];
        for (int i = 0; i < accessionNumbers.length; i++) {
            stripped[i] = stripPostFix(accessionNumbers[i]);
        }
        return stripped;
    }

    /**
     * @param postFix the order's own post fix, taken off when it is one of the site's
     */
    public String stripPostFix(String accessionNumber, String postFix) {
        // Unlike the one-argument form, this gives an empty string when the accession number
        // equals the post fix.
        if (!StringCheck.isStringBlank(postFix) && mPostFixIds.contains(postFix) && accessionNumber.endsWith(postFix)) {
            return accessionNumber.substring(0, accessionNumber.length() - postFix.length());
        }
        return accessionNumber;
    }

    /**
     * @return the accession number with each of the site's post fixes
     */
    public List<String> applyPostFixes(String accessionNumber) {
        List<String> postFixed = new ArrayList<String>();
        for (Iterator it = mPostFixIds.iterator(); it.hasNext();) {
            // One entry per post fix, in list order: "12" with "A" and "B" gives "12A" and "12B".
            postFixed.add(accessionNumber + it.next());
        }
        return postFixed;
    }
}
