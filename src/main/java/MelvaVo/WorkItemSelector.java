/*
 * Chooses which frame of a workflow record an order query reads.
 */
package MelvaVo;

public interface WorkItemSelector {
    public Viewer select(WorkflowRecord record);
}
