package com.syrobex.rwl.criticalresult;

import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.rwl.feature.TodoPanelInterfaceContainer;
import com.syrobex.rwl.feature.WorklistTabExtender;
import com.syrobex.rwl.todo.table.WorklistPanelBuilderParameters;

public class CriticalResultFeatureWorklistTabExtender implements WorklistTabExtender {
	private final SessionInfoProvider mSessionInfoProvider;

	public CriticalResultFeatureWorklistTabExtender(final SessionInfoProvider sessionInfoProvider) {
		mSessionInfoProvider = sessionInfoProvider;
	}

	public void extendTodoTabbedPane(final WorklistPanelBuilderParameters parameters,
			final TodoPanelInterfaceContainer container) {

		final CriticalResultTodoPanelBuilder builder = new CriticalResultTodoPanelBuilder(mSessionInfoProvider);
		container.addTodoPanel(builder.createTodoPanel(parameters,
				createCriticalResultProvider()));
	}

	private CriticalResultProvider createCriticalResultProvider() {
		// Each call to extendTodoTabbedPane makes a new provider, so panels added by separate
		// calls share no provider state.
		return new DefaultCriticalResultProvider();
	}
}
