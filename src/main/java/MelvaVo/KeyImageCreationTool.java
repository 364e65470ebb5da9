/*
 * Registers key image creation as a tool plugin that is always enabled: createView picks a view by
 * the type of host it is given, and createCommand builds a KeyImageFolder for the given protocol
 * repository.
 */
package MelvaVo;

public class KeyImageCreationTool extends ToolPlugin
{
   @Override
   public boolean isEnabled()
   {
      return true;
   }

   @Override
   public HelpView createView(HelpSource x)
   {
      // Teaching-file viewers get no toolbar extension and fall through to the null return, as
      // does any other kind of host.
      if (x instanceof Viewer && x.getWindowType() != FrameType.TEACHING_FILE_VIEWER)
      {
         return new KeyImageToolbarExtension((Viewer) x, this);
      }
      else if (x instanceof KeyImageComposer)
      {
         return new KeyImageSendAction((KeyImageComposer) x);
      }

      return null;
   }

   @Override
   public HelpController createCommand(ProtocolRepository context)
   {
      return new KeyImageFolder(context);
   }

   @Override
   public String getDisplayName()
   {
      return "Key Image Creation";
   }

}
