/*
 * Maps navigation keys on a FilmBox to hanging-protocol moves. LEFT and RIGHT step through
 * layouts, HOME and END jump to the first or last layout, and UP and DOWN cycle the displayed
 * prior study through the controller's prior-study list. The controller is found by walking up
 * from the view to its enclosing Viewer. Layout moves return HANDLED even when there is no
 * controller. Study cycling first needs NavigationController.canNavigate, does nothing while
 * viewport affinity is enabled and not bypassed, and relies on findSequencePair for the chronology
 * tag to retarget and the study that tag shows now. Every other key is UNHANDLED.
 */
package MelvaVo;

import DataStructures.Pair;

import GuiUtilities.Util.GuiUtilities;

import Viewer.Layout.Grid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SequenceNavigationHandler extends UnhandledEventHandler
{
	@Override
	public InputResult openWithOptions(FilmBox view, NavigationKey navigationKey)
    {
        switch(navigationKey)
        {
            case UP:
                return previousSequence(view);
            case DOWN:
                return nextSequence(view);
            case LEFT:
                return stepBack(view);
            case RIGHT:
                return stepForward(view);
            case HOME:
                return goToFirst(view);
            case END:
                return goToLast(view);
            default:
                return InputResult.UNHANDLED;
        }
    }

    private InputResult stepBack(FilmBox view)
    {
        HangingProtocolController controller = getSequenceController(view);
        if (controller != null)
        {
            controller.movePreviousLayout();
        }
        return InputResult.HANDLED;
    }

    private InputResult stepForward(FilmBox view)
    {
        HangingProtocolController controller = getSequenceController(view);
        if (controller != null)
        {
            controller.moveNextLayout();
        }
        return InputResult.HANDLED;
    }
    
    private InputResult goToLast(FilmBox view)
    {
        HangingProtocolController controller = getSequenceController(view);
        if (controller != null)
        {
            // The last valid index is the size minus one; with an empty layout list this gives -1.
            int numSequences = controller.getLayoutSize() - 1;
            Log.trace("Sequence Navigation END: go to last step(" + numSequences + ")");
            controller.setLayoutIndex(numSequences);
        }
        
        return InputResult.HANDLED;
    }

    private InputResult goToFirst(FilmBox view)
    {
        HangingProtocolController controller = getSequenceController(view);
        if (controller != null)
        {
            Log.trace("Sequence Navigation HOME: go to first step");
            controller.setLayoutIndex(0);
        }
        return InputResult.HANDLED;
    }

    private InputResult previousSequence(FilmBox view)
    {
    	if(!NavigationController.canNavigate(view))
    		return InputResult.UNHANDLED;
        
        // Reported as HANDLED, so the key counts as consumed while the study stays unchanged.
        if(isViewportAffinityActive(view))
            return InputResult.HANDLED;
        
        Pair pair = findSequencePair(view);
        if(pair == null)
            return InputResult.HANDLED;
        ChronologyTag tag = (ChronologyTag)pair.getFirst();
        SessionStudy currentStudy = (SessionStudy)pair.getSecond();
        
        HangingProtocolController hps = getSequenceController(view);
        List studies = hps.getPriorStudies();
        // Wraps backwards. With 3 priors and the current study at index 0, the new index is -1 and
        // becomes 2. A study that is not in the list (indexOf gives -1) yields -2 and also goes to
        // the last study.
        int newStudyIndex = studies.indexOf(currentStudy) - 1;
        if(newStudyIndex < 0)
            newStudyIndex = studies.size() - 1;
        
        hps.setChronologyTag(tag, (SessionStudy)studies.get(newStudyIndex));
        return InputResult.HANDLED;
    }

    private InputResult nextSequence(FilmBox view)
    {
    	if(!NavigationController.canNavigate(view))
    		return InputResult.UNHANDLED;
        
        if(isViewportAffinityActive(view))
            return InputResult.HANDLED;
            
        Pair pair = findSequencePair(view);
        if(pair == null)
            return InputResult.HANDLED;
        ChronologyTag tag = (ChronologyTag)pair.getFirst();
        SessionStudy currentStudy = (SessionStudy)pair.getSecond();
        
        HangingProtocolController hps = getSequenceController(view);
        List studies = hps.getPriorStudies();
        // Wraps forwards. With 3 priors and the current study at index 2, the new index is 3 and
        // resets to 0. A study that is not in the list (indexOf gives -1) goes to index 0.
        int newStudyIndex = studies.indexOf(currentStudy) + 1;
        if(newStudyIndex >= studies.size())
            newStudyIndex = 0;
        
        hps.setChronologyTag(tag, (SessionStudy)studies.get(newStudyIndex));
        return InputResult.HANDLED;
    }
    
    private boolean isViewportAffinityActive(FilmBox view) 
    {	
    	ViewportAffinityController affinity = ViewportAffinityPlugin.getAffinity(view.getViewingArea().getContext());
    	return affinity.isViewportAffinityEnabled() && !affinity.isViewportAffinityBypassed();
    }
    
    /**
     * Returns the chronology tag being navigated together with the study currently bound to it.
     * Returns null, usually with a debug log, when the frame, viewing area, controller, priors,
     * applied priors, matching grid or a usable tag is missing.
     */
    private static Pair findSequencePair(FilmBox view)
    {
        Viewer frame = getViewingFrame(view);
        if(frame == null)
        {
            Log.debug("Sequence Navigation: series view does not below to a ViewingFrame");
            return null;
        }
        
        ViewingArea layout = frame.getImageLayout();
        if(layout == null)
        {
            Log.debug("Sequence Navigation: ViewingArea is not available");
            return null;
        }

        HangingProtocolController controller = getSequenceController(view);
        
        if(controller == null || controller.getPriorStudies().isEmpty())
        {
            Log.debug("Sequence Navigation: no relevant priors");
            return null;
        }

        if(controller.getAppliedTimeline().getPriors().isEmpty())
        {
            Log.debug("Sequence Navigation: no applied priors");
            return null;
        }
        
        LayoutView newView = controller.getLayoutState();
        // The RealizedStep is taken from the images list at index getColumnCount(). Its steps
        // supply the per-monitor datasets and grids gathered below.
        RealizedStep rs = (RealizedStep) newView.getImages().get(newView.getColumnCount());
        List studies = new ArrayList();
        List grids = new ArrayList();
        for (Iterator i = rs.getSteps().iterator(); i.hasNext();) {
            MonitorLayout step = (MonitorLayout)i.next();
            studies.addAll(step.getDatasets());
            grids.add(step.getGrid());
        }

        // Navigate only when the viewing area's monitor grid matches the grid built from the
        // step's per-monitor grids.
        if(!LayoutUtils.getMonitorGrid(layout).matches(new Grid(grids)))
        {
            Log.debug("Sequence Navigation: viewing area monitor grid don't match the step monitor grid");
            return null;
        }
        
        List attributes = StudyComparisonUtil.getAttributesOf(controller.getLayoutProtocol());
        if(attributes.isEmpty())
            return null;
        
        
        ChronologyTag tag;
        // A protocol with a single chronology attribute uses it directly; with several, the tag
        // comes from the study of the selected series view.
        if(attributes.size() == 1)
        {
            tag = (ChronologyTag)attributes.get(0);
        }
        else
        {
            tag = findSelectedPrior(view, studies);
        }
        // The tag of the current study is never cycled; only prior tags are.
        if(tag == null || tag == PriorKeys.CURRENT)
            return null;
        
        return new Pair(tag, controller.getAppliedTimeline().getStudyFor(tag));
    }
    
    private static ChronologyTag findSelectedPrior(FilmBox view, List streams)
    {
        ViewingArea layout = getViewingFrame(view).getImageLayout();
        
        // A mismatch is only logged; the index is still read from the layout's own selection, not
        // from the view passed in.
        if(view != layout.getSelectedSeriesView())
            Log.debug("Sequence Navigation: the selected series view is not the same as the passed series view.");
        
        int selectedIndex = LayoutUtils.getSelectedIndex(layout);
        if (selectedIndex == -1)
        {
            Log.debug("Sequence Navigation: No series view selected");
            return null;
        }
        
        // The selected index is used as a position in the dataset list gathered across the steps,
        // so it must lie within that list.
        return ((StudyContext)streams.get(selectedIndex)).getSource();
    }
    
    private static HangingProtocolController getSequenceController(FilmBox view)
    {
        Viewer frame = getViewingFrame(view);
        return frame == null ? null : frame.getHangingProtocolController();
    }
    
    private static Viewer getViewingFrame(FilmBox view)  
    {
        // Null when the view is not inside a Viewer; every caller here checks for that.
        return (Viewer)GuiUtilities.getAncestorOfClass(view, Viewer.class);
    }
}
