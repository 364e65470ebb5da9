/*
 * Opens a patient in an external application by building an XML request message. The formatter
 * passed to the superclass fills a fixed template with the product name, a fresh UUID, the patient
 * id and the accession number, escaping each value. It then records the UUID in a static field
 * that getUniqueId reads. Preferences are an error dialog preference node, and both sessions and
 * processors are built as connectors from it.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.Map;
import java.util.UUID;

public class MagViewIntegration extends ViewerStepFactory {
   public static final String MAG_VIEW_NAME = "MagView";
   /**
    * Placeholders APPNAME, UNIQUEID, PATIENTID and ACCNUM are replaced as plain text, keeping the
    * spaces around them, e.g. a patient id P1 yields "> P1 <" inside PatientID.
    */
   public static final String XML_TEMPLATE =
         "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
               "<XAppMessage>\n" +
               "<MessageInfo>\n" +
               "<Type Type=\"String\">Request</Type>\n" +
               "<Command Type=\"String\">OpenPatient</Command>\n" +
               "<Sender>\n" +
               "<Name Type=\"String\"> APPNAME </Name>\n" +
               "</Sender>\n" +
               "<UID Type=\"String\"> UNIQUEID </UID>\n" +
               "</MessageInfo>\n" +
               "<Patient>\n" +
               "<PatientID Type=\"String\"> PATIENTID </PatientID>\n" +
               "<Study>\n" +
               "<AccessionNumber Type=\"String\"> ACCNUM " +
               "</AccessionNumber>\n" +
               "</Study>\n" +
               "</Patient>\n" +
               "</XAppMessage>\n";
   public static final String SHOW_DIALOG_ON_ERROR_KEY = "ShowDialogOnError";
   /**
    * Static, so every instance shares the id of the most recently built message.
    */
   private static String uniqueId;

   public MagViewIntegration() {
      super(MAG_VIEW_NAME, new PairNameFormatter() {
         @Override
         public String format (String patientId, String accession) {
            // A blank accession is rejected before any id is made; the patient id is not checked.
            if (StringCheck.isStringBlank(accession)) {
               throw new IllegalArgumentException("Cannot send message to " + MAG_VIEW_NAME + ". The accession number is blank.");
            }
            StringBuilder dest = new StringBuilder();
            String appName = ProductInfo.getProductName();
            String myUniqueId = UUID.randomUUID().toString();
            dest.append(buildXmlMessage(appName, myUniqueId, patientId, accession));
            // Stored only after the message is built, so a build that throws leaves the previous
            // id in place.
            setUniqueId(myUniqueId);  // Uniqueid for the current processed application
            return dest.toString();
         }
      }, new PairNameResolver() {
         @Override
         public String resolve (String name1, String name2) {
            // The resolver gives an empty string for any pair of names.
            return "";
         }
      });

   }

   @Override
   public String getDisplayName() {
      return MAG_VIEW_NAME;
   }

   public String getUniqueId() {
      return uniqueId;
   }

   public static String setUniqueId(String uniqueId) {
      MagViewIntegration.uniqueId = uniqueId;
      return uniqueId;
   }

   public static String buildXmlMessage(String appName, String uniqueId, String patientId, String accession) {
      DebugUtilities.printTrace("Generating MagView XML for accession [" + accession + "] patient [" + patientId + "] uniqueId [" +
            uniqueId + "] application name [" + appName + "]");
      // escapeXml passes null through, so a null value makes String.replace throw
      // NullPointerException.
      String xml = XML_TEMPLATE
            .replace("APPNAME", escapeXml(appName))
            .replace("UNIQUEID", escapeXml(uniqueId))
            .replace("PATIENTID", escapeXml(patientId))
            .replace("ACCNUM", escapeXml(accession));
      DebugUtilities.printDebug(MAG_VIEW_NAME + " xml message: " + xml);
      return xml;
   }

   // Escapes characters that have a special meaning in XML text.
   private static String escapeXml(String value) {
      if (value == null) {
         return null;
      }
      // "&" must be replaced first. Otherwise the entities added afterwards would be escaped
      // again, and "<" would end up as "&amp;lt;".
      return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");
   }

   @Override
   public RisPreferences createNode(ProtocolRepository parentNode, PreferenceNodeInterface provider, String launchPath, PairNameFormatter o, PairNameResolver o1) {
      // Builds the node from the inherited primary and secondary options and this integration's
      // display name.
      return new ErrorDialogPreference(parentNode, provider, launchPath, primaryOptions, secondaryOptions, getDisplayName());
   }

   @Override
   public void configure(PreferencesNode configNode, Map params) {
      // Lets the superclass store its parameters first, then adds the flag read from "<application
      // name>-ShowDialogOnError".
      super.configure(configNode, params);
      PreferencesNode applicationNode = configNode.node(this.getLaunchPath());
      putIfPresent(applicationNode, SHOW_DIALOG_ON_ERROR_KEY, params.get(this.getApplicationName() + "-" + SHOW_DIALOG_ON_ERROR_KEY));
   }

   @Override
   public SocketConnector createRisSession(String displayName, ProtocolRepository protRepo, RisPreferences prefs) {
      // The cast throws unless prefs is an ErrorDialogPreference, the type createNode returns.
      return new MagViewConnector(displayName, (ErrorDialogPreference)prefs, this.primaryOptions, secondaryOptions);
   }

   @Override
   public AbstractMessageSender createProcessor(String displayName, ProtocolRepository protRepo, ServerConnectionConfig serverInfo) {
      // Casts the server config to RisPreferences and builds the same connector as
      // createRisSession.
      return this.createRisSession(displayName, protRepo, (RisPreferences)serverInfo);
   }
}
