package com.syrobex.viewer.layout.protocol.datasettype;

import DataModels.SearchFramework.Match;

import MelvaVo.SeriesInfo;
import MelvaVo.ViewContext;

import java.util.Collection;

/**
 * Implementations are compared with equals and hashCode, so both must be defined over the fields
 * that decide what a type matches.
 */
public interface DatasetType {
    /**
     * @return A short label appropriate for use in a user interface.
     */
    String getLabel();

    /**
     * @return A short label suitable for describing just the type of view independent of options, appropriate for use
     *         in a user interface.
     */
    String getViewTypeLabel();

    /**
     * Returns a label describing the list of specified options.
     * 
     * @param orientationLabel
     *            A user interface label for the view orientation or null for none.
     * @param contrastPresenceLabel
     *            A user interface label for the contrast presence or null for none.
     * @param thicknessLabel
     *            A user interface label for the slice thickness or null for none.
     * @param viewModifiersLabel
     *            A user interface label for the view modifiers or null for none.
     * @param viewOptionalModifiersLabel
     *            A user interface label for the view optional modifiers or null for none.
     * @return A label describing the list of specified options.
     */
    String makeViewOptionsLabel(String orientationLabel, String contrastPresenceLabel, String thicknessLabel,
            String viewModifiersLabel, String viewOptionalModifiersLabel);

    /**
     * @return A Match object that defines the criteria to build this type.
     */
    Match getDicomMatch();

    /**
     * Tests whether a given series meets the defined criteria for this type.
     * 
     * @param hanging
     *            The hanging to which the series belongs.
     * @param groups
     *            The groups in the hanging.
     * @param seriesInfo
     *            The series to be put to the test.
     * @param ignoreContextCriteria
     *            Whether to ignore the context-sensitive criteria defined for this type.
     * @return Whether or not the series matches the criteria of this dataset type or kind.
     */
    boolean matches(ViewContext hanging, Collection groups, SeriesInfo seriesInfo, boolean ignoreContextCriteria);

    /**
     * @return Weight used for sorting. higher matching weight means more specific match.
     */
    int getMatchingWeight();

    /**
     * @return A hashcode generated from the fields that define this object.
     */
    @Override
    int hashCode();

    /**
     * @param o
     *            The object to compare this dataset type against.
     * @return Whether the object is another dataset type with the same attributes as this one.
     */
    @Override
    boolean equals(Object o);
}
