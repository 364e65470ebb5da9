/*
 * Drives the thumbnail area of one viewer: a navigator of studies plus a strip of series
 * thumbnails. The order manager pushes an ImmutableListPair for the watched order. Its first list
 * feeds the navigator; its second, filtered to series of expanded studies, is loaded into the
 * StudyLoader. The loader's refresh task then restores the selection from the pending study, the
 * pending image or the order id. Viewer image and selection events, navigator model changes and
 * notification events all feed back into this cycle. The layout is rebuilt from the navigator's
 * orientation and collapsed state, and dispose detaches the listeners.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.GuiUtilities;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.viewer.thumbnails.navigator.ThumbnailNavigatorModel;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class ThumbnailPanel {

	private final Viewer viewerContext;
	private final ThumbnailPatientModelManager orderManager;
	private final ThumbnailCallbacks callbacks;
	private final int viewerIndex;

	private final JComponent rootPanel;
	/**
	 * The first list holds the studies for the navigator and the second holds the series; it stays
	 * EMPTY until the order manager reports.
	 */
	private ImmutableListPair displayMode = ImmutableListPair.EMPTY;
	private final StudyLoader thumbnailView;
	private final JPanel contentPanel;
	private final StudyThumbnailStripPanel thumbnailList;
	private final ContextPopupMenu popupMenu;
	private final EventListener imageEventListener;
	private final EventListener studySelectionListener;
	private final StudyActionHandler selectionCallback;
	/**
	 * The last filtered series list handed to the StudyLoader, compared against to skip unforced
	 * reloads.
	 */
	private ImmutableList visibleItems = ImmutableList.of();
	private final MouseListener mouseListener;
	/**
	 * The order whose changes are listened to; NULL_ORDER means none has been picked yet.
	 */
	private OrderId orderId = OrderMatcher.NULL_ORDER;
	private final ThumbnailNavigatorPresenter navigator;
	/**
	 * At most one of these two is non-null, since each setter clears both first; restoreSelection
	 * reads them once loading finishes.
	 */
	private SessionStudy pendingStudy = null;
	private PersistentImageId pendingImageId = null;
	private final EventListener reloadListener;
	private final JComponent sidePanel;
	private final PropertyChangeListener collapsedListener;
	private final PropertyChangeListener orientationListener;
	private final PropertyChangeListener expandedListener;
	private final PropertyChangeListener highlightListener;
	private final ThumbnailListener orderChangeListener;
	/**
	 * Both flags gate image events in shouldHandleImageEvent.
	 */
	private boolean active = true;
	private boolean syncEnabled = true;
	/**
	 * Set by dispose and read by ScaleUpdater so it ignores scale changes afterwards.
	 */
	private boolean disposed;
	private ImageStackTooltipBuilder studyFilter;

	public ThumbnailPanel(Viewer parent, ThumbnailPatientModelManager om, ThumbnailCallbacks callbacks, int viewerIndex) {
		viewerContext = parent;
		orderManager = om;
		this.viewerIndex = viewerIndex;
		this.callbacks = callbacks;
		// The listeners and the filter are built first because the popup, loader, strip and
		// navigator below take them as arguments.
		mouseListener = createRightClickListener();
		orderChangeListener = createOrderChangeListener();
		studyFilter = createStudyFilter();
		popupMenu = new ContextPopupMenu(this.viewerContext, createSelectionHandler(), "Popup");
		thumbnailView = new StudyLoader(this.viewerContext, createThumbnailFactory(), createRefreshTask());
		thumbnailList = new StudyThumbnailStripPanel(this.viewerContext, thumbnailView, studyFilter,
				mouseListener);
		imageEventListener = createImageEventListener();
		this.viewerContext.addEventListener(ImageViewSelectedEvent.class, imageEventListener);
		studySelectionListener = createStudySelectionListener();
		this.viewerContext.addEventListener(SelectionEvent.class, studySelectionListener);
		selectionCallback = createSelectionCallback();
		reloadListener = createReloadListener();
		this.viewerContext.getContext().addListener(NotificationEvent.class, reloadListener);

		boolean thumbnailsEnabled = AppearancePreferenceStore.isThumbnailNavigatorShown(this.viewerContext.getDisplaySettings().getPreferenceNode(), this.viewerIndex);
		// The navigator starts collapsed when the stored preference says the thumbnails are
		// hidden.
		navigator = new ThumbnailNavigatorPresenter(this.viewerContext, studyFilter, createNavigatorCallback(),
				isMainViewer(), !thumbnailsEnabled);
		ThumbnailNavigatorModel model = navigator.getNavigatorModel();
		collapsedListener = createCollapsedListener();
		// These are registered weakly; the fields keep the listeners reachable for as long as the
		// panel lives.
		model.addWeakPropertyChangeListener(ThumbnailNavigatorModel.Collapsed,
				collapsedListener);
		expandedListener = createDeferredChangeListener();
		model.addWeakPropertyChangeListener(ThumbnailNavigatorModel.ExpandedStudies, expandedListener);
		highlightListener = createDisplayChangeListener();
		model.addWeakPropertyChangeListener(ThumbnailNavigatorModel.HighlightStudy, highlightListener);
		orientationListener = createOrientationListener();
		sidePanel = navigator.getHeaderComponent();
		contentPanel = new JPanel();
		// buildLayout needs contentPanel, and setCollapsed then fills rootPanel, so these three
		// lines must stay in this order.
		rootPanel = buildLayout();
		setCollapsed(model.getCollapsed().booleanValue());
		// Comes last because it manages rootPanel.
		registerResolutionUpdater();
	}

	private Runnable createRefreshTask() {
		// Handed to the StudyLoader as its refresh callback; it reapplies the pending or order
		// selection.
		return new Runnable() {
			public void run() {
				restoreSelection();
			}
		};
	}

	private ImageStackTooltipBuilder createStudyFilter() {
		return new ImageStackTooltipBuilder(viewerContext.getDisplaySettings(), createItemsSupplier());
	}

	private Supplier createItemsSupplier() {
		return new Supplier() {
			// Reads displayMode on each call, so the filter sees the current series and not those
			// from construction time.
			public ImmutableList getItems() {
				return displayMode.getSecond();
			}

			public Object get() {
				return getItems();
			}
		};
	}

	private SeriesTaskFactory createThumbnailFactory() {
		return new SeriesTaskFactory() {
			public StudyPanel createTask(SessionStudy study, boolean selected) {
				// Marks whether the study's first series belongs to the viewer's current order;
				// the caption text is built lazily.
				boolean current = PatientIdFormatter.isCurrentOrder(viewerContext,
						study.firstSeries().getOrderId());
				RelevantPriorManager manager = viewerContext.getLoadManager().getRelevantPriorManager();
				Supplier localizedText = PatientIdFormatter.lazyLocalizedText(study, studyFilter);
				ScaleFactor scale = ResolutionManager.getScaleFactor(viewerContext);
				return new StudyPanel(study, viewerContext, current, selected,
						selectionCallback, manager, mouseListener, localizedText, scale);
			}
		};
	}

	private SeriesSelectionListener createSelectionHandler() {
		return new SeriesSelectionListener() {
			public void onSeriesSelected(SessionStudy study) {
				activateStudy(study);
			}
		};
	}

	private boolean isMainViewer() {
		// Main means index 0 of a VIEWER frame.
		return viewerContext.getFrameType() == FrameType.VIEWER && viewerIndex == 0;
	}

	private PropertyChangeListener createDisplayChangeListener() {
		return new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				SessionStudy newStudy = (SessionStudy) evt.getNewValue();
				SessionStudy oldStudy = (SessionStudy) evt.getOldValue();
				// Moves the loader flag from the previously highlighted study to the new one;
				// either side may be null.
				if (oldStudy != null) {
					thumbnailView.setLoaderFlag(oldStudy, false);
				}
				if (newStudy != null) {
					thumbnailView.setLoaderFlag(newStudy, true);
				}
			}
		};
	}

	private StudySelectionListener createNavigatorCallback() {
		return new StudySelectionListener() {
			public void onStudySelected(SessionStudy study) {
				showStudy(study);
			}
		};
	}

	private void showStudy(SessionStudy study) {
		setPendingStudy(study);
		// The study is recorded as pending before the strip is asked about it, so restoreSelection
		// selects it again after the next load.
		thumbnailList.containsItem(study);
	}

	private void showImage(PersistentImageId imageId) {
		setPendingImage(imageId);
		thumbnailList.containsImage(imageId);
	}

	private PropertyChangeListener createDeferredChangeListener() {
		return new DeferredChangeListener(this);
	}

	private ThumbnailListener createOrderChangeListener() {
		return new ThumbnailListener() {
			public void onModelChanged(ImmutableListPair order) {
				// The new pair is stored before an unforced reload, which does nothing more when
				// the filtered series are unchanged.
				setDisplayModeOf(ThumbnailPanel.this,order);
				reloadItemsOf(ThumbnailPanel.this, false);
			}
		};
	}

	private void addOrientationListener() {
		navigator.getNavigatorModel().addPropertyChangeListener(ThumbnailNavigatorModel.DisplayOrientation, orientationListener);
	}

	private void removeOrientationListener() {
		navigator.getNavigatorModel().removePropertyChangeListener(ThumbnailNavigatorModel.DisplayOrientation, orientationListener);
	}

	private void registerResolutionUpdater() {
		ResolutionManager.manage(rootPanel, new ScaleUpdater(this));
	}

	private JComponent buildLayout() {
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(getThumbnailComponent(), BorderLayout.CENTER);
		JPanel panel = new JPanel(new BorderLayout());
		// A zero minimum size lets enclosing layouts shrink the panel fully; its content is added
		// by updateLayout.
		panel.setMinimumSize(new Dimension());
		return panel;
	}

	/*
	 * Differences between the vertical and horizontal versions - vertical has a main
	 * splitter with navigator on the left and content on the right, horizontal generates
	 * a content panel on the bottom and the navigator on top
	 */
	private void setCollapsed(boolean value) {
		// Stored as shown, which is the opposite of collapsed.
		AppearancePreferenceStore.setThumbnailNavigatorShown(viewerContext.getDisplaySettings().getPreferenceNode(), viewerIndex, !value);
		setThumbnailsEnabled(value);
		// The orientation listener stays attached only while the panel is expanded, so its handler
		// can always pass false for collapsed.
		if (value) {
			removeOrientationListener();
		} else {
			addOrientationListener();
		}
		updateLayout(navigator.getNavigatorModel().getDisplayOrientation(), navigator.getNavigatorModel().getCollapsed());
	}

	private void updateLayout(ThumbnailNavigatorModel.DisplayOrientations orientation, boolean collapsed) {
		// Rebuilds from scratch each time, so repeated calls do not stack components.
		rootPanel.removeAll();
		rootPanel.add(sidePanel, BorderLayout.WEST);
		navigator.getView().setVisible(!collapsed);
		if (orientation == ThumbnailNavigatorModel.DisplayOrientations.HORIZONTAL) {
			// use custom top and bottom
			JPanel topBottomPanel = new JPanel(new BorderLayout());
			topBottomPanel.add(navigator.getView(), BorderLayout.NORTH);
			topBottomPanel.add(contentPanel, BorderLayout.CENTER);
			rootPanel.add(topBottomPanel, BorderLayout.CENTER);
		} else {
			// use a splitter
			JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					true, navigator.getView(), contentPanel);
			// The divider position comes from the per-viewer preference that createDividerListener
			// writes back.
			splitter.setDividerLocation(AppearancePreferenceStore.getVerticalNavigatorSplitbarLocation(viewerContext.getDisplaySettings().getPreferenceNode(), viewerIndex));
			splitter.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
					createDividerListener());
			if (collapsed) {
				// hide the divider while collapsed
				splitter.setDividerSize(0);
			}
			rootPanel.add(splitter, BorderLayout.CENTER);
		}
		// revalidate followed by repaint makes Swing lay out and redraw the replaced children.
		rootPanel.revalidate();
		rootPanel.repaint();
	}

	private PropertyChangeListener createDividerListener() {
		return new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// divider moves while collapsed are not stored
				if (navigatorOf(ThumbnailPanel.this).getNavigatorModel().getCollapsed()) {
					return;
				}
				// For example, dragging the divider to 240 while expanded stores 240 for this
				// viewer index, and the next updateLayout reuses it.
				AppearancePreferenceStore.setVerticalNavigatorSplitbarLocation(viewerContext.getDisplaySettings().getPreferenceNode(), viewerIndexOf(ThumbnailPanel.this), ((Integer) evt.getNewValue()).intValue());
			}
		};
	}

	private PropertyChangeListener createCollapsedListener() {
		return new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				setCollapsedOf(ThumbnailPanel.this, ((Boolean) evt.getNewValue()).booleanValue());
			}
		};
	}

	private PropertyChangeListener createOrientationListener() {
		return new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				updateLayoutOf(ThumbnailPanel.this, (ThumbnailNavigatorModel.DisplayOrientations) evt.getNewValue(), false);
			}
		};
	}

	public void dispose() {
		// Removes each registration made in the constructor and in setOrderId, then disposes the
		// loader; disposed is set last.
		viewerContext.removeEventListener(SelectionEvent.class, studySelectionListener);
		viewerContext.removeEventListener(ImageViewSelectedEvent.class, imageEventListener);
		viewerContext.getContext().removeListener(NotificationEvent.class, reloadListener);
		orderManager.removeListener(orderId, orderChangeListener);
		removeOrientationListener();
		navigator.detachListeners();
		thumbnailView.dispose();
		disposed = true;
	}

	public JComponent getView() {
		return rootPanel;
	}

	private JComponent getThumbnailComponent() {
		return thumbnailList;
	}

	private JComponent getNavigatorComponent() {
		return navigator.getView();
	}

	/**
	 * updateUI refreshes the look-and-feel delegates of both parts.
	 */
	public void refreshUi() {
		getThumbnailComponent().updateUI();
		getNavigatorComponent().updateUI();
	}

	private EventListener createImageEventListener() {
		return new EventListener() {
			public void eventReceived(EventObject obj) {
				ImageViewSelectedEvent imageEvent = (ImageViewSelectedEvent) obj;
				if (!shouldHandleImageEventOf(ThumbnailPanel.this,imageEvent)) {
					return;
				}
				ImageView currentTab = imageEvent.getView();

				// Only a selected viewer whose view pipeline is ready follows the image, either by
				// switching order or by selecting the image in the strip.
				if (callbacks.isSelected() && currentTab.getRenderContext().isPipelineReady()) {
					handleOrderChangeOf(ThumbnailPanel.this, currentTab.getDataSource());
				}
			}
		};
	}

	// with sync enabled, only events from views on the same screen are handled
	private boolean shouldHandleImageEvent(ImageViewSelectedEvent event) {
		if (!active)
			return false;
		if (!syncEnabled) {
			return true;
		}
		return isSameScreen(event.getView());
	}

	private boolean isSameScreen(Component component) {
		// Screen indexes are compared only when both components are showing; if either is hidden,
		// the event counts as coming from another screen.
		if(component.isShowing() && getView().isShowing()) {
			return GuiUtilities.getScreenIndex(component) == GuiUtilities.getScreenIndex(getView());
		}
		return false;
	}

	private EventListener createStudySelectionListener() {
		return new EventListener() {
			public void eventReceived(EventObject obj) {
				SelectionEvent studyEvent = (SelectionEvent) obj;
				// Passes the selection event's data on, so the loader can refresh.
				thumbnailView.refreshLoader(studyEvent.getData());
			}
		};
	}

	private StudyActionHandler createSelectionCallback() {
		return new StudyActionHandler() {
			public void onStudyAction(SessionStudy study) {
				expandStudyOf(ThumbnailPanel.this, study);
			}
		};
	}

	private EventListener createReloadListener() {
		return new EventListener() {
			public void eventReceived(EventObject obj) {
				// Any notification event forces a full reload.
				ThumbnailPanel.this.reload();
			}
		};
	}

	private void restoreSelection() {
		// The priority is a pending study, then a pending image, and with neither, the thumbnail
		// of the current order.
		if (pendingStudy == null && pendingImageId == null) {
			thumbnailList.selectOrder(orderId);
		} else {
			if (pendingStudy != null) {
				thumbnailList.selectItem(pendingStudy);
			} else if (pendingImageId != null) {
				thumbnailList.selectImage(pendingImageId);
			}
		}
	}

	private boolean isExpanded(SessionStudy study) {
		return navigator.getNavigatorModel().isExpanded(study);
	}

	private void expandStudy(SessionStudy study) {
		navigator.softPin(study);
	}

	private void highlightStudy(SessionStudy study) {
		navigator.select(study);
	}

	private void setStudyRange(SessionStudy first, SessionStudy last) {
		navigator.selectRange(first, last);
	}

	public void setActive(boolean value) {
		active = value;
	}

	public void setSyncEnabled(boolean value) {
		syncEnabled = value;
	}

	public void showPopup(Component parent, int x, int y) {
		popupMenu.show(parent, x, y);
	}

	private void setThumbnailsEnabled(boolean value) {
		thumbnailList.setSelectionEnabled(value);
	}

	public void setOrderId(OrderId value) {
		// For the same order nothing happens: the listener is not re-added and the selection
		// stays.
		if (orderId.equals(value))
			return;
		// The listener moves to the new order before the strip selection is cleared.
		orderManager.removeListener(orderId, orderChangeListener);
		orderId = value;
		orderManager.addListener(orderId, orderChangeListener);
		thumbnailList.clearSelection();
	}

	private void activateStudy(SessionStudy study) {
		// showStudy runs before setOrderId. setOrderId clears only the strip selection, so the
		// pending study survives for restoreSelection.
		showStudy(study);
		setOrderId(new SimpleOrderId(study));
		highlightStudy(study);
	}

	private void handleOrderChange(FilmBox box) {
		SessionSeries series = box.getSeriesDataset();
		// A series that is already loaded only needs its image selected. Otherwise the order
		// switches to its study and the image stays pending until the new series load.
		if(visibleItems.contains(series)) {
			showImage(PersistentImageIds.createPersistentImageIdForView(box.getSeries()));
		} else {
			setOrderId(new SimpleOrderId(box.getSeries().getDataset().getStudy()));
			highlightStudy(box.getSeries().getDataset().getStudy());
			setPendingImage(PersistentImageIds.createPersistentImageIdForView(box.getSeries()));
		}
	}

	public void selectOrder(OrderId order) {
		SessionStudy start = null, end = null;
		// Finds the first and last study of the order in display order. For example, studies
		// A(o1), B(o2), C(o1) with order o1 give the range A to C. With no match both stay null,
		// the range is set to null and no study is shown.
		for (Iterator<SessionStudy> it = displayMode.getFirst().iterator(); it.hasNext();) {
			SessionStudy current = it.next();
			if (new SimpleOrderId(current).equals(order)) {
				if (start == null) {
					start = current;
				}
				end = current;
			}
		}
		setStudyRange(start, end);
		if (start != null) {
			showStudy(start);
		}
	}

	public void resetScroll() {
		navigator.resetScroll();
	}

	public void scrollToSelection() {
		navigator.revealSelection();
	}

	public void scrollToStudy(SessionStudy study) {
		navigator.scrollToStudy(study);
	}

	/**
	 * Copies only the navigator pins, not the order or the selection.
	 */
	public void copyStateFrom(ThumbnailPanel source) {
		navigator.copyPinsFrom(source.navigator);
	}

	public void refreshNavigator() {
		navigator.refreshAll();
	}

	private void clearPending() {
		// Clearing the strip selection here means that setting a new pending target also drops the
		// visible selection.
		thumbnailList.clearSelection();
		pendingStudy = null;
		pendingImageId = null;
	}

	private void setPendingStudy(SessionStudy study) {
		clearPending();
		pendingStudy = study;
	}

	private void setPendingImage(PersistentImageId imageId) {
		clearPending();
		pendingImageId = imageId;
	}

	public void resetNavigator() {
		navigator.clear();
	}

	public void reload() {
		reloadItems(true);
	}

	private void reloadItems(boolean force) {
		// An unselected viewer ignores reloads entirely, keeping its old visibleItems.
		if (!callbacks.isSelected())
			return;
		navigator.setStudies(displayMode.getFirst());
		// make sure there is a result set
		ImmutableList items = displayMode.getSecond();
		// With no series, the navigator still gets the studies, but the strip and visibleItems
		// keep their last contents.
		if (items.isEmpty()) {
			return;
		}
		refreshItems(force);
	}

	private void refreshItems(boolean force) {
		ImmutableList newList = filterItems(displayMode.getSecond());
		// Unforced reloads stop here when the filtered list equals what is shown; reload() always
		// forces.
		if (!force && newList.equals(visibleItems)) {
			return;
		}
		visibleItems = newList;
		thumbnailView.loadSeries(visibleItems);
	}

	private ImmutableList filterItems(List series) {
		ImmutableList.Builder filtered = ImmutableList.builder();
		for (Iterator it = series.iterator(); it.hasNext();) {
			SessionSeries current = (SessionSeries) it.next();
			// Keeps the series whose study the navigator has expanded, in input order. For
			// example, s1 of study A (expanded) and s2 of study B (collapsed) give [s1].
			if (isExpanded(current.getStudy()))
				filtered.add(current);
		}
		return filtered.build();
	}

	public MouseListener createRightClickListener() {
		return new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				// Only the right button opens the context menu, at the click point in the clicked
				// component's coordinates.
				if (SwingUtilities.isRightMouseButton(event)) {
					showPopup(event.getComponent(), event.getX(), event.getY());
				}
			}
		};
	}

	public void reset() {
		// Setting NULL_ORDER also moves the order listener to it and clears the strip selection,
		// unless the order was already NULL_ORDER.
		resetNavigator();
		setOrderId(OrderMatcher.NULL_ORDER);
	}

	public String toString() {
		return navigator.toString();
	}

	/**
	 * These static accessors expose private state and methods to the anonymous listeners,
	 * DeferredChangeListener and ScaleUpdater.
	 */
	public static void restoreSelectionOf(ThumbnailPanel thumbnailPanel) {
		thumbnailPanel.restoreSelection();
	}

	public static ImmutableListPair getDisplayMode(ThumbnailPanel thumbnailPanel) {
		return thumbnailPanel.displayMode;
	}

	public static Viewer getViewerContext(ThumbnailPanel thumbnailPanel) {
		return thumbnailPanel.viewerContext;
	}

	public static ImageStackTooltipBuilder getStudyFilter(ThumbnailPanel thumbnailPanel) {
		return thumbnailPanel.studyFilter;
	}

	public static StudyActionHandler getSelectionCallback(ThumbnailPanel thumbnailPanel) {
		return thumbnailPanel.selectionCallback;
	}

	public static MouseListener getMouseListener(ThumbnailPanel thumbnailPanel) {
		return thumbnailPanel.mouseListener;
	}

	public static void activateStudyOf(ThumbnailPanel thumbnailPanel, SessionStudy study2) {
		thumbnailPanel.activateStudy(study2);
	}

	public static StudyLoader getThumbnailView(ThumbnailPanel thumbnailPanel) {
		return thumbnailPanel.thumbnailView;
	}

	public static void showStudyOf(ThumbnailPanel thumbnailPanel, SessionStudy study2) {
		thumbnailPanel.showStudy(study2);
	}

	public static void refreshItemsOf(ThumbnailPanel thumbnailPanel, boolean b) {
		thumbnailPanel.refreshItems(b);
	}

	public static ImmutableListPair setDisplayModeOf(ThumbnailPanel thumbnailPanel, ImmutableListPair pair) {
		// Only stores the pair; the order change listener reloads right after.
		thumbnailPanel.displayMode = pair;
		return pair;
	}

	public static void reloadItemsOf(ThumbnailPanel thumbnailPanel, boolean b) {
		thumbnailPanel.reloadItems(b);
	}

	public static boolean isDisposed(ThumbnailPanel thumbnailPanel) {
		return thumbnailPanel.disposed;
	}

	public static ThumbnailNavigatorPresenter navigatorOf(ThumbnailPanel thumbnailPanel) {
		return thumbnailPanel.navigator;
	}

	public static int viewerIndexOf(ThumbnailPanel thumbnailPanel) {
		return thumbnailPanel.viewerIndex;
	}

	public static void setCollapsedOf(ThumbnailPanel thumbnailPanel, boolean b) {
		thumbnailPanel.setCollapsed(b);
	}

	public static void updateLayoutOf(ThumbnailPanel thumbnailPanel, ThumbnailNavigatorModel.DisplayOrientations displayOrientations, boolean b) {
		thumbnailPanel.updateLayout(displayOrientations, b);
	}

	public static boolean shouldHandleImageEventOf(ThumbnailPanel thumbnailPanel, ImageViewSelectedEvent imageViewEvent) {
		return thumbnailPanel.shouldHandleImageEvent(imageViewEvent);
	}

	public static ThumbnailCallbacks getCallbacks(ThumbnailPanel thumbnailPanel) {
		return thumbnailPanel.callbacks;
	}

	public static void handleOrderChangeOf(ThumbnailPanel thumbnailPanel, FilmBox filmBox) {
		thumbnailPanel.handleOrderChange(filmBox);
	}

	public static void expandStudyOf(ThumbnailPanel thumbnailPanel, SessionStudy study2) {
		thumbnailPanel.expandStudy(study2);
	}

}
