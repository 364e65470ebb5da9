/*
 * Converts between stored measurement items and ellipse annotations, and registers itself as a
 * plugin under its type name. createReader reads the item's position, two vectors, text, text
 * offset and minimum length up front, and fails if any of the first four is missing. The filter it
 * returns builds a new annotation from those captured values on each call. handle writes an
 * annotation back into the item: the markup, the center and end as the two vectors, the minimum
 * length and the text.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

public class EllipseAnnotationCodec
	implements ReaderFactory, DataHandler
{
	private static final String ANNOTATION_TYPE = "EllipseAnnotation";

	public EllipseAnnotationCodec()
	{
	}

	public ImageFilter createReader(MeasurementItem ac)
		throws DicomException
	{
		final Coordinate4D position = ac.getMarkupPosition();
		final Coordinate4D vector1 = ac.getVector1();
		final Coordinate4D vector2 = ac.getVector2();
		final String text[] = ac.getText();
		final Coordinate4D offset = ac.getTextOffset();
		final double minimumLength = ac.getMinimumLength();
		if(position == null || vector1 == null || vector2 == null || text == null)
			throw new DicomException((new StringBuilder()).append("DICOM missing position, vector 1, vector 2, text for item ").append(ac.getIndex()).toString());
		return new ImageFilter() {

			public Measurement createImage(ImageSeries context, ImageId id)
			{
				return new EllipticalAnnotation(position, vector1, vector2, text, offset, minimumLength, null, true);
			}

		}
;
	}

	public void handle(MeasurementItem ac, Measurement renderResult)
		throws DicomException
	{
		EllipticalAnnotation ellipseAnnotation = (EllipticalAnnotation)renderResult;
		ac.setMarkup("EllipseAnnotation", renderResult);
		ac.setVector1(ellipseAnnotation.getCenter());
		ac.setVector2(ellipseAnnotation.getEnd());
		ac.setMinimumLength(ellipseAnnotation.getMinLength());
		ac.setText(ellipseAnnotation.getTextLines());
		// A null offset leaves the item's earlier text offset in place.
		if(ellipseAnnotation.getTextOffsetCopy() != null)
			ac.setTextOffset(ellipseAnnotation.getTextOffsetCopy());
	}

	public static PluginRegistration getDescriptor()
	{
		// Each getter returns a new codec; the codec holds no state, so the reader and the handler
		// need not be shared.
		return new PluginRegistration() {

			public String getName()
			{
				return "EllipseAnnotation";
			}

			public ReaderFactory getReaderFactory()
			{
				return new EllipseAnnotationCodec();
			}

			public DataHandler getResultHandler()
			{
				return new EllipseAnnotationCodec();
			}

		}
;
	}
}
