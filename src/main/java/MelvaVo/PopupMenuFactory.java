/*
 * Creates the popup menu shown for a given image view.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import javax.swing.JPopupMenu;

public interface PopupMenuFactory {
    JPopupMenu createPopupMenu(ImageView parent);
}
