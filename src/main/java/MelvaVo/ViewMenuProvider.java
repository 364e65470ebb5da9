/*
 * Supplies a view's menu as an item list, popup menu and action.
 */
package MelvaVo;

import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;

public interface ViewMenuProvider {
    public List getItems();
    public JPopupMenu getPopupMenu();
    Action getAction();
}
