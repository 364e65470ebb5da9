/*
 * Static helpers for mammography protocols and views. createProtocol turns each row into a step
 * with a ProtocolStepBuilder made for the given orientation, passes the steps through
 * CollectionUtilities.filterOut, and wraps the result in a CompositeStepProtocol. collectViews
 * reads each study's images through MammographyUtil and merges their view keys across studies into
 * one ordered set. verifyView throws IllegalArgumentException when a step definition differs from
 * the expected layout.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.mammography.MammographyView;
import com.syrobex.datamodels.dicom.mammography.MammographyViewCode;
import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class MammographyViewUtil
{
	public static void verifyView(
		LayoutType expectedLayout,
		ProtocolStepDefinition def)
	{
		// Compared with equals, so the layout type's equals decides a match.
		if (!def.getDefinition().equals(expectedLayout))
		{
			throw new IllegalArgumentException(
				"Expected " + expectedLayout + "but found " + def.getDefinition());
		} 
	} 

	public static CompositeStepProtocol createProtocol(
		List mammoRows,
		AnatomicalOrientation protocolType,
		int initialStudyRow)
	{
		final List filteredSteps = filterViews(mammoRows, protocolType, initialStudyRow);
		return new CompositeStepProtocol(filteredSteps);
	} 

	private static List filterViews(
		List mammoRows,
		AnatomicalOrientation protocolType,
		int initialStudyRow)
	{
		// One builder serves every row of this call.
		final ProtocolStepBuilder builder = ProtocolStepBuilder.create(protocolType);

		List resolvedViews = new ArrayList();
		for (Iterator itr = mammoRows.iterator(); itr.hasNext(); )
		{
			KeyedSet keyedCell = (KeyedSet)itr.next();

			// Each row's step is built with the same initialStudyRow.
			resolvedViews.add(builder.createStep(keyedCell, initialStudyRow));
		} 

		return CollectionUtilities.filterOut(resolvedViews, null);
	} 

	/**
	 * Merges the views of every study. LinkedHashSet keeps first-seen order and collapses entries
	 * that MammographyViewChronologyKey treats as equal.
	 */
	public static LinkedHashSet collectViews(List studyList, KvCollectionAccess db)
	{
		LinkedHashSet results = new LinkedHashSet();
		for (Iterator studies = studyList.iterator(); studies.hasNext(); )
		{
			SessionStudy study = (SessionStudy)studies.next();
			final LinkedHashSet views = collectViewsForSeries(study, db);
			// Example: studies yielding keys {A, B} and {B, C} merge to {A, B, C}, with B keeping
			// its place from the first study.
			results.addAll(views);
		} 
		return results;
	} 

	public static LinkedHashSet collectViewsForSeries(SessionStudy study, KvCollectionAccess db)
	{
		final List viewContainer = MammographyUtil.collectImages(db, study);
		final LinkedHashSet views = toViewSet(viewContainer);
		return views;
	} 

	private static LinkedHashSet toViewSet(List imageViews)
	{
		LinkedHashSet result = new LinkedHashSet();
		for (Iterator images = imageViews.iterator(); images.hasNext(); )
		{
			ViewContext image = (ViewContext)images.next();
			final MammographyView view = MammographyUtil.getMammographyView(image);
			// Images with an UNKNOWN view code are skipped. Every kept entry is tagged
			// PriorKeys.CURRENT.
			if (view.getView() != MammographyViewCode.UNKNOWN)
			{
				result.add(new MammographyViewChronologyKey(view, PriorKeys.CURRENT));
			} 
		} 
		return result;
	} 

	/**
	 * Only static members, so the private constructor blocks instantiation.
	 */
	private MammographyViewUtil()
	{
	} 
}
