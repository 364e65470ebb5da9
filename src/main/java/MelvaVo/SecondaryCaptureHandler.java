/*
 * Points to the fusion batch file in the fusion directory, and only while the upgrade manager
 * reports the feature enabled. It owns a secondary-capture thread, which is started only when the
 * repository is logged in and holds the send-to-PACS privilege. capture() queues work only in that
 * case, and release() shuts the thread down.
 */
package MelvaVo;

import com.syrobex.datamodels.user.PrivilegeSet;

import java.io.File;

public class SecondaryCaptureHandler extends ApplicationPathConfiguration {
   private static final String FUSION_BATCH_FILE = "fusion.bat";
   /**
    * Resolved once, when the handler is constructed.
    */
   private final String batchPath = new File(ImageFusionPlugin.getFusionDirectory(), FUSION_BATCH_FILE).getAbsolutePath();
   private final boolean pacsEnabled;
   private final SecondaryCaptureThread captureThread;

   private final ConvergentFusionUpgradeManager availability;

   public SecondaryCaptureHandler(String id, ProtocolRepository repository,
      ConvergentFusionUpgradeManager availability, String processId) {
      super(id, repository, processId);

      this.availability = availability;
      this.captureThread = new SecondaryCaptureThread(repository);
      // Fixed at construction, so a later login or privilege change does not start capture.
      this.pacsEnabled = repository.isLoggedIn()
            && repository.hasPrivilege(PrivilegeSet.SEND_TO_PACS);
      if (this.pacsEnabled) {
         this.captureThread.start();
      } else {
         Log.trace("Secondary capture disabled: not connected to IntelePACS, or user does not have the 'Send to PACS' privilege");
      }
   }

   /**
    * @return
    * @see MelvaVo.ApplicationPathConfiguration#getCommand()
    */
   @Override
   public String getCommand() {
      // Null tells callers no command is available.
      if (isAvailable()) {
         return this.batchPath;
      }
      return null;
   }

   /**
    * @return
    * @see MelvaVo.ApplicationPathConfiguration#isAvailable()
    */
   @Override
   public boolean isAvailable() {
      return this.availability.isEnabled();
   }

   /**
    * @see MelvaVo.HelpController#release()
    */
   @Override
   public void release() {
      // Called whether or not the thread was started.
      this.captureThread.shutdown();
   }

   public void capture(FusionInvocation invocation) {
      if (isPacsEnabled()) {
         this.captureThread.enqueue(invocation);
      }
   }

   public boolean isPacsEnabled() {
      return this.pacsEnabled;
   }
}
