/*
 * Parses one presentation-state DICOM object once, at construction, and answers the CachedInstance
 * queries from that parse: referenced series, the SOP instance UIDs referenced per series,
 * creation date, manufacturer name and instance number. applyTo copies selected display parameters
 * from the presentation onto those images of a RenderContext's series that it references. It can
 * also gather the rendering constraints the presentation imposes.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.google.common.base.Optional;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.rendering.ColourmapParameters;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.dicompr.DicomPresentationStateParser;
import com.syrobex.lib.rendering.dicompr.DisplayParametersConstraints;
import com.syrobex.lib.rendering.dicompr.DisplayParametersParsingResult;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Transformer;

/**
 * A wrapper around a parsed presentation state and the DICOM object it was parsed from.
 */
public class CachedPresentationState implements CachedInstance
{
    /**
     * Maps a ReferencedImageIdentifier to its SOP instance UID; any other input type fails with
     * ClassCastException.
     */
    private static final Transformer SOP_INSTANCE_UID_EXTRACTOR = new Transformer()
    {
        @Override
        public Object transform(Object input)
        {
            return ((ReferencedImageIdentifier) input).getSopInstanceUid();
        }
    };

    private final String presentationSopInstanceUid;
    private final DicomPresentationStateParser parsedPresentation;
    private final DicomObject dicomObject;

    public CachedPresentationState(DicomObject dicomObject)
        throws DicomException
    {
        parsedPresentation = new DicomPresentationStateParser(dicomObject, false);
        // Kept for getParentUid and for applyTo's log messages.
        presentationSopInstanceUid = parsedPresentation.getSopInstanceUid();

        this.dicomObject = dicomObject;
    }


    @Override
    public List getReferences()
    {
        return parsedPresentation.getReferencedSeriesInstanceUids();
    }


    /**
     * @param seriesInstanceUid
     * @return sopInstanceUids
     */
    @Override
    public java.util.List getReferencesFor(String seriesInstanceUid)
    {

        List referencedImages = parsedPresentation.getReferencedImageIdentifiers(seriesInstanceUid);

        // Turns the series' referenced image identifiers into their SOP instance UIDs.
        return CollectionUtilities.collect(referencedImages, SOP_INSTANCE_UID_EXTRACTOR);
    }


    @Override
    public String getUid()
    {
        // The first referenced series UID serves as this instance's UID, while getParentUid gives
        // the presentation's own SOP instance UID.
        return parsedPresentation.getFirstReferencedSeriesInstanceUid();
    }


    @Override
    public String getParentUid()
    {
        return presentationSopInstanceUid;
    }


    @Override
    public Date getDate()
    {
        return parsedPresentation.getCreationDate();
    }


    @Override
    public void applyTo(RenderContext displayState, Set excludes, Optional customMappings)
        throws Exception
    {
        String seriesInstanceUid = displayState.getImage().getDataset().getSeriesUid();

        // Checked only when assertions are enabled.
        assert parsedPresentation.getReferencedSeriesInstanceUids().contains(seriesInstanceUid) : seriesInstanceUid + " is not part of parsed referenced series instance Uids";


        try {
            DebugUtilities.printDebug("Applying presentation SOP instance " + presentationSopInstanceUid);
            // Each tool in the set passed here selects parameters to copy.
            applyPresentation(displayState, parsedPresentation, excludes, customMappings);
        } catch (DicomException e) {
            // A DicomException is logged with both UIDs and rethrown; other exceptions pass up
            // without a log entry.
            DebugManager.getDefault().printException("Error applying presentation instance " + presentationSopInstanceUid + " to series " + seriesInstanceUid, e);

            throw (e);
        }
    }


    /**
     * Sets, on each image of the context that the presentation references, the parts of its
     * display parameters that the given tools name (window level, invert, flip, rotation, zoom,
     * pan, anchor point); the constraints met on the way go into the builder, when one is given.
     */
    private static void applyPresentation(RenderContext context, DicomPresentationStateParser presentation, Set tools,
        Optional constraints)
        throws DicomException
    {
        ImageSeries series = context.getImage();
        SeriesHeader header = series.getSeriesHeader();
        // The referenced SOP UIDs go into a HashSet so that each image's check is a hash lookup.
        Set referenced = new HashSet(CollectionUtilities.collect(
            presentation.getReferencedImageIdentifiers(header.getSeriesInstanceUid()), SOP_INSTANCE_UID_EXTRACTOR));
        for (Iterator i = series.getImageIds().iterator(); i.hasNext();)
        {
            ImageId id = (ImageId) i.next();
            if (!referenced.contains(header.getImageSopInstanceUid(id)))
            {
                continue;
            }
            // Parameters are derived per image from that image's own header values.
            DisplayParametersParsingResult result = presentation.getDisplayParameters(header.getValueAccessor(id));
            DisplayParameters from = result.getDisplayParameters();
            // Starting from a copy of the image's current parameters keeps every field whose tool
            // is not in the set.
            DisplayParameters to = new DisplayParameters(context.getDisplayParameters(id));
            if (tools.contains(ToolType.WINDOW_LEVEL))
            {
                // WINDOW_LEVEL takes the presentation's colourmap but keeps the current invert
                // flag. INVERT is checked after it and overrides that flag. So {WINDOW_LEVEL}
                // alone keeps the image's invert, while {WINDOW_LEVEL, INVERT} takes both from the
                // presentation. If the two blocks swapped places, the colourmap copy would undo
                // INVERT.
                boolean inverted = to.getColourmapParameters().isInverted();
                to.setColourmapParameters(new ColourmapParameters(from.getColourmapParameters()));
                to.getColourmapParameters().setInvert(inverted);
            }
            if (tools.contains(ToolType.INVERT))
            {
                to.getColourmapParameters().setInvert(from.getColourmapParameters().isInverted());
            }
            if (tools.contains(ToolType.FLIP))
            {
                to.setFlipX(from.getFlipX());
                to.setFlipY(from.getFlipY());
            }
            if (tools.contains(ToolType.ROTATION))
            {
                to.setRotationAngle(from.getRotationAngle());
            }
            if (tools.contains(ToolType.ZOOM))
            {
                // Zoom carries the screen aspect ratio along with the relative zoom factor.
                to.setRelativeZoomFactor(from.getRelativeZoomFactor());
                to.setScreenAspectRatio(from.getScreenAspectRatio());
            }
            if (tools.contains(ToolType.PAN))
            {
                to.setPan(from.getPanX(), from.getPanY());
            }
            if (tools.contains(ToolType.ANCHOR_POINT))
            {
                to.setAnchorPoint(from.getAnchorPoint());
            }
            context.setDisplayParameters(id, to);
            if (constraints.isPresent())
            {
                DisplayParametersConstraints met = result.getDisplayParametersConstraints();
                // The Optional must hold a DisplayParametersConstraintsBuilder, or the cast
                // throws.
                DisplayParametersConstraints.DisplayParametersConstraintsBuilder builder =
                    (DisplayParametersConstraints.DisplayParametersConstraintsBuilder) constraints.get();
                // Flags are only ever set true and never cleared. Over several images the builder
                // ends with a flag set when any referenced image met that constraint, for example
                // one of three images ignoring the modality LUT.
                if (met.isModalityLutIgnored())
                {
                    builder.setModalityLutIgnored(true);
                }
                if (met.isForcedScaleToFit())
                {
                    builder.setForcedScaleToFit(true);
                }
            }
        }
    }


    @Override
    public String getDescription()
    {
        String description = "";
        try {
            description = parsedPresentation.getManufacturerName();

        } catch (DicomException e) {
            DebugManager.getDefault().printException("Error obtaining the manufacturer name", e);
        }
        // A failed lookup is logged and gives an empty description.
        return description;
    }

    @Override
    public int getIndex()
    {
        try {
            return parsedPresentation.getInstanceNumber();
        } catch (DicomException e) {
        }
        // A DicomException is dropped silently and the index falls back to 0.
        return 0;
    }

    @Override
    public DicomObject getDicomObject()
    {
        return dicomObject;
    }

}
