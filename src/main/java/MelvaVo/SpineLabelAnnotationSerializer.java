/*
 * Converts spine label measurement items to SpineLabelAnnotation objects and back. Reading
 * validates the position, offsets and single label text up front and returns a filter that builds
 * the annotation when asked. The filter picks the two-offset form when a sagittal offset exists.
 * Handling writes the annotation's label name and offsets back onto the item, and the descriptor
 * registers this type under one fixed name with a new serializer for each role.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

public class SpineLabelAnnotationSerializer implements ReaderFactory, DataHandler {

    private static final String SPINE_LABEL_TYPE = "SpineLabelAnnotation";

    @Override
    public ImageFilter createReader(MeasurementItem ac) throws DicomException {
        Coordinate4D position = ac.getMarkupPosition();
        String[] text = ac.getText();
        Coordinate4D textOffset = ac.getTextOffset();
        Coordinate4D sagittalOffset = ac.getSagittalTextOffset();
        Coordinate4D defaultOffset = ac.getDefaultTextOffset();
        SpineLabel label = SpineLabelSet.findLabel(text[0]);
        // Validation runs when the reader is created, so a bad item fails before any image is
        // requested.
        validateSpineLabel(ac.getIndex(), position, text, textOffset, sagittalOffset, defaultOffset, label);

        return new ImageFilter() {

            @Override
			public Measurement createImage(ImageSeries context, ImageId imageId) {
                // Validation allows only both offsets null or both set. Both null uses the single
                // textOffset constructor; both set uses the sagittal and default offsets.
                if (sagittalOffset == null) {
                    return new SpineLabelAnnotation(position, label, textOffset);
                }
                else {
                    return new SpineLabelAnnotation(position, label, sagittalOffset, defaultOffset);
                }
            }

        };
    }

    private void validateSpineLabel(int index, Coordinate4D position,
            String[] text, Coordinate4D textOffset, Coordinate4D sagittalOffset,
            Coordinate4D defaultOffset, SpineLabel label) throws DicomException {
        if (position == null || textOffset == null) {
            throw new DicomException("DICOM missing position or label offset " + index);
        }
        // sagittal and default offsets must be either both present or both absent
        if ((sagittalOffset == null && defaultOffset != null) || (sagittalOffset != null && defaultOffset == null)) {
            throw new DicomException("DICOM missing position or label offset " + index);
        }
        // Exactly one text string is required, and it must not resolve to NULL_LABEL.
        if (text.length != 1 || label == SpineLabelSet.NULL_LABEL) {
            throw new DicomException("DICOM spine annotation text label is not a recognized spine label: "
                    + text + " " + index);
        }
    }

    @Override
    public void handle(MeasurementItem ac, Measurement renderResult) throws DicomException {
        // The cast means any Measurement not of type SpineLabelAnnotation throws
        // ClassCastException.
        SpineLabelAnnotation spineLabelAnnotation = (SpineLabelAnnotation) renderResult;

        // Writes back the same fields createReader reads; the sagittal and default offsets are
        // stored as the annotation returns them.
        ac.setMarkup(SPINE_LABEL_TYPE, renderResult);
        ac.setText(new String[] { spineLabelAnnotation.getSpineLabelState().getName() });
        ac.setTextOffset(spineLabelAnnotation.getLabelAnchor());
        ac.setSagittalTextOffset(spineLabelAnnotation.getSagittalOffset());
        ac.setDefaultTextOffset(spineLabelAnnotation.getDefaultOffset());
    }

    /**
     * Each role gets its own new instance; the class has no instance fields, so any instance
     * behaves the same.
     */
    public static PluginRegistration createDescriptor() {
        return new PluginRegistration() {

                @Override
                public String getName() {
                    return SPINE_LABEL_TYPE;
                }

                @Override
                public ReaderFactory getReaderFactory() {
                    return new SpineLabelAnnotationSerializer();
                }

                @Override
                public DataHandler getResultHandler() {
                    return new SpineLabelAnnotationSerializer();
                }

            };
    }

}
