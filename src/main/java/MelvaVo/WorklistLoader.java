package MelvaVo;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.tools.lib.PlatformGuiUtilities;
import com.syrobex.viewer.mainframe.load.LoadRequestType;
import com.syrobex.worklist.workflow.WorklistLoadType;

import java.util.Collections;

public class WorklistLoader {

    /**
     * Loads only when the item is not already open on the bus.
     */
    public static void load(String workflowItemId, final String associationType, final ProtocolRepository eventBus, String originFilter, final WorklistLoadType loadType) {
        WorklistLoader.loadItem(new UniversalWorkflowItemId(associationType, workflowItemId), eventBus, originFilter, loadType);
    }

    public static void loadItem(UniversalWorkflowItemId id, ProtocolRepository eventBus, String originFilter, WorklistLoadType loadType) {
        doLoad(id, eventBus, originFilter, false, loadType);
    }

    /**
     * Always loads, even if the item is already open.
     */
    public static void reloadItem(String workflowItemId, final String associationType, final ProtocolRepository eventBus, String originFilter, WorklistLoadType loadType) {
        WorklistLoader.doLoad(new UniversalWorkflowItemId(associationType, workflowItemId), eventBus, originFilter, true, loadType);
    }

    /**
     * Refreshes the given workflow item.
     */
    public static void refreshItem(UniversalWorkflowItemId id, ProtocolRepository eventBus) {
        WorklistLoader.doLoad(id, eventBus, "", true, WorklistLoadType.REFRESH);
    }

    /**
     * Loads the given workflow item.
     *
     * @param id the workflow item to load.
     * @param eventBus the event bus that is checked for the item and that the load is issued with.
     * @param originFilter the origin filter passed on to the load request.
     * @param alwaysLoad when set to false, the item is not loaded if it is already loaded in the event bus.
     */
    private static void doLoad(final UniversalWorkflowItemId id, ProtocolRepository eventBus, String originFilter, boolean alwaysLoad, WorklistLoadType loadType) {
    	if (loadType.equals(WorklistLoadType.REFRESH)) {
    		// A refresh must always load; passing false throws IllegalArgumentException.
    		Preconditions.checkArgument(alwaysLoad);
    	}
    	
        // The match check runs even when alwaysLoad is true; its result is then ignored.
        if (containsMatch(MatchFactory.forWorkflowItem(id), eventBus) && !alwaysLoad) {
            return;
        }

        // Each load opens in a new view with no extra items.
        WorklistSessionLoader.executeLoad(
                eventBus,
                WorkflowFactory.createForWorkflowItem(id),
                new LoadContext(LoadRequestType.LOAD_IN_NEW, Collections.EMPTY_LIST, originFilter, loadType),
                false,
                false);
    }

    public static boolean isItemLoadedByIds(String workflowId, String workflowItemId, ProtocolRepository targetBus) {
        return WorklistLoader.containsMatch(MatchFactory.forWorkflowItem(new UniversalWorkflowItemId(workflowItemId, workflowId)), targetBus);
    }

    public static boolean containsMatch(Predicate filter, ProtocolRepository eventBusToCheck) {
        // An active frame is held on top during the check and brought back to the front
        // afterwards, so checking does not change which window is in front.
        boolean wasActive = eventBusToCheck.getViewingFrame().isActive();
        if (wasActive) {
            eventBusToCheck.getViewingFrame().setAlwaysOnTop(true);
        }
        boolean matches = MatchFactory.matches(eventBusToCheck.getViewers(), filter);

        if (wasActive) {
            PlatformGuiUtilities.moveToFront(eventBusToCheck.getViewingFrame());
            eventBusToCheck.getViewingFrame().setAlwaysOnTop(false);
        }
        return matches;
    }

    public static boolean isItemLoaded(UniversalWorkflowItemId id, ProtocolRepository eventBus) {
        return WorklistLoader.containsMatch(MatchFactory.forWorkflowItem(id), eventBus);
    }
}
