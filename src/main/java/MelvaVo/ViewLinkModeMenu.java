/*
 * Popup menu offering two view link modes, auto-linked and manual-linked stacking, as grouped
 * items for one viewer. Both items share one action that logs the choice and sets the mode on the
 * viewer's model. The initial selection comes from the model's mode at construction,
 * updateSelection lets callers resync the items when the mode changes elsewhere, and show
 * refreshes the look and feel before each display.
 */
package MelvaVo;

import Viewer.Session.ViewLinkMode;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class ViewLinkModeMenu extends JPopupMenu
{
    private Viewer viewer;
    private AbstractButton autoLinkedButton;
    private AbstractButton manualLinkedButton;
    
    public ViewLinkModeMenu(Viewer v)
    {
        super(Messages.localize("ViewLinkModeMenu.ViewLinkMode.Menu.Label"));

        this.viewer = v;
        buildItems();

    }
    
    private void buildItems()
    {
        ViewLinkModeAction modeAction = new ViewLinkModeAction(viewer) {
            @Override
            public void onModeSelected(ViewLinkMode mode) {
                StackingDebugLogger.trace(mode.getShortDescription() + " is selected from toolbar dropdown or Tools/Pie menu.");
                viewer.getModel().setLinkMode(mode, true);
            }
        };
        // Read once here; later mode changes only show in the menu through updateSelection.
        ViewLinkMode currentMode = this.viewer.getModel().getLinkMode();
        
        // The ButtonGroup keeps at most one of the two items selected at a time.
        ButtonGroup group = new ButtonGroup ();
        autoLinkedButton = new LinkModeMenuItem(ViewLinkMode.AUTO_LINKED_STACKING.getActionCommand(), null, ViewLinkMode.AUTO_LINKED_STACKING.getShortDescription(), 
                IconLoader.getIcon("auto-linked-stacking.png"), currentMode == ViewLinkMode.AUTO_LINKED_STACKING, modeAction);
        
        manualLinkedButton = new LinkModeMenuItem(ViewLinkMode.MANUAL_LINKED_STACKING.getActionCommand(), null, ViewLinkMode.MANUAL_LINKED_STACKING.getShortDescription(), 
                IconLoader.getIcon("linked-stacking.png"), currentMode == ViewLinkMode.MANUAL_LINKED_STACKING, modeAction);
        
        group.add(autoLinkedButton);
        group.add(manualLinkedButton);
        
        add(autoLinkedButton);
        add(manualLinkedButton);
    }
    
    public void updateSelection(ViewLinkMode mode)
    {
        // The buttons are kept in fields so this can reach them; they exist once the constructor
        // has run buildItems, and a mode matching neither clears both.
        autoLinkedButton.setSelected(mode == ViewLinkMode.AUTO_LINKED_STACKING);
        manualLinkedButton.setSelected(mode == ViewLinkMode.MANUAL_LINKED_STACKING);
    }
    
    @Override
    public void show(Component invoker, int x, int y)
    {
        //make this work with L&F change dynamically.
        SwingUtilities.updateComponentTreeUI(this);
        super.show(invoker, x, y);
    }


}
