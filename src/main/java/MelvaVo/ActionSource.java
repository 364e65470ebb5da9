package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.logging.DebugManager;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

/**
 * The Pro Medicus RIS integration of a session: the RIS actions that the viewer offers (menu, tool
 * bar) and their handler, which sends the chosen action for the current study's patient and
 * accession to the running Pro Medicus client.
 */
public class ActionSource extends VersionedConfiguration {
    /**
     * This raw list of GroupedActionEntry is fixed when the class loads and shared by every
     * session. Its order decides which entry firstOf returns for each group.
     */
    private static final List ACTIONS = ImmutableList.of(new GroupedActionEntry(ToolDefinition.VIEW_PAST_REPORTS),
            new GroupedActionEntry(ToolDefinition.VIEW_REPORT), new GroupedActionEntry(ToolDefinition.VIEW_SCANNED_REFERRAL),
            new GroupedActionEntry(ToolDefinition.VIEW_CLINICAL_DETAILS), new GroupedActionEntry(ToolDefinition.VIEW_INVOICE),
            new GroupedActionEntry(ToolDefinition.VIEW_REFERRER), new GroupedActionEntry(ToolDefinition.VIEW_WORKSHEET),
            new GroupedActionEntry(ToolDefinition.TOGGLE_SYNCH));

    /**
     * False until a refresh succeeds; every failed refresh sets it back to false.
     */
    private boolean available;

    private final ActionEventHandler actionHandler = new ActionEventHandler() {
        @Override
        public void handle(ActionEvent event) {
            runAction(event.getActionCommand());
        }
    };

    public ActionSource(ProtocolRepository repository, PromedicusIntegration integration) {
        super(repository, integration.getDisplayName());
    }

    /**
     * Connects to the Pro Medicus client and reads whether its RIS is running. Off Windows the COM
     * bridge refuses (Com32ServerInstance): the RIS is not available, its actions stay disabled.
     */
    public void refresh() {
        try {
            ProMedicusCommunicator.connect();
            // Both conditions must hold. A connection that is not made, or a false status from the
            // client, leaves the RIS actions unavailable.
            available = ProMedicusCommunicator.isConnected() && ProMedicusCommunicator.queryStatus();
        } catch (IntegrationException e) {
            available = false;
            DebugManager.getDefault().printException("Pro Medicus status query failed", e);
        } catch (IllegalStateException e) {
            available = false;
            DebugManager.getDefault().printException("Pro Medicus client not reachable", e);
        }
    }

    public boolean isAvailable() {
        return available;
    }

    public List getActions() {
        return ACTIONS;
    }

    /** The tool bar's first button: the first action of the first tool group. */
    public ActionEntry getFirstEntry() {
        return firstOf(ToolGroup.PROMEDICUS_TOOL_GROUP_ONE);
    }

    /** The tool bar's second button: the first action of the second tool group. */
    public ActionEntry getSecondEntry() {
        return firstOf(ToolGroup.PROMEDICUS_TOOL_GROUP_TWO);
    }

    public ActionEventHandler getActionHandler() {
        return actionHandler;
    }

    private static ActionEntry firstOf(ToolGroup group) {
        for (Iterator iter = ACTIONS.iterator(); iter.hasNext();) {
            GroupedActionEntry entry = (GroupedActionEntry) iter.next();
            // This is an identity comparison, so it relies on ActionGroupKey.of giving the same
            // instance for a group each time.
            if (entry.getGroupKey() == ActionGroupKey.of(group)) {
                return entry;
            }
        }
        // Null when no entry belongs to the group. Callers of getFirstEntry and getSecondEntry
        // must allow for that.
        return null;
    }

    /** Sends the action (its key) to the RIS for the current study of the current viewer. */
    private void runAction(String action) {
        Viewer viewer = getContext().getWorkflowRecord().getCurrentFrame();
        SessionStudy study = viewer == null ? null : viewer.getCurrentStudy();
        // With no viewer or no study, the action is dropped without a message.
        if (study == null) {
            return;
        }
        // The patient is taken from the study's first series.
        String patientId = study.firstSeries().getPatient().getPatientId();
        try {
            // Patient and accession are set on the communicator before the action runs, and are
            // also passed with it.
            ProMedicusCommunicator.setPatientId(patientId);
            ProMedicusCommunicator.setAccessionNumber(study.getAccessionNumber());
            ProMedicusCommunicator.doRisAction(action, patientId, study.getAccessionNumber(), null);
        } catch (IntegrationException e) {
            // Failures are shown to the user and not rethrown, so the action event ends normally.
            ErrorLogger.getInstance().reportMessage(getContext(), e.getMessage());
        }
    }
}
