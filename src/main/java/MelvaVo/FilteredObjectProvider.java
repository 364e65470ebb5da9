/*
 * Wraps a DicomObjectProvider so that every object it returns passes through a fixed filter chain.
 * The chain runs the default strippers, then a tag updater chosen by series modality, then a
 * window-level updater, then the caller's strip filters. The two updaters hold the current image
 * id: getDicomObjectByUid resolves the SOP instance UID in the series header and points both at
 * that image before fetching through the chain.
 */
package MelvaVo;

import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomAttributeStripper;
import com.syrobex.lib.dicomtools.DicomObjectFilter;
import com.syrobex.lib.dicomtools.DicomObjectProvider;
import com.syrobex.lib.dicomtools.PrivateGroupStripper;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.ArrayList;
import java.util.List;

public class FilteredObjectProvider implements DicomObjectProvider {
	private final SeriesHeader seriesHeader;
	private final DicomTagUpdater modalityFilter;
	private final WindowLevelUpdater rulesFilter;
	private final DicomObjectFilter filter;

	public FilteredObjectProvider(SeriesHeader seriesHeader, DicomObjectProvider dicomObjects, ImageDisplayParameters imageParameters, List stripFilters) {
		this.seriesHeader = seriesHeader;

		modalityFilter = new DicomTagUpdater(this.seriesHeader, ResliceSeriesHeader.tagsForModality(this.seriesHeader.getSeriesModality()));
		rulesFilter = new WindowLevelUpdater(imageParameters);

		// The order added here is the order of the filter chain, so the caller's strip filters
		// come last.
		List filters = new ArrayList();
		addDefaultStrippers(filters);
		filters.add(modalityFilter);
		filters.add(rulesFilter);
		filters.addAll(stripFilters);

		filter = new DicomObjectFilter(dicomObjects, filters);
	}

	@Override
	public DicomObject getDicomObjectByUid(String sopInstanceUid) {
		ImageId imageId = seriesHeader.findImageId(sopInstanceUid, -1);
		// A UID unknown to the series header returns null without asking the wrapped provider.
		if (imageId == null) {
			return null;
		}
		// The image id set here stays in both updaters until the next lookup replaces it.
		modalityFilter.setImageId(imageId);
		rulesFilter.setImageId(imageId);
		return filter.getDicomObjectByUid(sopInstanceUid);	
	}
		
	/**
	 * Appends a private-group stripper and an attribute stripper, in that order, to the given
	 * list.
	 */
	public static void addDefaultStrippers(List filters) {
		filters.add(new PrivateGroupStripper(true));
		filters.add(new DicomAttributeStripper(123));
	}
}
