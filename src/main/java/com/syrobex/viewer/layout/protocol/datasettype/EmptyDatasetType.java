package com.syrobex.viewer.layout.protocol.datasettype;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;

import MelvaVo.SeriesInfo;
import MelvaVo.ViewContext;

import java.util.Collection;

/**
 * A single-value enum keeps exactly one instance, which also survives serialization as the same
 * object.
 */
public enum EmptyDatasetType implements DatasetType {
    INSTANCE;

    /**
     * Never matches any series.
     * 
     * @param hanging
     *            The hanging to which the series belongs.
     * @param groups
     *            The groups in the hanging.
     * @param seriesInfo
     *            The series to be put to the test.
     * @param ignoreContextCriteria
     *            Whether to ignore the context-sensitive criteria defined for this type.
     * @return Always false.
     */
    @Override
    public boolean matches(ViewContext hanging, Collection groups, SeriesInfo seriesInfo, boolean ignoreContextCriteria) {
        return false;
    }

    /**
     * @return A short label appropriate for use in a user interface.
     */
    @Override
    public String getLabel() {
        // A single space rather than an empty string, unlike makeViewOptionsLabel.
        return " ";
    }

    /**
     * @return A short label suitable for describing just the type of view independent of options, appropriate for use
     *         in a user interface.
     */
    @Override
    public String getViewTypeLabel() {
        return getLabel();
    }

    /**
     * @return A Match object that defines the criteria to build this type.
     */
    @Override
    public Match getDicomMatch() {
        // A Match over an empty clause is built on each call, so callers may change it freely.
        return new Match(new Clause());
    }

    /**
     * Returns an empty label regardless of the specified options.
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
     * @return An empty string.
     */
    @Override
    public String makeViewOptionsLabel(String orientationLabel, String contrastPresenceLabel,
            String thicknessLabel, String viewModifiersLabel,
            String viewOptionalModifiersLabel) {
        return "";
    }

    /**
     * @return Weight used for sorting. higher matching weight means more specific match.
     */
    @Override
    public int getMatchingWeight() {
        // The lowest weight, so any type with a positive weight sorts ahead of this one.
        return 0;
    }
}
