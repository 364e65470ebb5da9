/*
 * Links reformatted series into the viewer model and records them so that they can all be detached
 * later. associate gets association pairs from SeriesSetFactory. For each pair it adds the source
 * dataset and then the series to the model, and stores the series in associatedSeries.
 * unassociateAll drains that set: it clears viewports and removes each series first, and removes
 * the distinct source datasets afterwards.
 */
package MelvaVo;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.Sets;
import com.syrobex.lib.logging.DebugManager;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Based on a collection of fovia datasets, the FoviaDatasetAssociator associates FilterKind to a FoviaSourceDataset or series mapping.
 */
public class FoviaDatasetAssociator
{
	private final String datasetOwner;
	private final Viewer viewerContext;
	/**
	 * Holds every FilterKind passed through associateSeries; unassociateAll empties it as it walks
	 * it.
	 */
	@SuppressWarnings("unchecked")
	private final Set associatedSeries = Sets.newHashSet();
	
	public FoviaDatasetAssociator(String datasetOwner, Viewer viewerContext)
	{
		this.datasetOwner = datasetOwner;
		this.viewerContext = viewerContext;
	}

	@SuppressWarnings("unchecked")
	public void associate(ImmutableCollection datasets)
	{
		DebugManager.getDefault().printTrace("Associating " + datasets.size() + " Fovia datasets to " + datasetOwner);
		Set<AssociationResult> associations = SeriesSetFactory.buildSeriesSet(viewerContext, datasets, false);

		// An empty result throws IllegalStateException before the model is touched, because a
		// caller should only create this associator when there is something to associate.
		if (associations.isEmpty())
		{
			throw new IllegalStateException("There aren't any presentation states. The associator shouldn't have been created");
		}
		
		for(AssociationResult pair : associations)
		{
			FilterKind foviaSeries = (FilterKind)pair.getSeries();
			// The pair's source dataset goes into the model before associateSeries adds the
			// series' own dataset.
			viewerContext.getModel().addSeries(foviaSeries.getFoviaDataset().getDataset());
			associateSeries(pair);
		}
	}

	public void unassociateAll()
	{
		Set foviaSourceDatasets = Sets.newHashSet();
		// Entries are removed through the iterator so the set can shrink while it is walked.
		// Source datasets are gathered into a set, so a source shared by several series is removed
		// once, after all of its series are gone.
		for (Iterator iterator = associatedSeries.iterator(); iterator.hasNext();)
		{
			FilterKind series = (FilterKind)iterator.next();
			foviaSourceDatasets.add(series.getFoviaDataset());
			unlinkPresentationStates(series);
			viewerContext.getModel().removeSeries(series.getDataset());
			MprUtils.onResliceRemoved(viewerContext, series);
			DebugManager.getDefault().printTrace("Unassociated reformatted series: " + series.getSeriesHeader().getSeriesInstanceUid() + " from " + datasetOwner);
			iterator.remove();
		}
		
		for (Iterator iterator = foviaSourceDatasets.iterator(); iterator.hasNext();)
		{
			FoviaSourceDataset dataset = (FoviaSourceDataset)iterator.next();
			viewerContext.getModel().removeSeries(dataset.getDataset());
		}
	}
	
	private void unlinkPresentationStates(FilterKind foviaSeries)
	{
		ViewingArea imageSeries = viewerContext.getImageLayout();
		for (FilmBox viewport : (List<FilmBox>)imageSeries.getSeriesViews())
		{
			if (viewport.getSeries().getSeriesHeader().getSeriesInstanceUid().equals(foviaSeries.getSeriesHeader().getSeriesInstanceUid()))
			{
				// Any grid cell showing a series with the same instance UID is reset to the empty
				// key, and the cell keeps its display options.
				imageSeries.setSeriesKey(viewport.getGridIndex(), DatasetKey.empty, viewport.getDisplayOptions());
			}
		}
	}
	
	private void associateSeries(AssociationResult pair)
	{
		FilterKind foviaSeries = (FilterKind)pair.getSeries();
		if(viewerContext.getModel().addSeries(foviaSeries.getDataset()))
		{
			DebugManager.getDefault().printTrace("Associated reformatted series: " + foviaSeries.getSeriesHeader().getSeriesInstanceUid() + " to " + foviaSeries.getFoviaDataset().getSourceSeriesInstanceUid());
		}
		
		// For replacement pairs the series' dataset is released right after it is offered to the
		// model; the series is still tracked and registered.
		if (pair.isReplacement())
		{
			foviaSeries.getDataset().release();
		}
		associatedSeries.add(foviaSeries);
		MprUtils.registerReslice(viewerContext, foviaSeries);
	}

}
