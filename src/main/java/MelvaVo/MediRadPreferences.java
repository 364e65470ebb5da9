/*
 * Connection settings under the MediRad name that also keep an output file path and file name in
 * the preference node.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

public class MediRadPreferences extends ServerConnectionConfig {

   public MediRadPreferences(ProtocolRepository eventbus, PreferenceNodeInterface preferenceNode, PairNameFormatter formatter) {
      super(eventbus, preferenceNode, "MediRad", formatter, null, "MediRad");
   }

   public String getOutputFilePath() {
      // Both getters return an empty string when no value has been stored.
      return this.preferences.get("outputFilePath", "");
   }

   public void setOutputFilePath(String path) {
      this.preferences.put("outputFilePath", path, this.getOutputFilePath());
   }

   public String getOutputFileName() {
      return this.preferences.get("outputFileName", "");
   }

   public void setOutputFileName(String fileName) {
      this.preferences.put("outputFileName", fileName, this.getOutputFilePath());
   }
}
