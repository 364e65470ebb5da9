/*
 * Tool action that does its work when it is activated, not when its event fires. activate builds a
 * setup from runCommand, assigns four corner behaviours, and clears the busy state with the
 * setup's default cursor.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class CreateMenuAction extends ViewerToolAction
{
   public CreateMenuAction(ToolContext helpTopic)
   {
      super(helpTopic);
   }
   
   @Override
   public void executeAction(ActionEvent e)
   {
      
   }
   
   @Override
   public void activate()
   {
      MagnifierGlassSetup setup = runCommand("");
      // Two of the four corners get pan behaviour, each with a separate PanTool instance.
      setup.setCorners(new TiltTool(),
                       new PanTool(getViewer()),
                       new Cursor3DBehavior(getViewer()),
                       new PanTool(getViewer()));
      setBusy(false, setup.getDefaultCursor(), null);
   }
   
   
}
