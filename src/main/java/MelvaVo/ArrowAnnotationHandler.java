/*
 * Builds arrow measurements from markup items and writes each result back to its item.
 * createReader reads the position and half-vector once and captures them in a filter that makes a
 * new ArrowAnnotation on each call. handle stores the result under the arrow name and copies the
 * annotation's vector back into the item. createRegistration gives out a fresh handler for each
 * role.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

public class ArrowAnnotationHandler implements ReaderFactory, DataHandler {

	private static final String ARROW_NAME = "ArrowAnnotation";

	@Override
	public ImageFilter createReader(MeasurementItem markupAnnotation) throws DicomException {
		final Coordinate4D position = markupAnnotation.getMarkupPosition();
		final Coordinate4D halfVector = markupAnnotation.getHalfVector();
		// Both values are checked here, so a missing one fails when the reader is built rather
		// than on each image.
		if (position == null || halfVector == null) {
			throw new DicomException("DICOM missing position or half-vector for item " + markupAnnotation.getIndex());
		}
		return new ImageFilter() {
			@Override
			public Measurement createImage(ImageSeries imageContext, ImageId imageID) {
				ArrowAnnotation arrowAnnotation = new ArrowAnnotation(position, halfVector);
				return arrowAnnotation;
			}

		};
	}

	@Override
	public void handle(MeasurementItem markupAnnotation, Measurement result) throws DicomException {
		// This assumes result came from the filter built in createReader; any other Measurement
		// fails the cast.
		ArrowAnnotation arrowAnnotation = (ArrowAnnotation) result;
		markupAnnotation.setMarkup(ARROW_NAME, result);
		markupAnnotation.setHalfVector(arrowAnnotation.getVector());
	}

	public static PluginRegistration createRegistration() {
		return new PluginRegistration() {
			@Override
			public String getName() {
				return ARROW_NAME;
			}

			@Override
			public ReaderFactory getReaderFactory() {
				// The handler has no fields, so a new instance per role shares no state with the
				// other.
				return new ArrowAnnotationHandler();
			}

			@Override
			public DataHandler getResultHandler() {
				return new ArrowAnnotationHandler();
			}
		};
	}

}
