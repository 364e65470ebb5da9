package com.syrobex.rwl.core;

import com.syrobex.lib.desktoputilities.reservation.ReservationManager;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.util.DynamicBodyPartProvider;
import com.syrobex.lib.desktoputilities.worklist.WorklistTabSelector;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.gui.PreferencePane;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.InteleWorklistFeatureExtenderFactory;
import com.syrobex.rwl.feature.PatientRecordPanelExtender;
import com.syrobex.rwl.feature.TodoPanelInterfaceContainer;
import com.syrobex.rwl.history.HistoryPanelBuilder;
import com.syrobex.rwl.inprogress.InProgressPanelBuilder;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.orderlinking.DefaultOrderLinkingManager;
import com.syrobex.rwl.orderlinking.OrderLinkingManager;
import com.syrobex.rwl.preferences.WorklistPreferenceUtils;
import com.syrobex.rwl.preferences.gui.WorklistTemplateEditorPanel;
import com.syrobex.rwl.relevancy.PriorRelevancyController.PriorRelevencyOptionProvider;
import com.syrobex.rwl.todo.previewpanel.DefaultSearchStrategy;
import com.syrobex.rwl.todo.previewpanel.DeferredReportsSearchStrategy;
import com.syrobex.rwl.todo.previewpanel.LinkedOrderPredicate;
import com.syrobex.rwl.todo.previewpanel.PatientOrderTableStructure;
import com.syrobex.rwl.todo.previewpanel.PreviewPanel;
import com.syrobex.rwl.todo.previewpanel.PreviewPanelListener;
import com.syrobex.rwl.todo.table.TodoPanelInterface;
import com.syrobex.rwl.todo.table.TodoTableNextOrderCommand;
import com.syrobex.rwl.todo.table.WorklistPanelBuilderParameters;
import com.syrobex.rwl.todo.table.WorklistVisibilityListener;
import com.syrobex.rwl.toread.ToReadPanelBuilder;
import com.syrobex.rwl.util.ImagePrefetchProvider;
import com.syrobex.rwl.util.LocalImageCountProvider;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.integration.RelevantPriorManagerProvider;
import com.syrobex.worklist.workflow.WorkflowWorklistControl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The radiologist's worklist tab: the To Read, In Progress and Dictated panels and those the
 * features add, one at a time above the preview of the selected order. Only the selected panel is
 * told that it is visible.
 */
public class WorklistTab implements WorklistVisibilityListener {

	private final JTabbedPane mTabs = new JTabbedPane();
	private final JPanel mContainer = new JPanel(new BorderLayout());
	/**
	 * Panels in the order their tabs were added; entry i here is tab i in mTabs.
	 */
	private final List mTodoPanels = new ArrayList();
	/**
	 * Kept apart because getNextOrderCommand always comes from the To Read panel, whichever tab is
	 * selected.
	 */
	private final TodoPanelInterface mToReadPanel;
	/**
	 * Created from the preference node and handed to both the To Read and the Dictated panel
	 * builders.
	 */
	private final OrderLinkingManager mOrderLinkingManager;
	private final PreviewPanel mPreviewPanel;
	/**
	 * Whether the whole tab is shown, as last reported to visibilityChanged; false until the first
	 * call, so no panel is told it is visible before then.
	 */
	private boolean mVisible;

	/**
	 * openOnOrdersDefault is taken for the callers' sake only; requiresPools hides the orders
	 * other users reserved, as reading pools share one list.
	 */
	public WorklistTab(final WorklistDataService worklistDataService, final PreferenceNodeInterface preferenceNode,
			final boolean openOnOrdersDefault, final boolean requiresPools,
			final PriorRelevencyOptionProvider priorRelevancyOptionProvider, final ReservationManager reservationManager,
			final LocalImageCountProvider localImageCountProvider, final LocalOrderStateTracker localOrderStateTracker,
			final ImagePrefetchProvider imagePrefetchProvider, final SessionIdTracker sessionIdTracker,
			final RelevantPriorManagerProvider relevantPriorManagerProvider,
			final InteleWorklistFeatureExtenderFactory featureExtenderFactory) {
		// Must exist before the To Read and Dictated panels are built, since both builders receive
		// it.
		mOrderLinkingManager = new DefaultOrderLinkingManager(preferenceNode);

		SiteConfiguration siteConfiguration = worklistDataService.getSiteConfiguration();
		// The column layout for the preview's order table, built from the site's modality map and
		// configuration and from state matchers for the data service and local order states.
		PatientOrderTableStructure patientOrderTableStructure = new PatientOrderTableStructure(
				siteConfiguration.getModalityMap(), new DynamicBodyPartProvider(), siteConfiguration,
				WorklistOrderUtils.getStateMatchers(worklistDataService, localOrderStateTracker));
		PreferenceNodeInterface previewPreferences = WorklistPreferenceUtils.getPreviewPanelPreferences(preferenceNode);
		// The site setting picks the search strategy: deferred report queries when external report
		// queries are to be deferred, the default otherwise. The one preview preference node is
		// passed for both preference arguments.
		mPreviewPanel = new PreviewPanel(patientOrderTableStructure,
				siteConfiguration.deferExternalReportQueries() ? new DeferredReportsSearchStrategy(worklistDataService)
						: new DefaultSearchStrategy(worklistDataService),
				previewPreferences, previewPreferences, priorRelevancyOptionProvider, true,
				PreviewPanelListener.NULL_PREVIEWPANEL_LISTENER, relevantPriorManagerProvider,
				featureExtenderFactory.createPreviewPanelExtender(), PatientRecordPanelExtender.NULL_INSTANCE,
				LinkedOrderPredicate.NEVER_LINKED);

		// One parameter object serves every panel builder and the feature extender; it carries the
		// shared preview panel and a selector that jumps back to the first tab.
		final WorklistPanelBuilderParameters parameters = new WorklistPanelBuilderParameters(worklistDataService,
				reservationManager, preferenceNode, localImageCountProvider, localOrderStateTracker,
				imagePrefetchProvider, sessionIdTracker, mPreviewPanel, createTabSelector(), requiresPools);

		// To Read is added first, so it is tab 0, the tab createTabSelector selects.
		mToReadPanel = ToReadPanelBuilder.buildToReadPanel(parameters, mOrderLinkingManager);
		addTodoPanel(mToReadPanel);
		addTodoPanel(InProgressPanelBuilder.buildInProgressPanel(parameters));
		addTodoPanel(HistoryPanelBuilder.buildDictatedPanel(parameters,
				featureExtenderFactory.createHistoryPanelExtender(), mOrderLinkingManager));
		// Feature panels go through the same addTodoPanel, so they also receive worklist listener,
		// session close and visibility calls.
		featureExtenderFactory.createWorklistTabExtender().extendTodoTabbedPane(parameters,
				new TodoPanelInterfaceContainer() {
					public void addTodoPanel(TodoPanelInterface todoPanel) {
						WorklistTab.this.addTodoPanel(todoPanel);
					}
				});

		// A tab switch re-evaluates visibility, so the newly selected panel learns it is shown and
		// the one before learns it is hidden.
		mTabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updatePanelVisibility();
			}
		});
		// The tabs sit above the preview; a resize weight of 0.6 gives the top 60% of any extra
		// height when the split pane grows.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mTabs, mPreviewPanel.getComponent());
		splitPane.setResizeWeight(0.6);
		mContainer.add(splitPane, BorderLayout.CENTER);
	}

	private void addTodoPanel(TodoPanelInterface todoPanel) {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel header = new JPanel(new BorderLayout());
		header.add(todoPanel.getFilterPanel(), BorderLayout.CENTER);
		header.add(todoPanel.getStatusArea(), BorderLayout.SOUTH);
		panel.add(header, BorderLayout.NORTH);
		panel.add(new JScrollPane(todoPanel.getTable()), BorderLayout.CENTER);
		mTabs.addTab(todoPanel.getPanelUiName(), panel);
		// getTabCount() - 1 is the tab just added; its title is replaced by the panel's own tab
		// header component.
		mTabs.setTabComponentAt(mTabs.getTabCount() - 1, todoPanel.getTabHeader().getComponent());
		// Appended only after the tab exists, so the list index matches the tab index.
		mTodoPanels.add(todoPanel);
	}

	private WorklistTabSelector createTabSelector() {
		return new WorklistTabSelector() {
			public void selectWorklistTab() {
				// Index 0 is To Read for as long as it stays the first tab added.
				mTabs.setSelectedIndex(0);
			}
		};
	}

	public boolean hasTabs() {
		// The constructor always adds three panels, so after construction this is true.
		return mTabs.getTabCount() > 0;
	}

	public void setWorklistListener(final WorkflowWorklistControl workflowWorklistControl) {
		// Every panel gets the same workflow control, feature panels included.
		for (Iterator it = mTodoPanels.iterator(); it.hasNext();) {
			((TodoPanelInterface) it.next()).setWorklistListener(workflowWorklistControl);
		}
	}

	public PreferencePane buildTemplateEditorGeneralPanel(final PreferenceNodeInterface prefs) {
		// Builds a new editor on the given preferences at each call and uses none of this tab's
		// state.
		return new WorklistTemplateEditorPanel(prefs);
	}

	public OrderLinkingManager getOrderLinkingManager() {
		return mOrderLinkingManager;
	}

	public Component getContainer() {
		return mContainer;
	}

	public TodoTableNextOrderCommand getNextOrderCommand() {
		// Always delegates to To Read, whichever tab is selected.
		return mToReadPanel.getNextOrderCommand();
	}

	public void handleSessionClosed() {
		// Every panel handles the closed session first, then the preview drops its active order.
		for (Iterator it = mTodoPanels.iterator(); it.hasNext();) {
			((TodoPanelInterface) it.next()).handleSessionClosed();
		}
		mPreviewPanel.clearActiveWorklistOrder();
	}

	public void visibilityChanged(boolean isVisible) {
		// Reports whether the whole worklist tab is shown or hidden; the selected tab alone is not
		// enough.
		mVisible = isVisible;
		updatePanelVisibility();
	}

	private void updatePanelVisibility() {
		// For example, with the tab visible and tab 1 selected, panel 1 gets true and panels 0 and
		// 2 get false; with the tab hidden, every panel gets false. A selected index of -1 also
		// makes every panel false.
		for (int i = 0; i < mTodoPanels.size(); i++) {
			((TodoPanelInterface) mTodoPanels.get(i)).visibilityChanged(mVisible && i == mTabs.getSelectedIndex());
		}
	}
}
