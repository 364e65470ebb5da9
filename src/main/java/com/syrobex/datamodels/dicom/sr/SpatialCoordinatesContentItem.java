/*
 * Spatial coordinates content item: a shape kind plus a flat array of numbers, serialized as the
 * kind's string followed by one indexed value per array element.
 */
package com.syrobex.datamodels.dicom.sr;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.dicom.CodeSequence;

import java.util.List;

public class SpatialCoordinatesContentItem extends ContentItem {
    private final GraphicType mGraphicType;
    private final double[] mGraphicData;

    public SpatialCoordinatesContentItem(final CodeSequence conceptName, final RelationshipType relationshipType,
            final GraphicType graphicType, final double[] graphicData, final List content) {
        super(ValueType.SCOORD, conceptName, relationshipType, content);
        mGraphicType = graphicType;
        // The array is kept and later returned as the same instance, so changes a caller makes to
        // it affect what is serialized.
        mGraphicData = graphicData;
    }

    @Override
    public void addDicomAttributes(final DicomObject dicomObject) throws DicomException {
        dicomObject.set(1396, mGraphicType.getType());
        // Each number is stored at its own index under key 1395, so {10.0, 20.0} yields elements 0
        // and 1; an empty array writes no values.
        for (int i = 0; i < mGraphicData.length; i++) {
            dicomObject.set(1395, new Double(mGraphicData[i]), i);
        }
    }

    public GraphicType getGraphicType() {
        return mGraphicType;
    }

    public double[] getGraphicData() {
        return mGraphicData;
    }
}
