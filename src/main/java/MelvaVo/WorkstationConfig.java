/*
 * Keeps workstation settings as string properties from one config file in the app config
 * directory, held in a lazily created singleton that loads the file once. Getters and setters only
 * touch the in-memory Properties through the synchronized getProperty and setProperty helpers, so
 * changes reach disk only when save is called. Lists of maps, such as the PACS AE entries, are
 * flattened into keys shaped prefix.index.field and rebuilt by readIndexedList. Monitor
 * calibrations are stored one key per calibration id under a shared prefix.
 */
package MelvaVo;

import FileUtilities.PropertiesFile;
import FileUtilities.PropertiesFile.MissingPropertiesException;

import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class WorkstationConfig {

  public static final String CONFIG_FILE_NAME = "workstation.config";

  public static final String PACS_DEFAULT_URL_KEY = "melvavo.pacs.default_url";
  private static final String PACS_AE_TITLE_KEY = "melvavo.pacs.ae_title";
  private static final String PACS_AE_INFOS_KEY = "melvavo.pacs.ae_infos";
  private static final String QUEUE_CLEAR_TIME_KEY = "melvavo.queue.clear_time";
  private static final String DICOM_SCP_PORT_KEY = "melvavo.dicom_scp_port";

  private static final String WORKSTATION_LOCATION_KEY = "melvavo.workstation.location";
  private static final String WORKSTATION_PHONE_NUMBER_KEY = "melvavo.workstation.location.phone_number";
  private static final String MONITOR_CALIBRATION_KEY = "melvavo.monitor.calibration";
  private static final String MAXIMIZE_CURRENT_MONITOR_ONLY_KEY = "melvavo.maximize_to_current_monitor_only";
  private static final String STACKING_DEBUG_LOGGING_KEY = "melvavo.enable_stacking_debug_logging";

  private static final String ENABLE_12_BIT_DISPLAY_KEY = "melvavo.enable_12_bit_display";
  private static final int DEFAULT_DICOM_SCP_PORT = 5035;

  private static final String ALWAYS_USE_LOCAL_VRS_KEY = "melvavo.always_use_local_vrs";
  private static final String ALWAYS_USE_REMOTE_VRS_KEY = "melvavo.always_use_remote_vrs";

  /**
   * Null until the first getInstance call; reset replaces it with a freshly loaded object.
   */
  private static WorkstationConfig instance;

  private final ConfigPropertiesFile configFile;

  private WorkstationConfig() {
    File file = new File(AppPaths.getConfigDirectory(), CONFIG_FILE_NAME);
    configFile = new ConfigPropertiesFile(file);
    DebugManager.getDefault().printTrace("Workstation preferences are being accessed in the " + CONFIG_FILE_NAME + " file: " + file.getPath());
  }

  /**
   * Builds and loads the config on the first call and returns the same object afterwards; the
   * class-level lock keeps two threads from both building it.
   */
  public static synchronized WorkstationConfig getInstance() {
    if (instance == null) {
      instance = new WorkstationConfig();
      instance.load(DebugManager.getDefault());
    }
    return instance;
  }

  /**
   * Drops any unsaved in-memory changes, because the new instance rereads the file from disk.
   */
  public static synchronized void reset() {
    instance = null;
    getInstance();
  }

  /**
   * Long.parseLong(null) also throws NumberFormatException, so a missing key and a non-numeric
   * value both end up returning null; a stored "0" gives the epoch.
   */
  public Date getQueueClearTime() {
    String clearTime = getProperty(QUEUE_CLEAR_TIME_KEY);
    try {
      long timestamp = Long.parseLong(clearTime);
      return new Date(timestamp);
    } catch (NumberFormatException nfe) {
      // ignore
    }
    return null;
  }

  /**
   * The date must not be null; it is stored as epoch milliseconds in decimal text.
   */
  public void setQueueClearTime(Date date) {
    setProperty(QUEUE_CLEAR_TIME_KEY, "" + date.getTime());
  }

  public void setDefaultUrl(String url) {
    setProperty(PACS_DEFAULT_URL_KEY, url);
  }

  public String getDefaultUrl() {
    return getProperty(PACS_DEFAULT_URL_KEY);
  }

  /**
   * Builds a map from calibration id to calibration, keeping only entries that parse and report
   * calibrated; if two keys yield the same id, the one enumerated later wins.
   */
  public synchronized Map getMonitorCalibrations() {
    Properties properties = configFile.getProperties();
    String key = MONITOR_CALIBRATION_KEY;
    Map map = new HashMap();
    Enumeration<Object> keys = properties.keys();
    while (keys.hasMoreElements()) {
      String propertyKey = (String) keys.nextElement();
      // Accepts only keys with a dot at or after the end of the prefix, such as
      // "melvavo.monitor.calibration.1". The bare prefix key is ignored.
      if (propertyKey.startsWith(key) && propertyKey.lastIndexOf('.') >= key.length()) {
        MonitorCalibration calibration = MonitorCalibration.parse((String) properties.get(propertyKey));
        if (calibration != null && calibration.isCalibrated()) {
          map.put(calibration.getId(), calibration);
        }
      }
    }
    return map;
  }

  /**
   * Removes every key that starts with the prefix, including the bare prefix key, before writing
   * the new set. Each calibrated entry then gets its own key, for example id 2 becomes
   * "melvavo.monitor.calibration.2", and uncalibrated entries are not stored.
   */
  public synchronized void setMonitorCalibrations(List calibrations) {
    Properties properties = configFile.getProperties();
    String key = MONITOR_CALIBRATION_KEY;
    Enumeration<Object> keys = properties.keys();
    while (keys.hasMoreElements()) {
      String propertyKey = (String) keys.nextElement();
      if (!propertyKey.startsWith(key)) {
        continue;
      }
      properties.remove(propertyKey);
    }

    for (Object calibration1 : calibrations) {
      MonitorCalibration calibration = (MonitorCalibration) calibration1;
      if (calibration.isCalibrated()) {
        setProperty(MONITOR_CALIBRATION_KEY + '.' + calibration.getId(), calibration.serialize());
      }
    }
  }

  /**
   * The stored flag is inverted: a missing key, or any value other than a case-insensitive "true",
   * means maximize to all monitors.
   */
  public boolean isMaximizeToAllMonitors() {
    String monitorSetting = getProperty(MAXIMIZE_CURRENT_MONITOR_ONLY_KEY);
    return !Boolean.parseBoolean(monitorSetting);
  }

  public boolean isStackingDebugLoggingEnabled() {
    String loggingEnabled = getProperty(STACKING_DEBUG_LOGGING_KEY);
    return Boolean.parseBoolean(loggingEnabled);
  }

  public void setPacsAeTitle(String aeTitle) {
    setProperty(PACS_AE_TITLE_KEY, aeTitle);
  }

  public String getPacsAeTitle() {
    return getProperty(PACS_AE_TITLE_KEY);
  }

  /**
   * Gaps in the stored indexes leave null slots that are skipped. Maps the DicomServerInfo
   * constructor rejects with IllegalArgumentException are logged and skipped, so the result can be
   * shorter than the highest index plus one.
   */
  public synchronized List getPacsAeInfos() {
    List list = readIndexedList(PACS_AE_INFOS_KEY);
    List aeInfos = new ArrayList(list.size());
    for (Object aList : list) {
      Map aeMap = (Map) aList;
      if (aeMap == null) {
        continue;
      }
      try {
        aeInfos.add(new DicomServerInfo(aeMap));
      } catch (IllegalArgumentException ex) {
        DebugManager.getDefault().printTrace("Map is not an AeInfo object: " + aeMap);
      }
    }
    return aeInfos;
  }

  public String getWorkstationLocation() {
    return getProperty(WORKSTATION_LOCATION_KEY);
  }

  public void setWorkstationLocation(String location) {
    setProperty(WORKSTATION_LOCATION_KEY, location);
  }

  public String getWorkstationPhoneNumber() {
    return getProperty(WORKSTATION_PHONE_NUMBER_KEY);
  }

  public void setWorkstationPhoneNumber(String phoneNumber) {
    setProperty(WORKSTATION_PHONE_NUMBER_KEY, phoneNumber);
  }

  /**
   * Worked example: key "melvavo.pacs.ae_infos.3.host" gives s = "3.host", index 3 and field
   * "host". The list grows to four slots with nulls at 0 to 2, and slot 3 receives {host=value}.
   * Keys with no field after the index, or with a non-numeric index, are logged and skipped.
   */
  private List readIndexedList(String path) {
    String keyStart = path + ".";
    List list = new ArrayList();
    Properties properties = configFile.getProperties();
    Enumeration<Object> keys = properties.keys();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      if (!key.startsWith(keyStart)) {
        continue;
      }
      String s = key.substring(keyStart.length(), key.length());
      int i = s.indexOf(".");
      if (i == -1) {
        DebugManager.getDefault().printTrace(
            "Could not extract item at key because there is nothing after the list item number. Key: " + key + " Path: "
                + keyStart);
        continue;
      }
      String keyIndex = s.substring(0, i);
      int index;
      try {
        index = Integer.parseInt(keyIndex);
      } catch (NumberFormatException ex) {
        DebugManager.getDefault().printTrace(
            "Could not extract item at key it is not a number. Key: " + key + " Path: " + keyStart + " Number: " + keyIndex);
        continue;
      }

      // list.set needs the slot to exist already, so the list is grown with nulls up to the index.
      if (list.size() < index + 1) {
        padList(list, index + 1);
      }
      Map map = (Map) list.get(index);
      if (map == null) {
        map = new HashMap();
      }
      // Everything after the first dot becomes the field name, so field names may themselves
      // contain dots.
      map.put(s.substring(i + 1, s.length()), properties.get(key));
      list.set(index, map);
    }
    return list;
  }

  private void padList(List list, int size) {
    while (list.size() < size) {
      list.add(null);
    }
  }

  /**
   * Clearing the old keys first stops entries beyond the new count from lingering. The new indexes
   * follow list position starting at 0.
   */
  public synchronized void setPacsAeInfos(List aeInfos) {
    removeKeysWithPrefix(PACS_AE_INFOS_KEY);
    List list = new ArrayList(aeInfos.size());
    for (Object aeInfo : aeInfos) {
      DicomServerInfo ae = (DicomServerInfo) aeInfo;
      list.add(ae.toMap());
    }
    writeIndexedList(PACS_AE_INFOS_KEY, list);
  }

  /**
   * Each map value is cast to String, so every value in the maps must be a String.
   */
  private void writeIndexedList(String path, List list) {
    Properties p = configFile.getProperties();
    for (int i = 0; i < list.size(); i++) {
      Map map = (Map) list.get(i);
      for (Object o : map.keySet()) {
        String key = (String) o;
        p.setProperty(path + "." + i + "." + key, (String) map.get(key));
      }
    }
  }

  /**
   * This is a plain startsWith match with no dot required, so any longer key that shares the
   * prefix is removed as well.
   */
  private void removeKeysWithPrefix(String prefix) {
    Properties p = configFile.getProperties();
    Enumeration<Object> properties = p.keys();
    while (properties.hasMoreElements()) {
      String key = (String) properties.nextElement();
      if (key.startsWith(prefix)) {
        p.remove(key);
      }
    }
  }

  /**
   * Falls back to 5035 when the key is unset or cannot be parsed; only a parse failure is logged.
   */
  public int getDicomScpPort() {
    String property = getProperty(DICOM_SCP_PORT_KEY);
    if (property != null) {
      try {
        return Integer.parseInt(property);
      } catch (NumberFormatException ex) {
        DebugManager.getDefault().printException("Unable to parse " + DICOM_SCP_PORT_KEY + " property", ex);
      }
    }

    return DEFAULT_DICOM_SCP_PORT;
  }

  /**
   * Zero or negative ports are ignored and the previous value stays.
   */
  public void setDicomScpPort(int port) {
    if (port <= 0) {
      return;
    }
    setProperty(DICOM_SCP_PORT_KEY, String.valueOf(port));
  }

  public boolean isEnable12BitDisplay() {
    String enable12Bit = getProperty(ENABLE_12_BIT_DISPLAY_KEY);
    return Boolean.parseBoolean(enable12Bit);
  }

  public boolean isAlwaysUseLocalVrs() {
    String alwaysUseLocalVrs = getProperty(ALWAYS_USE_LOCAL_VRS_KEY);
    return Boolean.parseBoolean(alwaysUseLocalVrs);
  }

  public boolean isAlwaysUseRemoteVrs() {
    String alwaysUseRemoteVrs = getProperty(ALWAYS_USE_REMOTE_VRS_KEY);
    return Boolean.parseBoolean(alwaysUseRemoteVrs);
  }

  /**
   * Makes up to four write attempts and returns on the first success, sleeping 100 ms before each
   * retry. Only retries sleep, and a retry only happens after an IOException, so an interrupt
   * during the sleep breaks out and rethrows that earlier failure.
   */
  public synchronized void save() throws IOException {
    IOException lastIoe = null;
    for (int retry = 0; retry < 4; retry++) {
      try {
        if (retry != 0) {
          // Wait briefly before retrying
          Thread.sleep(100L);
        }
        configFile.storeNewFile();
        return;
      } catch (IOException e) {
        lastIoe = e;
      } catch (InterruptedException ex) {
        // Just throw what we've got
        break;
      }
    }
    throw lastIoe;
  }

  /**
   * With no file present, nothing is loaded and every getter sees missing keys. Load errors are
   * logged rather than thrown, so getInstance still returns an instance.
   */
  private synchronized void load(Debug tracer) {
    if (!configFile.hasFile()) {
      return;
    }
    try {
      configFile.load();
    } catch (IOException ex) {
      tracer.printException("Could not load the workstation config.", ex);
    } catch (MissingPropertiesException ex) {
      // Should not have missing properties
      tracer.printException("Unexpected exception: Could not load the workstation config.", ex);
    }
  }

  private synchronized void setProperty(String key, String value) {
    configFile.getProperties().setProperty(key, value);
  }

  private synchronized String getProperty(String key) {
    return configFile.getProperties().getProperty(key);
  }


  /**
   * Exposes the underlying Properties to the enclosing class. Its validate method never throws, so
   * the file is not required to contain any particular key.
   */
  private static class ConfigPropertiesFile extends PropertiesFile {

    ConfigPropertiesFile(File file) {
      super(file, "Syrobex MelvaVo Workstation Config");
    }

    @Override
    public void validate() throws MissingPropertiesException {
      // Do nothing
    }

    @Override
    public Properties getProperties() {
      return super.getProperties();
    }

  }

}
