package MelvaVo;

import GuiUtilities.Icon.ScaledImageIcon;
import GuiUtilities.Util.ActionGroup;
import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Builds Swing Actions; every overload ends in the ten-argument createAction. Properties given as
 * null are never stored, so their keys stay unset. Toggle actions keep a selected state, which a
 * toggle button or a check item shows.
 */
public class ActionBuilder
{
   /**
    * Small icons are always scaled to 18x18, whatever the source size.
    */
   private static int smallIconSize = 18;
   
   /**
    * SHORTCUT_KEY copies this value once at class load. Reassigning this field later makes
    * createAction store shortcuts under the new key while SHORTCUT_KEY still names the old one.
    */
   public static String displayedShortcutKey = "ActionBuilder.DisplayedShortcut";
   /**
    * The property holding an action's shortcut as shown with it: the displayed shortcut.
    */
   public static final String SHORTCUT_KEY = displayedShortcutKey;
   /**
    * A key of its own, not Action.SELECTED_KEY, so the visible flag never changes a toggle's
    * selected state.
    */
   private static String visibleKey = "ActionBuilder.Visible";

   /**
    * These strings are also the action commands that main's shared handler tells apart.
    */
   private static final String INCREMENT_ICON_SIZE_KEY = "IncrementIconSize";
   private static final String DECREMENT_ICON_SIZE_KEY = "DecrementIconSize";  
   
   /**
    * Shared static size for large icons, starting at 24 and moving in steps of 4.
    */
   private static int currentIconSize = 24;
   
   private static final int ICON_SIZE_STEP = 4;
   private static final int MIN_ICON_SIZE = 4;
   private static final int MAX_ICON_SIZE = 72;
   
   private static Action incrementAction;
   private static Action decrementAction;

   /**
    * A convenience factory method
    */
   public static Action createAction(String actionCommand, String description, ImageIcon icon, ActionEventHandler handler)
   {
      // false is boxed and stored as SELECTED_KEY. Overloads passing null leave that key unset
      // instead.
      return createAction(actionCommand, description, icon, false, handler);
   }
   
   /**
    * A convenience factory method
    */
   public static Action createAction(String actionCommand, String description, ImageIcon icon, Boolean selected, ActionEventHandler handler)
   {
      // The text becomes the tooltip description, not the name. The icon is used only as the small
      // icon, so no large icon is set.
      return createAction(actionCommand, null, null, description, null, icon, null, null, selected, handler);
   }
   
   public static Action createAction(String name, ImageIcon icon, ActionEventHandler handler)
   {
      // The text goes to NAME here, whereas the two-argument createAction treats its text as a
      // description.
      return createMenuAction(null, name, icon, handler); 
   }

   /**
    * A convenience factory method
    */
   public static Action createMenuAction(String actionCommand, String name, ImageIcon icon, ActionEventHandler handler)
   {
      // The casts pick the seven-argument overload among several of the same arity.
      return createAction(actionCommand, (String)null, name, icon, (Integer) null, (Boolean) null, handler);
   }
   
   /**
    * A convenience factory method
    */
   public static Action createMenuAction(String actionCommand, String name, ImageIcon icon, Boolean selected, ActionEventHandler handler)
   {
      // Only the seven-argument overload with actionCode accepts these argument types, so no
      // accelerator is set.
      return createAction(actionCommand, null, name, icon, null, selected, handler);
   }

   /**
    * A convenience factory method for creating an action with a mnemonic key
    */
   public static Action createAction(String actionCommand, String name, ImageIcon icon, Integer mnemonicKey, ActionEventHandler handler)
   {
      return createAction(actionCommand, (String)null, name, icon, mnemonicKey, (Boolean)null, handler);
   }
   
   /**
    * A convenience factory method for creating an action with a mnemonic and/or accelerator key
    */
   public static Action createAction(String actionCommand, String name, ImageIcon icon, Integer mnemonicKey, KeyStroke acceleratorKey, ActionEventHandler handler)
   {
      // The null selected leaves SELECTED_KEY unset, so the action is not a toggle.
      return createAction(actionCommand, name, icon, mnemonicKey, acceleratorKey, null, handler);
   }
   
   /**
    * A convenience factory method for creating an action with a mnemonic key
    */
   public static Action createAction(String actionCommand, String actionCode, String name, ImageIcon icon, Integer mnemonicKey, Boolean selected, ActionEventHandler handler)
   {
      // Only a small icon is set, and the description stays null.
      return createAction(actionCommand, actionCode, name, null, icon, null, mnemonicKey, null, selected, handler);
   }
   
   /**
    * A convenience factory method for creating an action with a mnemonic and/or accelerator key
    */
   public static Action createAction(String actionCommand, String name, ImageIcon icon, Integer mnemonicKey, KeyStroke acceleratorKey, Boolean selected, ActionEventHandler handler)
   {
      return createAction(actionCommand, null, name, null, icon, null, mnemonicKey, acceleratorKey, selected, handler);
   }
 
   /**
    * A convenience factory method for creating an action with a mnemonic key
    */
   public static Action createAction(String actionCommand, String actionCode, String name, ImageIcon icon, Integer mnemonicKey, ActionEventHandler handler)
   {
      // The name doubles as the tooltip, and the icon serves as both small and large icon.
      return createAction(actionCommand, actionCode, name, name, icon, icon, mnemonicKey, null, null, handler);
   }
   /**
    * An action of an ActionEntry: its hotkey's label is the displayed shortcut, its description
    * the name and tooltip, its icon both small and large icon.
    */
   public static Action createEntryAction(String actionCommand, String shortcutLabel, String description, ImageIcon icon, Integer mnemonicKey, ActionEventHandler handler)
   {
      return createAction(actionCommand, shortcutLabel, description, icon, mnemonicKey, handler);
   }
   public static Action createNamedAction(String actionCommand, String name, ImageIcon icon, ActionEventHandler handler)
   {
      return createAction(actionCommand, null, name, name, icon, icon, null, null, null, handler);
   }
   /**
    * An action that opens a dialog: its name doubles as the tooltip, as createNamedAction makes it.
    */
   public static Action createDialogAction(String actionCommand, String name, ImageIcon icon, ActionEventHandler handler)
   {
      return createNamedAction(actionCommand, name, icon, handler);
   }
   /**
    * A convenience factory method: the name doubles as the tooltip, and the icon serves as both
    * small and large icon.
    */
   public static Action createToolAction(String actionCommand, String name, ImageIcon icon, ActionEventHandler handler)
   {
      return createNamedAction(actionCommand, name, icon, handler);
   }
   public static Action createNamedAction(String actionCommand, String name, ImageIcon icon, Integer mnemonicKey, KeyStroke acceleratorKey, ActionEventHandler handler)
   {
      return createAction(actionCommand, null, name, name, icon, icon, mnemonicKey, acceleratorKey, null, handler);
   }
   public static Action createAction(String actionCommand, String name, String description, ImageIcon icon, Integer mnemonicKey, KeyStroke acceleratorKey, Boolean selected, ActionEventHandler handler)
   {
      return createAction(actionCommand, null, name, description, icon, icon, mnemonicKey, acceleratorKey, selected, handler);
   }
   public static Action createAction(String actionCommand, String name, String description, ImageIcon icon, Integer mnemonicKey, KeyStroke acceleratorKey, ActionEventHandler handler)
   {
      return createAction(actionCommand, null, name, description, icon, icon, mnemonicKey, acceleratorKey, null, handler);
   }
   public static Action createNamedAction(String actionCommand, String name, ImageIcon icon, Integer mnemonicKey, KeyStroke acceleratorKey, Boolean selected, ActionEventHandler handler)
   {
      return createAction(actionCommand, null, name, name, icon, icon, mnemonicKey, acceleratorKey, selected, handler);
   }

   /**
    * The given name ends up as the tooltip description, not NAME.
    */
   public static Action createDropdownAction(String name)
   {
      return createAction(name, IconLoader.getIcon("dropdown.png"));
   }

   /**
    * A drop-down action with its own icon; the name is its tooltip description, as above.
    */
   public static Action createDropdownAction(String name, ImageIcon icon)
   {
      return createAction(name, icon);
   }

   /**
    * Differs from createDropdownAction only in capitalisation and gives the same result.
    */
   public static Action createDropDownAction(String name, ImageIcon icon)
   {
      return createDropdownAction(name, icon);
   }

   public static Action createAction(String description, ImageIcon icon)
   {
      // No handler is given, so firing this action does nothing.
      return createAction(null, null, null, description, null, icon, null, null, null, null);
   }

   /**
    * Creates an action object.  This is the only method where Action instantiation
    * occurs.  All other factory methods delegate to this one.
    *
    * @param actionCommand the action command
    * @param actionCode the shortcut text displayed for the action
    * @param name name of the action (often shown in menu)
    * @param description description of the action (often shown in tooltip)
    * @param smallIconSource icon scaled to the small icon size
    * @param largeIconSource icon used as the large icon
    * @param mnemonic the mnemonic key
    * @param acceleratorKey the accelerator key
    * @param selected should the action start as selected
    * @param handler the handler object we will dispatch to on fired event.
    */
   public static Action createAction(String actionCommand, String actionCode, String name, String description, ImageIcon smallIconSource, ImageIcon largeIconSource,
                                     Integer mnemonic, KeyStroke acceleratorKey, Boolean selected, final ActionEventHandler handler)
   {
      // Every call builds a new action, so actions never share properties; the handler is captured
      // once and cannot be swapped.
      Action action = new AbstractAction()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            // A null handler is allowed and makes the action a no-op.
            if (handler != null)
            {
               handler.handle(e);
            }
         }
      };
      
      putIfPresent(action, Action.ACTION_COMMAND_KEY, actionCommand);
      putIfPresent(action, displayedShortcutKey, actionCode);
      putIfPresent(action, Action.NAME, name);
      putIfPresent(action, Action.SHORT_DESCRIPTION, description);
      if (smallIconSource != null)
      {
         // The wrapper is built on each call, so changing smallIconSize affects only actions
         // created afterwards.
         action.putValue(Action.SMALL_ICON, new ScaledImageIcon(smallIconSource, smallIconSize, smallIconSize));
      }
      if (largeIconSource != null)
      {
          // The large icon is a new ImageIcon over the same image and is not scaled.
          action.putValue(Action.LARGE_ICON_KEY, new ImageIcon(largeIconSource.getImage()));
      }
      putIfPresent(action, Action.MNEMONIC_KEY, mnemonic);
      putIfPresent(action, Action.ACCELERATOR_KEY, acceleratorKey);
      // Boolean.FALSE is still stored and makes the action a toggle; only null leaves it plain.
      putIfPresent(action, Action.SELECTED_KEY, selected);
      return action;
   }
   
   /**
    * Stores the visible flag of the action.
    */
   public static void setSwingSelected(Action action, boolean newVal)
   {
      // The boolean is boxed, which is what isSwingSelected casts back.
      action.putValue(visibleKey, newVal);
   }
   
   /**
    * Returns the visible flag of the action, defaulting to true when it is not set.
    */
   public static boolean isSwingSelected(Action action)
   {
      // An unset flag counts as true.
      if (action.getValue(visibleKey) != null)
      {
         // Only setSwingSelected writes this private key, always as a Boolean.
         return (Boolean)action.getValue(visibleKey);
      }
      return true;
   }

   /**
    * After populating the action properties, this helper adds objects to the action's properties table
    * only if they are non-null.
    */
   private static void putIfPresent(Action action, String key, Object value)
   {
      // Skipping nulls keeps unspecified keys unset, so their defaults apply instead of a stored
      // null.
      if (value == null)
      {
         return;
      }
      action.putValue(key, value);
   }
   
   /**
    * Main method (Our valuable test-bed)
    */
   public static void main(String args[])
   {
      final JFrame frame = new JFrame();
      frame.setSize(600, 600);

      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

      OsxAwareAction sizeAction = new OsxAwareAction()
      {
         @Override
         public void executeAction(ActionEvent event)
         {
            // Any command other than the increment key decrements.
            if (event.getActionCommand().equals(INCREMENT_ICON_SIZE_KEY))
            {
               incrementIconSize();
            }
            else
            {
               decrementIconSize();
            }
         }
      };
      
      incrementAction = createNamedAction(INCREMENT_ICON_SIZE_KEY, "Increment icon size", new ImageIcon("/home/user/repos/PACS-4-3-1/Viewer/Client/Viewer/Gui/Icons/up-16.png"),
      			KeyEvent.VK_N, KeyStroke.getKeyStroke(KeyEvent.VK_I, 0), true, sizeAction);
      
      decrementAction = createNamedAction(DECREMENT_ICON_SIZE_KEY, "Decrement icon size", new ImageIcon("/home/user/repos/PACS-4-3-1/Viewer/Client/Viewer/Gui/Icons/down-16.png"),
    	      KeyEvent.VK_C, KeyStroke.getKeyStroke(KeyEvent.VK_D, 0), false, sizeAction);
      
            
      ActionGroup group = new ActionGroup();
      group.add(incrementAction); 
      group.add(decrementAction);
      
      // New Menubar
      JMenuBar menuBar = new JMenuBar();
      JMenu menu = new JMenu("Menu 1", false);
      menu.setRolloverEnabled(true);
      menu.setMnemonic('1');
      menu.add(new ActionMenuItem(incrementAction));
      menu.add(new ActionMenuItem(decrementAction));
      menuBar.add(menu);
      menu = new JMenu("Menu 2", false);
      menu.setRolloverEnabled(true);
      menu.setMnemonic('2');
      menu.add(new ActionMenuItem(incrementAction));
      menu.add(new ActionMenuItem(decrementAction));
      menuBar.add(menu);
      frame.setJMenuBar(menuBar);

      // Create a toolbar
      JToolBar bar = new JToolBar();
      bar.setFloatable(false);

      // Both toolbar groups and both menus share the same two actions, so their state stays in
      // sync.
      Action noZoomSelected = incrementAction;
     
      bar.add(new LinkedStackingToggleButton(noZoomSelected));

      Action fitSelected = decrementAction;
      bar.add(new LinkedStackingToggleButton(fitSelected));
      
      bar.addSeparator();

      bar.add(new LinkedStackingToggleButton(noZoomSelected));

      bar.add(new LinkedStackingToggleButton(fitSelected));

      JComponent content = new JPanel(new BorderLayout());
      content.add(bar, BorderLayout.NORTH);
      frame.setContentPane(content);

      frame.setVisible(true);
   }

   /**
    * Because 24 is a multiple of the step 4, sizes land exactly on the limits: 68 becomes 72,
    * after which 72 is not below the maximum.
    */
   private static void increaseIconSize()
   {
      // Steps of 4 from 24 reach exactly 72, so the size never passes the maximum.
      if (currentIconSize < MAX_ICON_SIZE)
         currentIconSize += ICON_SIZE_STEP;

      // Runs even at the limit, reapplying the unchanged size.
      applyIconSize();
   }
       
   /**
    * 8 becomes 4, after which 4 is not above the minimum, so the range is 4 to 72.
    */
   private static void decreaseIconSize()
   {
      if (currentIconSize > MIN_ICON_SIZE)
         currentIconSize -= ICON_SIZE_STEP;
   
      applyIconSize();
   }
   
   private static void applyIconSize()
   {
      // Both actions are assigned only in main; before that, these calls receive null actions.
      GuiUtilities.resizeActionIcon(incrementAction, Action.LARGE_ICON_KEY, currentIconSize);
      GuiUtilities.resizeActionIcon(decrementAction, Action.LARGE_ICON_KEY, currentIconSize);
   }
      
   public static void incrementIconSize()
   {
      increaseIconSize();
   
   }
   
   public static void decrementIconSize()
   {
      decreaseIconSize();
   }
   

   /**
    * A toggle action that starts not selected. The name doubles as the tooltip, and the icon serves
    * as both small and large icon.
    */
   public static Action createToggleAction(String actionCommand, String name, ImageIcon icon, Integer mnemonicKey, KeyStroke acceleratorKey, ActionEventHandler handler)
   {
      // FALSE rather than null, so SELECTED_KEY is set and the action behaves as a toggle.
      return createNamedAction(actionCommand, name, icon, mnemonicKey, acceleratorKey, Boolean.FALSE, handler);
   }

   /**
    * A toggle action that starts as selected says. The name doubles as the tooltip, and the icon
    * serves as both small and large icon.
    */
   public static Action createToggleAction(String actionCommand, String name, ImageIcon icon, Boolean selected, ActionEventHandler handler)
   {
      // A null selected leaves SELECTED_KEY unset, giving a plain action rather than a toggle.
      return createNamedAction(actionCommand, name, icon, null, null, selected, handler);
   }
}
