/*
 * Keeps a thumbnail navigator's pin, expansion and row selection in step across a Swing list
 * selection model, a navigator model and the viewer's shared display settings. Row indices in the
 * selection model are positions in the current study list. Selection changes are mapped back to
 * studies and turned into the model's expanded set, and pinned studies always count as expanded.
 * Pin changes arrive as property events from each displayed study model and are fed back as
 * ctrl-style selection toggles, so both paths end in the same sync and rebuild of the displayed
 * models. Orientation and relevant-only changes flow from the model into the display settings and
 * out again as a context event that every presenter's settings listener reloads from.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.viewer.thumbnails.navigator.ThumbnailNavigatorModel;
import com.syrobex.viewer.thumbnails.navigator.ThumbnailNavigatorModel.DisplayOrientations;
import com.syrobex.viewer.thumbnails.navigator.ThumbnailNavigatorStudyModel;
import com.syrobex.viewer.thumbnails.navigator.ThumbnailNavigatorStudyModel.PinnedStates;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManager;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ThumbnailNavigatorPresenter {
    private final Viewer viewerContext;
    private final ImageStackTooltipBuilder layoutSettings;
    private final StudySelectionListener selectionListener;
    /**
     * When true, a study that passes isRelevant is hard pinned and expanded the first time it gets
     * a default pin.
     */
    private final boolean pinRelevant;
    private final ThumbnailNavigatorModel navigatorModel;
    private ThumbnailStudyPanelBase navigatorView;
    private final EventListener studySelectedListener;
    private final EventListener dateFormatListener;
    private EventListener settingsListener;
    /**
     * Each index in this list is the row index used by selectionModel; the list is replaced as a
     * whole in setStudies.
     */
    private List<SessionStudy> studies;
    /**
     * Studies hard pinned by copyPinsFrom that restoreTemporary must unpin again.
     */
    private final List<SessionStudy> temporarilyPinned;
    /**
     * Studies expanded by copyPinsFrom through a ctrl toggle that restoreTemporary toggles back.
     */
    private final List<SessionStudy> temporarilyExpanded;
    private final StudyActions studyActions;
    private final PropertyChangeListener pinChangeListener;
    /**
     * Its valueIsAdjusting flag batches each multi-step change, so syncModelFromSelection runs
     * once per action and not once per step.
     */
    private final DefaultListSelectionModel selectionModel;
    /**
     * Kept as studies rather than indices so that syncSelection can find them again after the list
     * is replaced.
     */
    private SessionStudy anchorStudy;
    private SessionStudy leadStudy;
    private final NavigatorHeader navigatorHeader;

    public ThumbnailNavigatorPresenter(Viewer viewerContext, ImageStackTooltipBuilder layoutSettings, StudySelectionListener selectionListener,
        boolean pinRelevant, boolean pinAllIrrelevant)
    {
        this.temporarilyPinned = Lists.newArrayList();
        this.temporarilyExpanded = Lists.newArrayList();
        this.studies = Lists.newArrayList();
        this.viewerContext = viewerContext;
        this.layoutSettings = layoutSettings;
        this.selectionListener = selectionListener;
        this.pinRelevant = pinRelevant;

        selectionModel = new DefaultListSelectionModel();
        // Moving only the anchor or lead then fires no event, so selection events reflect changes
        // to which rows are selected.
        selectionModel.setLeadAnchorNotificationEnabled(false);
        selectionModel.addListSelectionListener(createSelectionListener());

        studySelectedListener = createStudySelectedListener();
        this.viewerContext.addEventListener(StudySelectedEvent.class, studySelectedListener);
        dateFormatListener = createDateFormatListener();
        this.viewerContext.addEventListener(DateFormatChangedEvent.class, dateFormatListener);
        settingsListener = createSettingsListener();
        this.viewerContext.getContext().addListener(OrientationEvent.class, settingsListener);

        // Set view options before the view is created
        boolean showRelevantOnly = !viewerContext.getDisplaySettings().isShowAllStudies();
        boolean isVertical = viewerContext.getDisplaySettings().isNavigatorVertical();
        // The model starts with no displayed studies; they appear once setStudies runs
        // rebuildDisplayed.
        navigatorModel = new ThumbnailNavigatorModel(ImmutableList.<ThumbnailNavigatorStudyModel>of(),
            normalizedFormatStyle(viewerContext.getDisplaySettings()), this.viewerContext.getCurrentStudy(), showRelevantOnly,
            isVertical ? DisplayOrientations.VERTICAL : DisplayOrientations.HORIZONTAL, pinAllIrrelevant);
        navigatorModel.addPropertyChangeListener(ThumbnailNavigatorModel.DisplayOrientation, createOrientationPropertyListener());
        navigatorModel.addPropertyChangeListener(ThumbnailNavigatorModel.ShowRelevantStudiesOnly, createRelevantOnlyListener());
        // depends on navigatorModel and viewerContext
        navigatorHeader = new NavigatorHeader(navigatorModel, createHeaderSupplier());
        // Must exist before createView, which hands it to the view.
        studyActions = createStudyActions();
        navigatorView = createView(navigatorModel, this.viewerContext, this.layoutSettings, studyActions);
        // Only attached to study models by rebuildDisplayed, so it is not needed before this
        // point.
        pinChangeListener = createPinChangeListener();
    }

    /**
     * Removes the three listeners registered on the viewer and its context; the listeners on
     * selectionModel and navigatorModel stay, as those objects are created by this presenter.
     */
    public void detachListeners()
    {
        viewerContext.removeEventListener(DateFormatChangedEvent.class, dateFormatListener);
        viewerContext.removeEventListener(StudySelectedEvent.class, studySelectedListener);
        viewerContext.getContext().removeListener(OrientationEvent.class, settingsListener);
    }

    private Supplier<JComponent> createHeaderSupplier()
    {
        // Each get builds a fresh vertical popup view. The fields are read at call time, so the
        // header can be built before studyActions is assigned in the constructor.
        return new Supplier<JComponent>() {
            public JComponent createComponent()
            {
                return new VerticalNavigatorView(navigatorModel, viewerContext, layoutSettings, studyActions, PopupMode.POPUP).createView();
            }

            @Override
            public JComponent get()
            {
                return createComponent();
            }
        };
    }

    private PropertyChangeListener createPinChangeListener()
    {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                // The source is the study model whose pin changed; rebuildDisplayed attaches this
                // listener to each model it creates.
                ThumbnailNavigatorStudyModel model = (ThumbnailNavigatorStudyModel) evt.getSource();
                SessionStudy study = model.getStudy();
                PinnedStates newValue = (PinnedStates) evt.getNewValue();
                // Records the new state first so that isPinned below already sees it.
                navigatorModel.setPinState(study, newValue);
                // A pinned study should be expanded and an unpinned one collapsed. When they
                // disagree, a ctrl toggle flips the row. For example, unpinning an expanded study
                // deselects its row, and the event that ends the adjustment then collapses it.
                if (isPinned(study) != isExpanded(study)) {
                    toggleSelection(study);
                }
            }
        };
    }

    private void toggleSelection(SessionStudy study)
    {
        // A ctrl click without shift, which flips the study's row.
        applySelection(study, true, false);
    }

    // Selects a single study
    public void select(SessionStudy study)
    {
        selectOnly(study);
    }

    // Selects a range of studies
    public void selectRange(SessionStudy anchor, SessionStudy lead)
    {
        // A plain click on the anchor followed by a shift click on the lead. With the anchor at
        // row 1 and the lead at row 4, rows 1 to 4 end up selected, plus any pinned rows.
        applySelection(anchor, false, false);
        applySelection(lead, false, true);
    }

    public void deselect(SessionStudy study)
    {
        // For a displayed study, unpinning goes through its study model's pin listener, which also
        // deselects the row.
        if (isPinned(study)) {
            unpin(study);
        } else {
            int index = studies.indexOf(study);
            selectionModel.removeSelectionInterval(index, index);
        }
    }

    // Clears selection and pins
    public void clear()
    {
        // The remembered anchorStudy and leadStudy are not reset here, but the empty list cannot
        // contain them, so syncSelection moves both indices to -1.
        selectionModel.setAnchorSelectionIndex(-1);
        selectionModel.setLeadSelectionIndex(-1);
        navigatorModel.setProperty(ThumbnailNavigatorModel.PinnedStudiesMap, ImmutableMap.<SessionStudy, PinnedStates>of());
        navigatorModel.setProperty(ThumbnailNavigatorModel.ExpandedStudies, ImmutableSet.<SessionStudy>of());
        setStudies(ImmutableList.<SessionStudy>of());
    }

    // Soft pins all relevant studies
    public void softPinRelevant()
    {
        // softPin skips studies that are already pinned, so hard pins stay hard.
        for (SessionStudy study : studies) {
            if (isRelevant(study)) {
                softPin(study);
            }
        }
    }

    private boolean isRelevant(SessionStudy study)
    {
        // Uses the isCurrentOrder test, which differs from the relevant-prior test that
        // rebuildDisplayed applies.
        return PatientIdFormatter.isCurrentOrder(viewerContext, new SimpleOrderId(study));
    }

    // Unpins all soft pinned studies
    public void unpinSoftPinned()
    {
        // Iterates a copy because each unpin fires the pin listener, and that listener writes to
        // the model's pin map during the loop.
        for (Map.Entry<SessionStudy, PinnedStates> entry : Maps.newHashMap((Map<SessionStudy, PinnedStates>) navigatorModel.getPinnedStudiesMap()).entrySet()) {
            if (entry.getValue() == PinnedStates.SOFT_PINNED) {
                unpin(entry.getKey());
            }
        }
    }

    // Soft pins a study
    public void softPin(SessionStudy study)
    {
        if (!isPinned(study)) {
            applyPinState(study, PinnedStates.SOFT_PINNED);
        }
    }

    // Unpins a study
    public void unpin(SessionStudy study)
    {
        // Routed through the study model, so the pin listener updates both the pin map and the row
        // selection.
        applyPinState(study, PinnedStates.NOT_PINNED);
    }

    private void applyPinState(SessionStudy study, PinnedStates pinnedState)
    {
        // Only displayed study models are touched, matched by identity. A study that the display
        // filters out keeps its pin state.
        for (ThumbnailNavigatorStudyModel stModel : (List<ThumbnailNavigatorStudyModel>) navigatorModel.getDisplayedStudyModels()) {
            if (stModel.getStudy() == study) {
                stModel.setProperty(ThumbnailNavigatorStudyModel.Pinned, pinnedState);
            }
        }
    }

    private ListSelectionListener createSelectionListener()
    {
        return new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                // Skips the intermediate steps inside applySelection and syncSelection; the event
                // fired when adjusting ends triggers a single sync.
                if (!e.getValueIsAdjusting()) {
                    syncModelFromSelection();
                }
            }
        };
    }

    private void syncModelFromSelection()
    {
        // An index of -1 means there is no anchor, and the last known study is kept.
        if (selectionModel.getAnchorSelectionIndex() != -1) {
            anchorStudy = studies.get(selectionModel.getAnchorSelectionIndex());
        }

        if (selectionModel.getLeadSelectionIndex() != -1) {
            leadStudy = studies.get(selectionModel.getLeadSelectionIndex());
        }

        // Starts from the model's set, so expanded studies outside the current list keep their
        // state.
        Set<SessionStudy> expanded = Sets.newHashSet(navigatorModel.getExpandedStudies());
        for (int i = 0; i < studies.size(); i++) {
            SessionStudy study = studies.get(i);

            // check selection state
            if (selectionModel.isSelectedIndex(i) || isPinned(study)) {
                expanded.add(study);

                // ensure selected ids are relevant
                ensureRelevant(study);
            } else {
                expanded.remove(study);
            }
        }
        // The display models carry the expansion flag, so they are rebuilt after the set changes.
        navigatorModel.setProperty(ThumbnailNavigatorModel.ExpandedStudies, ImmutableSet.copyOf(expanded));
        rebuildDisplayed();
    }

    private StudyActions createStudyActions()
    {
        return new StudyActions() {
            @Override
            public void applySelection(SessionStudy study, boolean ctrl, boolean shift) {
                ThumbnailNavigatorPresenter.this.applySelection(study, ctrl, shift);
                selectionListener.onStudySelected(study);
            }

            @Override
            public void select(SessionStudy study) {
                selectionListener.onStudySelected(study);
            }
        };
    }

    private void selectOnly(SessionStudy study)
    {
        applySelection(study, false, false);
    }

    // performs either a ctrl and/or a shift selection on study
    private void applySelection(SessionStudy study, boolean ctrl, boolean shift)
    {
        // Gives -1 when the study is not listed.
        int index = studies.indexOf(study);
        // Batches every step below into the one event fired when the adjustment ends.
        selectionModel.setValueIsAdjusting(true);
        // A shift click needs an existing anchor; without one it is handled as a plain or ctrl
        // click.
        if (shift && selectionModel.getAnchorSelectionIndex() != -1) {
            if (ctrl) {
                // With ctrl and shift, setLeadSelectionIndex selects or deselects the range from
                // the anchor to match the anchor's own state, and other selected rows are kept.
                selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            } else {
                // A shift click alone clears everything first. In single-selection mode
                // setLeadSelectionIndex selects the given row, which leaves only the anchor
                // selected. The anchor must be selected for the later lead move to select the
                // range rather than deselect it. Example: anchor 2, then a shift click on row 5
                // selects rows 2 to 5.
                int anchor = selectionModel.getAnchorSelectionIndex();
                selectionModel.removeSelectionInterval(selectionModel.getMinSelectionIndex(), selectionModel.getMaxSelectionIndex());
                selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                selectionModel.setAnchorSelectionIndex(anchor);
                selectionModel.setLeadSelectionIndex(anchor);
                selectionModel.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            }
            selectionModel.setLeadSelectionIndex(index);
        } else {
            if (ctrl) {
                selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            } else {
                // In single-selection mode, addSelectionInterval replaces the whole selection with
                // that one row.
                selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            }
            // A ctrl click on a selected row deselects it; any other click adds the row.
            if (ctrl && selectionModel.isSelectedIndex(index)) {
                selectionModel.removeSelectionInterval(index, index);
            } else {
                selectionModel.addSelectionInterval(index, index);
            }
        }
        // Pinned rows are added back after every click, so a plain click never drops a pinned
        // study's row.
        reselectPinned();
        selectionModel.setValueIsAdjusting(false);
    }

    // Reselects all pinned studies
    private void reselectPinned()
    {
        // save where we were
        int anchor = selectionModel.getAnchorSelectionIndex();

        // Multiple-interval mode lets the pinned rows be added alongside the current selection.
        selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        for (SessionStudy study : studies) {
            if (isPinned(study)) {
                // For a study listed twice, indexOf gives its first position.
                int index = studies.indexOf(study);
                selectionModel.addSelectionInterval(index, index);
            }
        }

        // restore where we were
        selectionModel.setAnchorSelectionIndex(anchor);
    }

    public ThumbnailNavigatorModel getNavigatorModel()
    {
        return navigatorModel;
    }

    public JComponent getView()
    {
        // Builds the component from the current view, which is replaced whenever the orientation
        // changes.
        return navigatorView.createView();
    }

    public void setStudies(List<SessionStudy> studies)
    {
        this.studies = CollectionUtilities.finalList(studies);

        // Pins and expansion are settled before the display models are rebuilt, and rows are
        // selected from the expanded set only after that.
        refreshPins();
        rebuildDisplayed();
        syncSelection();
    }

    private void refreshPins()
    {
        pinDefaults();
        pruneExpanded();
    }

    private void pinDefaults()
    {
        Map<SessionStudy, PinnedStates> pinnedStudies = navigatorModel.getPinnedStudiesMap();
        for (SessionStudy study : studies) {
            // Only studies with no entry get a default; existing entries, including user pins, are
            // kept.
            if (pinnedStudies.get(study) == null) {
                applyDefaultPin(study);
            }
        }
    }

    private void applyDefaultPin(SessionStudy study)
    {
        // A default hard pin also expands the study; any other default collapses it.
        if (shouldHardPin(study)) {
            navigatorModel.setPinState(study, PinnedStates.HARD_PINNED);
            navigatorModel.setExpanded(study);
        } else {
            navigatorModel.setPinState(study, PinnedStates.NOT_PINNED);
            navigatorModel.setCollapsed(study);
        }
    }

    private boolean shouldHardPin(SessionStudy study)
    {
        return pinRelevant && isRelevant(study);
    }

    private void pruneExpanded()
    {
        Set<SessionStudy> expanded = Sets.newHashSet(navigatorModel.getExpandedStudies());
        for (SessionStudy study : studies) {
            // Studies that pass isRelevant are never collapsed or unpinned here.
            if (isRelevant(study)) {
                continue;
            }
            // An expanded study that is not a relevant prior order is collapsed and has its pin
            // removed.
            if (expanded.contains(study) && !RelevantPriorUtil.isRelevantOrder(new SimpleOrderId(study), getPriorManager())) {
                expanded.remove(study);
                navigatorModel.setPinState(study, PinnedStates.NOT_PINNED);
            }
        }
        navigatorModel.setProperty(ThumbnailNavigatorModel.ExpandedStudies, ImmutableSet.copyOf(expanded));
    }

    private void syncSelection()
    {
        selectionModel.setValueIsAdjusting(true);
        // Clearing inside the adjustment fires nothing until the rows have been rebuilt.
        selectionModel.clearSelection();

        selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        for (int i = 0; i < studies.size(); i++) {
            if (isExpanded(studies.get(i))) {
                selectionModel.addSelectionInterval(i, i);
            }
        }

        // The anchor is cleared first so the lead may also be moved to -1. Moving the lead only
        // records it, instead of selecting or deselecting a range from the old anchor. A study no
        // longer listed gives -1.
        selectionModel.setAnchorSelectionIndex(-1);
        selectionModel.moveLeadSelectionIndex(studies.indexOf(leadStudy));
        selectionModel.setAnchorSelectionIndex(studies.indexOf(anchorStudy));

        // When the rows changed, ending the adjustment fires one event. That runs
        // syncModelFromSelection, which derives the expanded set again from selection and pins.
        selectionModel.setValueIsAdjusting(false);
    }

    private void rebuildDisplayed()
    {
        ImmutableList.Builder<ThumbnailNavigatorStudyModel> stModels = ImmutableList.builder();
        boolean showIrrelevant = !navigatorModel.getShowRelevantStudiesOnly();
        for (SessionStudy study : studies) {
            OrderId orderId = toOrderId(study);
            boolean relevant = RelevantPriorUtil.isRelevantOrder(orderId, getPriorManager());
            // && binds tighter than ||. A relevant prior is always shown, and any other study is
            // shown only when irrelevant studies are allowed and its patient is a relevant
            // candidate patient.
            if (relevant || showIrrelevant && getPriorManager().getCandidatePatientIdManager().isCandidatePatientRelevant(orderId.getPatientId())) {
                // A new model is made on every rebuild, holding the relevance, expansion and pin
                // state of this moment.
                ThumbnailNavigatorStudyModel stModel = new ThumbnailNavigatorStudyModel(study, relevant, isExpanded(study), getPinState(study));
                stModels.add(stModel);
                stModel.addPropertyChangeListener(ThumbnailNavigatorStudyModel.Pinned, pinChangeListener);
            }
        }

        // cleared first, then set again with the rebuilt models
        navigatorModel.setProperty(ThumbnailNavigatorModel.DisplayedStudyModels, null);
        // CurrentStudy is set while no models are displayed, before the new list goes in.
        navigatorModel.setProperty(ThumbnailNavigatorModel.CurrentStudy, viewerContext.getCurrentStudy());
        navigatorModel.setProperty(ThumbnailNavigatorModel.DisplayedStudyModels, stModels.build());
    }

    private boolean isPinned(SessionStudy study)
    {
        // Goes through getPinState, so this query can also write a default pin and the expansion
        // state.
        return getPinState(study) != PinnedStates.NOT_PINNED;
    }

    private PinnedStates getPinState(SessionStudy study)
    {
        // Fills a missing entry lazily; applyDefaultPin also expands or collapses the study.
        if (navigatorModel.getPinnedStudiesMap().get(study) == null) {
            applyDefaultPin(study);
        }

        return (PinnedStates) navigatorModel.getPinnedStudiesMap().get(study);
    }

    private boolean isExpanded(SessionStudy study)
    {
        return navigatorModel.isExpanded(study);
    }

    private static ThumbnailStudyPanelBase createView(ThumbnailNavigatorModel model, Viewer viewerContext, ImageStackTooltipBuilder layoutSettings, StudyActions studyActions)
    {
        switch (model.getDisplayOrientation()) {
            case HORIZONTAL:
                return new HorizontalNavigatorView(model, viewerContext, layoutSettings, studyActions);

            case VERTICAL:
                return new VerticalNavigatorView(model, viewerContext, layoutSettings, studyActions);

            default:
                // Reached only for an orientation value that has no case above.
                throw new IllegalStateException("Unknown DisplayOrientation");
        }
    }

    private RelevantPriorManager getPriorManager()
    {
        return viewerContext.getLoadManager().getRelevantPriorManager();
    }

    private OrderId toOrderId(SessionStudy study)
    {
        return new SimpleOrderId(study);
    }

    /** Lays the rows out again from the model. */
    public void refreshAll()
    {
        navigatorView.refresh();
    }

    /** Scrolls the view to the study's row, when it shows one. */
    public void scrollToStudy(SessionStudy study)
    {
        // getEntries maps studies to row components; a study without a row gives null, and nothing
        // scrolls.
        JComponent row = (JComponent) navigatorView.getEntries().get(study);
        if (row != null) {
            // A rectangle at 0,0 with the row's size covers the whole row in its own coordinates,
            // as scrollRectToVisible expects.
            row.scrollRectToVisible(new Rectangle(row.getSize()));
        }
    }

    /** Scrolls the view to the last study selected. */
    public void revealSelection()
    {
        // leadStudy is whatever syncModelFromSelection recorded last.
        scrollToStudy(leadStudy);
    }

    /** Scrolls the view back to its first study. */
    public void resetScroll()
    {
        if (!studies.isEmpty()) {
            scrollToStudy(studies.get(0));
        }
    }

    public JComponent getHeaderComponent()
    {
        return navigatorHeader.getComponent();
    }

    @Override
    public String toString()
    {
        // Each study gives its accession number, then E or a space, then "  ", "# " or "+ " for
        // unpinned, hard or soft. An expanded soft-pinned A1 followed by a collapsed unpinned B2
        // gives "A1E+ B2   ". getPinState may assign default pins on the way.
        StringBuilder b = new StringBuilder();
        for (SessionStudy study : studies) {
            b.append(study.getAccessionNumber());
            if (isExpanded(study)) {
                b.append("E");
            } else {
                b.append(" ");
            }
            PinnedStates ps = getPinState(study);
            if (ps == PinnedStates.NOT_PINNED) {
                b.append("  ");
            } else if (ps == PinnedStates.HARD_PINNED) {
                b.append("# ");
            } else {
                b.append("+ ");
            }
        }
        return b.toString();
    }

    public void copyPinsFrom(ThumbnailNavigatorPresenter other)
    {
        Map<SessionStudy, PinnedStates> pins = other.getNavigatorModel().getPinnedStudiesMap();
        // hard pins of the other presenter that are not pinned here
        for (SessionStudy study : pins.keySet()) {
            // applyPinState fires the pin listener, which also expands the study here.
            if (pins.get(study) == PinnedStates.HARD_PINNED && !isPinned(study)) {
                applyPinState(study, PinnedStates.HARD_PINNED);
                // Recorded so that restoreTemporary can undo it.
                temporarilyPinned.add(study);
            }
        }
        // studies expanded there that are neither pinned nor expanded here
        for (SessionStudy study : (Set<SessionStudy>) other.getNavigatorModel().getExpandedStudies()) {
            if (!isPinned(study) && !isExpanded(study)) {
                // A ctrl toggle selects the row, and the sync that follows expands the study.
                applySelection(study, true, false);
                temporarilyExpanded.add(study);
            }
        }
    }

    public void restoreTemporary()
    {
        for (SessionStudy study : temporarilyPinned) {
            // Each unpin goes through the pin listener, which deselects rows that only the pin was
            // keeping.
            unpin(study);
        }
        temporarilyPinned.clear();
        for (SessionStudy study : temporarilyExpanded) {
            // A second ctrl toggle reverses the first, collapsing a study whose row is still
            // selected.
            applySelection(study, true, false);
        }
        temporarilyExpanded.clear();
    }

    private EventListener createSettingsListener()
    {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject evt)
            {
                // The event source is the model property that changed, and the new value is read
                // from the shared settings. When this presenter raised the event itself, the
                // settings already match its model.
                DisplaySettings settings = viewerContext.getDisplaySettings();
                if (evt.getSource().equals(ThumbnailNavigatorModel.DisplayOrientation)) {
                    navigatorModel.setProperty(ThumbnailNavigatorModel.DisplayOrientation,
                        settings.isNavigatorVertical() ? DisplayOrientations.VERTICAL : DisplayOrientations.HORIZONTAL);
                } else if (evt.getSource().equals(ThumbnailNavigatorModel.ShowRelevantStudiesOnly)) {
                    navigatorModel.setProperty(ThumbnailNavigatorModel.ShowRelevantStudiesOnly, !settings.isShowAllStudies());
                }
            }
        };
    }

    private EventListener createStudySelectedListener()
    {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject evt)
            {
                StudySelectedEvent event = (StudySelectedEvent) evt;
                // Becomes null when the event's source is not an image view showing a series.
                navigatorModel.setProperty(ThumbnailNavigatorModel.SelectedViewingAreaStudy, studyFromEvent(event));
            }
        };
    }

    private EventListener createDateFormatListener()
    {
        return new EventListener() {
            @Override
            public void eventReceived(EventObject evt)
            {
                DateFormatChangedEvent event = (DateFormatChangedEvent) evt;
                DisplaySettings dispSettings = (DisplaySettings) event.getSource();
                // The date style is normalized the same way as in the constructor.
                navigatorModel.setProperty(ThumbnailNavigatorModel.DateFormatStyle, normalizedFormatStyle(dispSettings));
            }
        };
    }

    private PropertyChangeListener createOrientationPropertyListener()
    {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                // A new view is built for the new orientation; callers get its component from
                // getView.
                navigatorView = createView(navigatorModel, viewerContext, layoutSettings, studyActions);
                boolean vertical = navigatorModel.getDisplayOrientation().equals(DisplayOrientations.VERTICAL);
                DisplaySettings settings = viewerContext.getDisplaySettings();
                // Settings are written and the event fired only on a real difference, so the echo
                // through the settings listener does not fire again.
                if (vertical != settings.isNavigatorVertical()) {
                    settings.setNavigatorVertical(vertical);
                    fireProperty(ThumbnailNavigatorModel.DisplayOrientation);
                }
            }
        };
    }

    private PropertyChangeListener createRelevantOnlyListener()
    {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                // The displayed models depend on the relevant-only flag, so they are rebuilt
                // first.
                rebuildDisplayed();
                boolean relevantOnly = navigatorModel.getShowRelevantStudiesOnly();
                boolean irrelevantProp = !relevantOnly;
                DisplaySettings settings = viewerContext.getDisplaySettings();
                if (irrelevantProp != settings.isShowAllStudies()) {
                    settings.setShowAllStudies(irrelevantProp);
                    fireProperty(ThumbnailNavigatorModel.ShowRelevantStudiesOnly);
                }
            }
        };
    }

    private void fireProperty(ModelProperty property)
    {
        // The changed property travels as the event source, which the settings listeners use to
        // decide what to reload.
        viewerContext.getContext().fireEvent(new OrientationEvent(property));
    }

    private static int normalizedFormatStyle(DisplaySettings dispSettings)
    {
        int fmtStyle = dispSettings.getDateFormatStyle();
        // Other values pass through unchanged, e.g. 3 stays 3.
        if (fmtStyle == 1 || fmtStyle == 0) {
            // styles 0 and 1 fall back to style 2
            fmtStyle = 2;
        }
        return fmtStyle;
    }

    private void ensureRelevant(SessionStudy study)
    {
        OrderId orderId = toOrderId(study);
        RelevantPriorManager priorManager = getPriorManager();
        // Only orders that existsOnRis reports and that are not yet relevant are marked relevant,
        // using a one-entry map.
        if (priorManager.existsOnRis(orderId) && !priorManager.isRelevant(orderId)) {
            priorManager.setRelevant(ImmutableMap.<OrderId, Boolean>of(orderId, Boolean.TRUE));
        }
    }

    private static SessionStudy studyFromEvent(StudySelectedEvent event)
    {
        // A source that is not an image view, a view without a data source or a data source
        // without a series all give null.
        if (!(event.getSource() instanceof ImageView)) {
            return null;
        }

        ImageView imageView = (ImageView) event.getSource();
        FilmBox dataSource = imageView.getDataSource();
        return studyOfContainer(dataSource);
    }

    private static SessionStudy studyOfContainer(FilmBox dataSource)
    {
        if (dataSource == null) {
            return null;
        }
        SessionSeries info = dataSource.getSeriesDataset();
        if (info == null) {
            return null;
        }
        return info.getStudy();
    }
}
