/*
 * Reads and writes series text annotations. createReader checks a stored item and returns a filter
 * that builds the annotation; handle writes an annotation back onto the item; createFactory
 * registers both roles under one type name.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

public class SeriesTextAnnotationHandler implements ReaderFactory, DataHandler {
	private static final String SERIES_TEXT_ANNOTATION_TYPE = "SeriesTextAnnotation";

	public SeriesTextAnnotationHandler() {
	}

	@Override
	public ImageFilter createReader(final MeasurementItem annotation) throws DicomException {
		final Coordinate4D position = annotation.getMarkupPosition();
		final String[] text = annotation.getText();

		// The check runs when the reader is made, so a bad item fails at once, naming its index,
		// rather than later when an image is created.
		if (position == null || text == null) {
			throw new DicomException("DICOM missing position or text for item " + annotation.getIndex());
		}

		return new ImageFilter() {

			@Override
			public Measurement createImage(ImageSeries context, ImageId id) {
				// The series and image id are ignored; each call builds a new annotation from the
				// captured position and text.
				return new SeriesTextAnnotation(position, text);
			}
		};
	}

	@Override
	public void handle(MeasurementItem annotation, Measurement result) throws DicomException {
		// The result must be a SeriesTextAnnotation. The text stored on the item comes from its
		// copyLines.
		SeriesTextAnnotation t = (SeriesTextAnnotation)result;
		annotation.setMarkup(SERIES_TEXT_ANNOTATION_TYPE, result);
		annotation.setText(t.copyLines());
	}

	public static PluginRegistration createFactory() {
		return new PluginRegistration() {

			@Override
			public String getName() {
				return SERIES_TEXT_ANNOTATION_TYPE;
			}

			@Override
			public ReaderFactory getReaderFactory() {
				return new SeriesTextAnnotationHandler();
			}

			@Override
			public DataHandler getResultHandler() {
				return new SeriesTextAnnotationHandler();
			}
		};
	}
}
