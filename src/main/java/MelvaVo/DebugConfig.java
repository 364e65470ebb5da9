/*
 * Reads optional debug and logging switches from a properties file, by default one in the user
 * directory, and loads it at construction when the file exists. The boolean getters treat an
 * absent value, or any value other than "true", as off. The memory fraction getter clamps the
 * configured value between a caller's default and a fixed cap. The additional-files getter splits
 * a raw property value on a separator into an immutable set. No key is required, so validation
 * never fails.
 */
package MelvaVo;

import FileUtilities.PropertiesFile;
import FileUtilities.PropertiesFileUtils;

import StringUtilities.StringSplit;

import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;

public class DebugConfig extends PropertiesFile {

   private static final String SERIES_SET_KEY = "melvavo.log.series_set";

   private static final String MEMORY_USAGE_KEY = "melvavo.log.memory_usage";

   private static final String GARBAGE_COLLECTOR_KEY = "melvavo.log.garbage_collector";

   private static final String AUTO_UPLOAD_KEY = "melvavo.log.auto_upload";

   private static final String ADDITIONAL_FILES_KEY = "melvavo.log.additional_files";

   private static final String DEBUG_MODE_KEY = "melvavo.log.debug_mode";

   /**
    * Upper cap that getRestrictedMemoryFraction applies to any configured value, whatever default
    * the caller passes.
    */
   private static final double MAX_MEMORY_FRACTION = 0.5;

   private static final String RESTRICTED_MEMORY_FRACTION_KEY = "melvavo.restricted_memory_fraction";

   private static final String DEBUG_TITLE = "MelvaVo Debug configuration";

   private static final String CONFIG_FILE_NAME = "MelvaVoDebug.config";

   /**
    * The platform path separator; the default constructor uses it to split the additional-files
    * list.
    */
   private static final String PATH_SEPARATOR = System.getProperty("path.separator");

   /**
    * Separator used by getAdditionalFiles, fixed per instance so tests or callers can supply their
    * own.
    */
   private final String separator;

   public static DebugConfig createDefault() {
      return new DebugConfig();
   }

   private DebugConfig() {
      this(defaultConfigFile(), PATH_SEPARATOR);
   }

   /**
    * Initialise config details from the specified config file
    */
   public DebugConfig(File configFile, String separator) {
      super(configFile, DEBUG_TITLE);
      this.separator = separator;
      // A missing file is not an error; the getters then fall back to their defaults.
      if (hasFile()) {
         try {
            // Only IOException and MissingPropertiesException are caught, and both are logged as
            // warnings rather than thrown, so these load failures never stop construction.
            load();
         } catch (IOException ioe) {
            Log.warning("There was a problem loading the properties file: " + configFile);
         } catch (PropertiesFile.MissingPropertiesException ex) {
            Log.warning("There was an error parsing the properties file: " + configFile);
         }
      }
   }

   public boolean isSeriesSetLogged() {
      String attribute = getProperties().getProperty(SERIES_SET_KEY);
      if (attribute == null) {
         return false;
      } else {
         // Boolean.parseBoolean ignores case, so "TRUE" enables this setting while "yes" or "1"
         // leave it off.
         return Boolean.parseBoolean(attribute);
      }
   }

   public boolean isMemoryUsageLogged() {
      String attribute = getProperties().getProperty(MEMORY_USAGE_KEY);
      if (attribute == null) {
         return false;
      } else {
         return Boolean.parseBoolean(attribute);
      }
   }

   public boolean isGarbageCollectorLogged() {
      String attribute = getProperties().getProperty(GARBAGE_COLLECTOR_KEY);
      if (attribute == null) {
         return false;
      } else {
         return Boolean.parseBoolean(attribute);
      }
   }

   public boolean isAutoUploadEnabled() {
      String attribute = getProperties().getProperty(AUTO_UPLOAD_KEY);
      if (attribute == null) {
         return false;
      } else {
         return Boolean.parseBoolean(attribute);
      }
   }

   public boolean isDebugMode() {
      String attribute = getProperties().getProperty(DEBUG_MODE_KEY);
      // No null check is needed here because Boolean.parseBoolean(null) returns false, which gives
      // the same result as the other getters.
      return Boolean.parseBoolean(attribute);
   }

   /**
    * Returns the configured restricted memory fraction, never below the given
    * default and never above the maximum fraction.
    *
    * @param defaultFraction The default value to return if the fraction is not
    * set in the config file or if the fraction is set to an unparseable
    * value
    */
   public double getRestrictedMemoryFraction(double defaultFraction) {
      String attribute = getProperties().getProperty(RESTRICTED_MEMORY_FRACTION_KEY);
      if (attribute == null) {
         return defaultFraction;
      } else {
         try {
            // Worked example with default 0.25: "0.1" gives max(0.25, 0.1) = 0.25, "0.4" gives
            // 0.4, and "0.8" gives min(0.5, 0.8) = 0.5. A default above 0.5 still yields 0.5 once
            // a value parses, and a value such as "abc" throws, which is caught so the default is
            // returned.
            return Math.min(MAX_MEMORY_FRACTION, Math.max(defaultFraction, Double.parseDouble(attribute)));
         } catch (Throwable t) {
            return defaultFraction;
         }
      }
   }

   public Set getAdditionalFiles() {
      String attributes = getProperties().getProperty(ADDITIONAL_FILES_KEY);
      if (attributes == null) {
         return Collections.emptySet();
      } else {
         // Only the presence of the key is checked through the loaded properties; the value itself
         // is read again from the file by parsePropertyWithoutEscaping and split on the separator.
         // Copying into an ImmutableSet drops duplicate entries and makes the result read-only.
         return ImmutableSet
               .copyOf(StringSplit.split(PropertiesFileUtils.parsePropertyWithoutEscaping(getFile(), ADDITIONAL_FILES_KEY), separator, true, true));
      }
   }

   /**
    * This configuration has no required keys, so nothing is validated.
    */
   @Override
   public void validate() throws PropertiesFile.MissingPropertiesException {

   }

   /**
    * Default location: the config file name resolved inside AppPaths' user directory.
    */
   private static File defaultConfigFile() {
      return new File(AppPaths.getUserDirectory(), CONFIG_FILE_NAME);
   }
}
