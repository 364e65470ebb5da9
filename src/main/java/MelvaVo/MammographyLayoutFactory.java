/*
 * Builds the protocol step for the scanned-document view type. The factory from createProtocol
 * accepts only SCAN_DOC_VIEW definitions, and for each one it builds a template holding two
 * monitor layouts: a one-cell layout for current documents, and a 2x2 grid of the four CC and MLO
 * views arranged for the given anatomical orientation. The two public getters build fresh layouts
 * on each call, so nothing is cached or shared between templates.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import com.google.common.collect.Lists;
import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class MammographyLayoutFactory
{
	public static StepFactory<ProtocolStepDefinition> createProtocol()
	{
		return new StepFactory<ProtocolStepDefinition>() {
			public boolean isApplicable(ProtocolStepDefinition definition)
			{
				// Returns false for every other layout type, so createStep is only meant to run
				// for scanned-document definitions.
				return definition.getDefinition() == LayoutType.SCAN_DOC_VIEW;
			}


			public IntPoint createStep(ProtocolStepDefinition definition, AnatomicalOrientation orientation,
			                           int propagationCounter)
			{
				MammographyViewUtil.verifyView(LayoutType.SCAN_DOC_VIEW, definition);
				Set justifications = definition.getKeys();
				MonitorLayout singleLayout = getSingleLayout();
				MonitorLayout gridLayout = getGridLayout(orientation, justifications);
				// The template gets the single layout at index 0 and the grid at index 1, plus the
				// definition's keys and the propagation counter unchanged.
				List layouts = Lists.newArrayList(singleLayout, gridLayout);
				return new ProtocolTemplate(layouts, justifications, propagationCounter);
			}
		};
	}


	private static MonitorLayout createSingleLayout()
	{
		Grid grid = new Grid(1, 1);
		// The single cell holds one context that shows the current study's items passed through
		// the mammography document filter.
		StudyContext context = ViewStates.create(new MammographyDocumentFilter(), PriorKeys.CURRENT,
		                                       false, grid);
		return new GridLayoutDescriptor(grid, Lists.newArrayList(context));
	}


	private static MonitorLayout createGridLayout(AnatomicalOrientation orientation, Set justifications)
	{
		List items = createGridItems(orientation, justifications);
		return new GridLayoutDescriptor(new Grid(2, 2), items);
	}


	private static List createGridItems(AnatomicalOrientation orientation, Set justifications)
	{
		// The grid content is the four views in right/left pairs, CC first and MLO second, with no
		// extra keys or naming data.
		List combinedViews = Lists.newArrayList(MammographyViewKeys.rightCc, MammographyViewKeys.leftCc,
		                                        MammographyViewKeys.rightMlo, MammographyViewKeys.leftMlo);
		MammographyViewSet viewSet = MammographyViewSet.createNamed(new GridSize(2, 2), combinedViews,
		                                                            Collections.EMPTY_SET,
		                                                            null);
		// The view rule carries no extra constraints (empty set and map), so placement in the rows
		// depends only on the view set and the orientation.
		return MammographyLayoutBuilder.computeRowLayout(new ViewRule(viewSet, Collections.EMPTY_SET,
		                                                                    Collections.EMPTY_MAP),
		                                                 orientation);
	}


	public static MonitorLayout getSingleLayout()
	{
		return createSingleLayout();
	}


	public static MonitorLayout getGridLayout(AnatomicalOrientation orientation, Set justifications)
	{
		return createGridLayout(orientation, justifications);
	}
}
