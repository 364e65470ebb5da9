/*
 * Builds one patient record tab. The top header holds the patient and order descriptions, a
 * dictation slot, a prior-relevancy control and a refresh bar, and a preview panel listing the
 * patient's orders sits below it. The constructor lays out the widgets with placeholder text, then
 * init registers a data-service registry listener and asks the preview panel to display the
 * associated order. Order lists arrive either through the preview panel listener or through the
 * registry listener, and both funnel into updatePanel. updatePanel always refreshes the patient
 * block and the tab title, and in full scope it also refreshes the active and linked orders and
 * the audio panel. close resets the search strategy, closes the extender and refresh panel, and
 * unregisters the registry listener.
 */
package com.syrobex.rwl.workflow.patientrecord;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.DefaultButtonProvider;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.desktoputilities.util.DefaultPriorityHighlightColorProvider;
import com.syrobex.lib.desktoputilities.util.DynamicBodyPartProvider;
import com.syrobex.lib.desktoputilities.util.PriorityColorStrategy;
import com.syrobex.lib.guiutilities.BoxUIDecorator;
import com.syrobex.lib.guiutilities.tab.CloseableTab;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.WorklistDataServiceRegistry;
import com.syrobex.rwl.dataservice.WorklistOrderListener;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.AudioPanel;
import com.syrobex.rwl.feature.PatientRecordPanelExtender;
import com.syrobex.rwl.feature.PreviewPanelExtender;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.relevancy.PriorRelevancyController.PriorRelevencyOptionProvider;
import com.syrobex.rwl.todo.engine.WorlistOrderSearchStrategyFactory;
import com.syrobex.rwl.todo.previewpanel.LinkedOrderPredicate;
import com.syrobex.rwl.todo.previewpanel.PatientOrderTableStructure;
import com.syrobex.rwl.todo.previewpanel.PreviewPanel;
import com.syrobex.rwl.todo.previewpanel.PreviewPanelListener;
import com.syrobex.rwl.todo.previewpanel.SearchStrategy;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.ui.WorklistColorSchemeUtils;
import com.syrobex.rwl.workflow.patientrecord.OrderRefreshPanel.OrderRefreshListener;
import com.syrobex.worklist.integration.DefaultOrderId;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManagerProvider;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class PatientRecordPanel extends PatientRecordComponent implements CloseableTab, DefaultButtonProvider {

  /**
   * Lower bound in pixels for the patient description's preferred and minimum width. It is
   * reapplied after every patient update so the header column never narrows below it.
   */
  private static final int PATIENT_DEMOGRAPHIC_MINIMUM_WIDTH = 250;

  /**
   * Shown in the patient and order fields from construction until the first order list is applied.
   */
  private static final String UNAVAILABLE_VALUE_PLACE_HOLDER = "...";

  /**
   * Picked by doUpdatePanel: patient-only when no received order matches the associated accession
   * numbers, everything when at least one does. The registry listener always uses the full scope.
   */
  public enum UpdateScope {
    UPDATE_PATIENT_INFORMATION_ONLY,
    UPDATE_EVERYTHING
  }

  private final AudioPanelProducer mAudioPanelProducer;
  private final LocalOrderStateTracker mLocalOrderStateTracker;
  private final PatientRecordPanelListener mPanelListener;

  private PatientDescriptionPanel mPatientDescriptionPanel;
  private OrderDescriptionPanel mOrderDescriptionPanel;

  private JComponent mAudioPanelContainer;
  private PreviewPanel mPreviewPanel;
  /**
   * Created by init and checked there. A non-null value marks that init has already run, and close
   * unregisters it and sets it back to null.
   */
  private WorklistOrderListener mWorklistOrderListener;
  /**
   * Audio panel currently placed in mAudioPanelContainer. replaceAudioPanel compares against it by
   * identity to skip swapping in the same panel.
   */
  private AudioPanel mAudioPanel;
  private OrderRefreshPanel mOrderRefreshPanel;
  private final DefaultPatientRecord mPatientRecord;

  private final CloseableTab mCloseableTab;
  private final PatientRecordPanelExtender mPatientRecordPanelExtender;
  private final SearchStrategy mSearchStrategy;

  /**
   * Fields are assigned before guiInit because guiInit and init read mPatientRecord, the extender
   * and the state tracker. init comes last because it needs the preview panel that guiInit
   * creates. The priority color strategy is built from the site's priority key map values and its
   * highlight color maps.
   */
  public PatientRecordPanel(WorklistDataService service, PreferenceNodeInterface prefs, PreferenceNodeInterface oldPrefs,
      PriorRelevencyOptionProvider priorRelevencyOptionProvider, AudioPanelProducer audioPanelProducer,
      LocalOrderStateTracker localOrderStateTracker, PatientRecordPanelListener panelListener,
      OrderRefreshListener orderRefreshListener, RelevantPriorManagerProvider relevantPriorManagerProvider,
      boolean isOrderDescriptionPanelEnabled, CloseableTab closeableTab, PatientRecordPanelExtender patientRecordPanelExtender,
      DefaultPatientRecord patientRecord) {

    mAudioPanelProducer = audioPanelProducer;
    mLocalOrderStateTracker = localOrderStateTracker;
    mCloseableTab = closeableTab;
    mPatientRecordPanelExtender = patientRecordPanelExtender;
    mPatientRecord = patientRecord;
    mPanelListener = panelListener;
    mWorklistOrderListener = null;

    // The strategy is shared with the preview panel and is reset in close.
    mSearchStrategy = WorlistOrderSearchStrategyFactory.getSearchStrategy(service);

    SiteConfiguration siteConfig = service.getSiteConfiguration();
    guiInit(prefs, oldPrefs, priorRelevencyOptionProvider,
        new PriorityColorStrategy(siteConfig.getPriorityKeyMap().values(),
            new DefaultPriorityHighlightColorProvider(siteConfig.getPriorityHighlightColorMaps())),
        relevantPriorManagerProvider, service, isOrderDescriptionPanelEnabled, orderRefreshListener,
        WorklistOrderUtils.isPatientAgeQueryImplemented(service));

    init();
  }

  @Override
  public boolean isClosingAllowed() {
    return mCloseableTab.isClosingAllowed();
  }

  @Override
  public void tabCloseButtonPressed() {
    // Only logs the associated item id; whether the tab may close is decided by isClosingAllowed,
    // which delegates to mCloseableTab.
    DebugManager.getDefault().printTrace("Tab closed button pressed: " + mPatientRecord.getAssociatedUniversalItemId());
  }

  @Override
  public JButton getDefaultButton() {
    return null;
  }

  @Override
  public PatientRecord getPatientRecord() {
    return mPatientRecord;
  }

  /**
   * The extender decides what needs confirming; its list is returned unchanged.
   */
  public List confirmClosing() {
    return mPatientRecordPanelExtender.confirmClosing();
  }

  /**
   * The listener is removed only if init registered one, so repeated calls do not remove it twice.
   * The preview panel's active order is cleared last.
   */
  public void close() {
    mSearchStrategy.reset();

    mPatientRecordPanelExtender.close();
    mOrderRefreshPanel.close();

    if (mWorklistOrderListener != null) {
      WorklistDataServiceRegistry.removeListener(mWorklistOrderListener);
    }
    mWorklistOrderListener = null;
    mPreviewPanel.clearActiveWorklistOrder();
  }

  public void showReport(final String report) {
    mPreviewPanel.showReport(report);
  }

  /**
   * Marks the refresh as started, then has the preview panel refetch by the associated patient id
   * and accession number. The outcome comes back through the preview listener: a new list calls
   * refreshDone, and a failure calls refreshFailed.
   */
  public void refresh() {
    mOrderRefreshPanel.refreshStarted();
    UniversalWorkflowItemId associatedId = mPatientRecord.getAssociatedUniversalItemId();
    mPreviewPanel.refreshOrder(new DefaultOrderId(associatedId.getPatientId(), associatedId.getAccessionNumber()));

    mPatientRecordPanelExtender.refresh();
  }

  private void guiInit(PreferenceNodeInterface prefs, PreferenceNodeInterface oldPrefs,
      PriorRelevencyOptionProvider priorRelevencyOptionProvider, PriorityColorStrategy priorityColorStrategy,
      RelevantPriorManagerProvider relevantPriorManagerProvider, WorklistDataService service,
      boolean isOrderDescriptionPanelEnabled, OrderRefreshListener orderRefreshListener, boolean isPatientAgeSearchable) {
    SiteConfiguration siteConfig = service.getSiteConfiguration();
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    // Only the patient id is known at this point, so the other two patient fields get the
    // placeholder until orders arrive.
    UniversalWorkflowItemId associatedId = mPatientRecord.getAssociatedUniversalItemId();
    mPatientDescriptionPanel = new PatientDescriptionPanel(isPatientAgeSearchable, mPatientRecordPanelExtender);
    mPatientDescriptionPanel.displayPatient(UNAVAILABLE_VALUE_PLACE_HOLDER, UNAVAILABLE_VALUE_PLACE_HOLDER,
        associatedId.getPatientId());

    mOrderDescriptionPanel = new OrderDescriptionPanel(associatedId, priorityColorStrategy, isOrderDescriptionPanelEnabled,
        mLocalOrderStateTracker, siteConfig.getOrderStatusConfig(), service);
    mOrderDescriptionPanel.displayOrder(UNAVAILABLE_VALUE_PLACE_HOLDER, UNAVAILABLE_VALUE_PLACE_HOLDER);

    // A one-by-one grid lets the single audio component fill the container. replaceAudioPanel
    // swaps that only child.
    mAudioPanelContainer = new JPanel(new GridLayout(1, 1));
    mAudioPanelContainer.setOpaque(false);
    mAudioPanelContainer.setBorder(null);
    // The same provider goes into the table structure and the preview listener, which feeds it
    // every new order list so body parts known from fetched orders become available.
    DynamicBodyPartProvider dynamicBodyPartProvider = new DynamicBodyPartProvider();
    List stateMatchers = WorklistOrderUtils.getStateMatchers(service, mLocalOrderStateTracker);
    PatientOrderTableStructure patientOrderTableStructure = new PatientOrderTableStructure(siteConfig.getModalityMap(),
        dynamicBodyPartProvider, siteConfig, stateMatchers);
    // The extender may adjust the table structure before the preview panel is built from it.
    mPatientRecordPanelExtender.extendPatientOrderTableStructure(patientOrderTableStructure);

    // An order counts as linked when its accession number is among the associated item's linked
    // accession numbers. A null id is never linked.
    LinkedOrderPredicate linkedOrderPredicate = new LinkedOrderPredicate() {
      @Override
      public boolean isLinkedOrder(OrderId worklistOrderId) {
        if (worklistOrderId == null) {
          return false;
        }
        return mPatientRecord.getAssociatedUniversalItemId().getLinkedAcccessionNumbers()
            .contains(worklistOrderId.getAccessionNumber());
      }
    };
    mPreviewPanel = new PreviewPanel(patientOrderTableStructure, mSearchStrategy, prefs, oldPrefs, priorRelevencyOptionProvider,
        true, createPreviewPanelListener(dynamicBodyPartProvider), relevantPriorManagerProvider,
        PreviewPanelExtender.NULL_INSTANCE, mPatientRecordPanelExtender, linkedOrderPredicate);

    mOrderRefreshPanel = new OrderRefreshPanel(associatedId, orderRefreshListener);

    // The header goes to the north and the preview panel's component fills the center.
    JComponent dictateAndDescriptionPanel = createOrderDictationPanel(mOrderDescriptionPanel, mAudioPanelContainer);
    add(createHeaderPanel(mPatientDescriptionPanel.getComponent(), dictateAndDescriptionPanel, mOrderRefreshPanel,
        mPreviewPanel.getPriorRelevancyComponent()), BorderLayout.NORTH);

    add(mPreviewPanel.getComponent(), BorderLayout.CENTER);
  }

  /**
   * The guard throws if a registry listener already exists. The extender is initialised with the
   * table interface before the listener is registered and before displayOrder starts loading the
   * associated order.
   */
  private void init() {
    if (mWorklistOrderListener != null) {
      throw new IllegalStateException("Cannot initialize PatientRecordPanel more than once.");
    }

    UniversalWorkflowItemId itemId = mPatientRecord.getAssociatedUniversalItemId();
    mPatientRecordPanelExtender.init(itemId, mPreviewPanel.getPatientOrderTableInterface());
    initWorklistOrderListener(itemId);
    mPreviewPanel.displayOrder(new DefaultOrderId(itemId.getPatientId(), itemId.getAccessionNumber()));
  }

  /**
   * On each new order list the listener notifies about priors, updates known body parts, marks the
   * refresh done, and only then updates the panel. A selected order is forwarded with the
   * associated item id, and a failed fetch marks the refresh as failed.
   */
  private PreviewPanelListener createPreviewPanelListener(final DynamicBodyPartProvider dynamicBodyPartProvider) {
    return new PreviewPanelListener() {
      @Override
      public void listOfWorklistOrdersUpdated(List worklistOrders) {
        notifyOfNewPriors(worklistOrders);
        dynamicBodyPartProvider.updateAllKnownBodyParts(worklistOrders);
        mOrderRefreshPanel.refreshDone();
        doUpdatePanel(worklistOrders);
      }

      @Override
      public void patientOrderSelected(WorklistOrder selectedOrder) {
        mPanelListener.patientOrderSelected(mPatientRecord.getAssociatedUniversalItemId(),
            WorklistOrderUtils.extractOrderId(selectedOrder));
      }

      @Override
      public void patientOrderFetchFailed() {
        mOrderRefreshPanel.refreshFailed();
      }
    };
  }

  /**
   * An empty list builds a synthetic order from the associated id and initial tab name so the
   * patient block and tab title still render. If the list is non-empty but no order matches the
   * associated accession numbers, its first order supplies patient data only. Otherwise the
   * matching orders drive a full update.
   */
  private void doUpdatePanel(List orders) {
    if (orders.isEmpty()) {
      updatePanel(ImmutableSet.of(createEmptyWorklistOrder()), UpdateScope.UPDATE_PATIENT_INFORMATION_ONLY);
    } else {
      List orderList = extractLinkedAndLeadingOrders(orders);
      if (orderList.isEmpty()) {
        updatePanel(ImmutableList.of(orders.get(0)), UpdateScope.UPDATE_PATIENT_INFORMATION_ONLY);
      } else {
        updatePanel(orderList, UpdateScope.UPDATE_EVERYTHING);
      }
    }
  }

  /**
   * Keeps the orders whose accession number is in the set extracted from the associated item id.
   * The input order is preserved, repeats are kept, and the result is empty when nothing matches.
   */
  private List extractLinkedAndLeadingOrders(List orders) {
    ImmutableSet<String> accessionNumbers = WorklistOrderUtils
        .extractAllAccessionNumbers(mPatientRecord.getAssociatedUniversalItemId());
    List<WorklistOrder> result = Lists.newArrayList();
    for (Object o : orders) {
      WorklistOrder order = (WorklistOrder) o;
      if (accessionNumbers.contains(order.getAccessionNumber())) {
        result.add(order);
      }
    }
    return result;
  }

  /**
   * Order ids from every order go into an unmodifiable set, so repeated ids collapse to one. That
   * set goes to the panel listener, while the extender receives the raw list.
   */
  private void notifyOfNewPriors(List worklistOrders) {
    List<OrderId> allIds = CollectionUtilities.collect(worklistOrders, WorklistOrderUtils.EXTRACT_ORDER_ID);
    Set priorWorklistOrderIds = Collections.unmodifiableSet(new HashSet<OrderId>(allIds));
    mPanelListener.notifyOfNewPriorOrders(mPatientRecord.getAssociatedUniversalItemId(), priorWorklistOrderIds);
    mPatientRecordPanelExtender.patientOrdersUpdated(worklistOrders);
  }

  /**
   * The order description sits in column 0, anchored northwest with horizontal weight 1 and no
   * fill, so it takes the spare width. The dictation container sits in column 1, anchored
   * northeast.
   */
  private static JComponent createOrderDictationPanel(JComponent orderDescriptionPanel, JComponent dictationPanelContainer) {
    JPanel orderDetailAndDictationPanel = new JPanel(new GridBagLayout());
    orderDetailAndDictationPanel.setOpaque(false);

    GridBagBuilder gridBuilder = new GridBagBuilder();
    orderDetailAndDictationPanel.add(orderDescriptionPanel,
        gridBuilder.setLocation(0, 0).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.NONE, 1, 0)
            .getConstraints());

    orderDetailAndDictationPanel.add(dictationPanelContainer,
        gridBuilder.setLocation(1, 0).setAnchor(GridBagConstraints.NORTHEAST).getConstraints());

    return orderDetailAndDictationPanel;
  }

  /**
   * The center row places the patient box, filled vertically with a 10-pixel right inset, next to
   * the order box, which fills both ways and takes the spare space. The south row puts the
   * prior-relevancy control on the west side and the refresh panel on the east side, with 5 pixels
   * of vertical padding.
   */
  private static JComponent createHeaderPanel(JComponent patientDescriptionPanel, JComponent orderDescriptionPanel,
      JComponent orderRefreshPanel, JComponent priorRelevantComponent) {
    JPanel headerPanel = new JPanel(new BorderLayout());
    {
      // Patient and order descriptions side by side, separated by a fixed padding.

      final int paddingSPE = 10;
      JPanel descriptionPanel = new JPanel(new GridBagLayout());
      descriptionPanel.setOpaque(false);

      GridBagBuilder gridBuilder = new GridBagBuilder();
      descriptionPanel.add(
          new BoxUIDecorator(patientDescriptionPanel, null, WorklistColorSchemeUtils.PRT_HEADER_BOX_SCHEME),
          gridBuilder.setLocation(0, 0).setInsets(0, 0, 0, paddingSPE).setAnchor(GridBagConstraints.NORTHWEST)
          .setFill(GridBagConstraints.VERTICAL, 0, 1).getConstraints());

      descriptionPanel.add(new BoxUIDecorator(orderDescriptionPanel, null, WorklistColorSchemeUtils.PRT_HEADER_BOX_SCHEME),
          gridBuilder.setLocation(1, 0).setAnchor(GridBagConstraints.NORTHEAST).setFill(GridBagConstraints.BOTH, 1, 1)
          .getConstraints());
      headerPanel.add(descriptionPanel, BorderLayout.CENTER);
    }

    orderRefreshPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
    JPanel hackyHorizontalGridLayout = new JPanel(new BorderLayout());
    hackyHorizontalGridLayout.add(priorRelevantComponent, BorderLayout.WEST);
    hackyHorizontalGridLayout.add(orderRefreshPanel, BorderLayout.EAST);

    headerPanel.add(hackyHorizontalGridLayout, BorderLayout.SOUTH);

    return headerPanel;
  }

  /**
   * Only widens the component and never narrows it; the resulting size also becomes the minimum.
   * For example, with minWidth 250 a preferred size of 180x60 becomes 250x60, and 300x60 stays
   * 300x60.
   */
  private static void setMinimumWidth(JComponent component, int minWidth) {
    int width = Math.max(minWidth, component.getPreferredSize().width);
    int height = component.getPreferredSize().height;
    component.setPreferredSize(new Dimension(width, height));
    component.setMinimumSize(component.getPreferredSize());
  }

  /**
   * The accession numbers are captured once, here. Registry updates are ignored while this panel
   * is not displayable. Only orders whose accession numbers are in the set are passed on, and an
   * update with no match is dropped rather than blanking the panel.
   */
  private void initWorklistOrderListener(UniversalWorkflowItemId itemId) {
    if (mWorklistOrderListener != null) {
      return;
    }

    final ImmutableSet<String> associatedAccessionNumbers = WorklistOrderUtils.extractAllAccessionNumbers(itemId);
    mWorklistOrderListener = new WorklistOrderListener() {
      @Override
      public void worklistOrdersUpdated(List worklistOrders) {
        if (!isDisplayable()) {
          return;
        }

        List<WorklistOrder> orders = Lists.newArrayList();
        for (Object o : worklistOrders) {
          WorklistOrder order = (WorklistOrder) o;
          if (associatedAccessionNumbers.contains(order.getAccessionNumber())) {
            orders.add(order);
          }
        }
        if (!orders.isEmpty()) {
          updatePanel(orders, UpdateScope.UPDATE_EVERYTHING);
        }
      }
    };

    WorklistDataServiceRegistry.addListener(mWorklistOrderListener);
  }

  /**
   * Checks that it is running on the event dispatch thread and rejects an empty collection. Both
   * callers supply at least one order. Patient data is taken from the first element the iterator
   * yields.
   */
  private void updatePanel(Collection orderList, UpdateScope scope) {
    EventQueueUtilities.ensureEventDispatcherThread();
    if (orderList.isEmpty()) {
      throw new IllegalStateException("Should not be empty.");
    }
    DebugManager.getDefault().printTrace("Update patient record panel with WorklistOrders(" + orderList.size()
        + " items) UpdateScope=" + scope);

    // Always update patient information.
    updatePatientInformation((WorklistOrder) orderList.iterator().next());

    // In this scope the order description is cleared and nothing else is updated.
    if (scope == UpdateScope.UPDATE_PATIENT_INFORMATION_ONLY) {
      // Patient-only updates blank the order description and leave the current audio panel in
      // place.
      mOrderDescriptionPanel.displayOrder("", "");
      return;
    }

    updateEverythingElseInPanel(orderList);
  }

  /**
   * The order whose accession equals the associated accession becomes active, and the last such
   * order wins if there are several. Orders whose accession is among the linked numbers are
   * collected as linked, and any other order is ignored. The audio panel changes only when an
   * active order is found.
   */
  private void updateEverythingElseInPanel(Collection orderList) {
    WorklistOrder active = null;
    List<WorklistOrder> linked = Lists.newArrayList();
    UniversalWorkflowItemId selectedOrderId = mPatientRecord.getAssociatedUniversalItemId();
    for (Object o : orderList) {
      WorklistOrder order = (WorklistOrder) o;
      if (selectedOrderId.getAccessionNumber().equals(order.getAccessionNumber())) {
        active = order;
      } else if (selectedOrderId.getLinkedAcccessionNumbers().contains(order.getAccessionNumber())) {
        linked.add(order);
      }
    }
    mOrderDescriptionPanel.displayOrder(active, linked);

    if (active != null) {
      replaceAudioPanel(active);
    }
  }

  /**
   * The panel must sit inside a JTabbedPane, or an IllegalStateException is thrown. The tab
   * component at its index is cast to PatientRecordTabHeader, whose title becomes the patient's
   * full name.
   */
  private void updatePatientInformation(WorklistOrder order) {
    mPatientDescriptionPanel.displayPatient(order);
    setMinimumWidth(mPatientDescriptionPanel.getComponent(), PATIENT_DEMOGRAPHIC_MINIMUM_WIDTH);

    JTabbedPane parent = getParentTabbedPane();
    if (parent == null) {
      throw new IllegalStateException("Could not find containing JTabbedPane. Could not set the tab's patient name.");
    }

    int index = parent.indexOfComponent(this);
    PatientRecordTabHeader header = (PatientRecordTabHeader) parent.getTabComponentAt(index);
    header.setTitle(order.getPatient().getFullName());
  }

  private JTabbedPane getParentTabbedPane() {
    return (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, this);
  }

  /**
   * The synthetic order carries only the patient id, the initial tab name as the patient name, and
   * the associated accession number.
   */
  private WorklistOrder createEmptyWorklistOrder() {
    WorklistOrder order = new WorklistOrder();
    UniversalWorkflowItemId associatedId = mPatientRecord.getAssociatedUniversalItemId();

    WorklistPatient patient = new WorklistPatient();
    patient.setProperty(WorklistPatient.PatientId, associatedId.getPatientId());
    patient.setProperty(WorklistPatient.PatientName, new WorklistPersonName(mPatientRecord.getInitialTabName(), null));

    order.setProperty(WorklistOrder.Patient, patient);
    order.setProperty(WorklistOrder.AccessionNumber, associatedId.getAccessionNumber());

    return order;
  }

  /**
   * The producer is asked on every full update. Returning the same instance leaves the container
   * untouched, while a new instance replaces the container's child and revalidates it so the
   * layout is redone.
   */
  private void replaceAudioPanel(WorklistOrder activeOrder) {
    AudioPanel audioPanel = mAudioPanelProducer.getAudioPanel(activeOrder, mPatientRecord.getAssociatedUniversalItemId());
    if (mAudioPanel == audioPanel) {
      return;
    }
    mAudioPanel = audioPanel;

    mAudioPanelContainer.removeAll();
    mAudioPanelContainer.add(mAudioPanel.getComponent());
    mAudioPanelContainer.revalidate();
  }
}
