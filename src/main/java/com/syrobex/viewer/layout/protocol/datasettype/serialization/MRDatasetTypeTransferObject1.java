/*
 * Converts an MRDatasetType to and from a storable form. Orientation, contrast and each MR view
 * modifier are kept as names next to the match. readResolve looks each name up again to build a
 * new MRDatasetType, and returns ImageDatasetType.INSTANCE instead if any stored name no longer
 * resolves. modifierNames and modifiersFromNames handle the two directions of the modifier
 * conversion.
 */
package com.syrobex.viewer.layout.protocol.datasettype.serialization;

import MelvaVo.ImageDatasetType;
import DataModels.SearchFramework.Match;

import MelvaVo.MRDatasetType;

import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.lib.serialization.protocol.UnsupportedObjectUtils;
import com.syrobex.viewer.layout.protocol.datasettype.ContrastPresence;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;
import com.syrobex.viewer.layout.protocol.datasettype.MRViewModifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class MRDatasetTypeTransferObject1 {
    private String mViewOrientation;
    private String mContrastPresence;
    /**
     * Holds MRViewModifier enum names in the source's iteration order; a null value in stored data
     * reads back as no modifiers.
     */
    private Collection mModifiers;
    private Match mMatch;

    /**
     * Default constructor required for de-serialization.
     */
    public MRDatasetTypeTransferObject1() {

    }

    public MRDatasetTypeTransferObject1(MRDatasetType dataSetType) {
        mMatch = new Match(dataSetType.getDicomMatch());
        ViewOrientation viewOrientation = dataSetType.getOrientation();
        mViewOrientation = (viewOrientation == null) ? null : viewOrientation.getOrientationName();
        ContrastPresence contrastPresence = dataSetType.getContrastPresence();
        mContrastPresence = (contrastPresence == null) ? null : contrastPresence.name();
        mModifiers = modifierNames(dataSetType.getModifiers());
    }

    public DatasetType readResolve() {
        final ViewOrientation orientation = (mViewOrientation == null) ? null : ViewOrientation.getEnum(mViewOrientation);
        final ContrastPresence presence = (mContrastPresence == null) ? null : ContrastPresence.lookup(mContrastPresence);
        // modifiersFromNames returns an empty list for null input and null if any name is unknown,
        // so only the second case triggers the fallback below.
        final Collection modifiers = modifiersFromNames(mModifiers);

        if (UnsupportedObjectUtils.isSpecifiedButMissing(mViewOrientation, orientation)
                || UnsupportedObjectUtils.isSpecifiedButMissing(mContrastPresence, presence)
                || UnsupportedObjectUtils.isMissing(modifiers)) {
            return ImageDatasetType.INSTANCE;
        }

        return new MRDatasetType(mMatch, orientation, presence, modifiers);
    }

    private static Collection modifierNames(Collection modifiers) {
        List list = new ArrayList();
        // Every element is cast to MRViewModifier, so a collection holding any other type fails
        // here.
        for (Iterator iterator = modifiers.iterator(); iterator.hasNext();) {
            MRViewModifier type = (MRViewModifier) iterator.next();
            list.add(type.name());
        }
        return list;
    }

    private static Collection modifiersFromNames(Collection names) {
        List list = new ArrayList();
        if (names == null) {
            return list;
        }
        for (Iterator i = names.iterator(); i.hasNext();) {
            String name = (String) i.next();
            MRViewModifier item = MRViewModifier.lookup(name);
            if (item == null) {
                // A single unknown name discards the whole list; for example ["FLAIR", "T3"]
                // returns null rather than [FLAIR], because lookup gives null for T3.
                return null;
            }
            list.add(item);
        }
        return list;
    }

}
