/*
 * Captures a ViewPositionMatch's label and DICOM match expression together with its positions. The
 * constructor rejects any match expecting ViewPosition.UNKNOWN before storing anything.
 * readResolve widens a lone stored position to its whole view direction.
 */
package com.syrobex.viewer.layout.protocol.datasettype.serialization;

import MelvaVo.ImageDatasetType;
import DataModels.SearchFramework.Match;

import MelvaVo.ViewPositionMatch;

import com.syrobex.datamodels.dicom.ViewPosition;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;
import com.syrobex.viewer.layout.protocol.manager.vieweditor.xray.ViewDirection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Transfer form of an ViewPositionMatch: view positions are stored as DICOM strings and turned back
 * into a dataset type by readResolve.
 */
public class XRayDatasetTypeTransferObject1
{
    public XRayDatasetTypeTransferObject1()
    {
        super();
    }

    public XRayDatasetTypeTransferObject1(ViewPositionMatch datasetType)
    {
        if (datasetType.getExpectedPositions().contains(ViewPosition.UNKNOWN))
        {
            throw new IllegalArgumentException("Cannot serialize XRayDatasetTypes with ViewPosition.UNKNOWN");
        }

        mLabel = datasetType.getLabel();
        mMatchExpression = new Match(datasetType.getDicomMatch());

        // The raw cast assumes the set holds only ViewPosition values; each is kept as its DICOM
        // string.
        for (ViewPosition pos : (Set<ViewPosition>) datasetType.getExpectedPositions())
        {
            mViewPositions.add(pos.getDicomString());
        }

    }

    /**
     * Rebuilds the dataset type; any stored string that looks up to UNKNOWN makes the whole entry
     * an ImageDatasetType rather than a partial set.
     */
    public DatasetType readResolve()
    {
        // Strings that look up to the same position collapse into one entry here.
        Set<ViewPosition> viewPositions = new HashSet<ViewPosition>();
        for (Object viewPositionString : mViewPositions)
        {
            viewPositions.add(ViewPosition.lookup((String) viewPositionString));
        }

        if (viewPositions.contains(ViewPosition.UNKNOWN))
        {
            return ImageDatasetType.INSTANCE;
        }

        // Only exactly one position is widened: one listed in ViewDirection.PA_AP's positions
        // becomes that whole set, else one in LAT's set becomes LAT's, and one in neither stays
        // alone.
        if (viewPositions.size() == 1)
        {
            ViewPosition pos = viewPositions.iterator().next();

            // PA_AP is tested first, so a position listed in both directions expands to PA_AP.
            if (ViewDirection.PA_AP.getViewPositions().contains(pos))
            {
                viewPositions = ViewDirection.PA_AP.getViewPositions();
            }
            else if (ViewDirection.LAT.getViewPositions().contains(pos))
            {
                viewPositions = ViewDirection.LAT.getViewPositions();
            }
        }

        return new ViewPositionMatch(mLabel, mMatchExpression, viewPositions);
    }

    private List<Object> mViewPositions = new ArrayList<Object>();

    private Match mMatchExpression;
    private String mLabel;
}
