/*
 * Listens to viewer and context events and keeps a map from image views to PlaybackControl states.
 * Load and selection events run refreshViews, which adds states for newly displayable views, syncs
 * the selected view from the first state of its kind and drops views that left the layout. Layout
 * and workflow events run applyLayout, which activates or deactivates views per the modality's
 * settings. setCineMode adds or removes still-series views, and dispose detaches every listener
 * that was registered. firstStillState, firstCineState and lastImage carry the sync source between
 * calls.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.collect.Sets;
import com.google.common.collect.Sets.SetView;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.tools.lib.CompositePredicate;
import com.syrobex.tools.lib.PredicateUtils;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * Keeps one PlaybackControl per syncable image view in the viewer's layout and attaches its component
 * below that view. It decides which views stay active when the layout, the workflow item or the
 * cine mode changes.
 */
public class ViewportSyncManager {

    /**
     * Turns a layout's FilmBox entries into the image view each one currently shows.
     */
    private static final Transformer viewTransformer = new Transformer() {
        @Override
        public Object transform(Object object) {
            return ((FilmBox)object).getCurrentView();
        }
    };

    /**
     * Keeps views whose viewport is syncable: a non-empty, non-volume series with more than one
     * image that is visible.
     */
    private static final Predicate displayableFilter = new Predicate() {
        @Override
        public boolean evaluate(Object object) {
            return isSyncable(((ImageView)object).getViewport());
        }
    };

    private final ToolContext viewer;
    /**
     * The listener instances are kept so that dispose can remove exactly those that were
     * registered.
     */
    private final EventListener openListener;
    private final EventListener seriesChangeListener;
    private final EventListener cineStateListener;
    private final EventListener layoutListener;
    private final EventListener contentChangeListener;
    /**
     * These two are created only for viewer and extension windows and stay null otherwise, which
     * dispose checks before removing them.
     */
    private EventListener selectionListener;
    private WorkflowItemListener workflowListener;

    /**
     * Keys are the tracked views and values their PlaybackControl. Most methods here look up
     * controls by these keys and assume each key has one.
     */
    private final Map viewStates = new HashMap();
    private boolean cineMode = false;
    /**
     * For still and cine series respectively, this is the control that syncView copies from.
     * assignViewState sets it first, and afterwards it is the last synced view of that kind.
     */
    private PlaybackControl firstStillState = null;
    private PlaybackControl firstCineState = null;
    /**
     * Film box of the view last passed to syncView; copyViewState compares against it to decide
     * whether to copy the highlight and whether an unlocked source is copied.
     */
    private FilmBox lastImage = null;
    /**
     * The workflow item handled last, used to skip repeated events for the same item.
     */
    private UniversalWorkflowItemId selectedItemId = null;


    public ViewportSyncManager(ToolContext viewer) {
        this.viewer = viewer;
        this.openListener = createLoadListener();
        this.seriesChangeListener = createRefreshListener();
        this.cineStateListener = createCineListener();
        this.layoutListener = createResetListener();
        this.contentChangeListener = createSelectionListener();
        // Both event classes trigger the same refresh.
        this.viewer.addEventListener(GridDatasetEvent.class, this.openListener);
        this.viewer.addEventListener(DefaultToolExtension.class, this.openListener);
        this.viewer.addEventListener(ImageViewSelectedEvent.class, this.seriesChangeListener);
        this.viewer.addEventListener(StackingSessionEvent.class, this.cineStateListener);
        this.viewer.addEventListener(LayoutSequenceStatusEvent.class, this.layoutListener);
        this.viewer.addEventListener(ImageViewFlagEvent.class, this.contentChangeListener);
        // Only viewer and extension windows follow workflow items and order changes from the
        // shared context.
        FrameType type = this.viewer.getWindowType();
        if (type == FrameType.VIEWER || type == FrameType.EXTENSION_WINDOW) {
            workflowListener = createWorkflowListener((Viewer) this.viewer);
            selectionListener = createSelectionUpdateListener();
            this.viewer.getContext().addListener(OneViewEvent.class, workflowListener);
            this.viewer.getContext().addListener(OrderDatasetEvent.class, selectionListener);
        }
    }

    private EventListener createSelectionListener() {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject evt) {
                ImageViewFlagEvent event = (ImageViewFlagEvent)evt;
                // For a locked control, the flag drives the hanging protocol's image loader on the
                // view's film box: true dispatches RIGHT, false dispatches LEFT. Without a
                // control, or when it is unlocked, panning is disabled while the flag is set and
                // enabled when it clears.
                PlaybackControl viewState = (PlaybackControl)viewStates.get(event.getView());
                if (viewState != null && viewState.isLocked()) {
                    ToolContext component = event.getView().getCurrentObject();
                    if (component instanceof Viewer) {
                        Viewer viewer = (Viewer)component;
                        if (event.isFlag()) {
                            viewer.getHangingProtocolController().getImageLoader().dispatchWithListener(event.getView().getDataSource(), NavigationKey.RIGHT);
                        } else {
                            viewer.getHangingProtocolController().getImageLoader().dispatchWithListener(event.getView().getDataSource(), NavigationKey.LEFT);
                        }
                    }
                } else {
                    PanTool.setPanEnabled(event.getView(), !event.isFlag());
                }
            }
        };
    }

    private EventListener createCineListener() {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject evt) {
                StackingSessionEvent event = (StackingSessionEvent)evt;
                PlaybackControl viewerState = (PlaybackControl)viewStates.get(event.getImageView());
                // Events for views without a control are ignored. A new session clears the
                // selection only on a locked control, and any other event resets a control that
                // reports itself empty.
                if (viewerState == null) {
                    return;
                } else if (event.isNewSession()) {
                    if (viewerState.isLocked()) {
                        viewerState.clearSelection();
                    }
                } else if (viewerState.isEmpty()) {
                    viewerState.reset();
                }
            }
        };
    }


    private EventListener createLoadListener() {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject evt) {
                // Events that arrive before the viewer has a layout are dropped, because
                // refreshViews reads the layout's series views.
                if (viewer.getImageLayout() == null)
                    return;

                refreshViews();
            }
        };
    }

    private EventListener createRefreshListener() {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject evt) {
                refreshViews();
            }
        };
    }

    private WorkflowItemListener createWorkflowListener(final Viewer viewer) {
        return new WorkflowItemListener() {
            @Override
            public void onItemChanged(OneViewEvent event) {
                handleItemEvent(event);
            }

            @Override
            public void onItemRemoved(OneViewEvent event) {
                // Only removing the currently selected item clears it, so the next event for that
                // item is handled again.
                if (!isSelected(event.getWorkflowItemId()))
                    return;

                selectedItemId = null;
            }

            @Override
            public void onItemSelected(OneViewEvent event) {
                handleItemEvent(event);
            }

            @Override
            public void onItemAdded(OneViewEvent event) {
                handleItemEvent(event);
            }

            private void handleItemEvent(OneViewEvent event) {
                UniversalWorkflowItemId itemId = event.getWorkflowItemId();
                // An event for the already-selected item does nothing. Otherwise a matching item
                // re-applies the layout, while any other item activates every tracked control; in
                // both cases the item becomes the selected one.
                if (isSelected(itemId))
                    return;

                if (ViewportSyncManager.matchesItem(itemId, viewer)) {
                    applyLayout();
                } else {
                    resetViews(viewStates.keySet());
                }
                selectedItemId = itemId;
            }

            private boolean isSelected(UniversalWorkflowItemId itemId) {
                return selectedItemId != null && selectedItemId.equals(itemId);
            }
        };
    }

    private static boolean matchesWorkflowItem(UniversalWorkflowItemId itemId, Viewer viewer) {
        UniversalWorkflowItemId contextItemId = viewer.getLoadManager().getWorkflowItemId();
        // A viewer whose loaded item has no relevant order, as IdValidator judges, matches
        // nothing, even an equal id.
        if (!IdValidator.hasRelevantOrder(contextItemId)) {
            return false;
        }

        return contextItemId.equals(itemId);
    }

    private boolean isSelectedItem(Viewer component) {
        return this.selectedItemId != null && matchesWorkflowItem(this.selectedItemId, component);
    }

    private EventListener createResetListener() {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject evt) {
                applyLayout();
            }
        };
    }

    private EventListener createSelectionUpdateListener() {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject evt) {
                // The cast holds because this listener is only registered for viewer and extension
                // windows. The layout is re-applied only when the selected item is the one this
                // viewer loaded.
                if (isSelectedItem((Viewer)viewer)) {
                    applyLayout();
                }
            }
        };
    }

    private void addView(ImageView view) {
        // The control's component is attached below the view before the view is tracked, and
        // assignViewState may make the control the first still or cine state.
        PlaybackControl state = ImageViewFactory.create(view);
        view.setBottomComponent(state.getComponent());
        assignViewState(view, state);
        viewStates.put(view, state);
    }

    private void assignViewState(ImageView view, PlaybackControl state) {
        // Once both first states exist, nothing changes. Otherwise only the current view of the
        // selected film box, with a syncable series, fills the empty slot of its kind.
        if (firstStillState != null && firstCineState != null)
            return;

        if (!isActiveImage(view)) {
            return;
        }

        if (!isSyncableSeries(view.getViewport())) {
            return;
        }

        if (SeriesHeaderUtils.isCine(view.getDataSource().getSeries().getSeriesHeader(), view.getDataset().getSeriesImageId()))
        {
            if (this.firstCineState == null) {
                this.firstCineState = state;
            }
        } else if (this.firstStillState == null) {
            this.firstStillState = state;
        }
    }

    private static boolean isActiveImage(ImageView view) {
        FilmBox dataSource = view.getDataSource();
        FilmBox active = dataSource.getViewingArea().getSelectedSeriesView();
        // A view counts as active only if its film box is the viewing area's selected one and the
        // view is that film box's current view.
        if (active != dataSource)
            return false;


        return active.getCurrentView() == view;
    }

    private void removeView(ImageView view) {
        // The component is detached even for an untracked view; only a control that was tracked
        // gets repainted.
        view.setBottomComponent((JComponent)null);
        PlaybackControl state = (PlaybackControl)viewStates.remove(view);
        if (state != null) {
            state.repaint();
        }
    }

    public void clearViews() {
        // The loop runs over a copy of the keys because removeView removes entries from
        // viewStates; iterating the map's own key set while it shrinks would throw
        // ConcurrentModificationException.
        for (Iterator iter = new HashSet(viewStates.keySet()).iterator(); iter.hasNext();) {
            removeView((ImageView)iter.next());
        }

        firstStillState = null;
        firstCineState = null;
        lastImage = null;
    }

    private void refreshViews() {
        Collection film = CollectionUtils.collect((viewer.getImageLayout()).getSeriesViews(), viewTransformer);
        CollectionUtils.filter(film, displayableFilter);
        // tracked is a live view of the map's keys, so it also holds the views addView puts in
        // below.
        Set tracked = viewStates.keySet();
        Set toAdd = new HashSet(film);
        toAdd.removeAll(tracked);
        // With cine mode off, only cine-series views get a control; with it on, every newly
        // displayable view does.
        CollectionUtils.filter(toAdd, createCinePredicate(cineMode));
        CollectionUtils.forAllDo(toAdd, new Closure() {
            public void execute(Object object) {
                addView((ImageView)object);
            }
        });
        // Syncing runs after the additions so that a newly shown selected view already has a
        // control to receive state.
        syncView(viewer.getSelectedImageView());
        // Views still tracked but no longer in the layout are removed last; views just added are
        // in film and therefore stay.
        Set toRemove = new HashSet(tracked);
        toRemove.removeAll(film);
        CollectionUtils.forAllDo(toRemove, new Closure() {
            public void execute(Object object) {
                removeView((ImageView)object);
            }
        });
    }

    private void applyLayout() {
        FrameType type = viewer.getWindowType();
        if (type != FrameType.VIEWER && type != FrameType.EXTENSION_WINDOW)
            return;

        DisplaySettings settings = viewer.initCloseWindowAction();
        FilmBox dataSource = viewer.getSelectedFilmBox();
        if (dataSource == null)
            return;

        SessionSeries series = dataSource.getSeriesDataset();
        if (series == null)
            return;

        // Only tracked cine-series views take part, and still-series views keep their current
        // state.
        Predicate cinePredicate = CineSeriesFilter.cineFilter;
        // The modality of the selected film box's series picks one ViewerSettings, which is
        // applied to every view. Its getName value governs current-study views and its getLabel
        // value governs priors, each compared against "All", "First" and "None".
        ViewerSettings tool = settings.getModalitySettings(ModalityRegistry.forModality(Modality.getInstance(series.getSeriesHeader().getSeriesModality())));
        Collection allViews = new ArrayList(viewStates.keySet());
        CollectionUtils.filter(allViews, cinePredicate);
        // With no such views nothing changes. This check also guarantees that hasUniquePositions
        // gets a non-empty collection.
        if (allViews.isEmpty()) {
            return;
        }

        // Selected views are those with a ready dataset under an "All" setting, plus the
        // top-left view under "First". Views of a kind set to anything but "None" that are not
        // selected become inactive.
        Set matchingViews = collectMatchingViews(allViews, tool);
        // Example: with name "First", label "None" and three ready current-study views, matching
        // is empty and active holds the top-left view. Non-matching holds all three, so two views
        // are deactivated and one is enabled, while priors fall in no set and are left untouched.
        Set activeViews = selectViewsForSync(allViews, tool);
        SetView selectedViews = Sets.union(matchingViews, activeViews);
        Set inactiveViews = Sets.difference(collectNonMatchingViews(allViews, tool), selectedViews);

        stopViews(inactiveViews);
        enableViews(selectedViews);
    }

    private void enableViews(SetView selectedViews) {
        for (Iterator iter = selectedViews.iterator(); iter.hasNext(); ) {
            ImageView view = (ImageView)iter.next();
            PlaybackControl viewState = (PlaybackControl)viewStates.get(view);
            // Locked controls are left as they are; the others are shown with
            // setDisplayState(true, false).
            if (!viewState.isLocked()) {
                (viewState).setDisplayState(true, false);
            }
        }
    }

    private void stopViews(Set inactiveViews) {
        ImageView view;
        // The update clause runs after the body assigns view, so each view's control is
        // deactivated in turn. Every view passed in must be tracked, or the lookup gives null.
        for (Iterator iter = inactiveViews.iterator(); iter.hasNext(); (
                (PlaybackControl)viewStates.get(view)).deactivate())
        {
            view = (ImageView)iter.next();
        }
    }

    /**
     * getName governs the views of the current study and getLabel those of its priors. "First" keeps
     * only the top-left view of that kind, and only if its dataset is ready.
     */
    private Set selectViewsForSync(Collection allViews, ViewerSettings settings) {
        List cineViews = new ArrayList();
        List imageViews = new ArrayList();
        // If the position check fails, the whole layout pass is queued again on the Swing event
        // thread and nothing is chosen here. The caller still enables the "All" views and
        // deactivates the other governed ones.
        if (!hasUniquePositions(allViews)) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    applyLayout();
                }
            });
            return Collections.emptySet();
        }

        for (Iterator iter = allViews.iterator(); iter.hasNext(); ) {
            ImageView view = (ImageView)iter.next();
            // isCineView answers whether the view's study is a prior, so priors go to cineViews
            // and current-study views go to imageViews.
            if (isCineView(view)) {
                cineViews.add(view);
            } else {
                imageViews.add(view);
            }
        }
        Set syncableViews = Sets.newHashSet();
        if (settings.getName().equals("First")) {
            ImageView firstStillView = findTopLeftView(imageViews);
            if (firstStillView != null) {
                syncableViews.add(firstStillView);
            }
        }
        if (settings.getLabel().equals("First")) {
            ImageView firstCineView = findTopLeftView(cineViews);
            if (firstCineView != null) {
                syncableViews.add(firstCineView);
            }
        }
        return syncableViews;
    }

    private boolean hasUniquePositions(Collection allViews) {
        boolean result = true;
        // This reads the first element, so the collection must not be empty; applyLayout ensures
        // that.
        ImageView view = (ImageView)(new ArrayList(allViews)).get(0);
        Point viewPosition = new Point((int)view.getBounds().getX(), (int)view.getBounds().getY());
        SwingUtilities.convertPointToScreen(viewPosition, view);
        for (Iterator iter = allViews.iterator(); iter.hasNext(); ) {
            ImageView other = (ImageView)iter.next();
            Point otherPosition = new Point((int)view.getBounds().getX(), (int)view.getBounds().getY());
            SwingUtilities.convertPointToScreen(otherPosition, other);
            if (view != other && viewPosition.equals(otherPosition)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * "All" keeps every view of that kind whose dataset is ready.
     */
    private Set collectMatchingViews(Collection allViews, ViewerSettings settings) {
        Set result = Sets.newHashSet();
        Iterator iter = allViews.iterator();
        while (iter.hasNext()) {
            ImageView view = (ImageView)iter.next();
            if (settings.getName().equals("All") && !isCineView(view)) {
                if ((view.getDataset().isDataReady()))
                    result.add(view);
            }
            if (settings.getLabel().equals("All") && isCineView(view)) {
                if ((view.getDataset().isDataReady()))
                    result.add(view);
            }
        }
        return result;
    }

    private ImageView findTopLeftView(Collection imageViews) {
        // Starting at the largest coordinates means the first sorted view is always accepted.
        Point topLeft = new Point(2147483647, Integer.MAX_VALUE);
        ImageView topLeftView = null;
        List sortedImageViews = new ArrayList(imageViews);
        // Views are sorted top to bottom by screen Y only. Collections.sort is stable, so views in
        // the same row keep their collection order.
        Collections.sort(sortedImageViews, screenPositionComparator());
        for (Iterator iter = sortedImageViews.iterator(); iter.hasNext();) {
            ImageView imageView = (ImageView)iter.next();
            Point pos = new Point((int)imageView.getBounds().getX(), (int)imageView.getBounds().getY());
            SwingUtilities.convertPointToScreen(pos, imageView);
            // A later view replaces the pick only if it is neither further right nor further down.
            // For example, views at (200,0) and (0,100) sort with (200,0) first, which is taken;
            // (0,100) is lower, so (200,0) is returned.
            if ((pos.getX() <= topLeft.getX() && pos.getY() <= topLeft.getY())) {
                topLeft.setLocation(pos);
                topLeftView = imageView;
            }
        }
        // If the chosen view's dataset is not ready, this returns null rather than trying
        // another view. Empty input also gives null.
        if (topLeftView != null && !(topLeftView.getDataset().isDataReady())) {
            return null;
        }
        return topLeftView;
    }

    private static Comparator screenPositionComparator() {
        return new Comparator() {
            public int compareViews(ImageView imageView1, ImageView imageView2) {
                Point position1 = new Point((int)imageView1.getBounds().getMinX(), (int)imageView1.getBounds().getMinY());
                SwingUtilities.convertPointToScreen(position1, imageView1);
                Point position2 = new Point((int)imageView2.getBounds().getMinX(), (int)imageView2.getBounds().getMinY());
                SwingUtilities.convertPointToScreen(position2, imageView2);
                // The result is -1, 0 or 1 by the screen Y of each bounds' minimum corner alone; X
                // plays no part.
                int result = 1;
                if (position1.getY() < position2.getY()) {
                    result = -1;
                } else if (position1.getY() == position2.getY()) {
                    result = 0;
                }
                return result;
            }

            @Override
            public int compare(Object obj1, Object obj2) {
                return compareViews((ImageView)obj1, (ImageView)obj2);
            }
        };
    }

    private static boolean isCineView(ImageView view) {
        // True when the hanging protocol of the viewer owning the view treats the view's study as
        // a prior. The owner must be a Viewer or the cast throws.
        return ((Viewer)view.getCurrentObject()).getHangingProtocolController().isPrior(view.getDataSource().getSeriesDataset().getStudy());
    }

    private void resetViews(Collection views) {
        // Each view passed must be tracked, and each control is activated whether or not it is
        // locked.
        Iterator iter = views.iterator();
        while (iter.hasNext()) {
            ImageView view = (ImageView)iter.next();
            PlaybackControl viewState = (PlaybackControl)viewStates.get(view);
            viewState.activate();
        }
    }

    private static Set collectNonMatchingViews(Collection allViews, ViewerSettings settings) {
        Set result = Sets.newHashSet();
        Iterator iter = allViews.iterator();
        while (iter.hasNext()) {
            ImageView view = (ImageView)iter.next();
            // A view is governed unless the setting for its kind is "None"; applyLayout
            // deactivates governed views that were not selected.
            if (!settings.getName().equals("None") && !isCineView(view)) {
                result.add(view);
            }
            if (!settings.getLabel().equals("None") && isCineView(view)) {
                result.add(view);
            }
        }
        return result;
    }

    private static Predicate createCinePredicate(boolean showCine) {
        List list = new ArrayList();
        list.add(CineSeriesFilter.cineFilter);
        // Any-of cineFilter and a constant: with showCine the TRUE constant lets every view pass,
        // and without it only cine-series views pass.
        list.add(showCine ? PredicateUtils.TRUE : PredicateUtils.FALSE);

        return CompositePredicate.any(list);
    }

    public void setCineMode(boolean cineMode) {
        // The flag is stored first so that later refreshViews calls filter new views the same way.
        this.cineMode = cineMode;
        updateViews(this.cineMode);
    }

    /**
     * Stops the playback of every tracked view (the Escape key); a state the user locked plays on.
     */
    public void stop() {
        stopViews(viewStates.keySet());
    }

    private void updateViews(final boolean cineMode) {
        if (viewer.getImageLayout() == null)
            return;

        Collection film = CollectionUtils.collect((viewer.getImageLayout()).getSeriesViews(), viewTransformer);
        // Only syncable still-series views are affected, so cine-series views keep their controls
        // in either mode.
        List list = Arrays.asList(displayableFilter, CineSeriesFilter.stillFilter);
        Predicate predicate = CompositePredicate.all(list);
        CollectionUtils.filter(film, predicate);
        CollectionUtils.forAllDo(film, new Closure() {
            public void execute(Object object) {
                ImageView view = (ImageView)object;
                if (cineMode) {
                    // Turning the mode on gives each still view a control through addView; turning
                    // it off removes the control and its component.
                    addView(view);
                } else
                    removeView(view);
            }
        });
        // After removal no still control may remain as a sync source, so firstStillState is
        // cleared, while firstCineState is kept.
        if (!cineMode)
            firstStillState = null;
    }

    public static boolean isSyncable(RenderContext context) {
        return isSyncableSeries(context);
    }

    private static boolean isSyncableSeries(RenderContext context) {
        ImageSeries series = context.getImage();
        // Example: a visible series with one image, or any volume-based series, is not syncable; a
        // visible non-volume series of two or more images is.
        return (!series.isEmpty() && !series.isVolumeBased() && series.getImageCount() > 1 && context.isVisible());
    }

    public void dispose() {
        // Clearing first detaches every control component from its view before the listeners are
        // removed.
        clearViews();
        viewer.removeEventListener(GridDatasetEvent.class, this.openListener);
        viewer.removeEventListener(DefaultToolExtension.class, this.openListener);
        viewer.removeEventListener(ImageViewSelectedEvent.class, this.seriesChangeListener);
        viewer.removeEventListener(StackingSessionEvent.class, this.cineStateListener);
        viewer.removeEventListener(ImageViewFlagEvent.class, this.contentChangeListener);
        viewer.removeEventListener(LayoutSequenceStatusEvent.class, this.layoutListener);
        if (this.workflowListener != null) {
            viewer.getContext().removeListener(OneViewEvent.class, this.workflowListener);
        }
        if (this.selectionListener != null) {
            viewer.getContext().removeListener(OrderDatasetEvent.class, this.selectionListener);
        }
        this.firstStillState = null;
        this.firstCineState = null;
        this.lastImage = null;
    }

    private void syncView(ImageView activeView) {
        if (activeView == null) {
            return;
        }

        // Views without a control, such as still views filtered out while cine mode is off, are
        // not synced.
        PlaybackControl activeState = (PlaybackControl)viewStates.get(activeView);
        if (activeState == null) {
            return;
        }

        ImageSeries dataset = activeView.getDataset();
        // The active control copies from the current source of its own kind, then becomes that
        // source, so the next selected view of that kind copies from this one.
        if (SeriesHeaderUtils.isCine(dataset.getSeriesHeader(), dataset.getSeriesImageId())) {
            copyViewState(this.firstCineState, activeState, this.lastImage, activeView);
            this.firstCineState = activeState;
        } else {
            copyViewState(this.firstStillState, activeState, this.lastImage, activeView);
            this.firstStillState = activeState;
        }
        // This view's film box is kept for the next comparison in copyViewState.
        this.lastImage = activeView.getDataSource();
    }

    private void copyViewState(PlaybackControl fromView, PlaybackControl toView, FilmBox last, ImageView active) {
        // Without a source there is nothing to copy.
        if (fromView == null) {
            return;
        }

        // highlight is true when the active view shares the film box of the view synced before it.
        // Unless that holds or the source is locked, nothing is copied.
        boolean highlight = last == active.getDataSource();
        if (!highlight && !fromView.isLocked()) {
            return;
        }

        // State and index are copied in both cases, but the highlight only within the same film
        // box.
        toView.setState(fromView.getState());
        toView.setIndex(fromView.getIndex());
        if (highlight) {
            toView.setHighlighted(fromView.isSelected());
        }
        // A locked source is activated and passes on its loaded flag, as display state when ready
        // and as busy otherwise. An unlocked but active source instead makes the target inactive.
        if (fromView.isLocked()) {
            fromView.activate();
            if (fromView.isReady()) {
                toView.setDisplayState(fromView.isLoaded(), false);
            } else {
                toView.setBusy(fromView.isLoaded());
            }
        } else if (fromView.isActive()) {
            toView.deactivate();
        }
    }

    public static boolean matchesItem(UniversalWorkflowItemId item, Viewer viewer) {
        return matchesWorkflowItem(item, viewer);
    }

}
