package MelvaVo;

/**
 * Opens the profiles dialog. It counts as already open while the event bus reports the dialog
 * showing.
 */
public class ManageProfilesAction extends SingleViewerActionHandler
{
   public ManageProfilesAction(HelpTopic viewerContext)
   {
      super(viewerContext, "MANAGE-PROFILES");
   }

   @Override
   public void openViewer(EventBus eventBus)
   {
      eventBus.showProfilesDialog();
   }

   @Override
   public boolean isMatchingViewer(EventBus eventBus)
   {
      return eventBus.isProfilesShowing();
   }

   @Override
   public String getViewerTitle(EventBus eventBus)
   {
      return Messages.localize("ManageProfilesHandler.DialogAlreadyShowing.Error.Message");
   }
}
