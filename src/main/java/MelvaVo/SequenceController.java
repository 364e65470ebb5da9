/*
 * Layout view that turns a protocol's step definitions into a list of realized steps for the
 * viewer's applied timeline and moves through them one index at a time. Realizing runs every
 * definition through the step runner with the monitor grid and a filter. The step at the current
 * index is wrapped in a StepController that is deactivated and replaced whenever the index
 * changes. Forward moves skip steps that are not enabled, and backward moves skip steps that are
 * not visible. Construction registers an image loader handler and a viewer event listener, and
 * refresh removes them again.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventListener;

import Viewer.Layout.Grid;

import com.google.common.collect.Lists;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.math.IntRange;

public class SequenceController implements LayoutView{

    private static final boolean ALWAYS_TRUE = true;
    private static final boolean ALWAYS_FALSE = false;

    private final Viewer viewerContext;
    private final LayoutProtocol2 stepDefinitions;
    /**
     * True takes the protocol's series list as step definitions; false takes its study list.
     */
    private final boolean useGroupedSteps;

    /**
     * primaryListener stays registered with the image loader from construction until refresh.
     * keyboardListener is added only on a study-dropped event and is removed whenever a step is
     * selected or the controller is refreshed.
     */
    private final ImageOpener primaryListener;
    private final ImageOpener keyboardListener;

    private final KvCollectionAccess sequenceFilter;
    /**
     * Steps computed by the last realize pass, rebuilt in place; the current index points into
     * this list, which is empty when nothing was realized.
     */
    private final List realizedSteps = Lists.newArrayList();
    /**
     * Starts as a placeholder that is neither enabled nor visible and whose lifecycle calls do
     * nothing, so deactivating it before any step exists has no effect.
     */
    private ViewerActionListener currentSequence = createEmptySequence();
    /**
     * -1 means no step has been chosen yet; while it is -1, realizeSteps leaves it alone, and
     * getColumnCount reports this value.
     */
    private int currentIndex = -1;
    /**
     * Cleared by the first realize pass that runs only because every study already has its visible
     * data loaded. After that, a call with unchanged content no longer realizes again.
     */
    private boolean initialLayout = true;

    private final EventListener studyDroppedListener;

    public SequenceController(Viewer viewer, LayoutProtocol2 stepDefinitions, boolean useGroupedSteps) {
        // Convenience form with no external filter and a new navigation handler as the primary
        // listener.
        this(viewer, stepDefinitions, useGroupedSteps, null, new SequenceNavigationHandler());
    }

    public SequenceController(Viewer viewerContext,
                                LayoutProtocol2 stepDefinitions, boolean useGroupedSteps,
                                KvCollectionAccess sequenceFilter,
                                final ImageOpener primaryListener ) {
        this.viewerContext = viewerContext;
        this.stepDefinitions = stepDefinitions;
        this.useGroupedSteps = useGroupedSteps;
        this.primaryListener = primaryListener;

        // Keyboard handler: LEFT and RIGHT call NavigationController.stepBackward and stepForward
        // on the viewer, and HOME and END call previousSequence and nextSequence on the film box.
        // UP, DOWN and any other key return UNHANDLED.
        this.keyboardListener = new SequenceNavigationHandler() {
            private final Viewer viewer;

            {
                // The instance initializer reads the outer controller's viewer once, because an
                // anonymous class cannot declare a constructor.
                this.viewer =viewerContextOf(SequenceController.this);
            }

            @Override
            public InputResult openWithOptions(FilmBox filmBox,
                                       NavigationKey key) {

                switch(key) {
                    case UP:
                        return goToLast(filmBox);
                    case DOWN:
                        return goToFirst(filmBox);
                    case LEFT:
                        return stepBack(filmBox);
                    case RIGHT:
                        return stepForward(filmBox);
                    case HOME:
                        return previousSequence(filmBox);
                    case END:
                        return nextSequence(filmBox);
                }
                return InputResult.UNHANDLED;
            }

            private InputResult stepBack(FilmBox filmBox) {
                NavigationController.stepBackward(viewer);
                return InputResult.HANDLED;
            }

            private InputResult stepForward(FilmBox filmBox) {
                NavigationController.stepForward(viewer);
                return InputResult.HANDLED;
            }

            private InputResult goToLast(FilmBox filmBox) {
                return InputResult.UNHANDLED;
            }

            private InputResult goToFirst(FilmBox filmBox) {
                return InputResult.UNHANDLED;
            }

            private InputResult previousSequence(FilmBox filmBox) {
                NavigationController.previousSequence(filmBox);
                return InputResult.HANDLED;
            }

            private InputResult nextSequence(FilmBox filmBox) {
                NavigationController.nextSequence(filmBox);
                return InputResult.HANDLED;
            }
        };

        // The field always gets a new CachingLookup. A non-null filter argument is used only for
        // the first realize pass, which runs because realizedSteps is still empty. The next call
        // realizes again with the field's filter only if that pass produced no steps or every
        // study already has its visible data loaded.
        this.sequenceFilter = new CachingLookup();
        if (sequenceFilter != null) applyFilterIfAllowed(sequenceFilter, ALWAYS_FALSE);

        applyFilterIfAllowed(getSequenceFilter(), ALWAYS_FALSE);

        // Removed again in refresh, together with the keyboard handler.
        viewerContext.getHangingProtocolController().getImageLoader().addHandler(primaryListener);


        studyDroppedListener = new EventListener() {
            @Override
            public void eventReceived(EventObject object) {
                // Events from other viewers are ignored; only this controller's own viewer
                // triggers the switch to dataset pages.
                if (((ViewerEvent) object).getViewer() !=
                            viewerContextOf(SequenceController.this)) {
                    return;
                }

                handleStudyDropped(SequenceController.this);
            }
        };

        this.viewerContext.addEventListener(ViewerEvent.class, studyDroppedListener);
    }



    public static void handleStudyDropped(SequenceController controller) {
        controller.switchToDatasetPages();
    }

    public static Viewer viewerContextOf(SequenceController controller) {
        return controller.viewerContext;
    }

    @Override
    public ProtocolSearchRequest getLayoutSettings() {
        return this.stepDefinitions;
    }

    /**
     * If none of the given series remain among the timeline's unfiltered series, only a layout
     * refresh is scheduled, and false is returned without touching the steps.
     */
    @Override
    public boolean containsImages(List series) {
        if(!hasMatchingItems(series)) {
            getViewerContext().getImageLayout().scheduleRefresh();
            return false;
        }

        // A changed series header forces a re-realize. The series are handed to the current
        // sequence only when realizing happened, and the result says whether any step exists at
        // all.
        boolean contentChanged = removeStaleEntries(series);
        boolean filterChanged = applyFilterIfAllowed(getSequenceFilter(), contentChanged);
        applySteps(series, filterChanged);

        return hasRealizedSteps();
    }

    public void applySteps(List series, boolean realize) {
        if (realize) getCurrentSequence().setItems(series);
    }

    public ViewerActionListener getCurrentSequence() {
        return this.currentSequence;
    }

    /**
     * For each series that has filter entries, the first entry's header is compared by identity
     * with the series' current header, and a different object calls addEntry again. Series with no
     * entries are skipped and never count as a change.
     */
    private boolean removeStaleEntries(List series) {
        boolean changed = false;

        for (Object o : series) {
            SessionSeries s = (SessionSeries) o;
            Collection entries = getSequenceFilter().getEntriesFor(s);
            if (!entries.isEmpty()) {
                ViewContext c = (ViewContext)entries.iterator().next();
                Object header = c.getHeader();
                if (header != s.getSeriesHeader()) {
                    getSequenceFilter().addEntry(s);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    public int getRowCount() {
        // Row count is the number of realized steps and column count is the current index, which
        // is -1 before any selection; the rest of the class reads both through these getters.
        return realizedSteps.size();
    }

    @Override
    public int getColumnCount() {
        return currentIndex;
    }

    /**
     * Selecting a step always removes the keyboard handler first. With no realized steps, the
     * index is set to 0, no StepController is created, and false is returned.
     */
    @Override
    public boolean isSelected(int step) {
        DebugUtilities.printTrace("DefaultSequenceController: switches to sequence layout strategy ");
        removeKeyboardListener();

        if (!hasRealizedSteps()) {
            setCurrentIndex(0);
            return false;
        }

        // canNavigateTo builds a throwaway StepController only to query isEnabled; the current
        // sequence changes only if that check passes.
        if (!canNavigateTo(step, ALWAYS_TRUE)) {
            return false;
        }

        setCurrentIndex(step);
        setActive(ALWAYS_TRUE);
        return true;
    }

    @Override
    public boolean isFlipped() {
       // Forward form: steps must be enabled, and the chosen one is activated. isActive below is
       // the backward form, which tests visibility and deactivates.
       return navigateSequence(ALWAYS_TRUE);
    }

    @Override
    public boolean isActive() {
       return navigateSequence(ALWAYS_FALSE);
    }

    @Override
    public void setImages(List t) {

    }

    @Override
    public List getImages() {
        return CollectionUtilities.finalList(realizedSteps);
    }

    @Override
    public void clear() {
        // do nothing.
    }

    @Override
    public void reset() {
        // do nothing.
    }

    @Override
    public void refresh() {
        // The current sequence is deactivated before both image loader handlers and the
        // study-dropped listener are removed.
        disposeCurrentSequence();

        viewerContext.getHangingProtocolController().getImageLoader().removeHandler(primaryListener);
        viewerContext.getHangingProtocolController().getImageLoader().removeHandler(keyboardListener);

        viewerContext.removeEventListener(ViewerEvent.class, studyDroppedListener);
    }

    private boolean hasRealizedSteps() {
        return !realizedSteps.isEmpty();
    }

    private boolean applyFilterIfAllowed(KvCollectionAccess filter, boolean contentChanged) {
        // Realizes unconditionally when nothing is realized yet or the content changed, and leaves
        // initialLayout set. Otherwise it realizes only while initialLayout holds and every study
        // has its visible data loaded, then clears initialLayout. After that, later calls with
        // unchanged content return false.
        if(realizedSteps.isEmpty() || contentChanged) {
            realizeSteps(filter);
            return true;
        }

        if(!canKeepCurrentSequence()) {
            return false;
        }

        realizeSteps(filter);
        initialLayout = false;
        return true;
    }

    private boolean canKeepCurrentSequence() {
        return initialLayout && hasPriorStudyData();
    }

    private void realizeSteps(KvCollectionAccess filter) {
        // realizedSteps is final, so it is cleared and refilled rather than replaced.
        realizedSteps.clear();
        realizedSteps.addAll(computeSteps(getStepDefinitions(),
                                            getStudyDataSource(),
                                            filter));
        logRealizedSteps();

        // The index is clamped to the new list: with 5 steps and index 7 it becomes min(7, 4) = 4.
        // With no steps it keeps its value and no sequence is created. At -1 nothing happens at
        // all.
        if (getColumnCount() != -1) setCurrentIndex(hasRealizedSteps()
                ? Math.min(getColumnCount(), getRowCount() - 1) : getColumnCount());
    }

    /**
     * Returns false at the first study in the applied timeline whose visible data is not all
     * loaded; an empty study list yields true.
     */
    private boolean hasPriorStudyData() {
        List studies = getStudyDataSource().getPatients();
        for (Object o : studies) {
            SessionStudy s = (SessionStudy) o;
            if (!StepController.allVisibleLoaded(getViewerContext(), s)) return false;
        }

        Log.trace("DefaultSequenceController: current and Prior Studies have data");
        return true;
    }

    /**
     * The viewer's current monitor grid is handed to the step runner.
     */
    public List computeSteps(List steps, StudyMatchResult source,
                             KvCollectionAccess filter) {
        // A SeriesInfo built from the viewer's control file joins the grid, definitions, timeline
        // and filter, so all steps are run in one call.
        Grid grid = LayoutUtils.getMonitorGrid(getViewerContext().getImageLayout());

        ControlFile controlFile = viewerContext.getContext().getControlFile();
        return ProtocolStepRunner.runAllSteps(steps,
                                                source,
                                                filter,
                                                new SeriesInfo(controlFile),
                                                grid);
    }

    /**
     * Debug output only. It lists each realized step with its definition index and, for every
     * monitor layout, the grid and each dataset title with newlines flattened to spaces.
     */
    private void logRealizedSteps() {
        if (realizedSteps.isEmpty()) {
            DebugManager.getDefault().printDebug("The are no realized steps for " + getLayoutSettings().getTitle());
            return;
        }

        DebugManager.getDefault().printDebug("The realized steps for protocol '"
                + getLayoutSettings().getTitle() + "' are: ");
        for(int i = 0; i < realizedSteps.size(); i++) {
            RealizedStep step = getStep(i);

            DebugManager.getDefault().printDebug("  " + i + " step definition index " + step.getCount() + ":");

            List<MonitorLayout> stepSources = step.getSteps();

            for (MonitorLayout source : stepSources) {
                StringBuilder sb = new StringBuilder();
                sb.append("    ").append(source.getGrid()).append(" ");

                for (StudyContext sc : (List<StudyContext>) source.getDatasets()) {
                    sb.append("    ");
                    sb.append(sc.getTitle().replaceAll("\n", " ")).append(" (");
                    sb.append(step.getPriority(sc)).append(" datasets)");
                }

                DebugManager.getDefault().printDebug(sb.toString());
            }

        }

        //get catch-all step start index
        int lastIndex = realizedSteps.size() - 1;
        // A last step whose definition index is at or past the definition count is a catch-all,
        // and walking back over equal indices finds where that run starts. Example: counts [0, 3,
        // 3, 3] with 3 definitions go from lastIndex 3 to 2 to 1, where the loop ends because it
        // needs lastIndex > 1.
        int index = getStep(lastIndex).getCount();

        if (index >= getStepDefinitions().size()) {
            while(lastIndex > 1) {
                int currIndex =  ((RealizedStep)realizedSteps.get(lastIndex-1)).getCount();
                if(currIndex == index) {
                    lastIndex--;
                } else {
                    break;
                }
            }
            DebugManager.getDefault().printDebug("The catch all step begins at " + lastIndex);
        }
    }

    private List getStepDefinitions() {
        if (!this.useGroupedSteps) {
            return this.stepDefinitions.getStudyList();
        }
        return this.stepDefinitions.getSeriesList();
    }

    /**
     * Always deactivates the current sequence first. A new StepController is created only when
     * steps exist; otherwise the old, now inactive sequence stays with the new index.
     */
    private void setCurrentIndex(int index) {
        disposeCurrentSequence();

        currentIndex = index;
        if(hasRealizedSteps()) {
            this.currentSequence = createSequence(currentIndex);
        } 
    }

    private void disposeCurrentSequence() {
        currentSequence.deactivate();
    }

    /**
     * Checks the current step first and, if it fails, searches in the given direction for the
     * nearest step that passes. Only a passing step reaches setActive, which activates it when
     * ascending and deactivates it when descending.
     */
    private boolean navigateSequence(boolean ascending) {
        if(!hasRealizedSteps()) {
            setCurrentIndex(0);
            return false;
        }


        if(!isNavigable(currentSequence, ascending)) {
            // findNextEnabledIndex returns the fallback when nothing passes, so the index changes
            // only on a hit.
            int step = findNextEnabledIndex(getColumnCount(), ascending);
            if(step != getColumnCount()) {
                setCurrentIndex(step);
            }
        }

        if(!isNavigable(currentSequence, ascending)) {
            return false;
        }

        setActive(ascending);
        return true;
    }


    public void setActive(boolean active) {
        if(active) {
            currentSequence.activate();
        } else {
            currentSequence.deactivate();
        }
    }

    private int findNextEnabledIndex(int fallback, boolean ascending) {
        int step = fallback;

        ViewerActionListener sequence = this.currentSequence;
        // The search stays within 0..rowCount-1. Example: 4 steps, fallback 1, ascending, tries 2
        // and 3, then 4 falls outside, and 1 is returned if neither passed.
        IntRange range = new IntRange(0, getRowCount() - 1);
        // The check starts on the current sequence, so if that already passes the loop never runs
        // and the fallback is returned.
        boolean isFound = isNavigable(sequence, ascending);
        while (!isFound) {
            step = (ascending ? (step + 1) :  (step -1));

            if(!range.containsInteger(step)) {
                break;
            }

            isFound = canNavigateTo(step, ascending);
        }

        return isFound ? step : fallback;
    }

    private boolean canNavigateTo(int step, boolean ascending) {
        ViewerActionListener sequence = createSequence(step);
        return isNavigable(sequence, ascending);
    }

    private boolean isNavigable(ViewerActionListener sequence,  boolean ascending) {
        // Ascending moves require an enabled step; descending moves require a visible one.
        return ascending ? sequence.isEnabled() : sequence.isVisible();
    }

    public ViewerActionListener createSequence(int step) {
        // A new StepController is built on every call; nothing is cached.
        return new StepController(getViewerContext(), getStep(step));
    }

    public Viewer getViewerContext(){
        return viewerContext;
    }

    public RealizedStep getStep(int step) {
        // An index outside the realized list, such as -1, throws IndexOutOfBoundsException.
        return ((RealizedStep)realizedSteps.get(step));
    }

    public KvCollectionAccess getSequenceFilter() {
        return sequenceFilter;
    }

    public StudyMatchResult getStudyDataSource() {
        // Read from the hanging protocol controller on every call, so realizing always uses the
        // timeline applied at that moment.
        StudyMatchResult l = viewerContext.getHangingProtocolController().getAppliedTimeline();
        return l;
    }

    
    public boolean hasMatchingItems(List items) {
        return !getMatchingItems(items).isEmpty();
    }

    /**
     * Keeps the timeline's unfiltered series that also appear in items, in timeline order.
     */
    private List getMatchingItems(List items) {
        List inputItems = collectStudyItems();
        inputItems.retainAll(items);
        return inputItems;
    }
    
    /**
     * Gathers every series of every study in the applied timeline, then passes the list through
     * StudyList.removeFiltered with includeFullStudy false.
     */
    private List collectStudyItems() {
        List list = new ArrayList();
        for(Iterator i = getStudyDataSource().getPatients().iterator(); i.hasNext();) {
            SessionStudy s = (SessionStudy) i.next();
            list.addAll(s.getSeries());
        }

        boolean includeFullStudy = false;
        return StudyList.removeFiltered(list, includeFullStudy);
    }

    private ViewerActionListener createEmptySequence() {
        return new ViewerActionListener() {
            @Override
			public boolean isEnabled() {
                return false;
            }

            @Override
			public boolean isVisible() {
                return false;
            }

            @Override
			public void activate() {
                /*// this method is not used in this class
                 * it is defined to match the ViewerActionListener Interface         */
            }

            @Override
			public void deactivate() {
                /*// this method is not used in this class
                 * it is defined to match the ViewerActionListener Interface         */
            }

            @Override
			public void setItems(List t) {
                /*// this method is not used in this class
                 * it is defined to match the ViewerActionListener Interface         */
            }

            @Override
			public void refresh() {
                /*// this method is not used in this class
                 * it is defined to match the ViewerActionListener Interface         */
            }
        };
    }

    private void removeKeyboardListener() {
        viewerContext.getHangingProtocolController().getImageLoader().removeHandler(keyboardListener);
    }

    /**
     * Runs on a study-dropped event for this viewer. It registers the keyboard handler and fires a
     * LayoutSequenceStatusEvent carrying the protocol, the realized steps and a progress value of
     * -1.
     */
    private void switchToDatasetPages() {
        DebugUtilities.printTrace("DefaultSequenceController: received StudyDroppedEvent, switches to dataset pages navigation for keyboard inputs ");

        removeKeyboardListener();

        viewerContext.getHangingProtocolController().getImageLoader().addHandler(keyboardListener);
        LayoutSequenceStatusEvent e = new LayoutSequenceStatusEvent(getViewerContext(),
                     new StepProgress(getLayoutSettings(), getImages(), -1));
        getViewerContext().fireEvent(e);
    }
}
