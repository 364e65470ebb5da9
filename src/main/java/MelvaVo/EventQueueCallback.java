/*
 * Repaint listener that moves each repaint notice onto the Swing event dispatch thread, where the
 * owning viewer's view is refreshed later instead of on the notifying thread.
 */
package MelvaVo;

import java.awt.EventQueue;

public class EventQueueCallback
implements RepaintListener {
    public final ImageViewer owner;

    public EventQueueCallback(ImageViewer owner) {
        this.owner = owner;
    }

    @Override
    public void onRepaint() {
        EventQueue.invokeLater(new Runnable(){

            @Override
            public void run() {
                ImageViewer.refreshView(EventQueueCallback.this.owner);
            }
        });
    }
}
