/*
 * Pairs each matching-rule type with a display label, the ALL type using an empty label.
 */
package com.syrobex.viewer.studyclassifiermatchingrules;

public enum MatchingRuleType {
	ALL(""),
    USD("USD"),
    PROCEDURE_CODE("Procedure Code"),
    STUDY_DESCRIPTION("Study Description");

    private final String label;

    private MatchingRuleType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Matches the constant name, not the label; unknown or null names yield null instead of an
     * exception.
     */
    public static MatchingRuleType lookup(String value) {
        try {
            return MatchingRuleType.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }
}
