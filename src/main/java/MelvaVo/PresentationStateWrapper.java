/*
 * Adapts a DICOM presentation state parser to ImageDisplayInfo by delegating each accessor to the
 * parser. The UID is the presentation state's own SOP instance UID, and the label is the first
 * referenced series instance UID. getOverlays flattens the renderable objects of every graphic
 * annotation item into one immutable list.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.dicompr.DicomPresentationStateParser;
import com.syrobex.lib.rendering.dicompr.GraphicAnnotationItem;

import java.util.List;

/**
 * Wrapper around {@link DicomPresentationStateParser} that implements {@link ImageDisplayInfo}
 * interface.  This provides access to the first image referenced in the presentation state, not
 * necessarily the same image being viewed.
 *
 */
public class PresentationStateWrapper implements ImageDisplayInfo {
    private final DicomPresentationStateParser parser;

    public PresentationStateWrapper(DicomPresentationStateParser parser) {
        // A null parser fails here with NullPointerException, so later calls can delegate without
        // checks.
        this.parser = Preconditions.checkNotNull(parser);
    }

    @Override
    public String getUid() {
        return parser.getSopInstanceUid();
    }

    @Override
    public String getLabel() {
        // The label is a series UID, not a human-readable name.
        return parser.getFirstReferencedSeriesInstanceUid();
    }

    @Override
    public ReferencedImageIdentifier getReferencedImage() {
        return parser.getFirstReferencedImageIdentifier();
    }

    @Override
    public DisplayParameters computeDisplayParameters(ImageDicomValueAccessor accessor) throws DicomException {
        // The parser's result is unwrapped to its DisplayParameters.
        return parser.getDisplayParameters(accessor).getDisplayParameters();
    }
    
    @Override
    public DisplayShutter getShutter() {
        return parser.getDisplayShutter();
    }

    @Override
    public ImmutableList getOverlays() throws DicomException {
        ImmutableList.Builder builder = ImmutableList.builder();
        // Overlays keep annotation-item order, and each item's objects stay in the order the
        // parser returns them.
        for (GraphicAnnotationItem item : (List<GraphicAnnotationItem>) parser.getDicomGraphicItems()) {
            builder.addAll(parser.getRenderableObjects(item.getItemNumber()));
        }
        return builder.build();
    }
}
