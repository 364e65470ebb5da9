/*
 * Lists the six relevancy choices, each with a preference value for storage, a label shown in the
 * combo and returned by toString, and an HTML description used as a tooltip. lookup turns a stored
 * preference value back into an option.
 */
package com.syrobex.rwl.relevancy;

public enum PriorRelevancyOption {

    //@formatter:off
    BODY_PART_RELEVANT("BODY PART",
    		"Same Body Part",
            "<htmL>Two orders are relevant if they have at least one body part in common.</html>"),
    BODYPART_AND_MODALITY_RELEVANT("BODY PART AND MODALITY",
    		"Same Body Part and Modality",
    		"<htmL>Two orders are relevant if they have at least one body part and<br> one normalized modality in common.</html>"),    
    MODALITY_RELEVANT("MODALITY", "Same Modality",
    		"<htmL>Two orders are relevant if they have at least one normalized modality in common.</html>"),
    PROCEDURE_CODE_RELEVANT("PROCEDURE CODE", "Same Procedure Code",
    		"<htmL>Two orders are relevant if they have at least one normalized procedure code in common.</html>"),
    ALL_RELEVANT("ALL", "All", "<htmL>Set all prior orders as relevant.</html>"),
    NONE_RELEVANT("NONE", "None", "<htmL>Set no prior orders as relevant.</html>");
    //@formatter:on

    private final String mPrefValue;
    private final String mLabel;
    private final String mDescription;

    PriorRelevancyOption(final String prefValue, final String label, final String description) {
        mPrefValue = prefValue;
        mLabel = label;
        mDescription = description;
    }

    public String getPrefValue() {
        return mPrefValue;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLabel() {
        return mLabel;
    }

    @Override
    public String toString() {
        return getLabel();
    }

    /**
     * Exact, case-sensitive match on the preference value; anything unmatched, including null,
     * falls back to BODY_PART_RELEVANT. Example: MODALITY gives MODALITY_RELEVANT, while modality
     * gives BODY_PART_RELEVANT.
     */
    public static PriorRelevancyOption lookup(final String value) {
        for (final PriorRelevancyOption option : PriorRelevancyOption.values()) {
            if (option.getPrefValue().equals(value)) {
                return option;
            }
        }
        return BODY_PART_RELEVANT;
    }
}
