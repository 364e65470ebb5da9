/*
 * Action handler registered under "USER-PREFERENCES" that shows the repository's preferences
 * dialog. It counts a repository as matching while that dialog is visible. Its viewer title is a
 * localised already-open message rather than a window title.
 */
package MelvaVo;

/**
 * Handler for User Preferences Dialog
 */
public class UserPreferencesDialogHandler extends SingleViewerActionHandler {

   /**
    * Constructor for User Preferences Dialog Handler
    */
   public UserPreferencesDialogHandler(ToolContext toolContext) {
      super(toolContext, "USER-PREFERENCES");
   }

   /**
    * @see MelvaVo.SingleViewerActionHandler#openViewer(ProtocolRepository)
    */
   @Override
   public void openViewer(ProtocolRepository frame) {
      // Shows the existing dialog instance held by the repository.
      frame.getPreferencesDialog().show();
   }

   /**
    * @see MelvaVo.SingleViewerActionHandler#isMatchingViewer(ProtocolRepository)
    */
   @Override
   public boolean isMatchingViewer(ProtocolRepository frame) {
      return frame.getPreferencesDialog().isVisible();
   }

   /**
    * @see MelvaVo.SingleViewerActionHandler#getViewerTitle(ProtocolRepository)
    */
   @Override
   public String getViewerTitle(ProtocolRepository frame) {
      return Messages.localize("UserPreferencesHandler.DialogAlreadyOpen.Error.Message");
   }
}
