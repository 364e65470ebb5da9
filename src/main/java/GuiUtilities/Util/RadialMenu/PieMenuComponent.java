/*
 * What PieMenu needs from the widget that displays it: showing at a point, hiding, disposing,
 * repainting, and reporting its parent, visibility and location.
 */
package GuiUtilities.Util.RadialMenu;

import java.awt.Component;
import java.awt.Point;

public interface PieMenuComponent {

    public void displayComponent(Component component, int x, int y);
    public void disposeComponent();
    public void hideComponent();
    public void repaint();
    public Component getParent();
    public boolean isShowing();
    public Point getLocation();
}
