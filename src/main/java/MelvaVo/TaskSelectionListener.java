/*
 * Updates the queue window's Stop button when the task table's selection changes, once the change
 * is complete.
 */
package MelvaVo;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TaskSelectionListener
    implements ListSelectionListener {
    public final QueueManagerWindow queueWindow;

    public TaskSelectionListener(QueueManagerWindow queueWindow) {
        this.queueWindow = queueWindow;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Skips events fired while the selection is still changing, e.g. during a mouse drag, so
        // the button updates once per change.
        if (event.getValueIsAdjusting()) {
            return;
        }
        QueueManagerWindow.updateStopButtonFor(queueWindow);
    }
}
