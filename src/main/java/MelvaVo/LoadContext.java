package MelvaVo;

import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.viewer.mainframe.load.LoadRequestType;
import com.syrobex.worklist.workflow.WorklistLoadType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One load into a viewer: its request type, the items it loads, the filter it came from and the
 * worklist load type; the patient name once the layout knows it, and the tasks the load started,
 * which close() cancels.
 */
public class LoadContext
{
    private final LoadRequestType requestType;
    private final List items;
    private final String searchCriteria;
    private final WorklistLoadType worklistLoadType;
    private final List tasks = new ArrayList();
    /**
     * Starts empty rather than null, until the layout sets a name.
     */
    private String patientName = "";
    private boolean closed = false;

    public LoadContext(LoadRequestType requestType)
    {
        // A load naming no items: an immutable empty list, no search criteria and an unknown
        // intention.
        this(requestType, Collections.EMPTY_LIST, "", WorklistLoadType.UNKNOWN_INTENTION);
    }

    public LoadContext(LoadRequestType requestType, List items, String searchCriteria, WorklistLoadType worklistLoadType)
    {
        this.requestType = requestType;
        // The list is kept as passed, not copied.
        this.items = items;
        this.searchCriteria = searchCriteria;
        this.worklistLoadType = worklistLoadType;
    }

    public LoadRequestType getRequestType()
    {
        return requestType;
    }

    public WorklistLoadType getWorklistLoadType()
    {
        return worklistLoadType;
    }

    public String getSearchCriteria()
    {
        return searchCriteria;
    }

    /** The series (and presentation state) instance UIDs the load names; empty when it names none. */
    public List getSeriesInstanceUids()
    {
        return items;
    }

    public String getPatientName()
    {
        return patientName;
    }

    public void setPatientName(String patientName)
    {
        this.patientName = patientName;
    }

    /**
     * Keeps the task so that close() cancels it; a task tracked after close is cancelled at once.
     */
    public synchronized void track(Cancellable task)
    {
        // Checked under the same lock as close, so a task is cancelled either by close or here,
        // and none is kept after closing.
        if (closed) {
            task.cancel();
            return;
        }
        tasks.add(task);
    }

    public void close()
    {
        List toCancel;
        synchronized (this) {
            closed = true;
            // Tasks are copied and cleared under the lock and cancelled outside it; a second close
            // finds nothing left to cancel.
            toCancel = new ArrayList(tasks);
            tasks.clear();
        }
        for (Object task : toCancel) {
            ((Cancellable) task).cancel();
        }
    }
}
