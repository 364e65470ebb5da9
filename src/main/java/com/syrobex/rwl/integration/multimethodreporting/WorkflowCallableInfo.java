/*
 * Record that WorkflowCallableSerializer keeps for each queued callable. The serializer uses the
 * type to decide coalescing, and uses the controller to cancel the task or to ask whether it is
 * done or cancelled.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.tools.lib.concurrent.TaskController;

/**
 * <p>A queued workflow callable: its type, id and the controller of its task.</p>
 */
public class WorkflowCallableInfo {
    private final Type mType;
    /**
     * May be null; the serializer's add and addCoalescable methods always pass null.
     */
    private final Object         mId;
    private final TaskController mTaskController;

    public WorkflowCallableInfo( final Type type, final Object id, final TaskController taskController ) {
        mType           = type;
        mId             = id;
        mTaskController = taskController;
    }

    public Object getId() {
        return mId;
    }

    public Type getType() {
        return mType;
    }

    public TaskController getTaskController() {
        return mTaskController;
    }

    public String toString() {
        return mType + " - " + mId;
    }

    public enum Type {
        NORMAL, COALESCE
    }
}
