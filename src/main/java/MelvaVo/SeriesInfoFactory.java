/*
 * Builds an ImageSlot describing a series: its image count, and the rows and columns the header
 * gives for the first image. The frame count is the highest component count over all images.
 * Missing header values become a J2cProtocolException.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;

import java.util.List;

public class SeriesInfoFactory
{
	public static ImageSlot create(SeriesHeader seriesHeader, List<ImageId> imagesOfSeries)
	throws J2cProtocolException
	{
		int columns;
		int rows;
		try
		{
			// Requires a non-empty list; get(0) on an empty one throws IndexOutOfBoundsException,
			// which is not caught here.
			ImageId firstImage = imagesOfSeries.get(0);
			columns = seriesHeader.getImageColumns(firstImage.getSeriesHeaderIndex());

			rows = seriesHeader.getImageRows(firstImage.getSeriesHeaderIndex());
		}
		catch (SeriesHeaderMissingValueException e)
		{
			J2cProtocolException ex = new J2cProtocolException("Parse error in SeriesHeader.ish file: expected value: " + e.toString());

			// Copies the header exception's stack trace so the thrown exception points at the
			// failed header read.
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
		return new ImageSlot(imagesOfSeries.size(), rows, columns, maxNumberOfFrames(seriesHeader, imagesOfSeries));
	}

	private static int maxNumberOfFrames(SeriesHeader seriesHeader, List<ImageId> images)
	{
		// Starts at 1, so a series whose images all report 0 or fewer components still gets one
		// frame.
		int maxNumberOfFrames = 1;

		for (ImageId imageId : images)
		{
			int componentCount = DicomPixelUtils.getComponentCount(seriesHeader, imageId);

			if (componentCount > maxNumberOfFrames)
				maxNumberOfFrames = componentCount;
		}
		return maxNumberOfFrames;
	}
}
