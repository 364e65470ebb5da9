/*
 * Converts elliptical measurements between measurement items and measurement objects. createReader
 * checks an item's values and captures them in an ImageFilter that builds the measurement for a
 * given series and image. handle writes a measurement's axes and minimum length back into an item.
 * createDescriptor registers the tool under its name, with a new handler for each role.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

/**
 * Reads and writes elliptical measurements: the centre, the two axes and the minimum length, with
 * the label lines and their offset; one class serves as both reader and writer.
 */
public class EllipseMeasurementToolHandler
	implements ReaderFactory, DataHandler
{
	/**
	 * Used both as the markup tool name written into items and as the plugin's registered name,
	 * tying the two together.
	 */
	private static final String TOOL_NAME = "EllipseMeasurementTool";

	@Override
	public ImageFilter createReader(MeasurementItem item)
		throws DicomException
	{
		final Coordinate4D position = item.getMarkupPosition();
		final Coordinate4D axis1 = item.getVector1();
		final Coordinate4D axis2 = item.getVector2();
		final double minimumLength = item.getMinimumLength();
		final String textLines[] = item.getText();
		final Coordinate4D reference = item.getTextOffset();
		// Position and both axes are checked when the reader is made, so a bad item fails before
		// any image is built; text and offset are passed on unchecked.
		if (position == null || axis1 == null || axis2 == null)
		{
			throw new DicomException("DICOM missing position, vector 1 or vector 2 for item " + item.getIndex());
		}
		return new ImageFilter()
		{
			@Override
			public Measurement createImage(ImageSeries series, ImageId imageId)
			{
				EllipseMeasurementTool measurement =
					new EllipseMeasurementTool(series, imageId, position, axis1, axis2, minimumLength);
				measurement.setLabelLines(textLines);
				measurement.setAnchorPoint(reference);
				return measurement;
			}
		};
	}

	@Override
	public void handle(MeasurementItem dicomItem, Measurement measurement)
		throws DicomException
	{
		// The cast expects an ellipse; any other measurement type throws ClassCastException here.
		EllipseMeasurementTool ellipse = (EllipseMeasurementTool) measurement;
		dicomItem.setMarkup(TOOL_NAME, measurement);
		dicomItem.setVector1(ellipse.getAxis1());
		dicomItem.setVector2(ellipse.getAxis2());
		dicomItem.setMinimumLength(ellipse.getMinLength());
	}

	public static PluginRegistration createDescriptor()
	{
		return new PluginRegistration()
		{
			@Override
			public String getName()
			{
				return TOOL_NAME;
			}

			@Override
			public ReaderFactory getReaderFactory()
			{
				// The handler keeps no instance state, so a new one per call behaves the same as a
				// shared one.
				return new EllipseMeasurementToolHandler();
			}

			@Override
			public DataHandler getResultHandler()
			{
				return new EllipseMeasurementToolHandler();
			}
		};
	}
}
