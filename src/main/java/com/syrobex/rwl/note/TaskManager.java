/*
 * Starts callables through CallableUtilities and keeps their controllers so that all unfinished
 * tasks can be cancelled together. Each task gets a random UUID key. Its listener is wrapped so
 * that, after the caller's own handleFinally, the entry is removed from the map. Both public
 * methods check that they run on the event dispatch thread.
 */
package com.syrobex.rwl.note;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.Maps;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class TaskManager {

    /**
     * Maps task id to TaskController, and holds only tasks whose handleFinally has not yet run.
     */
    private final Map mTasks = Maps.newHashMap();

    public void execute(Callable callable, CallListener listener) {
        EventQueueUtilities.ensureEventDispatcherThread();

        String taskId = generateTaskId();
        TaskController controller = CallableUtilities.execute(
                callable,
                wrapCallListener(taskId, listener),
                Invoker.EVENT_THREAD_INVOKER);

        mTasks.put(taskId, controller);
    }

    private static String generateTaskId() {
        return UUID.randomUUID().toString();
    }

    private CallListener wrapCallListener(final String taskId, CallListener listener) {
        return new ForwardingCallListener(listener) {

            public void handleFinally() {
                super.handleFinally();
                mTasks.remove(taskId);
            }
        };
    }

    public void cancelTasks() {
        EventQueueUtilities.ensureEventDispatcherThread();

        for (Cancellable controller : (Collection<Cancellable>) mTasks.values()) {
            controller.cancel();
        }
    }
}
