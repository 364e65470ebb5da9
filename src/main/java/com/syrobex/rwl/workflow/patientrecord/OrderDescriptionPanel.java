/*
 * Shows one workflow item's order: a title, study date, priority widget, accession numbers, and
 * lock and status lines. The public displayOrder overloads feed a private displayOrder. It
 * rebuilds the title and date panels, refreshes the accession numbers and passes an
 * item-id-to-priority map and a listener to the priority component. That component is either a
 * read-only coloured label or a combo box that lets the user change priority. Priority changes go
 * through the static helpers buildPriorityModifier and buildCallListener. The status text is taken
 * from the local dictation state first, then from the lock type and order status.
 */
package com.syrobex.rwl.workflow.patientrecord;

import DataStructures.CollectionUtilities;
import DataStructures.Pair;

import GuiUtilities.Layouts.GridBagBuilder;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklistcommon.util.Hl7OrderStatusConfig;
import com.syrobex.lib.desktoputilities.util.PriorityColorStrategy;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.lib.guiutilities.KeyValuePanelFactory;
import com.syrobex.lib.guiutilities.color.HighlightColor;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.localstate.LocalState;
import com.syrobex.rwl.orderlinking.ui.AccessionNumbersScrollPane;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.extractors.LockOwnerPropertyExtractor;
import com.syrobex.rwl.util.extractors.WorklistOrderDescriptionExtractor;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Executor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

public class OrderDescriptionPanel extends JPanel {
	/**
	 * This field is static, so priority changes from every panel and every combo box listener go
	 * through this one executor, which is built with a bound of 1.
	 */
	static final Executor BOUNDED_EXECUTOR = new BoundedExecutor(1);

	private static final int ICON_SIZE = 16;
	private static final String LABEL_ACCESSION_NUMBER = "Acc #";
	private static final String LABEL_LOCKED = "Locked By";
	private static final String LABEL_RESERVED = "Reserved By";
	private static final String LABEL_ORDER_STATUS = "Status";
	private static final String LABEL_IN_PROGRESS = "In Progress";
	private static final String BEING_TRANSCRIBED = "Currently Being Transcribed";
	private static final String TRANSCRIBED = "Transcribed";
	private static final String BEING_DICTATED = "Currently Being Dictated";
	private static final String LONG_TERM_PARKED = "Long Term Parked";
	/**
	 * Formats the study date shown beside the priority widget. It is static, so every panel shares
	 * one instance.
	 */
	private static final SimpleDateFormat DOB_FORMAT = new SimpleDateFormat("MMMM dd',' yyyy");

	private final PriorityColorStrategy mPriorityColorStrategy;
	private JPanel mTitleLabel;
	private JPanel mOrderDate;
	private JPanel mLockedByPanel;
	private JPanel mOrderStatusPanel;
	private AccessionNumbersScrollPane mAccessionNumberScrollPane;
	/**
	 * Chosen once in guiInit from useCombobox. It is handed a fresh priority map and listener on
	 * every displayOrder.
	 */
	private PriorityComponentProvider mPriorityComponent;

	/**
	 * Passed when plain text is displayed, so selecting a priority in the combo box then changes
	 * nothing.
	 */
	public static final ActionListener NULL_ACTION_LISTENER = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		}
	};

	private final Hl7OrderStatusConfig mHl7OrderStatusConfig;
	private final LocalOrderStateTracker mLocalStateTracker;
	private final UniversalWorkflowItemId mUniversalItemId;
	private final WorklistDataService mDataService;

	/**
	 * The command JComboBox attaches to selection events. CustomComboboxActionListener compares it
	 * ignoring case to filter out other events.
	 */
	public static final String COMBO_BOX_CHANGED_ACTION_COMMAND = "comboBoxChanged";

	public OrderDescriptionPanel(final UniversalWorkflowItemId universalWorkflowItemId,
								PriorityColorStrategy priorityColorStrategy, boolean useCombobox,
								LocalOrderStateTracker localOrderStateTracker,
								Hl7OrderStatusConfig hl7OrderStatusConfig,
								WorklistDataService dataService) {
		mDataService = dataService;
		mUniversalItemId = universalWorkflowItemId;
		mPriorityColorStrategy = priorityColorStrategy;
		mLocalStateTracker = localOrderStateTracker;
		mHl7OrderStatusConfig = hl7OrderStatusConfig;
		this.setLayout(new GridBagLayout());
		this.setOpaque(false);
		// Must run after the fields are assigned, because guiInit reads mPriorityColorStrategy.
		guiInit(useCombobox);
	}

	public void guiInit(boolean useCombobox) {
		GridBagBuilder builder = new GridBagBuilder().setSize(1, 1).setAnchor(GridBagConstraints.LINE_START);
		// Tracing row: the title takes row 0. The priority widget and the date share row 1. The
		// accession label takes row 2. The accession scroll pane and the status panel share row 3.
		int row = 0;

		// The label only shows the priority. The combo box also lets the user change it through
		// the listener given to setPriority.
		mPriorityComponent =  useCombobox ? new _ComboboxController(mPriorityColorStrategy) : new _StatusLabelController(mPriorityColorStrategy);
		mTitleLabel = new JPanel(new BorderLayout());
		this.add(mTitleLabel, builder.setLocation(0, row++).setInsets(0, 0, 0, 0).setSize(2, 1).getConstraints());
		// Gives the priority widget a small horizontal weight so it can widen, while the date next
		// to it keeps its preferred size.
		this.add(mPriorityComponent.getComponent(),
				builder.setLocation(0, row).setFill(GridBagConstraints.HORIZONTAL, 0.1, 0).setInsets(2, 0, 2, 2)
						.setSize(1, 1).getConstraints());

		mOrderDate = new JPanel(new BorderLayout());
		this.add(mOrderDate,
				builder.setLocation(1, row++).setInsets(0, 5, 0, 0).setSize(1, 1)
						.setFill(GridBagConstraints.NONE, 0.0, 0.0).getConstraints());


		JPanel accNumberLabel = KeyValuePanelFactory.buildKeyValuePanel(LABEL_ACCESSION_NUMBER, "", false);
		this.add(accNumberLabel,
				builder.setLocation(0, row++).setAnchor(GridBagConstraints.WEST).setInsets(5, 0, 2, 0)
						.setFill(GridBagConstraints.NONE, 0.0, 0.0).setSize(1, 1).getConstraints());

		mAccessionNumberScrollPane = new AccessionNumbersScrollPane();
		// Only the accession scroll pane has vertical weight, so it absorbs any extra height in
		// the panel.
		this.add(mAccessionNumberScrollPane.getScrollPane(),
				builder.setLocation(0, row).setSize(1, 1).setInsets(2, 0, 0, 0)
						.setFill(GridBagConstraints.VERTICAL, 0.0, 1.0).getConstraints());

		this.add(getOrderStatusPanel(),
				builder.setLocation(1, row).setInsets(0, 5, 0, 0).setFill(GridBagConstraints.NONE, 0.0, 0.0)
						.setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
	}

	/**
	 * Besides building the container, this creates mLockedByPanel and mOrderStatusPanel.
	 * displayOrderStatus depends on those fields, so this must run during guiInit. The locked-by
	 * line sits above the status line.
	 */
	private JPanel getOrderStatusPanel() {
		mLockedByPanel = new JPanel(new BorderLayout());
		mOrderStatusPanel = new JPanel(new BorderLayout());

		JPanel result = new JPanel(new GridBagLayout());
		GridBagBuilder builder = new GridBagBuilder().setSize(1, 1).setAnchor(GridBagConstraints.LINE_START)
				.setFill(GridBagConstraints.NONE, 0D, 0D);
		int row = 0;
		result.add(mLockedByPanel, builder.setLocation(0, row++).setInsets(0, 0, 0, 0).getConstraints());
		result.add(mOrderStatusPanel, builder.setLocation(0, row++).setFill(GridBagConstraints.NONE, 0D, 0D).getConstraints());

		return result;
	}

	/**
	 * Passes an empty priority map. Because BasePriorityComponent only merges, priorities stored
	 * by earlier calls stay in place and keep being shown. The no-op listener makes combo box
	 * selections ineffective.
	 */
	public void displayOrder(final String orderDisplay, final String studyDate) {
		displayOrder(ImmutableMap.<WorkflowItemId,WorklistPropertyKey>of(), orderDisplay, studyDate, NULL_ACTION_LISTENER);
	}

	/**
	 * The combo box listener targets every workflow item id extracted from mUniversalItemId, not
	 * just the ids in the map. When highlightedOrder is null, the title, date and status lines
	 * keep their previous contents.
	 */
	public void displayOrder(final WorklistOrder highlightedOrder, final Collection userOrders) {
		displayOrder(buildItemIdToPriorityStatusMap(highlightedOrder, userOrders),
				highlightedOrder == null ? null : getOrderDescription(highlightedOrder),
				highlightedOrder == null ? null : getOrderStudyDate(highlightedOrder),
				new CustomComboboxActionListener(mDataService, WorklistOrderUtils.extractAllWorkflowItemIds(mUniversalItemId)));

		if (highlightedOrder != null) {
			displayOrderStatus(highlightedOrder);
		}
	}

	private ImmutableMap buildItemIdToPriorityStatusMap(final WorklistOrder highlightedOrder,
			final Collection userOrders) {

		// Copies userOrders so that adding the highlighted order does not modify the caller's
		// collection.
		final Collection allOrdersForThisUniversalItemId = Lists.newArrayList(userOrders);
		if (highlightedOrder != null) {
			allOrdersForThisUniversalItemId.add(highlightedOrder);
		}

		// Keys each order by its workflow item id and maps it to the order's highest priority key.
		return CollectionUtilities.createMap(allOrdersForThisUniversalItemId,
				com.syrobex.datamodels.worklist.util.WorklistOrderUtils.EXTRACT_WORKFLOW_ITEM_ID,
				WorklistOrderUtils.EXTRACT_HIGHEST_PRIORITY_KEY);
	}

 	private void displayOrder(final ImmutableMap itemIdPriorityMap, final String orderDisplay,
			final String studyDate, final ActionListener comboboxActionListener) {

		// A null title or date leaves the previous one in place. The accession numbers, however,
		// are refreshed from mUniversalItemId on every call.
		if (orderDisplay != null) {
			this.setTitle(orderDisplay);
		}

		mAccessionNumberScrollPane.setAccessionNumbers(mUniversalItemId.getAccessionNumber(),
													mUniversalItemId.getLinkedAcccessionNumbers());

		if (studyDate != null) {
			this.setOrderDate(studyDate);
		}

		// Runs after the child panels have been swapped, and revalidate and repaint then lay out
		// and redraw the new contents.
		mPriorityComponent.setPriority(itemIdPriorityMap, comboboxActionListener);
		this.revalidate();
		this.repaint();
	}

	private void setTitle(final String title) {
		// Clearing first keeps exactly one title component. invalidate only marks the panel; the
		// relayout happens in displayOrder's revalidate.
		mTitleLabel.removeAll();
		mTitleLabel.add(KeyValuePanelFactory.buildTitlePanel(title), BorderLayout.CENTER);
		mTitleLabel.invalidate();
	}

	private void setOrderDate(final String studyDate) {
		mOrderDate.removeAll();
		mOrderDate.add(KeyValuePanelFactory.buildKeyValuePanel(null, studyDate, false));
		mOrderDate.invalidate();
	}

	private void displayOrderStatus(final WorklistOrder order) {
		// The local state is checked before the server lock type. If this client is dictating or
		// has parked the order, the status reads as being dictated and the lock owner shows as
		// "You", whatever the order's lock says.
		LocalState localState = WorklistOrderUtils.extractLocalState(order, mLocalStateTracker);
		LocalState.checkExpectedStates(13);
		if (localState == LocalState.DICTATING || localState == LocalState.PARKED) {
			String status = BEING_DICTATED + " - " + order.getProperty(WorklistOrder.ComputedOrderStatus);
			setOrderStatus(status);
			setLockedBy(LABEL_LOCKED, "You");
		}
		else {
			setOrderStatus(getPrtOrderStatus(order));
 			setLockedBy(getLockLabel(order), LockOwnerPropertyExtractor.extractOwner(order));
		}
	}

	/**
	 * The checks run in a fixed order and the first match wins. Before-CM takes priority even over
	 * a lock. After-CM is tested with the transcribed and transcribe-locked types, then the
	 * dictation types. Example: lock type "dictate-locked" on an order that is not before CM
	 * yields "Currently Being Dictated - " followed by the computed status.
	 */
	private String getPrtOrderStatus(final WorklistOrder highlightedOrder) {
		String lockType = WorklistOrderUtils.getLockType(highlightedOrder);
		String computedStatus = (String) highlightedOrder.getProperty(WorklistOrder.ComputedOrderStatus);

		if (WorklistOrderUtils.isBeforeCm(highlightedOrder)) {
			return LABEL_IN_PROGRESS + " - " + computedStatus;
		}

		if (WorklistOrderUtils.isAfterCm(highlightedOrder) && "transcribed".equals(lockType)) {
			return TRANSCRIBED + " - " + computedStatus;
		}

		if (WorklistOrderUtils.isAfterCm(highlightedOrder)
				&& "transcribe-locked".equals(lockType)) {
			return BEING_TRANSCRIBED + " - " + computedStatus;
		}

		if ("dictate-locked".equals(lockType)) {
			return BEING_DICTATED + " - " + computedStatus;
		}

		if ("dictate-parked".equals(lockType)) {
			return LONG_TERM_PARKED + " - " + computedStatus;
		}

		// this case is for orders that are a status other those listed above and not locked
		return mHl7OrderStatusConfig.getDescription(computedStatus) + " - " + computedStatus;
	}

	/**
	 * Reserved orders get "Reserved By" and the three lock types get "Locked By". Any other lock
	 * type, such as "transcribed", gets an empty label.
	 */
	private String getLockLabel(final WorklistOrder highlightedOrder) {
		String lockType = WorklistOrderUtils.getLockType(highlightedOrder);

		if ("dictate-reserved".equals(lockType)) {
			return LABEL_RESERVED;
		}

		if ("dictate-locked".equals(lockType)
				|| "transcribe-locked".equals(lockType)
				|| "dictate-parked".equals(lockType)) {
			return LABEL_LOCKED;
		}

		return "";
	}

	private void setOrderStatus(final String orderStatusString) {
		mOrderStatusPanel.removeAll();
		mOrderStatusPanel.add(KeyValuePanelFactory.buildKeyValuePanel(LABEL_ORDER_STATUS,
				orderStatusString, false), BorderLayout.CENTER);
		mOrderStatusPanel.invalidate();
	}

	private void setLockedBy(String label, String lockedByString) {
		mLockedByPanel.removeAll();
		mLockedByPanel.add(KeyValuePanelFactory.buildKeyValuePanel(label,
				lockedByString, false), BorderLayout.CENTER);
		mLockedByPanel.invalidate();
	}

	/**
	 * Read-only priority display. It ignores the combo box listener it is given.
	 */
	private static class _StatusLabelController extends BasePriorityComponent implements PriorityComponentProvider {
		private final PriorityColorStrategy mPriorityColorStrategy;
		private final JLabel mLabel;

		public _StatusLabelController(PriorityColorStrategy priorityColorStrategy) {
			mPriorityColorStrategy = priorityColorStrategy;
			mLabel = new JLabel();
		}

		public JComponent getComponent() {
			return mLabel;
		}

		public void setPriority(ImmutableMap itemIdArity, ActionListener comboboxActionListener) {
			update(itemIdArity);
			WorklistPropertyKey priority = getHighestPropertyKey();

			if (priority == null) {
				// Only the text is cleared here. The colours from the last shown priority stay set
				// but show no text.
				mLabel.setText("");
			} else {
				HighlightColor priorityColor = mPriorityColorStrategy.getPriorityColor(priority);
				mLabel.setBackground(priorityColor.getBackgroundColor());
				mLabel.setForeground(priorityColor.getForegroundColor());
				mLabel.setText(priority.getHumanReadableCode());
			}

			mLabel.invalidate();
			// JLabel is not opaque by default, and without this the background colour from the
			// priority would not be painted.
			mLabel.setOpaque(true);
			mLabel.setBorder(new EmptyBorder(2,5,2,5));
		}
	}

	/**
	 * Offers every priority from the strategy, plus UNKNOWN_PROPERTY_KEY appended last. It stays
	 * hidden until some stored priority exists.
	 */
	static class _ComboboxController extends BasePriorityComponent implements PriorityComponentProvider {
		private final JComboBox mComboBox;

		public _ComboboxController(PriorityColorStrategy priorityColorStrategy) {
			mComboBox = new JComboBox(priorityColorStrategy.getListOfPriorities().toArray(new Object[0]));
			mComboBox.addItem(WorklistPropertyKey.UNKNOWN_PROPERTY_KEY);
			mComboBox.setRenderer(createCustomRenderer(mComboBox.getRenderer(), priorityColorStrategy));
			mComboBox.setEditable(false);
			mComboBox.setOpaque(true);
			mComboBox.setBorder(new EmptyBorder(mComboBox.getInsets()));
			//start with the Combobox as hidden
			mComboBox.setVisible(false);
		}

		@Override
		public void setPriority(ImmutableMap itemIdArity, ActionListener comboboxActionListener) {
			update(itemIdArity);
			// JComboBox fires an action event when setSelectedItem changes the selection. Removing
			// the listeners first stops displaying an order from writing its priority back to the
			// service. The new listener is added only after the selection is set.
			removeAllActionListeners(mComboBox);

			WorklistPropertyKey priority = getHighestPropertyKey();

			mComboBox.setVisible(priority != null);
			if (priority != null) {
				// On a non-editable combo box, a key that is not among its items leaves the
				// current selection unchanged.
				mComboBox.setSelectedItem(priority);
			}

			mComboBox.addActionListener(comboboxActionListener);
		}

		@Override
		public JComponent getComponent() {
			return mComboBox;
		}
	}

	private static void removeAllActionListeners(JComboBox combobox) {
		// getActionListeners returns an array, so removing listeners while looping over it is not
		// disturbed.
		ActionListener[] actionListeners = combobox.getActionListeners();
		for (ActionListener actionListener : actionListeners) {
			combobox.removeActionListener(actionListener);
		}
	}

	/**
	 * Builds the task that changes the priority of each id, one at a time. A ServiceException for
	 * one id is recorded against that id and the loop continues with the rest. The result pairs
	 * the set of changed ids with a map from each failed id to its exception. An empty id set
	 * yields both empty.
	 */
	public static Callable<Pair<Set, Map>> buildPriorityModifier(final ImmutableSet itemIdsToModify,
			final WorklistPropertyKey priority, final WorklistDataService dataService) {
		return new Callable<Pair<Set, Map>>() {
			public Pair<Set, Map> call() {

				Set modifiedItemIds = Sets.newHashSet();
				Map itemIdExceptionMap = Maps.newHashMap();

				for (Object obj : itemIdsToModify) {
					WorkflowItemId itemId = (WorkflowItemId) obj;
					try {
						dataService.getWorkflowServices().modifyPriority(itemId, priority.getCode());
						modifiedItemIds.add(itemId);
					} catch (ServiceException e) {
						itemIdExceptionMap.put(itemId, e);
					}
				}

				return new Pair<Set, Map>(modifiedItemIds, itemIdExceptionMap);
			}
		};
	}

	static CallListener buildCallListener(final WorklistPropertyKey priority, final WorklistDataService dataService) {
		// Uses CallableUtilities' underlying thread cache as the executor for the refresh.
		return buildCallListener(priority, dataService, CallableUtilities.getUnderlyingThreadCache());
	}

	public static CallListener buildCallListener(final WorklistPropertyKey priority,
			final WorklistDataService dataService, final java.util.concurrent.Executor executor) {
		// Only success is handled here. It logs each failed id with the priority it was meant to
		// get, then fetches fresh versions of just the ids that changed.
		return new CallAdapter<Pair>() {
			@Override
			public void handleSuccess(Pair modifiedItemIdsToExceptionPair) {
				Map itemIdToExceptionMap = (Map) modifiedItemIdsToExceptionPair.getSecond();

				for (Object id1 : itemIdToExceptionMap.keySet()) {
					WorkflowItemId id = (WorkflowItemId) id1;
					DebugManager.getDefault().printException("Failed to set the priority to [" + priority + "] for " + id,
							(Throwable) itemIdToExceptionMap.get(id));
				}

				WorklistOrderUtils.retrieveFreshVersion(dataService, (Collection) modifiedItemIdsToExceptionPair.getFirst(), executor);
			}
		};
	}

	private static ListCellRenderer createCustomRenderer(final ListCellRenderer renderer, final PriorityColorStrategy priorityColorStrategy) {
		return new ListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				final WorklistPropertyKey priorityKey = (WorklistPropertyKey) value;

				/*
				 * If index is not -1, this is being used as a list-cell renderer, and we just return a trivial
				 * empty JLabel when the key is the unknown priority key.
				 * 
				 * index == -1 when the combo box renders its selected value
				 */
				if (priorityKey.equals(WorklistPropertyKey.UNKNOWN_PROPERTY_KEY) && index != -1) {
					return new JLabel();
				}

				// Delegates with the human-readable code instead of the key, so the default
				// renderer shows that text. The icon is then added to the label it returns.
				JLabel result = (JLabel) renderer.getListCellRendererComponent(list, priorityKey.getHumanReadableCode(), index, isSelected, cellHasFocus);

				// The colour is looked up once per render and captured by the icon below.
				final Color color = priorityColorStrategy.getPriorityColor(priorityKey).getBackgroundColor();

				result.setIcon(new Icon() {
					public int getIconHeight() {
						return ICON_SIZE;
					}

					public int getIconWidth() {
						return ICON_SIZE;
					}

					public void paintIcon(Component c, Graphics g, int x, int y) {
						// Drawing on a copy keeps setColor from changing the caller's Graphics.
						// dispose releases only the copy.
						Graphics2D g2d = (Graphics2D) g.create();
						g2d.setColor(color);
						g2d.fillRect(x, y, getIconWidth(), getIconHeight());
						g2d.dispose();
					}
				});

				return result;
			}
		};
	}

	private static String getOrderDescription(WorklistOrder order) {
		String result = new WorklistOrderDescriptionExtractor().extractValue(order);
		// A missing description becomes a single space rather than null. That way displayOrder
		// still rebuilds the title and clears any previous one.
		return result == null ? " " : result;
	}

	private static String getOrderStudyDate(WorklistOrder order) {
		Date studyDate = WorklistOrderUtils.getOrderStudyDate(order);
		// A missing study date likewise becomes a space, which clears the previously shown date
		// instead of keeping it.
		return studyDate == null ? " " : DOB_FORMAT.format(studyDate);
	}
}
