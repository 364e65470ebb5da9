/*
 * Converts a SeriesMatchResult to and from a storable form. The constructor keeps the match, slice
 * thickness and window level as objects but flattens orientation and contrast to their names.
 * readResolve looks those names up again and builds a new SeriesMatchResult, or returns
 * ImageDatasetType.INSTANCE when any stored criterion cannot be restored.
 */
package com.syrobex.viewer.layout.protocol.datasettype.serialization;

import MelvaVo.ImageDatasetType;
import DataModels.SearchFramework.Match;

import MelvaVo.SeriesMatchResult;

import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.lib.serialization.protocol.UnsupportedObjectUtils;
import com.syrobex.viewer.layout.protocol.ViewWindowLevel;
import com.syrobex.viewer.layout.protocol.datasettype.ContrastPresence;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetTypeSliceThickness;

public class CTDatasetTypeTransferObject1 {
    /**
     * Orientation name from getOrientationName, or null when the source had no orientation; null
     * here means no criterion at all, not an unrecognised one.
     */
    private String mViewOrientation;
    private String mContrastPresence;
    /**
     * Kept as the object itself rather than a name; it can be the MISSING constant, which
     * readResolve checks by identity.
     */
    private DatasetTypeSliceThickness mSliceThickness;
    private Match mMatch;
    private ViewWindowLevel mWindowLevel;

    /**
     * Default constructor required for de-serialization.
     */
    public CTDatasetTypeTransferObject1() {

    }

    public CTDatasetTypeTransferObject1(SeriesMatchResult dataSetType) {
        mMatch = new Match(dataSetType.getDicomMatch());
        ViewOrientation viewOrientation = dataSetType.getOrientation();
        mViewOrientation = (viewOrientation == null) ? null : viewOrientation.getOrientationName();
        ContrastPresence contrastPresence = dataSetType.getContrast();
        mContrastPresence = (contrastPresence == null) ? null : contrastPresence.name();
        mSliceThickness = dataSetType.getThickness();
        mWindowLevel = dataSetType.getWindowLevel();
    }

    public DatasetType readResolve() {
        // Each enum is resolved only when a name was stored, so a null field stays null and never
        // counts as unrecognised; for example "WITH_CONTRAST" resolves to WITH_CONTRAST, while any
        // other non-null name makes ContrastPresence.lookup return null.
        final ViewOrientation orientation = (mViewOrientation == null) ? null : ViewOrientation.getEnum(mViewOrientation);
        final ContrastPresence presence = (mContrastPresence == null) ? null : ContrastPresence.lookup(mContrastPresence);

        // A value that was stored but is no longer recognised turns the whole type into
        // ImageDatasetType instead of quietly dropping that criterion.
        if (UnsupportedObjectUtils.isSpecifiedButMissing(mViewOrientation, orientation)
                || UnsupportedObjectUtils.isSpecifiedButMissing(mContrastPresence, presence)
                || (mSliceThickness == DatasetTypeSliceThickness.MISSING)) {
            return ImageDatasetType.INSTANCE;
        }

        // Every criterion is either resolved or absent as null here, so the stored match and
        // window level are passed through unchanged.
        return new SeriesMatchResult(mMatch, orientation, presence, mSliceThickness, mWindowLevel);
    }
}
