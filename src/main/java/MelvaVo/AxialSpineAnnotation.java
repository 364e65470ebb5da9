/*
 * Plugs an axial spine annotation into the reader and result-handler roles of a plugin.
 * createReader reads the annotation's markup position once and returns a filter that gives every
 * requested image a reference line at that position. handle stores the produced measurement back
 * on the annotation. factory registers the plugin under the same key used as the markup key, with
 * a new instance for each role.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

/** Builds DICOM annotations for axial views on spine studies. */
public class AxialSpineAnnotation implements ReaderFactory, DataHandler {

    private static final String ANNOTATION_KEY = "AxialSpineAnnotation";

    @Override
    public ImageFilter createReader(MeasurementItem annotation) throws DicomException {
        final Coordinate4D position = annotation.getMarkupPosition();
        // A missing position fails at reader creation, before any image is read; the message
        // carries the annotation index.
        if (position == null)
            throw new DicomException("DICOM missing position " + annotation.getIndex());

        return new ImageFilter() {
            @Override
            public Measurement createImage(ImageSeries series, ImageId imageId) {
                // Series and image id are ignored, so every image gets a line at the same captured
                // position.
                return new ReferenceLine(position);
            }
        };
    }

    @Override
    public void handle(MeasurementItem annotation, Measurement result) throws DicomException {
        // Uses the same key that factory returns as the plugin name.
        annotation.setMarkup(ANNOTATION_KEY, result);
    }

    public static PluginRegistration factory() {
        return new PluginRegistration() {
            @Override
            public String getName() {
                return ANNOTATION_KEY;
            }

            @Override
            public ReaderFactory getReaderFactory() {
                return new AxialSpineAnnotation();
            }

            @Override
            public DataHandler getResultHandler() {
                return new AxialSpineAnnotation();
            }
        };
    }
}
