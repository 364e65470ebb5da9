/*
 * Picks the fusion presentation states out of the data models passed to either load method and
 * starts a SeriesLocationFinder on them. As results arrive, each SeriesLocation is filed under the
 * study instance UID of its key. The map is kept across loads and entries are only ever added.
 * getPresentationStates looks it up by study UID and gives an empty list for a study that has
 * nothing stored. The started finder is returned as the Cancellable for the load.
 */
package MelvaVo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.SeriesType;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the fusion presentation states among the loaded data models and records their locations by study
 */
public class FusionPresentationLoader implements ViewerLoader
{
	/**
	 * Keys are study instance UIDs, not request names; each value is the set of locations found
	 * for that study.
	 */
	private final Map requestsByName;// Map< String, Set<SeriesLocation>>

	public FusionPresentationLoader()
	{
		requestsByName = Maps.newHashMap();
	}

	@Override
	public Cancellable load(final Viewer mainFrame, final LoadRequestType priority, final List primaryDataModels, final List fallbackDataModels)
	{
		// Only the primary data models are searched; the fallback list is ignored.
		return startLoad(primaryDataModels);
	}

	@Override
	public Cancellable load(final Viewer frame, final List current, final List results)
	{
		return startLoad(current);
	}

	public Collection getPresentationStates(final String requestName)
	{
		final Collection results;

		results = (Collection) requestsByName.get(requestName);
		if(results == null)
		{
			return Collections.emptyList();
		}

		// The stored set itself is returned, so locations that arrive later for the same study
		// also show up in a collection already handed out.
		return results;
	}

	private Cancellable startLoad(final List current)
	{
		final List request;
		final SeriesLocationFinder nameTokenizer;

		request = filterFusionStates(current);
		nameTokenizer = new SeriesLocationFinder(request, createResultCallback(request));
		nameTokenizer.start();

		return nameTokenizer;
	}

	private List filterFusionStates(final List current)
	{
		final List headers;

		headers = Lists.newArrayList();
		for(DataModel header : (List<DataModel>) current)
		{
			if(isFusionPresentation(new DataModelSeriesHeader(header)))
			{
				headers.add(header);
			}
		}

		return headers;
	}

	private ResultCallback createResultCallback(final List request)
	{
		return new ResultCallback()
		{
			@Override
			public Cancellable onResults(final Map results)
			{
				for(StudySeriesKey current : (Set<StudySeriesKey>) results.keySet())
				{
					final Object value;

					value = results.get(current);
					// Results that are not a SeriesLocation are skipped.
					if(value instanceof SeriesLocation)
					{
						storeResult(current, (SeriesLocation) value);
					}
				}

				// No follow-up work is started, so there is nothing to cancel.
				return null;
			}
		};
	}

	private void storeResult(final StudySeriesKey source, final SeriesLocation entry)
	{
		Set repository;
		final String path;

		path = source.getStudyInstanceUid();
		repository = (Set) requestsByName.get(path);
		// The set for a study is created with its first result; because it is a set, a location
		// equal to one already held is not added twice.
		if(repository == null)
		{
			repository = Sets.newHashSet();
			requestsByName.put(path, repository);
		}

		repository.add(entry);
	}

	/**
	 * predicate function used to determine if the given series is a fusion
	 * presentation state or not
	 * 
	 * @param series
	 *            the series to check
	 * @return true, if it is a fusion presentation
	 */
	private boolean isFusionPresentation(final DataModelSeriesHeader series)
	{
		// The series type is tried first; otherwise the series must pass both the modality check
		// and the description check below.
		if(series.getSeriesType() == SeriesType.CIS_FUSION_PRESENTATION_STATE)
		{
			return true;
		}

		{// check modality to ensure it is a presentation state
			final String modality;

			// An absent modality reads as an empty string, which never matches the presentation
			// state modality.
			modality = series.getElementValueString(81, "");
			if(!Modality.PR.getModalityString().equals(modality))
			{
				return false;
			}
		}

		{// check the series descriptionField to ensure it is a fusion presentation state
			final String humanDescription;
			final String firstSegment;

			// The description must, after upper-casing and trimming, read exactly "IMAGE FUSION
			// PRESENTATION" before its first colon, e.g. "Image Fusion Presentation : CT" passes
			// but "Fusion: x" does not.
			humanDescription = series.getElementValueString(97, "");
			firstSegment = getFirstSegment(humanDescription);
			if(!firstSegment.equals("IMAGE FUSION PRESENTATION"))
			{
				return false;
			}
		}

		return true;
	}

	private String getFirstSegment(final String description)
	{
		final String upperCase;
		final String[] segments;

		if(description == null)
		{
			return "";
		}

		upperCase = description.toUpperCase();
		// String.split drops trailing empty strings, so a description of just ":" yields an empty
		// array; the length check then returns "".
		segments = upperCase.split(":");
		if(segments.length > 0)
		{
			return segments[0].trim();
		}

		return "";
	}
}
