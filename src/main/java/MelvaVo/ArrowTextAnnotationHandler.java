/*
 * Converts between a stored measurement item and an ArrowTextAnnotation, in both directions.
 * createReader returns a filter that builds the annotation from the item's position, half-vector,
 * text lines and text offset. handle writes an annotation's type name, vector, text and offset
 * back onto an item. createType registers the type under its name and gives a new handler for each
 * role.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

public class ArrowTextAnnotationHandler implements ReaderFactory, DataHandler
{	private static final String TYPE_NAME = "ArrowTextAnnotation"; 

	public ImageFilter createReader(MeasurementItem Item) throws DicomException {
		final Coordinate4D Position = Item.getMarkupPosition();
		final Coordinate4D HalfVector = Item.getHalfVector();
		final String[] Text = Item.getText();
		final Coordinate4D TextOffset = Item.getTextOffset();
		// The filter is returned only when all four values are present. If any is null, a
		// DicomException naming the item index is thrown. The context and image id passed to
		// createImage are not used.
		if (Position != null && HalfVector != null && Text != null && TextOffset != null) {
			ImageFilter Img = new ImageFilter() {
				public Measurement createImage(ImageSeries Context, ImageId ID) {
					return new ArrowTextAnnotation(Position,HalfVector,Text,TextOffset,null);
				}
			};
			return Img;
		}
		throw new DicomException("DICOM missing position, half-vector, text or text offset for item "+Item.getIndex());
	}

	public void handle(MeasurementItem Ac, Measurement Result) throws DicomException {
		// Result must be an ArrowTextAnnotation, or this cast throws ClassCastException.
		ArrowTextAnnotation Img = (ArrowTextAnnotation) Result;
		Ac.setMarkup(TYPE_NAME,Result);
		Ac.setHalfVector(Img.getVector());
		Ac.setText(Img.getTextLines());
		Ac.setTextOffset(Img.getTextOffset());
	}
	
	public static PluginRegistration createType() {
		return new PluginRegistration() {

			public String getName() {
				return TYPE_NAME;
			}

			public ReaderFactory getReaderFactory() {
				return new ArrowTextAnnotationHandler();
			}

			public DataHandler getResultHandler() {
				return new ArrowTextAnnotationHandler();
			}
		};
	}

}
