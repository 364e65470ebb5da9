package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

/**
 * Reads and writes linear measurements; one class serves as both reader and writer.
 */
public class LinearMeasurementCodec
	implements MeasurementReader, MeasurementWriter
{
	private static final String TOOL_NAME = "LinearMeasurementTool";

	public LinearMeasurementCodec()
	{
	}

	/**
	 * Fields are captured once here; each created measurement shares the same position,
	 * half-vector, text lines and reference.
	 */
	@Override
	public ImageFilter createFactory(MeasurementItem item)
		throws DicomException
	{
		final Coordinate4D position = item.getPosition();
		final Coordinate4D halfVector = item.getHalfVector();
		final String textLines[] = item.getTextLines();
		final Coordinate4D reference = item.getReference();
		// A measurement needs both position and half-vector; text lines and reference may be null.
		if (position != null && halfVector != null)
		{
			return new ImageFilter()
			{

				@Override
				public Measurement createMeasurement(ImageSeries series, ImageId imageId)
				{
					Measurement measurement =
						new LinearMeasurementTool(series, imageId, position, halfVector);
					measurement.setTextLines(textLines);
					measurement.setReference(reference);
					return measurement;
				}
			};
		}
		throw new DicomException("DICOM missing position or half-vector for item " + item.getName());
	}

	@Override
	public void writeMeasurement(MeasurementItem dicomItem, Measurement measurement)
		throws DicomException
	{
		// Only valid for LinearMeasurementTool; any other measurement type throws ClassCastException.
		LinearMeasurementTool linearMeasurement = (LinearMeasurementTool)measurement;
		dicomItem.setMeasurement("LinearMeasurementTool", measurement);
		dicomItem.setLabelPosition(linearMeasurement.getLabelPosition());
	}

	public static MeasurementToolDescriptor createDescriptor()
	{
		return new MeasurementToolDescriptor()
		{

			@Override
			public String getToolName()
			{
				return "LinearMeasurementTool";
			}

			@Override
			public MeasurementReader createReader()
			{
				return new LinearMeasurementCodec();
			}

			@Override
			public MeasurementWriter createWriter()
			{
				return new LinearMeasurementCodec();
			}

		};
	}

}
