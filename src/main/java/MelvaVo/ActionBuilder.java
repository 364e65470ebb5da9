package MelvaVo;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * The action factory by the name that the viewer's tools call it (ActionFactory2's factory
 * methods), with its toggle actions: actions that keep a selected state, which a toggle button or
 * a check item shows.
 */
public class ActionBuilder extends ActionFactory2
{
   /**
    * A toggle action that starts not selected. The name doubles as the tooltip, and the icon serves
    * as both small and large icon.
    */
   public static Action createToggleAction(String actionCommand, String name, ImageIcon icon, Integer mnemonicKey, KeyStroke acceleratorKey, ActionHandler2 handler)
   {
      return createAction2(actionCommand, name, icon, mnemonicKey, acceleratorKey, Boolean.FALSE, handler);
   }

   /**
    * A toggle action that starts as selected says. The name doubles as the tooltip, and the icon
    * serves as both small and large icon.
    */
   public static Action createToggleAction(String actionCommand, String name, ImageIcon icon, Boolean selected, ActionHandler2 handler)
   {
      return createAction2(actionCommand, name, icon, null, null, selected, handler);
   }
}
