/*
 * Static helpers that gather mammography images from steps, studies and series and locate an image
 * among others with the same view. imagesWithView keeps only images that MammographyUtil reports
 * as not secondary capture, and study-level calls first drop series removed by
 * StudyList.removeFiltered. viewPosition and nextSameView both compare the input image, by
 * identity, with the other images of its own dataset, matching views with equals.
 */
package MelvaVo;

import DataStructures.Pair;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.dicom.mammography.MammographyView;
import com.syrobex.datamodels.dicom.mammography.MammographyViewCode;

import java.util.List;

public final class MammographyViews {
	public static List getAllImages(RealizedStep realizedStep) {
		List result = Lists.newArrayList();
		// Collects the datasets of every monitor layout in the step, in layout order.
		for (MonitorLayout layout : (List<MonitorLayout>) realizedStep.getSteps()) {
			result.addAll(layout.getDatasets());
		}
		return result;
	}

	public static List<ImageSeries> flattenImages(List<SessionStudy> images) {
		List<ImageSeries> result = Lists.newArrayList();
		for (SessionStudy study : images) {
			result.addAll(imagesOf(study));
		}
		return result;
	}

	public static ImmutableList<ImageSeries> imagesOf(SessionStudy study) {
		if (study == null) {
			return ImmutableList.of();
		}
		// Series dropped by StudyList.removeFiltered contribute no images.
		ImmutableList<ImageSeries> images = imagesOfAll(StudyList.removeFiltered(study.getSeries(), true));
		return images;
	}

	public static ImmutableList<ImageSeries> imagesOfAll(List<SessionSeries> series) {
		ImmutableList.Builder<ImageSeries> images = ImmutableList.builder();
		for (SessionSeries series2 : series) {
			images.addAll(imagesWithView(series2));
		}
		return images.build();
	}

	public static List<ImageSeries> imagesWithView(SessionSeries series) {
		// A null or empty series gives an empty immutable list; otherwise the result is a new
		// mutable list.
		if (series == null || series.getImageCount() == 0) {
			return ImmutableList.of();
		}
		List<ImageSeries> result = Lists.newArrayList();

		final int size = series.getImageCount();
		for (int i = 0; i < size; ++i) {
			final ImageSeries image = series.getImageSeries(i);
			if (MammographyUtil.isNotSecondaryCapture(image.getSeriesHeader().getValueAccessor(image.getSeriesImageId()))) {
				result.add(image);
			}
		}
		return result;
	}

	public static Pair<Integer, Integer> viewPosition(ImageSeries inputImage) {
		// The input itself counts toward total, which starts at 1. For images A(CC), B(MLO), C(CC,
		// input), D(CC): A raises total to 2, B is skipped, C sets position to 2, D raises total
		// to 3, so the result is (2, 3). If the input is not found, position stays 1.
		int position = 1;
		int total = 1;
		MammographyView view = MammographyUtil.getMammographyView(new ViewContext(inputImage));
		// An unknown view always reports (1, 1) without scanning the dataset.
		if (view.getView() == MammographyViewCode.UNKNOWN) {
			return new Pair<Integer, Integer>(1,1);
		}

		for (ImageSeries image : imagesOfSeries(inputImage.getDataset())) {
			if (image == inputImage) {
				position = total;	
			} else if (view.equals(MammographyUtil.getMammographyView(new ViewContext(image)))) {
				total++;
			}
		}
		return new Pair<Integer, Integer>(position, total);
	}
	
	/**
	 * Returns the first same-view image whose frame index is greater than the input's series
	 * index; failing that, it wraps to the first same-view image, or gives null if there is none.
	 * Unlike viewPosition, unknown views are matched too.
	 */
	public static DatasetKey nextSameView(ImageSeries inputImage) {
		MammographyView view = MammographyUtil.getMammographyView(new ViewContext(inputImage));
		List<ImageSeries> images = imagesOfSeries(inputImage.getDataset());

		DatasetKey defaultSeries = null;
		for (ImageSeries image : images) {
			if (image == inputImage) {
				continue;
			}
			if (!view.equals(MammographyUtil.getMammographyView(new ViewContext(image)))) {
				continue;
			}
			if (defaultSeries == null) {
				defaultSeries = image.createSeriesHandle();
			}
			if (image.createSeriesHandle().getFrameIndex() > inputImage.getSeriesIndex()) {
				return image.createSeriesHandle();
			}
		}
		return defaultSeries;
	}

	/**
	 * A null series gives an empty list.
	 */
	private static List<ImageSeries> imagesOfSeries(SessionSeries series) {
		if (series == null) {
			return ImmutableList.of();
		}
		return imagesWithView(series);
		
	}

	/**
	 * Private so the class is used only through its static methods.
	 */
	private MammographyViews() { }
}
