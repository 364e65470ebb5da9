/*
 * Tool plugin for the 3D cursor. It builds a Cursor3DTool only when the context is a Viewer and
 * returns null otherwise, and it reports itself as disabled. resetCursor resets the viewer's
 * cursor tool and does nothing when the viewer has none.
 */
package MelvaVo;

public class Cursor3DPlugin extends ToolPlugin
{
   private static final String TOOL_NAME = "Cursor3D";

   @Override
   public HelpView createView(HelpSource context)
   {
      return context instanceof Viewer ? new Cursor3DTool( (Viewer) context ) : null;
   }

   @Override
   public String getDisplayName()
   {
      return TOOL_NAME;
   }

   @Override
   public boolean isEnabled()
   {
      return false;
   }

   private static Cursor3DTool getCursorTool( Viewer viewer )
   {
      return (Cursor3DTool)viewer.findComponentOfType(Cursor3DTool.class);
   }

   public static void resetCursor( Viewer viewer )
   {
      final Cursor3DTool tool = getCursorTool(viewer);
      if (tool == null) {
         return;
      }
      tool.reset();
   }
}
