package com.syrobex.rwl.overview;

import com.syrobex.rwl.feature.TodoPanelInterfaceContainer;
import com.syrobex.rwl.feature.WorklistTabExtender;
import com.syrobex.rwl.todo.table.WorklistPanelBuilderParameters;

public class OverviewWorklistTabExtender implements WorklistTabExtender {

	/**
	 * Supplies the query time window; it is read again on each extendTodoTabbedPane call.
	 */
	private final OverviewFeatureSessionState mSessionState;

	public OverviewWorklistTabExtender(OverviewFeatureSessionState sessionState) {
		mSessionState = sessionState;
	}

	@Override
	public void extendTodoTabbedPane(WorklistPanelBuilderParameters builderParameters, TodoPanelInterfaceContainer todoPanelInterfaceContainer) {
		todoPanelInterfaceContainer.addTodoPanel(
			OverviewPanelBuilder.buildOverviewPanel(builderParameters, mSessionState.getOverviewQueryLowerLimitTimeInHours(), mSessionState.getOverviewQueryHigherLimitTimeInHours())
		);
	}
}
