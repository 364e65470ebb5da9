/*
 * Wraps a single WorklistTab and passes most calls straight through to it. The constructor builds
 * the tab from the injected services and names its container with WORKLIST_TAB_NAME_PROPERTY. The
 * change listener from createChangeListenerImpl uses that name to tell whether the worklist tab is
 * the one selected in a JTabbedPane. It reports a visibility change only when that answer flips.
 * handleSessionClosed lets the tab close first and then clears the data service registry.
 */
package com.syrobex.rwl.core;

import com.syrobex.lib.desktoputilities.reservation.ReservationManager;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.gui.PreferencePane;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.WorklistDataServiceRegistry;
import com.syrobex.rwl.feature.InteleWorklistFeatureExtenderFactory;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.orderlinking.OrderLinkingManager;
import com.syrobex.rwl.relevancy.PriorRelevancyController.PriorRelevencyOptionProvider;
import com.syrobex.rwl.todo.table.TodoTableNextOrderCommand;
import com.syrobex.rwl.todo.table.WorklistVisibilityListener;
import com.syrobex.rwl.util.ImagePrefetchProvider;
import com.syrobex.rwl.util.LocalImageCountProvider;
import com.syrobex.worklist.integration.RelevantPriorManagerProvider;
import com.syrobex.worklist.workflow.WorkflowWorklistControl;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class InteleWorklist {
	public static final String WORKLIST_TAB_NAME_PROPERTY = "InteleWorklist-WorklistTab";

	private final WorklistTab mWorklistTab;

	public InteleWorklist(final WorklistDataService worklistDataService, final ReservationManager reservationManager,
			final boolean openOnOrdersDefault, final boolean requiresPools,
			final LocalImageCountProvider localImageCountProvider, final PreferenceNodeInterface preferenceNode,
			final PriorRelevencyOptionProvider priorRelevancyOptionProvider,
			final LocalOrderStateTracker localOrderStateTracker, final ImagePrefetchProvider imagePrefetchProvider,
			final SessionIdTracker sessionIdTracker,
			final RelevantPriorManagerProvider relevantPriorManagerProvider,
			final InteleWorklistFeatureExtenderFactory featureExtenderFactory) {

		mWorklistTab = new WorklistTab(worklistDataService, preferenceNode, openOnOrdersDefault, requiresPools,
				priorRelevancyOptionProvider, reservationManager, localImageCountProvider, localOrderStateTracker,
				imagePrefetchProvider, sessionIdTracker, relevantPriorManagerProvider, featureExtenderFactory);

		// The listener compares this name with == against the same constant, so the component must
		// keep this exact String object as its name.
		getWorklistTab().setName(WORKLIST_TAB_NAME_PROPERTY);
	}

	public boolean hasTabs() {
		return mWorklistTab.hasTabs();
	}

	public void setWorklistListener(final WorkflowWorklistControl workflowWorklistControl) {
		mWorklistTab.setWorklistListener(workflowWorklistControl);
	}

	public PreferencePane buildTemplateEditorGeneralPanel(final PreferenceNodeInterface prefs) {
		return mWorklistTab.buildTemplateEditorGeneralPanel(prefs);
	}

	public OrderLinkingManager getOrderLinkingManager() {
		return mWorklistTab.getOrderLinkingManager();
	}

	public Component getWorklistTab() {
		return mWorklistTab.getContainer();
	}

	public TodoTableNextOrderCommand getNextOrderCommand() {
		return mWorklistTab.getNextOrderCommand();
	}

	public void handleSessionClosed() {
		mWorklistTab.handleSessionClosed();
		// Runs after the tab has handled the close, so the registry is cleared only once the tab
		// is done with it.
		WorklistDataServiceRegistry.clear();
	}

	public ChangeListener createChangeListener() {
		return createChangeListenerImpl(mWorklistTab);
	}

	/**
	 * Static, so any WorklistVisibilityListener can be driven by a tabbed pane, not only this
	 * wrapper's tab.
	 */
	public static ChangeListener createChangeListenerImpl(final WorklistVisibilityListener worklistVisibilityListener) {
		return new ChangeListener() {
			// Null until the first qualifying event, so the first event always notifies. Later
			// ones notify only when visibility changes.
			private Boolean mLastVisibleState = null;
			@Override
			public void stateChanged(final ChangeEvent e) {
				if (!(e.getSource() instanceof JTabbedPane)) {
					return;
				}
				final JTabbedPane tabs = (JTabbedPane)e.getSource();
				// With no tab selected the event is ignored and the last state is kept.
				if (tabs.getSelectedComponent() == null)
					return;
				final boolean currentVisible = tabs.getSelectedComponent().getName() == WORKLIST_TAB_NAME_PROPERTY;
				// Example: switching between two non-worklist tabs gives false then false, and
				// only the first false is passed on.
				if (mLastVisibleState != null && mLastVisibleState.booleanValue() == currentVisible)
					return;

				worklistVisibilityListener.visibilityChanged(currentVisible);
				// Recorded after the listener runs. If the listener throws, the next event will
				// try again.
				mLastVisibleState = Boolean.valueOf(currentVisible);
			}
		};
	}
}
