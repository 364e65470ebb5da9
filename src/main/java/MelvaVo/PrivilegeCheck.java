/*
 * Decides whether the PeerVue integration is offered to a user and ties its logger to the session
 * lifecycle. canAttach needs three things together: the two reporting privileges checked in
 * canDetach, non-blank server preferences, and an encryptor on PeerVueLogger. onProperty and
 * onMessage share one static counter, so log-on happens only for the first of overlapping calls
 * and log-off only when the count falls back to zero. The factory methods cast the model and view
 * model to their concrete PeerVue types.
 */
package MelvaVo;

import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.lib.logging.DebugUtilities;

import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PrivilegeCheck implements ModelFactoryHooks {

   /**
    * Static, so it is shared by every instance. It counts onProperty calls not yet matched by
    * onMessage.
    */
   private static AtomicInteger sessionCount = new AtomicInteger(0);

   @Override
   public HelpView createViewer(final VersionedConfiguration model, final Viewer context) {
      final PeerVueConfig viewModel = (PeerVueConfig) createViewModel(model, context);
      return new ViewerToolBarContributor(context, viewModel);
   }

   @Override
   public void onAttach(UserSession preferences) {
      // A failure is only logged and swallowed, so attaching goes on. canAttach reports the result
      // through its encryptor check.
      try {
         PeerVueLogger.initialize(preferences.getXmlCommandDirectory(), preferences.getXmlCommandFilename(), preferences.getCommandTimeoutMs(), preferences.getSecretKey());
      } catch (Exception e) {
         DebugUtilities.printException("Failed to initialize the PeerVueCommunicator.", e);
      }
   }
   
   @Override
   public void onProperty(String flowId, String property) {
      // getAndIncrement returns the old value: the first call sees 0 and logs on, and a second
      // overlapping call sees 1 and only raises the count to 2.
      if (sessionCount.getAndIncrement() == 0) {
         PeerVueLogger.logOn(flowId, property);
      }
   }

   @Override
   public void onMessage(String flowId) {
      // decrementAndGet returns the new value: going from 2 to 1 does nothing, and going from 1 to
      // 0 logs off. An onMessage with no earlier onProperty takes the count to -1 and does not log
      // off.
      if (sessionCount.decrementAndGet() == 0) {
         PeerVueLogger.logOff(flowId);
      }
   }

   @Override
   public boolean canAttach(UserSession preferences) {
      // The privilege check is delegated to canDetach, so its trace line is printed here as well.
      boolean privileged = canDetach(preferences);
      boolean valid = ServerUrlPreference.areAllNonBlank(preferences.getQiSpaces(), preferences.getDefaultQiSpaceId(), preferences.getSecretKey());
      boolean encryptionInit = PeerVueLogger.getEncryptor() != null;
      DebugUtilities.printTrace("PeerVue: Encryption is " + (encryptionInit ? "" : "not") + " configured correctly.");

      DebugUtilities.printTrace("PeerVue: Preferences are " + (valid ? "" : "not") + " configured correctly.");

      // All three conditions are computed before this line, so both trace lines always print, even
      // when one condition has already failed.
      return encryptionInit && privileged && valid;
   }

   @Override
   public MenuToolbarHandler createViewModel(VersionedConfiguration model, Viewer context) {
      // The model must be a UserSession; any other type throws ClassCastException.
      return new PeerVueConfig((UserSession) model, context);
   }

   @Override
   public ConfigPanel createLayout(ProtocolRepository context, MenuToolbarHandler viewModel) {
      // The view model must be the PeerVueConfig that createViewModel builds.
      return new PeerVueConfigPanel(context, context.getService(UserSession.class), (PeerVueConfig) viewModel);
   }

   @Override
   public boolean canDetach(UserSession preferences) {
      final List privilegeValues = preferences.getContext().getUser().getPrivileges().getPrivilegeList();
      final boolean worklistFlag = privilegeValues.contains(PrivilegeSet.REPORTING_WORKLIST);
      final boolean reportingFlag = privilegeValues.contains(PrivilegeSet.DICTATE_REPORT);
      // Both privileges are required; either one alone gives false.
      boolean privileged = worklistFlag && reportingFlag;
      DebugUtilities.printTrace(MessageFormat.format("PeerVue: User privilege is {0}. Flags: Reporting Worklist is {1}, Dictate Report is {2}.",
            privileged ? "enabled" : "not enabled", worklistFlag ? "enabled" : "not enabled", reportingFlag ? "enabled" : "not enabled"));
      return privileged;
   }
}
