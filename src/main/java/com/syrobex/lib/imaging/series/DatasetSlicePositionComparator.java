package com.syrobex.lib.imaging.series;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.LinePositionComparator;
import com.syrobex.lib.imaging.transform.ParametricLine;

import java.util.List;

import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.comparators.TransformingComparator;

@SuppressWarnings("serial")
public class DatasetSlicePositionComparator extends TransformingComparator {

	public interface ImageOriginProvider {
		public Coordinate4D getImageOriginWorld(ImageId imageId);
	}

	/**
	 * Sorts image ids by the displacement of their world origins along a line derived from the
	 * first one or two images of the list.
	 */
	public DatasetSlicePositionComparator(SeriesHeader seriesHeader, List imageIds, ImageOriginProvider imageOriginProvider) {
		super(createImageIdToOriginTransformer(imageOriginProvider), new LinePositionComparator(computeSortLine(seriesHeader, imageIds)));
	}


	private static Transformer createImageIdToOriginTransformer(final ImageOriginProvider imageOriginProvider) {
		return new Transformer() {
			public Object transform(Object imageIdObj) {
				ImageId imageId = (ImageId) imageIdObj;
				return imageOriginProvider.getImageOriginWorld(imageId);
			}
		};
	}

	public static ParametricLine computeSortLine(SeriesHeader seriesHeader, ImageId imageId) {

		Coordinate4D imageOriginCoord = SeriesHeaderUtils.getPosition(seriesHeader, imageId);
		Coordinate4D imageOriginNormalCoord = SeriesHeaderUtils.getNormalVector(seriesHeader, imageId);

		// Falls back to the origin and the Z vector so a header without position or normal data
		// still yields a usable line.
		return new ParametricLine((imageOriginCoord == null) ? Coordinate4D.ZERO_COORD : imageOriginCoord,
			(imageOriginNormalCoord == null) ? Coordinate4D.Z_VECTOR : imageOriginNormalCoord);
	}

	public static ParametricLine computeSortLine(SeriesHeader seriesHeader, ImageId firstImage, ImageId secondImage) {

		ParametricLine defaultLine = computeSortLine(seriesHeader, firstImage);
		// Element 430 is read as an int with 0 as the default, so two images missing it count as
		// equal indices and keep the first slice's line.
		int firstIndex = seriesHeader.getElementValueInt(firstImage, 430, 0);
		int secondIndex = seriesHeader.getElementValueInt(secondImage, 430, 0);

		// indices same, so just keep the line of the first slice
		if (firstIndex == secondIndex) {
			return defaultLine;
		}

		Coordinate4D imageOriginCoord = SeriesHeaderUtils.getPosition(seriesHeader, secondImage);

		// true if comparing secondImage to sortLine results in negative displacement
		boolean slicePositionNegative = defaultLine.computeDisplacement((imageOriginCoord == null) ? Coordinate4D.ZERO_COORD : imageOriginCoord) < 0;

		// true if the index of secondImage is smaller than the index of firstImage
		boolean indexSmallerNegative = secondIndex < firstIndex;

		// Keep the line when both agree: a lower index lies behind the first slice, or a higher
		// index lies ahead of it.
		if (slicePositionNegative == indexSmallerNegative) {
			return defaultLine;
		}

		// if displacement from sortLine of second image is along the same axis as the increasing index, but negative,
		// then the image has been flipped along the sort axis.  Use reverse line so displacements match indices.
		return defaultLine.getReverseLine();
	}

	/**
	 * Expects at least one id; an empty list throws from get(0). Only the first two images decide
	 * the sort direction.
	 */
	public static ParametricLine computeSortLine(SeriesHeader seriesHeader, List imageIds) {

		ImageId firstImage = (ImageId)imageIds.get(0);

		if (imageIds.size() == 1) {
			return computeSortLine(seriesHeader, firstImage);
		}

		return computeSortLine(seriesHeader, firstImage, (ImageId)imageIds.get(1));
	}
}
