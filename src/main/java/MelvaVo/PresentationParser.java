package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.imaging.transform.ImageGridTransform;
import com.syrobex.lib.rendering.dicompr.DicomPresentationStateParser;
import com.syrobex.lib.rendering.dicompr.GraphicAnnotationItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the viewer's markups back from a presentation state, the way PresentationStateWriter
 * stores them: each graphic annotation item that carries a markup type is turned into an
 * ImageFilter by the reader registered for that type (ViewerRegistry), and handed to the visitor
 * with the images it references, per referenced series, either as a series visit or as an image
 * visit. Graphic annotations without a markup type (plain presentation graphics) are skipped.
 */
public class PresentationParser {
    private static final int GRAPHIC_ANNOTATION_SEQUENCE = 1381;
    /** The private group the writer stores the markup elements under. */
    private static final int PRIVATE_ELEMENT_GROUP = 0x2001;

    private final DicomObject presentation;
    private final DicomPresentationStateParser parser;

    public PresentationParser(DicomObject presentation, boolean ignoreVersion) throws DicomException {
        this.presentation = presentation;
        this.parser = new DicomPresentationStateParser(presentation, ignoreVersion);
    }

    /**
     * Visits every markup; stops as soon as the visitor returns false. With seriesLevel the
     * markups go to visitSeries, otherwise to visitImage.
     */
    public void parse(PresentationVisitor visitor, boolean seriesLevel) throws DicomException {
        String softwareVersion = parser.getSoftwareVersion();
        for (Iterator it = parser.getDicomGraphicItems().iterator(); it.hasNext();) {
            GraphicAnnotationItem graphic = (GraphicAnnotationItem) it.next();
            MeasurementItem markup = new MeasurementItem(
                (DicomObject) presentation.get(GRAPHIC_ANNOTATION_SEQUENCE, graphic.getItemNumber()),
                graphic.getItemNumber(), PRIVATE_ELEMENT_GROUP);
            String type = markup.getMarkupType();
            ReaderFactory reader = (type == null) ? null : ViewerRegistry.getInstance().getReaderFactory(type);
            if (reader == null) {
                continue;
            }
            ImageFilter filter = reader.createReader(markup);
            ImageGridTransform transform = markup.getImageGridTransform();

            for (Iterator s = parser.getReferencedSeriesInstanceUids().iterator(); s.hasNext();) {
                String seriesUid = (String) s.next();
                List references = referencesIn(graphic.getReferencedImages(), parser.getReferencedImageIdentifiers(seriesUid));
                if (references.isEmpty()) {
                    continue;
                }
                boolean more = seriesLevel
                    ? visitor.visitSeries(seriesUid, references, filter, transform, softwareVersion, false)
                    : visitor.visitImage(references, filter, transform, softwareVersion, seriesUid);
                if (!more) {
                    return;
                }
            }
        }
    }

    /**
     * The images of one series that an annotation item applies to: those it references, or every
     * image of the series when it references none (it then applies to all images of the state).
     */
    private static List referencesIn(List itemReferences, List seriesReferences) {
        if (itemReferences.isEmpty()) {
            return seriesReferences;
        }
        List references = new ArrayList();
        for (Iterator it = itemReferences.iterator(); it.hasNext();) {
            Object reference = it.next();
            if (seriesReferences.contains(reference)) {
                references.add(reference);
            }
        }
        return references;
    }
}
