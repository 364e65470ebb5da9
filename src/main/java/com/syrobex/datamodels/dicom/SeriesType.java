/*
 * Enumerates the series categories and groups them with fixed lists. Three kinds are presentation
 * states, and only the fusion kind among them is hidden. NOT_CALCULATED and UNKNOWN count as not
 * known. lookup maps a stored name back to a constant.
 */
package com.syrobex.datamodels.dicom;

import com.google.common.collect.ImmutableList;

/**
 * Defines various types of series that may have special handling necessary.
 * These series types should not be extended.
 */
public enum SeriesType {
    NOT_CALCULATED,
    IMS_KEY_IMAGE,
    IMS_TEACHING_FILE,
    IMS_PRESENTATION_STATE,
    THIRD_PARTY_PRESENTATION_STATE,
    CIS_FUSION_PRESENTATION_STATE,
    UNKNOWN;
    
    private static final ImmutableList PRESENTATION_TYPES = ImmutableList
            .of(IMS_PRESENTATION_STATE, THIRD_PARTY_PRESENTATION_STATE, CIS_FUSION_PRESENTATION_STATE);
    
    private static final ImmutableList HIDDEN_PRESENTATION_TYPES = ImmutableList.of(CIS_FUSION_PRESENTATION_STATE);
    
    private static final ImmutableList UNKNOWN_TYPES = ImmutableList.of(NOT_CALCULATED, UNKNOWN);
    
    public boolean isPresentationState() {
        return PRESENTATION_TYPES.contains(this);
    }
    
    public boolean isHiddenPresentationState() {
        return HIDDEN_PRESENTATION_TYPES.contains(this);
    }
    
    public boolean isVisiblePresentationState() {
        return isPresentationState() && !isHiddenPresentationState();
    }
    
    public boolean isKnown() {
        return !UNKNOWN_TYPES.contains(this);
    }
    
    /**
     * A null name means no type was computed and gives NOT_CALCULATED. A non-null name that
     * matches no constant exactly gives UNKNOWN instead of throwing, because valueOf is
     * case-sensitive.
     */
    public static SeriesType lookup(String name) {
        if (name == null) { return NOT_CALCULATED; }
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }
}
