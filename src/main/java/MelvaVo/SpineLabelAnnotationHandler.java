/*
 * Converts stored spine label annotations into LabelRecord measurements and writes them back.
 * createReader checks the markup's position and text, looks the text up in SpineLabelSet and
 * returns an ImageFilter that builds a LabelRecord. handle stores a LabelRecord under the
 * SpineLabelTextAnnotation type, with its state name as the only text entry. createFactory
 * registers this class as both the reader factory and the result handler, with a new instance for
 * each.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.util.Arrays;

public class SpineLabelAnnotationHandler implements ReaderFactory, DataHandler {

    private static final String ANNOTATION_TYPE_NAME = "SpineLabelTextAnnotation";

    @Override
    public ImageFilter createReader(MeasurementItem markupAnnotation) throws DicomException {
        final Coordinate4D position = markupAnnotation.getMarkupPosition();
        final String[] text = markupAnnotation.getText();
        // Only the first text entry is looked up; validateLabel then rejects any array that does
        // not hold exactly one entry.
        final SpineLabel label = SpineLabelSet.findLabel(text[0]);

        validateLabel(markupAnnotation.getIndex(), position, text, label);

        return new ImageFilter() {
            @Override
            public Measurement createImage(ImageSeries host, ImageId id) {
                return new LabelRecord(position, label);
            }
        };
    }

    private void validateLabel(int textIndex, Coordinate4D position, String[] text, SpineLabel label) throws DicomException {
        if (position == null) {
            throw new DicomException("DICOM missing label position " + textIndex);
        }
        // Rejects a text array that does not have exactly one entry, or one whose label resolved
        // to SpineLabelSet.NULL_LABEL; the index in the message identifies which annotation
        // failed.
        if (text.length != 1 || label == SpineLabelSet.NULL_LABEL) {
            throw new DicomException("DICOM spine annotation text label is not a recognized spine label: " + Arrays.toString(text) + " " + textIndex);
        }
    }

    @Override
    public void handle(MeasurementItem markup, Measurement result) throws DicomException {
        // result must be a LabelRecord; any other Measurement fails this cast.
        final LabelRecord label = (LabelRecord) result;
        markup.setMarkup(ANNOTATION_TYPE_NAME, result);
        markup.setText(new String[] {
            label.getSpineLabelState().getName()
        });
    }

    public static PluginRegistration createFactory() {
        return new PluginRegistration() {
            @Override
            public String getName() {
                return ANNOTATION_TYPE_NAME;
            }

            @Override
            public ReaderFactory getReaderFactory() {
                return new SpineLabelAnnotationHandler();
            }

            @Override
            public DataHandler getResultHandler() {
                return new SpineLabelAnnotationHandler();
            }
        };
    }

}
