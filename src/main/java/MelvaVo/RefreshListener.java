/*
 * Listens for text change events and, when an event's value equals the target id, submits a task
 * that calls flush on the given PreferencesFlusher. The task goes through CallableUtilities with
 * CallListener.NULL_LISTENER and Invoker.EVENT_THREAD_INVOKER.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.EventObject;
import java.util.concurrent.Callable;

public class RefreshListener implements EventListener {
    private final String targetId;
    private final PreferencesFlusher action;

    public RefreshListener(String targetId, PreferencesFlusher action) {
        this.targetId = targetId;
        this.action = action;
    }

    public void eventReceived(EventObject evt) {
        if (!(evt instanceof TextChangeEvent)) {
            return;
        }

        // Compares from the target side, so an event with a null value is ignored; the target id
        // itself must not be null.
        if (!targetId.equals(((TextChangeEvent)evt).getValue())) {
            return;
        }

        submitTask();
    }

    public TaskController submitTask() {
        return CallableUtilities.execute(new Callable() {
            public Object call() throws Exception {
                getAction(RefreshListener.this).flush();
                return null;
            }
        }, CallListener.NULL_LISTENER, Invoker.EVENT_THREAD_INVOKER);
    }

    public static PreferencesFlusher getAction(RefreshListener refreshListener) {
        return refreshListener.action;
    }
}
