/*
 * Static helpers that build ViewContext inspectors for series and images and answer questions
 * about them. The questions cover mammography view, tomosynthesis, whether a series has images and
 * whether it is fully stored locally. Inspectors come either from loaded SessionSeries images or
 * from DICOM objects read through DicomLoader. Single-image modalities are required where a header
 * is used, and images matched by the SOP class check are skipped.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.dicom.mammography.MammographyView;
import com.syrobex.datamodels.dicom.mammography.MammographyViewInspector;
import com.syrobex.lib.dicomtools.DefaultDicomObjectSupplier;
import com.syrobex.lib.dicomtools.DicomObjectSupplier;
import com.syrobex.lib.dicomtools.DicomObjectValueAccessor;
import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.dicomtools.SeriesSplittingPolicies;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.DicomSeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MammographyUtil
{
	public static MammographyView getMammographyView(ViewContext inspector)
	{
		ImageDicomValueAccessor middleValueAccessor = inspector.getMiddleValueAccessor();
		boolean isBreastTomosynthesis = MammographyViewInspector.isBreastTomosynthesis(middleValueAccessor);
		// Tomosynthesis always forces multivalued to false; otherwise ViewPositionMatch decides.
		boolean multivalued = isBreastTomosynthesis ? false : ViewPositionMatch.isMultiValued(inspector);
		return MammographyViewInspector.getMammographyView(middleValueAccessor, multivalued);
	}

	public static boolean isTomosynthesis(ImageSeries s)
	{
		ViewContext inspector = new ViewContext(s);
		ImageDicomValueAccessor valueAccessor = inspector.getMiddleValueAccessor();
		return MammographyViewInspector.isBreastTomosynthesis(valueAccessor);
	}

	public static List collectImages(KvCollectionAccess loader, SessionStudy s)
	{
		List imgs = Lists.newArrayList();
		// Filtering is applied to the study's series first, and only the remaining series
		// contribute entries, in series order.
		List series = StudyList.removeFiltered(s.getSeries(), true);
		for( Iterator i = series.iterator(); i.hasNext();)
		{
			SessionSeries ser = (SessionSeries)i.next();
			imgs.addAll(loader.getEntriesFor(ser));
		}
		return imgs;
	}

	private static ViewContext createInspector(DicomObject obj)
	{
		// The single object is wrapped in a one-element header, so the inspector always points at
		// image id 0.
		DicomSeriesHeader seriesHeader = new DicomSeriesHeader(DefaultDicomObjectSupplier.singletonList(obj));
		Modality mod = Modality.getInstance(seriesHeader.getSeriesModality());
		if( !isSingleImageModality(mod))
		{
			throw new IllegalArgumentException(
					"Can only create dataset inspectors for DicomSeriesHeaders of single-image dataset modalities.");
		}
		return new ViewContext(seriesHeader, new ImageId(0));
	}

	public static List getInspectors(SessionSeries series)
	{
		// Placeholder series are excluded by assertion only, which is active when assertions are
		// enabled.
		assert !StudyList.isPlaceholder(series);
		// Series that are not loaded, or whose modality has no images and whose reader is not a
		// key-image reader, yield the shared empty list.
		if( series.isLoaded() && hasImages(series))
		{
			List inspectors = Lists.newArrayList();
			for( int i = 0; i< series.getImageCount(); i++ )
			{
				ImageSeries ims = series.getImageSeries(i);
				DicomValueAccessor valueAccessor = ims.getSeriesHeader().getValueAccessor(ims.getSeriesImageId());
				// Images for which isNotSecondaryCapture is false are left out, so the result can
				// be shorter than the image count.
				if(isNotSecondaryCapture(valueAccessor))
				{
					inspectors.add(new ViewContext(ims));
				}
			}
			return CollectionUtilities.finalList(inspectors);
		}
		else
		{
			return Collections.EMPTY_LIST;
		}
	}

	/**
	 * Create a list of ViewContext objects from a SeriesHeader of a dataset of a single-image dataset modality.
	 */
	public static List createInspectors(SeriesHeader seriesHeader)
	{
		Modality modality = Modality.getInstance(seriesHeader.getSeriesModality());
		if( !isSingleImageModality(modality))
		{
			throw new IllegalArgumentException("Can only create dataset inspectors for "
					+ "SeriesHeaders of single-image datasets");
		}
		List list = Lists.newArrayList();
		for( Iterator i = seriesHeader.getImageIds().iterator(); i.hasNext();)
		{
			ImageId id = (ImageId)i.next();
			// One inspector per image id, in the header's order, with no SOP class filtering here.
			list.add(new ViewContext(seriesHeader, id));
		}
		return list;
	}

	public static boolean isNotSecondaryCapture(DicomValueAccessor vca)
	{
		return !matchesSopClass(4177, vca);
	}


	private static boolean matchesSopClass(int index, DicomValueAccessor vca)
	{
		String sopUid = getSopClassUid(index);
		// The element value read under 62 is compared with the UID the library returns for the
		// given index.
		return sopUid.equals(vca.getElementValue(62));
	}

	/**
	 * Get the SOP Class UID for a UID index; empty if it cannot be determined.
	 */	
	private static String getSopClassUid(int uid)
	{
		String uidName = "";
		try
		{
			// If the lookup throws, a warning is logged and the initial value is returned instead.
			uidName = JdtUtil.getUid(uid);
		}
		catch(DicomException e)
		{
			DebugUtilities.printWarning("Cannot determine SOP Class UID for UID tag " + uid + ": " + e.getMessage());
		}
		return uidName;
	}

	public static List getSeriesInspectors(SessionSeries series)
	{
		// A series that is not a single-image modality gets an empty list without reading anything
		// from DicomLoader.
		return !isSingleImageModality(series.getModality()) ? Collections.EMPTY_LIST
				: createInspectorsFromSuppliers(getDicomObjects(series));
	}

	public static List createInspectorsFromSuppliers(List objectSuppliers)
	{
		List persistenceViews = Lists.newArrayList();
		for( Iterator i = objectSuppliers.iterator(); i.hasNext();)
		{
			DicomObjectSupplier supplier = (DicomObjectSupplier)i.next();
			DicomObject obj = (DicomObject)supplier.get();
			// Objects rejected by the SOP class check are skipped. createInspector then checks
			// each remaining object's modality again and throws for any that is not single-image.
			if( isNotSecondaryCapture(new DicomObjectValueAccessor(obj)))
			{
				persistenceViews.add(createInspector(obj));
			}
		}
		return persistenceViews;
	}

	public static boolean isSingleImageModality(Modality mod)
	{
		return Modality.wantsSingleImageDatasets(mod, SeriesSplittingPolicies.newSeriesSplittingPolicy(false, false));
	}

	public static boolean hasImages(SessionSeries series)
	{
		return series.getModality().isModalityWithImages() || series.getReader() instanceof KeyImageSeriesReader;
	}

	public static boolean isStoredLocally(SessionSeries series)
	{
		String studyUid = series.getSeriesHeader().getStudyInstanceUid();
		String seriesUid = series.getSeriesHeader().getSeriesInstanceUid();
		boolean isFullyStored;
		try
		{
			// Stored locally means at least as many instances are held as the header lists: 12
			// local against 12 listed gives true, 10 against 12 gives false.
			isFullyStored = DicomLoader.countInstances(studyUid, seriesUid) >= series.getSeriesHeader().getSopInstances().size() ? true
					: false;
		}
		catch(IOException e)
		{
			DebugManager.getDefault().printWarning("Error determining if study is local storage: " + e.getMessage());
			// A read failure is logged and treated as not stored.
			isFullyStored = false;
		}
		return isFullyStored;
	}

	private static List getDicomObjects(SessionSeries series)
	{
		final String studyUid = series.getSeriesHeader().getStudyInstanceUid();
		final String seriesUid = series.getSeriesHeader().getSeriesInstanceUid();
		String errorContext = "Unable to get DicomObjects for study: " + studyUid + ", series: " + seriesUid;
		try
		{
			// Read and parse failures are both logged with the study and series UIDs and give an
			// empty list, so callers build no inspectors.
			List list = DicomLoader.readAllInstances(studyUid, seriesUid);
			return DefaultDicomObjectSupplier.transform(list);
		}
		catch(IOException e)
		{
			DebugManager.getDefault().printException(errorContext, e);
		}
		catch(DicomException e)
		{
			DebugManager.getDefault().printException(errorContext, e);
		}
		return Collections.emptyList();
	}
}
