/*
 * Action that opens a single viewer window, or tells the user one is already open. executeAction
 * acts only on the configured action command. openOrShowViewer looks through the workflow sessions
 * on the same host for another session whose viewer the subclass recognizes through
 * isMatchingViewer. It then either shows a dialog built from getViewerTitle or calls openViewer on
 * the owner's bus.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

public abstract class SingleViewerActionHandler extends OsxAwareAction {

   private final ToolContext owner;
   private final String actionCommand;

   public SingleViewerActionHandler(ToolContext owner, String actionCommand) {
      this.owner = owner;
      this.actionCommand = actionCommand;
   }

   @Override
   public void executeAction(ActionEvent e) {
      if (e.getActionCommand().equals(actionCommand)) {
         openOrShowViewer();
      }
   }

   public void openOrShowViewer() {

      ProtocolRepository activeBus = owner.getContext();
      List sessions = WorkflowService.getInstance().findSessions(activeBus.getHostName(), null);

      ProtocolRepository activeSession = null;
      for (Iterator iterator = sessions.iterator(); iterator.hasNext();) {
         ProtocolRepository eventBus = (ProtocolRepository)iterator.next();
         // Identity comparison skips the owner's own session; only the first matching session is
         // used.
         if (activeBus != eventBus && isMatchingViewer(eventBus)) {
            activeSession = eventBus;
            break;
         }
      }

      if (activeSession != null) {
         String message = getViewerTitle(activeSession);

         String suffix = activeSession.getServerName();
         // The server-name suffix is appended only when the session reports one.
         if (suffix != null) {
            message += MessageFormat.format(Messages
                  .localize("ShowDialogAbstractHandler.UsingIntelePacsFor.Dialog.Message.Suffix"),
                  new Object[] { suffix });
         }

         MultiMonitorOptionDialog.showConfirmDialog(owner, message, Messages
               .localize("ShowDialogAbstractHandler.DialogAlreadyOpen.Dialog.Title"), -1, 0);
      } else {
         openViewer(owner.getContext());
      }
   }

   public abstract boolean isMatchingViewer(ProtocolRepository eventBus);

   public abstract void openViewer(ProtocolRepository eventBus);

   public abstract String getViewerTitle(ProtocolRepository eventBus);

}
