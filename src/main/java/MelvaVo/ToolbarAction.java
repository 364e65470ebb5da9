/*
 * Maps toolbar action commands onto a ToolContext: toggling the toolbar, toggling docking for the
 * DUPLICATION command, or moving the toolbar to one of four edges given by name.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class ToolbarAction extends OsxAwareAction
{
   private ToolContext toolbar;

   public ToolbarAction(ToolContext toolbarParent)
   {
      toolbar = toolbarParent;
   }

   @Override
   public void executeAction(ActionEvent e)
   {
      // Commands are matched exactly and case-sensitively; an unrecognised command falls through
      // every branch and does nothing.
      if (e.getActionCommand().equals("TOOLBAR-TOGGLE"))
      {
         toolbar.toggleToolbar();
      }
      else if (e.getActionCommand().equals("TOOLBAR-DUPLICATION"))
      {
         toolbar.toggleToolbarDocking();
      }
      else if (e.getActionCommand().equals("TOOLBAR-NORTH"))
      {
         toolbar.setToolbarLocation("NORTH");
      }
      else if (e.getActionCommand().equals("TOOLBAR-SOUTH"))
      {
         toolbar.setToolbarLocation("SOUTH");
      }
      else if (e.getActionCommand().equals("TOOLBAR-WEST"))
      {
         toolbar.setToolbarLocation("WEST");
      }
      else if (e.getActionCommand().equals("TOOLBAR-EAST"))
      {
         toolbar.setToolbarLocation("EAST");
      }
   }
}
