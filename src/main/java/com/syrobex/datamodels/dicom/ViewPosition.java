/*
 * Lists View Position values, each with a readable description, and maps text to them; the DICOM
 * string is the constant name itself.
 */
package com.syrobex.datamodels.dicom;

import DataStructures.CollectionUtilities;

import java.util.Collection;

/**
 * An enumeration of values possible for the View Position dicom tag.
 */
public enum ViewPosition {
    AP("Anterior/Posterior"), PA("Posterior/Anterior"), LL("Left Lateral"), RL("Right Lateral"), RLD(
            "Right Lateral Decubitus"), LLD("Left Lateral Decubitus"), RLO("Right Lateral Oblique"), LLO(
            "Left Lateral Oblique"), LATERAL("Lateral"), OBLIQUE("Oblique"), DECUBITUS("Decubitus"), UNKNOWN("Unknown");

    private final String mDescription;

    private ViewPosition(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDicomString() {
        return name();
    }

    /**
     * Only the first eight constants are DICOM defined terms; LATERAL, OBLIQUE, DECUBITUS and
     * UNKNOWN are left out. A new list is built on each call.
     */
    public static Collection dicomDefinedTerms() {
        return CollectionUtilities.finalList(new ViewPosition[] { AP, PA, LL, RL, RLD, LLD, RLO, LLO });
    }

    public static ViewPosition lookupDicomDefinedTerm(String value) {
        ViewPosition result = lookup(value);
        if (dicomDefinedTerms().contains(result)) {
            return result;
        } else {
            // this is either a non dicom defined term like LATERAL or invalid
            return UNKNOWN;
        }
    }

    /**
     * Matching ignores case, so "pa" gives PA; null or unmatched text gives UNKNOWN rather than an
     * exception.
     */
    public static ViewPosition lookup(String value) {
        if (value == null) { return UNKNOWN; }
        try {
            return valueOf(value.toUpperCase());
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }

    }
}
