/*
 * Adds and removes components on the popup layer of the window that contains the owner component.
 * It tracks which components it added, so a second add of the same one is ignored. The layered
 * pane is looked up on first use and then cached. The owner must therefore sit in a window that is
 * a RootPaneContainer by then.
 */
package MelvaVo;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public class PopupLayer {
    private final Set components = new HashSet();
    private final JComponent owner;
    private JLayeredPane layeredPane = null;

    public PopupLayer(JComponent owner) {
        this.owner = owner;
    }

    public void addPopup(JComponent component) {
        if (components.contains(component)) {
            return;
        }

        components.add(component);
        getLayeredPane().add(component, JLayeredPane.POPUP_LAYER);
    }

    public void removePopup(JComponent component) {
        // This drops the component from the tracked set and from the layered pane, so a later
        // addPopup adds it to the layered pane again.
        if (components.remove(component)) {
            JLayeredPane pane = getLayeredPane();
            pane.remove(component);
            // Only the area the popup covered is repainted, so no leftover image stays there.
            pane.repaint(component.getBounds());
        }
    }

    public JComponent getOwner() {
        return this.owner;
    }
    
    public JLayeredPane getLayeredPane() {
        if (layeredPane != null) {
            return layeredPane;
        }
        
        // Once cached, the pane is reused even if the owner later moves to another window.
        layeredPane = ((RootPaneContainer)SwingUtilities.getWindowAncestor(owner)).getLayeredPane();
        return layeredPane;
    }
    
}
