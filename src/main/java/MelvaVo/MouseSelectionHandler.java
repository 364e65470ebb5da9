/*
 * Turns a mouse press on the wrapped component into an ActionEvent with id 0 and command
 * "selected", sent to one optional ActionListener. The event source is the ActionComponent, not
 * the Swing component inside it. Presses that happen while no listener is set are dropped.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class MouseSelectionHandler {
    private ActionListener actionListener = null;

    public MouseSelectionHandler(ActionComponent component) {
        component.getComponent().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                forwardSelected(MouseSelectionHandler.this, component);
            }
        });
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private void fireSelected(ActionComponent component) {
        if (actionListener != null) {
            actionListener.actionPerformed(new ActionEvent(component, 0, "selected"));
        }
    }

    public static void forwardSelected(MouseSelectionHandler handler, ActionComponent component) {
        handler.fireSelected(component);
    }
}
