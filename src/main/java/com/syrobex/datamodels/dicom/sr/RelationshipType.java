/*
 * Enumerates the relationship kinds between content items, each paired with the spaced string form
 * written during serialization, and keeps a string-to-constant map so lookup can parse that form.
 */
package com.syrobex.datamodels.dicom.sr;

import java.util.HashMap;
import java.util.Map;

public enum RelationshipType {
    CONTAINS("CONTAINS"),
    HAS_PROPERTIES("HAS PROPERTIES"),
    R_HAS_PROPERTIES("R HAS PROPERTIES"),
    HAS_OBS_CONTEXT("HAS OBS CONTEXT"),
    HAS_ACQ_CONTEXT("HAS ACQ CONTEXT"),
    INFERRED_FROM("INFERRED FROM"),
    R_INFERRED_FROM("R INFERRED FROM"),
    SELECTED_FROM("SELECTED FROM"),
    R_SELECTED_FROM("R SELECTED FROM"),
    HAS_CONCEPT_MOD("HAS CONCEPT MOD");

    private final String mRelationship;
    /**
     * No initializer allowed here: the constants register during enum construction, ahead of any
     * static initializer, which would otherwise reset the map to empty.
     */
    private static Map mTypesByRelationship;

    private RelationshipType(final String relationship) {
        mRelationship = relationship;
        register(this);
    }

    public String getRelationship() {
        return mRelationship;
    }

    /**
     * Matches the spaced form, so "HAS PROPERTIES" gives HAS_PROPERTIES while "HAS_PROPERTIES"
     * gives null.
     */
    public static RelationshipType lookup(final String relationship) {
        return (RelationshipType) mTypesByRelationship.get(relationship);
    }

    /**
     * True only for the three R_ variants; a null argument gives false.
     */
    public static boolean isByReference(final RelationshipType relationshipType) {
        return relationshipType == R_INFERRED_FROM || relationshipType == R_SELECTED_FROM
                || relationshipType == R_HAS_PROPERTIES;
    }

    private static void register(final RelationshipType relationshipType) {
        if (mTypesByRelationship == null) {
            mTypesByRelationship = new HashMap<String, RelationshipType>();
        }
        mTypesByRelationship.put(relationshipType.getRelationship(), relationshipType);
    }
}
