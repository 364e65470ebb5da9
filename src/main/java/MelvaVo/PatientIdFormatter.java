/*
 * Static helpers for study tabs and study lists. A study gets the current-tab icon only when the
 * viewer's workflow item has a relevant order and its related study ids contain that order id.
 * Studies can be de-duplicated from a series list. A tooltip supplier calls the builder only when
 * get is invoked.
 */
package MelvaVo;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.worklist.integration.OrderId;

import java.util.List;

public final class PatientIdFormatter {

	public static final String CURRENT_TAB_ICON = "tab-current.png";

	public static String getTabIcon(Viewer viewer, OrderId studyOrderId) {
		return isCurrentOrder(viewer, studyOrderId) ? CURRENT_TAB_ICON : null;
	}

	public static boolean isCurrentOrder(Viewer viewer, OrderId studyOrderId) {
		final UniversalWorkflowItemId workflowItemId = viewer.getLoadManager().getWorkflowItemId();
		return IdValidator.hasRelevantOrder(workflowItemId)
				&& PriorStudyGrouper.getRelatedStudyIds(workflowItemId).contains(studyOrderId);
	}

	public static ImmutableList uniqueIds(List series) {
		List rv= Lists.newArrayList();
		// Each entry must be a SessionSeries or the cast fails. contains keeps the first
		// occurrence and the original order, at quadratic cost.
		for (SessionSeries each : (List<SessionSeries>) series) {
			if (!rv.contains(each.getStudy())) {
				rv.add(each.getStudy());
			}
		}
		return ImmutableList.copyOf(rv);
	}

	public static Supplier lazyLocalizedText(final SessionStudy study, final ImageStackTooltipBuilder settings) {
		return new Supplier() {
			public String getText() {
				return settings.buildTooltip(study);
			}

			@Override
			public Object get() {
				return getText();
			}
		};
	}
}
