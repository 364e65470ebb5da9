/*
 * Converts between DICOM measurement items and linear measurement tools in both directions.
 * createReader reads the item's position, half-vector, text and text offset once. It returns a
 * filter that builds a LinearMeasurementTool for each series and image it is given. handle writes
 * a tool back into an item, and createDescriptor registers the codec under the tool's name.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

public class LinearMeasurementCodec
	implements ReaderFactory, DataHandler
{
	private static final String TOOL_NAME = "LinearMeasurementTool";

	public LinearMeasurementCodec()
	{
	}

	@Override
	public ImageFilter createReader(MeasurementItem item)
		throws DicomException
	{
		final Coordinate4D position = item.getMarkupPosition();
		final Coordinate4D halfVector = item.getHalfVector();
		final String textLines[] = item.getText();
		final Coordinate4D reference = item.getTextOffset();
		// Position and half-vector are required to build the tool; the text lines and text offset
		// are passed on even when null.
		if (position != null && halfVector != null)
		{
			return new ImageFilter()
			{

				@Override
				public Measurement createImage(ImageSeries series, ImageId imageId)
				{
					LinearMeasurementTool measurement =
						new LinearMeasurementTool(series, imageId, position, halfVector);
					measurement.setLabelLines(textLines);
					measurement.setAnchorPoint(reference);
					return measurement;
				}
			};
		}
		throw new DicomException("DICOM missing position or half-vector for item " + item.getIndex());
	}

	@Override
	public void handle(MeasurementItem dicomItem, Measurement measurement)
		throws DicomException
	{
		// Only valid for LinearMeasurementTool; any other measurement type throws ClassCastException.
		LinearMeasurementTool linearMeasurement = (LinearMeasurementTool)measurement;
		// Stores the markup under the tool name, then the half-vector read from the cast tool.
		dicomItem.setMarkup("LinearMeasurementTool", measurement);
		dicomItem.setHalfVector(linearMeasurement.getHalfVector());
	}

	public static PluginRegistration createDescriptor()
	{
		// Each getter returns a new codec, so the reader factory and the result handler are
		// separate instances.
		return new PluginRegistration()
		{

			@Override
			public String getName()
			{
				return "LinearMeasurementTool";
			}

			@Override
			public ReaderFactory getReaderFactory()
			{
				return new LinearMeasurementCodec();
			}

			@Override
			public DataHandler getResultHandler()
			{
				return new LinearMeasurementCodec();
			}

		};
	}

}
