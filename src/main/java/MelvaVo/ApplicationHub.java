/*
 * Central singleton for reading and writing application settings in the user preferences tree. All
 * settings live under one system node, which has child nodes for storage, proxy hosts, launcher
 * settings and a configuration node holding search-form and modality maps. Storage settings (data
 * directory and disk watermarks) are mirrored into a local data-directory config: getters read
 * that config when its file exists and is valid, otherwise they fall back to the preference node,
 * and setters write both. Proxy hosts are stored one child node per host, written by
 * saveWaveletProxyHost and rebuilt by createHostFromPreferences. Offline feature privileges are
 * kept as one joined string.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import FileUtilities.FileOperations;
import FileUtilities.PropertiesFile;

import GuiUtilities.Util.MissingPreferenceException;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;
import StringUtilities.StringSplit;

import com.syrobex.datamodels.user.Privilege;
import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceUtilities;
import com.syrobex.lib.waveletclient.ProxyType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

/**
 * Acts as a common hub through which various modules can query/change Application Properties.
 * Most of it deals with the System preference nodes, though it is also home to the caching
 * configuration utility.
 */
@SuppressWarnings("PMD.TooManyMethods")
public class ApplicationHub implements PreferencesAccess {
   /**
    * Path of the root node under Preferences.userRoot(); every node field below hangs off it, so
    * changing it moves all stored settings and what exportPreferences writes.
    */
   private static final String SYSTEM_PREFERENCES_PATH = "Syrobex Medical Systems/Clinical Viewer/System";

   /**
    * Created eagerly when the class loads; with the private constructor, getInstance always
    * returns this one object, so every caller shares the same node handles and local config.
    */
   private static ApplicationHub _hub = new ApplicationHub();
   /**
    * Preferences.node creates missing nodes, so a first run gets empty nodes instead of an error.
    * Field initializers run in declaration order, so systemNode must stay above the nodes derived
    * from it, and pacsConfigNode above its two children.
    */
   private final Preferences systemNode = Preferences.userRoot().node(SYSTEM_PREFERENCES_PATH);
   private final Preferences storageNode = systemNode.node("Storage");
   private final Preferences waveletHostsNode = systemNode.node("WaveletProxyManagerHosts");
   private final PreferencesStore launcherPreferences = new PreferencesStore(systemNode.node("Launcher"));
   /**
    * Consulted by the storage getters only while DataDirConfig.configFileExists() is true;
    * loadLocalSettings reads the file into it and saveLocalSettings writes it back.
    */
   private final DataDirConfig localSettingsStore = new DataDirConfig();
   private final Preferences pacsConfigNode = systemNode.node("IntelePACS Configuration");
   private final Preferences searchFormNode = pacsConfigNode.node("SEARCH_FORM_ENGLISH");
   private final Preferences modalityQueryNode = pacsConfigNode.node("MODALITY_QUERY");

   public static ApplicationHub getInstance() {
      return _hub;
   }

   private ApplicationHub() {}

   /**
    * A null map leaves the stored section untouched and only logs a warning.
    */
   public void saveSearchFormSection(Map map) throws BackingStoreException {
      if (map != null) {
         PreferenceUtilities.setMap(searchFormNode, map);
      } else {
         Log.warning("[SEARCH_FORM_ENGLISH] section not found in IntelePACS control file.");
      }
   }

   /**
    * Same null rule as saveSearchFormSection, for the modality node.
    */
   public void saveModalitySection(Map map) throws BackingStoreException {
      if (map != null) {
         PreferenceUtilities.setMap(modalityQueryNode, map);
      } else {
         Log.warning("[MODALITY_QUERY] section not found in IntelePACS control file.");
      }
   }

   /**
    * Merges with what is already stored instead of replacing it, so this call can only add names.
    * Only privileges that are MelvaVo features are kept, and the set removes duplicates.
    * Names are joined with "|", e.g. features A and B give "A|B", in HashSet order.
    */
   public void saveOfflineFeatures(Collection/*<Privilege>*/ features) {
      // Maps a Privilege to its name when it is a feature privilege and to null otherwise, and
      // collectIgnoreNull leaves the nulls out. One transformer serves both stored and passed
      // privileges, since getOfflineFeatures also yields Privilege objects.
      Transformer t = new Transformer() {
         @Override
         public Object transform(Object obj) {
            Privilege priv = ((Privilege) obj);
            return priv.isMelvaVoFeature() ? priv.getName() : null;
         }
      };
      // getOfflineFeatures drops stored names that no longer resolve to an MelvaVo feature,
      // so such names are gone after the next save.
      Collection oldFeatures = CollectionUtilities.collectIgnoreNull(getOfflineFeatures(), t);
      Collection newFeatures = CollectionUtilities.collectIgnoreNull(features, t);

      // combine both the old and new features
      Set combinedFeatures = new HashSet(oldFeatures);
      combinedFeatures.addAll(newFeatures);

      // save the offline features back
      String flattenedFeatures = StringJoin.arrayJoin(combinedFeatures.toArray(), "|");
      systemNode.put("MelvaVo Offline Features", flattenedFeatures);
   }

   /**
    * Stored names unknown to PrivilegeSet, or not MelvaVo features, are skipped instead of
    * failing.
    */
   public Collection/*<Privilege>*/ getOfflineFeatures() {
      String features = systemNode.get("MelvaVo Offline Features", null);
      // Splits the value written by saveOfflineFeatures back into names on "|"; when the key was
      // never written, the default passed to get is null.
      Collection shortNames = StringSplit.split(features, "|", true, true);
      return CollectionUtilities.collectIgnoreNull(shortNames, new Transformer() {
         @Override
         public Object transform(Object obj) {
            PrivilegeSet privSet = PrivilegeSet.getInstance();
            Privilege priv = privSet.getPrivilege((String) obj);
            if (priv == null) {
               return null;
            }
            return priv.isMelvaVoFeature() ? priv : null;
         }
      });
   }

   /**
    * An empty node counts as missing: callers get MissingPreferenceException, not an empty map, so
    * the section must have been saved with at least one entry before it can be read.
    */
   public Map getSearchFormSection() throws BackingStoreException, MissingPreferenceException {
      Map map = PreferenceUtilities.getMap(searchFormNode);
      if (map.size() != 0) {
         return map;
      } else {
         throw new MissingPreferenceException("Cannot find IntelePACS Search Form section in System Preferences");
      }
   }

   /**
    * Same empty-means-missing rule as getSearchFormSection.
    */
   public Map getModalitySection() throws BackingStoreException, MissingPreferenceException {
      Map map = PreferenceUtilities.getMap(modalityQueryNode);
      if (map.size() != 0) {
         return map;
      } else {
         throw new MissingPreferenceException("Cannot find IntelePACS Modalities section in System Preferences");
      }
   }

   /**
    * Without a config file both loading and saving do nothing, and the storage getters then read
    * only the preference node.
    */
   public void loadLocalSettings() throws IOException, PropertiesFile.MissingPropertiesException {
      if (DataDirConfig.configFileExists()) {
         localSettingsStore.load();
      }
   }

   public void saveLocalSettings() throws IOException {
      if (DataDirConfig.configFileExists()) {
         localSettingsStore.store();
      }
   }

   /**
    * Checks the folder that holds the config file, taken from its absolute path, not the
    * configured data directory itself.
    */
   public boolean canWriteDataDirectory() {
      File file = DataDirConfig.getConfigFile()
         .getAbsoluteFile()
         .getParentFile();
      return FileOperations.canWriteDirectoryOSSpecific(file);
   }

   /**
    * The local config wins only if its file exists and it reports itself valid; otherwise the
    * stored preference is used, or an empty string when none was stored.
    */
   public String getDataDirectory() {
      if (DataDirConfig.configFileExists() && localSettingsStore.isValid()) {
         return localSettingsStore.getDataDirectory();
      }
      return storageNode.get("Data Directory", "");
   }

   /**
    * Sets the data directory, also in the local settings store when its config file exists.
    */
   public void setDataDirectory(String dataDirectory) {
      // The preference is written even when the local config is used, so the fallback in
      // getDataDirectory holds the same value if the config later turns invalid or its file
      // disappears.
      if (DataDirConfig.configFileExists()) {
         localSettingsStore.setDataDirectory(dataDirectory);
      }
      storageNode.put("Data Directory", dataDirectory);
   }

   /**
    * An existing config file turns caching on regardless of the stored flag, so
    * setLongTermCachingEnabled(false) does not change this result while the file exists.
    */
   public boolean isLongTermCachingEnabled() {
      return (DataDirConfig.configFileExists() || storageNode.getBoolean("Use Long-Term Caching", false));
   }

   public void setLongTermCachingEnabled(boolean enabled) {
      storageNode.putBoolean("Use Long-Term Caching", enabled);
   }

   /**
    * Example: with no config file and nothing stored this returns 0.75, and the low watermark
    * getter returns 0.65. Fractions are read and written here without any range check.
    */
   public double getDiskHighWatermarkFraction() {
      if (DataDirConfig.configFileExists() && localSettingsStore.isValid()) {
         return localSettingsStore.getHighWatermarkFraction();
      }
      return storageNode.getDouble("Disk High Watermark Fraction", 0.75);
   }

   /**
    * Like setDataDirectory, writes the local config when its file exists and always writes the
    * preference, so both sources stay aligned.
    */
   public void setDiskHighWatermarkFraction(double fraction) {
      if (DataDirConfig.configFileExists()) {
         localSettingsStore.setHighWatermarkFraction(fraction);
      }
      storageNode.putDouble("Disk High Watermark Fraction", fraction);
   }

   public double getDiskLowWatermarkFraction() {
      if (DataDirConfig.configFileExists() && localSettingsStore.isValid()) {
         return localSettingsStore.getLowWatermarkFraction();
      }
      return storageNode.getDouble("Disk Low Watermark Fraction", 0.65);
   }

   /**
    * Same dual write as setDiskHighWatermarkFraction.
    */
   public void setDiskLowWatermarkFraction(double fraction) {
      if (DataDirConfig.configFileExists()) {
         localSettingsStore.setLowWatermarkFraction(fraction);
      }
      storageNode.putDouble("Disk Low Watermark Fraction", fraction);
   }

   public PreferencesStore getLauncherPreferences() {
      return launcherPreferences;
   }

   public void setUpgradeTrack(String upgradeTrack) {
      systemNode.put("UpgradeTrack", upgradeTrack);
   }

   public String getUpgradeTrack() {
      return systemNode.get("UpgradeTrack", "stable");
   }

   public void setLastUpdateCheck(Date lastUpdateCheck) {
      // lastUpdateCheck must be non-null because getTime is called on it. Only the long value is
      // read back by getLastUpdateCheck; the string form is stored alongside as readable text.
      systemNode.putLong("Last Update Check Long", lastUpdateCheck.getTime());
      systemNode.put("Last Update Check String", lastUpdateCheck.toString());
   }

   public Date getLastUpdateCheck() {
      // With nothing stored this is time 0, the epoch, which is earlier than any real check.
      return new Date(systemNode.getLong("Last Update Check Long", 0));
   }

   public void setLastUpdateServer(String lastUpdateServer) {
      systemNode.put("Last Update Server", lastUpdateServer);
   }

   public String getLastUpdateServer() {
      return systemNode.get("Last Update Server", "");
   }

   public String getLicenseWorkstationName() {
      return systemNode.get("License Workstation Name", "");
   }

   public void setLicenseWorkstationName(String licenseWorkstationName) {
      systemNode.put("License Workstation Name", licenseWorkstationName);
   }

   public void setViewerInstallationDirectory(String viewerDirectory) {
      systemNode.put("Viewer Installation Directory", viewerDirectory);
   }

   /**
    * Each host is one child node named by getSeriesDescription(), and saving again under the same
    * name overwrites its keys. The stored keys are the ones createHostFromPreferences reads:
    * getSeriesRef() as HostType, getSeriesUid() as HostName, getSeriesNumber() as Port,
    * isKeyImage() as UseSsl and the timestamp as LastUsed.
    */
   public void saveWaveletProxyHost(WaveletProxyHost config) {
      //Get the correct pref node.
      Preferences prefs = waveletHostsNode.node(config.getSeriesDescription());

      prefs.put("HostType", config.getSeriesRef().toString());
      prefs.put("HostName", config.getSeriesUid());
      prefs.putInt("Port", config.getSeriesNumber());
      prefs.putLong("LastUsed", config.getTimestamp().getTime());
      prefs.putBoolean("UseSsl", config.isKeyImage());

      // getStudy() must be the config class that matches the host type, or the cast throws
      // ClassCastException. An unsupported type still gets the common keys written above but no
      // type-specific key.
      if (config.getSeriesRef() == HostType.J2C_HOST) {
         prefs.putBoolean("UseProxy", ((J2CHostConfig) config.getStudy()).isUseProxy());
      } else if (config.getSeriesRef() == HostType.VRS_HOST) {
         prefs.putBoolean("UseProxy", ((VrsHostConfig) config.getStudy()).isUseProxy());
      } else if (config.getSeriesRef() == HostType.PROXY_HOST) {
         prefs.put("ProxyType", ((ProxyTypeVerifier) config.getStudy()).getProxyType().toString());
      } else {
         DebugManager.getDefault().printTrace("putWaveletProxyManagerHost: Unsupported HostType [" + config.getSeriesRef().toString()
            + "] Code should be updated.");
      }
   }

   /**
    * The result is a fixed-size list from Arrays.asList; a storage failure is logged and gives an
    * empty list.
    */
   public List getWaveletProxyHostNames() {
      try {
         String[] keys = waveletHostsNode.childrenNames();
         return Arrays.asList(keys);
      } catch (BackingStoreException e) {
         DebugManager.getDefault().printException("Error getting host keys: " + e, e);
         return Collections.emptyList();
      }
   }

   /**
    * Hosts whose node cannot be read, lacks a port or host name, or has an unsupported type are
    * left out, so the result can be shorter than getWaveletProxyHostNames().
    */
   public List getWaveletProxyHosts() {
      final List hosts = new ArrayList();
      final Closure function = new Closure() {
         public void execute(Object object) {
            String key = (String) object;
            WaveletProxyHost host = getWaveletProxyHost(key);
            if (host != null) {
               hosts.add(host);
            }
         }
      };
      CollectionUtils.forAllDo(getWaveletProxyHostNames(), function);
      return hosts;
   }

   public void removeWaveletProxyHosts(Collection hostNamesToDelete) {
      CollectionUtils.forAllDo(hostNamesToDelete, new Closure() {
         public void execute(Object input) {
            String key = (String) input;
            removeWaveletProxyHost(key);
         }
      });
   }

   /**
    * nodeExists is checked first because node(key) would create the child only to remove it; an
    * unknown key is ignored and storage failures are only logged.
    */
   public void removeWaveletProxyHost(String key) {
      try {
         if (waveletHostsNode.nodeExists(key)) {
            waveletHostsNode.node(key).removeNode();
         }
      } catch (BackingStoreException e) {
         DebugManager.getDefault().printException("Error removing host entry [" + key + "]: " + e, e);
      }
   }

   public WaveletProxyHost getWaveletProxyHost(String name) {
      try {
         // Checked before node(name), which would otherwise create an empty child that then shows
         // up in getWaveletProxyHostNames.
         if (!waveletHostsNode.nodeExists(name)) {
            return null;
         }
         Preferences prefs = waveletHostsNode.node(name);
         WaveletProxyHost host = createHostFromPreferences(prefs);
         return host;
      } catch (BackingStoreException e) {
         DebugManager.getDefault().printException("Error reading host entry [" + name + "]: " + e, e);
         return null;
      }
   }

   /**
    * Rebuilds a host from its node, with the node name as the fallback host name unless that name
    * contains ":". Example: node "pacs1" with Port 8080 and no HostName gives host name "pacs1",
    * while node "pacs1:8080" without HostName gets a blank name and yields null.
    */
   private static WaveletProxyHost createHostFromPreferences(Preferences prefs) {
      String name = prefs.name();
      if (name.contains(":")) {
         name = "";
      }
      String hostName = prefs.get("HostName", name);
      int port = prefs.getInt("Port", -1);

      // Port -1 marks a missing port; a port and a non-blank host name are both required,
      // otherwise the result is null.
      if (port != -1 && !StringCheck.isStringBlank(hostName)) {

         // Missing keys take defaults: HostType J2C_HOST, UseProxy true, ProxyType WAVELET_PROXY,
         // UseSsl false and LastUsed 0.
         String hostTypeString = prefs.get("HostType", HostType.J2C_HOST.toString());
         HostType hostType = HostType.getEnum(hostTypeString);
         ComparableViewItem hostConfig = null;

         if (hostType == HostType.J2C_HOST) {
            boolean useProxy = prefs.getBoolean("UseProxy", true);
            hostConfig = new J2CHostConfig(useProxy);
         } else if (hostType == HostType.VRS_HOST) {
            boolean useProxy = prefs.getBoolean("UseProxy", true);
            hostConfig = new VrsHostConfig(useProxy);
         } else if (hostType == HostType.PROXY_HOST) {
            ProxyType proxyType = ProxyType.getEnum(prefs.get("ProxyType", ProxyType.WAVELET_PROXY.toString()));
            hostConfig = new ProxyTypeVerifier(proxyType);
         } else {
            DebugManager.getDefault().printWarning("createHostFromPreferences: Unsupported HostType [" + hostTypeString + "]");
            return null;
         }

         boolean useSsl = prefs.getBoolean("UseSsl", false);
         Date timestamp = new Date(prefs.getLong("LastUsed", 0));

         HostKey hostKey = new HostKey(hostType, hostName, port, useSsl);
         WaveletProxyHost host = new WaveletProxyHost(hostKey, hostConfig, timestamp);
         return host;
      }
      // no port or no host name stored
      return null;
   }

   /**
    * Writes the whole system subtree, including the storage, host, launcher and configuration
    * nodes, to out as an XML document.
    */
   public void exportPreferences(OutputStream out) throws IOException, BackingStoreException {
      systemNode.exportSubtree(out);
   }

   public boolean shouldUploadLogs() {
      // Defaults to false when the key was never written.
      return systemNode.getBoolean("Should Upload Logs", false);
   }

   public void setShouldUploadLogs(boolean shouldUploadLogs) {
      systemNode.putBoolean("Should Upload Logs", shouldUploadLogs);
   }

}
