package MelvaVo;

/**
 * Creates advanced layout handlers for viewer windows.
 */
public class AdvancedLayoutPlugin extends ToolPlugin
{
   @Override
   public boolean isEnabled()
   {
      // Always reports this plugin as disabled.
      return false;
   }

   /**
    * Create a new advanced layout handler for each viewer we are
    * installed into.
    *
    * @param viewer the viewer we are assigned to.
    */
   @Override
   public HelpView createView(HelpSource viewer)
   {
      // Only Viewer windows of type VIEWER get a handler; every other source gets null.
      if(viewer instanceof Viewer && viewer.getWindowType() == FrameType.VIEWER)
      {
         return new AdvancedLayoutHandler((Viewer)viewer);
      }

      return null;
   }

   @Override
   public String getDisplayName()
   {
      return "Advanced Layout Management";
   }

}
