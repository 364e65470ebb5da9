/*
 * Adds the teaching-case actions to a BaseActionGroup: a Clear Teaching Case item that goes only
 * into the teaching-case menu, the labels, tooltips and icons the base class asks for, and an F
 * key binding. The constructor creates one TeachingCaseActionListener before calling initActions,
 * and every createActionHandler call returns that same handler. The F key listener hides the frame
 * of the viewer the key event came from.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class TeachingCaseEditorActions extends BaseActionGroup
{
    private ActionMenuItem clearTeachingCaseAction;
    private TeachingCaseActionListener actionHandler;  
    private KeyListener keyListener;

    public TeachingCaseEditorActions(ProtocolRepository eventBus)
    {
        super(eventBus);
        
        // Both fields must be set before initActions runs, because initActions builds the clear
        // item with createActionHandler's result.
        actionHandler = new TeachingCaseActionListener();
        keyListener = createKeyListener();
        
        initActions();
    }
    
    @Override
    public void initActions()
    {
        // Base actions are set up before the clear item is created.
        super.initActions();
        
        String IRAD_CLEAR_TEACHING_CASE = "CLEAR_TEACHING_CASE";
        clearTeachingCaseAction = new ActionMenuItem(IRAD_CLEAR_TEACHING_CASE, "Clear Teaching Case", IconLoader.getIcon("null.png"), KeyEvent.VK_C, createActionHandler());
    }    
    
    @Override
    public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu)
    {
        // The base result is kept, so the method returns true if either the base class or this
        // class added an item.
        boolean itemsAdded = super.addMenuItems(menuType, menu); // add menu items for the teaching case items
        
        // The clear item is added to the teaching-case menu only; other menu types get just the
        // base items.
        if (menuType == MenuCategory.TEACHING_CASE)  // Add the clear teaching case item
        {
            menu.add(clearTeachingCaseAction);
            itemsAdded = true;
        }
      
        return itemsAdded;
    }
    
    @Override
    public void onSessionChange(KeyBindingRegistry keyBindingRegistry)
    {
        // Binds plain F, with no modifier keys, on each session change to the listener created in
        // the constructor.
        keyBindingRegistry.addKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_F, 0), keyListener);
    }
    
    @Override
    public ActionEventHandler createActionHandler() 
    {
        // Returns the one shared handler, not a new instance, so every action built with it uses
        // the same listener.
        return actionHandler;
    }

    @Override
    public String getMenuLabel()
    {
        return "SEND_TEACHING_CASE_TO_PACS";
    }

    @Override
    public String getMenuTooltip()
    {
        return "Send Teaching Case Image(s) to PACS";
    }

    @Override
    public String getMenuIconName()
    {
        return "send-to-pacs.png";
    }
    
    @Override
    public String getSecondaryLabel()
    {
        return "REMOVE_TEACHING_CASE_IMAGE";
    }

    @Override
    public String getSecondaryTooltip()
    {
        return "Remove Teaching Case Image";
    }

    @Override
    public ImageIcon getSecondaryIcon()
    {
        return IconLoader.getIcon("del-image.png");
    }

    @Override
    public String getPrimaryLabel()
    {
        return "REMOVE_ALL_TEACHING_CASE_IMAGES";
    }

    @Override
    public String getPrimaryTooltip()
    {
        return "Remove All Teaching Case Images";
    }

    @Override
    public ImageIcon getPrimaryIcon()
    {
        return IconLoader.getIcon("del-all-images.png");
    }

    private KeyListener createKeyListener()
    {
        return new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                // The cast runs before the key check, so the viewing context must be an
                // ViewerFrame for any key reaching this listener.
                ViewerFrame imageViewer = (ViewerFrame) EventSources.getViewingContext(e);
                // Keys other than F are ignored after the cast.
                if(e.getKeyCode() == KeyEvent.VK_F)
                {
                    imageViewer.hideFrame();
                }
            }
        };
    }
    
    /**
     * Toggles only the inherited primary action and its menu entry; the secondary action and the
     * clear item are left as they are.
     */
    public void setButtonsEnabled(boolean enabled)
    {
        primaryAction.setEnabled(enabled);
        primaryMenuAction.setEnabled(enabled);
    }
}
