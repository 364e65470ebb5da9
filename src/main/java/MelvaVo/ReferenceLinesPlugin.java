/*
 * Tool plugin that creates the reference-lines tool for viewers and lets callers show, hide or
 * query that tool by finding it among a viewer's components.
 */
package MelvaVo;

public class ReferenceLinesPlugin extends ToolPlugin
{
   private static final String NAME = "Reference Lines";

   @Override
   public HelpView createView(final HelpSource source)
   {
      // Only a Viewer gets a tool. Any other source gets null.
      return source instanceof Viewer ? new ReferenceLinesTool((Viewer) source) : null;
   }

   @Override
   public String getDisplayName()
   {
      return "Reference Lines";
   }

   @Override
   public boolean isEnabled()
   {
      // Reports the plugin as disabled unconditionally.
      return false;
   }

   public static void setVisible(final Viewer viewer, final boolean visible)
   {
      final ReferenceLinesTool tool = findPlugin(viewer);
      // setVisible and isVisible both treat a viewer without the tool as a no-op, and isVisible
      // answers false.
      if (tool == null)
      {
         return;
      }
      tool.setSelected(viewer, visible);
   }

   public static boolean isVisible(final ToolContext context)
   {
      final ReferenceLinesTool tool = findPlugin(context);
      if (tool == null)
      {
         return false;
      }
      return tool.isSelected();
   }

   private static ReferenceLinesTool findPlugin(final ToolContext context)
   {
      return (ReferenceLinesTool) context.findComponentOfType(ReferenceLinesTool.class);
   }
}
