/*
 * Tool plugin that is always enabled. It offers a ManageTemplatesMenu view only when the key
 * source is a Viewer and returns null otherwise.
 */
package MelvaVo;

/**
 * Plugin for viewing the template manager window
 */
public class TemplateManagerModule extends ToolPlugin
{
   public boolean isEnabled()
   {
      return true;
   }   
   
   public HelpView createView(HelpSource keySource)
   {
      if( keySource instanceof Viewer )
         return new ManageTemplatesMenu((Viewer)keySource);

      return null;
   }

   public String getDisplayName()
   {
      return "Template Manager";
   }
}
