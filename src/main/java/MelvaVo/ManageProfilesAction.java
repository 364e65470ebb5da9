/*
 * Action registered as MANAGE-PROFILES. It shows a session's profiles dialog, treats a session
 * whose dialog is already showing as the matching viewer, and uses a localized already-showing
 * message as that viewer's title.
 */
package MelvaVo;

public class ManageProfilesAction extends SingleViewerActionHandler
{
   public ManageProfilesAction(ToolContext viewerContext)
   {
      super(viewerContext, "MANAGE-PROFILES");
   }

   @Override
   public void openViewer(ProtocolRepository eventBus)
   {
      eventBus.showProfilesDialog();
   }

   @Override
   public boolean isMatchingViewer(ProtocolRepository eventBus)
   {
      return eventBus.isProfilesShowing();
   }

   @Override
   public String getViewerTitle(ProtocolRepository eventBus)
   {
      return Messages.localize("ManageProfilesHandler.DialogAlreadyShowing.Error.Message");
   }
}
