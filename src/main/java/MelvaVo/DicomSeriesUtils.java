package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.util.List;

/**
 * Utility methods for handling DICOM files.
 * 
 */
public class DicomSeriesUtils {
	/**
	 * Checks if the {@code DicomObject} provided belongs to a supported format.
	 * 
	 * @param dicomObject The {@code DicomObject}.
	 * @return {@code true} if and only if the {@code DicomObject} provided is
	 *         of a supported format.
	 * @throws DicomException If a DICOM exception occurs.
	 */
	public static boolean isSupported(final DicomObject dicomObject)
			throws DicomException {
		// Each call builds a new AdvancedVisualizationBlock over the object and keeps nothing
		// between calls.
		return new AdvancedVisualizationBlock(dicomObject).isSupportedFormat();
	}

	/**
	 * Checks if the {@code DicomObject} provided contains a series UID.
	 * 
	 * @param dicomObject The {@code DicomObject}.
	 * @return {@code true} if and only if there is a series UID.
	 * @throws DicomException If a DICOM exception occurs.
	 */
	public static boolean hasSeriesUid(final DicomObject dicomObject)
			throws DicomException {
		// Only a null series UID counts as missing. An empty UID string counts as present.
		return new AdvancedVisualizationBlock(dicomObject).getSeriesUid() != null;
	}

	/**
	 * Returns the object extracted by the given {@code SeriesMatcher} from the
	 * first image of the first matching series on the {@code Viewer}.
	 * 
	 * @param viewer The {@code Viewer}.
	 * @param matcher The {@code SeriesMatcher}.
	 * @return The extracted {@code Object}, or {@code null} if no series matches.
	 */
	public static Object findMatch(Viewer viewer, SeriesMatcher matcher) {
		// Series are tried in list order, and only the first image (index 0) of each is tested.
		// The first match wins.
		for (SessionSeries series : (List<SessionSeries>) viewer.getModel().getSeriesList()) {
			// Index 0 must exist in every series on the list, because no size check comes first.
			ImageSeries firstImageSeries = series.getImageSeries(0);
			if (matcher.matches(firstImageSeries)) {
				return matcher.extract(firstImageSeries);
			}
		}
		return null;
	}

	/**
	 * Creates a {@code ResliceSource} from the {@code DicomObject} provided.
	 * 
	 * @param seriesIdentifier The identifier (i.e. name) of the series.
	 * @param dicomObject The {@code DicomObject} used to create the source.
	 * @return The {@code ResliceSource}.
	 * @throws DicomException If a DICOM exception occurs.
	 */
	public static ResliceSource createSource(
			String seriesIdentifier,
			DicomObject dicomObject)
					throws DicomException {
		AdvancedVisualizationBlock dicomReader = new AdvancedVisualizationBlock(dicomObject);
		String sopUid = dicomReader.getSopInstanceUid();
		String studyUid = dicomReader.getStudyUid();
		String frameUid = dicomReader.getFrameOfReferenceUid();
		// Only the SOP instance, study and frame-of-reference UIDs come from the object. The other
		// plan arguments are fixed.
		ReslicePlan reslicePlan = new ReslicePlan(null, null, sopUid, studyUid, frameUid, 0);
		return new ResliceSource(dicomObject, seriesIdentifier, reslicePlan);
	}

	/**
	 * Creates a {@code SeriesMatcher} by a given series UID.
	 * 
	 * @param seriesUid The series UID.
	 * @return The {@code SeriesMatcher}.
	 */
	public static SeriesMatcher bySeriesUid(final String seriesUid) {
		// Compares the header's UID against seriesUid with equals, so a null seriesUid never
		// matches. A null header UID throws NullPointerException.
		return new SeriesMatcher() {
			@Override
			public boolean matches(ImageSeries imageSeries) {
				return imageSeries.getSeriesHeader().getSeriesInstanceUid().equals(seriesUid);
			}
			@Override
			public Object extract(ImageSeries imageSeries) {
				// The extracted component is the ImageSeries itself.
				return asContext(imageSeries);
			}
			public ImageSeries asContext(ImageSeries imageSeries) {
				return imageSeries;
			}
		};
	}
}
