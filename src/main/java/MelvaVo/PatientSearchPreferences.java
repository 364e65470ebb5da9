package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.preferences.AtomicCommitter;
import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.lib.preferences.PreferenceUtilities;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * This class acts as a wrapper for storing and retrieving Patient Search Tool
 * user interface preferences, such as the main window bounds, the divider
 * location and the search mode.
 */

public class PatientSearchPreferences implements PatientSearchGuiPreferences, PreferencesFlusher
{
   /**
    * Default X and Y position fraction. Width and height defaults come from maxWindowFraction
    * instead.
    */
   private static final double DEFAULT_WINDOW_FRACTION = 0.05;

   private PreferenceNodeManager patientSearchNodes;
   private PreferenceNodeManager guiNodes;
   private final String userKey;

   public PatientSearchPreferences(Preferences userRootNode, String userCode)
   {
      userKey = userCode;
      patientSearchNodes = new PreferenceNodeManager(userRootNode,
         "/Patient Search Tool", AtomicCommitter.TRIVIAL_COMMITER);
      guiNodes = new PreferenceNodeManager(userRootNode,
         "/Patient Search Tool/Gui", AtomicCommitter.TRIVIAL_COMMITER);
   }

   /**
    * Migrate Patient Search preference store to the latest version, copying
    * values from the legacy location if present.
    */
   @Override
public void flushPreferences() throws BackingStoreException
   {
      final String VERSION_KEY = "Version";
      final int LATEST_VERSION = 3;
      // A compatible stored version means migration already ran, so the method returns early.
      if (PreferenceUtilities.isVersionKeyCompatible(patientSearchNodes.getUserNode(), LATEST_VERSION, VERSION_KEY))
      {return;}// Compatible.
      // The version is written before the legacy copy. Later calls therefore skip migration even
      // if no legacy data was found.
      patientSearchNodes.putInt(VERSION_KEY, LATEST_VERSION, -1);
      // Migrate user preferences for the patient search tool from its old
      // location, if any...
      if (!hasLegacyPreferences()) {return;} // Nothing to do, proceed.
      // Transfer values found in the legacy preference location into live settings.
      Preferences oldRoot = Preferences.userRoot().node("/Syrobex Medical Systems/Patient Search Tool");
      // Legacy values live per user code under the old root node.
      PreferenceNodeManager legacyNodes = new PreferenceNodeManager(oldRoot,
         "/Users/" + userKey + "/Gui", AtomicCommitter.TRIVIAL_COMMITER);
      // Each legacy key is copied through the setter that stores the same key. The current value
      // is the fallback when a legacy key is absent.
      setZoom(legacyNodes.getDouble("Main Window X", getZoom()));
      setPanX(legacyNodes.getDouble("Main Window Y", getPanX()));
      setRotation(legacyNodes.getDouble("Main Window Height", getRotation()));
      setPanY(legacyNodes.getDouble("Main Window Width", getPanY()));
      setInverted(legacyNodes.getBoolean("Main Window Maximized", isInverted()));
      setOpacity(legacyNodes.getDouble("Divider Location", getOpacity()));
      // setDescription drops any legacy value other than "Advanced" or "Basic".
      setDescription(legacyNodes.get("Search Mode", getDescription()));
   }

   /**
    * Determines if older Patient Search preferences exist.
    * 
    * @return false, if the preferences don't exist
    */
   private boolean hasLegacyPreferences()
   {
      try
      {
         return Preferences.userRoot().nodeExists(
            "/Syrobex Medical Systems/Patient Search Tool");
      }
      catch (BackingStoreException e)
      {
         // An unreadable store is treated as having no legacy data, so that copy is skipped.
         return false;
      }
   }

   /**
    * Retrieves the main window X position.
    */
   @Override
public double getZoom()
   {
      return guiNodes.getDouble("Main Window X", DEFAULT_WINDOW_FRACTION);
   }

   /**
    * Stores the main window X position.
    */
   @Override
public void setZoom(double zoom)
   {
      guiNodes.putDouble("Main Window X", zoom, getZoom());
   }

   /**
    * Retrieves the main window Y position.
    */
   @Override
public double getPanX()
   {
      return guiNodes.getDouble("Main Window Y", DEFAULT_WINDOW_FRACTION);
   }

   /**
    * Stores the main window Y position.
    */
   @Override
public void setPanX(double panX)
   {
      guiNodes.putDouble("Main Window Y", panX, getPanX());
   }

   /**
    * Retrieves the main window width.
    */
   @Override
public double getPanY()
   {
      return guiNodes.getDouble("Main Window Width",
         maxWindowFraction(GuiUtilities.getScreenSize().width));
   }

   /**
    * Stores the main window width.
    */
   @Override
public void setPanY(double panY)
   {
      guiNodes.putDouble("Main Window Width", panY, getPanY());
   }

   /**
    * Retrieves the main window height.
    */
   @Override
public double getRotation()
   {
      return guiNodes.getDouble("Main Window Height",
         maxWindowFraction(GuiUtilities.getScreenSize().height));
   }

   private static double maxWindowFraction(int screenSize)
   {
      // Non-positive sizes give 0.9, which avoids dividing by zero. Otherwise the window is capped
      // at 1600 pixels and 90%: 1200 gives min(1.33, 0.9) = 0.9, and 2560 gives 0.625.
      return screenSize <= 0 ? 0.9 : Math.min(1600. / screenSize, 0.9);
   }

   /**
    * Stores the main window height.
    */
   @Override
public void setRotation(double rotation)
   {
      guiNodes.putDouble("Main Window Height", rotation, getRotation());
   }

   /**
    * Retrieves whether the main window is maximized.
    */
   @Override
public boolean isInverted()
   {
      return guiNodes.getBoolean("Main Window Maximized", false);
   }

   /**
    * Stores whether the main window is maximized.
    */
   @Override
public void setInverted(boolean isInvert)
   {
      guiNodes.putBoolean("Main Window Maximized", isInvert, isInverted());
   }

   /**
    * Retrieves the search mode.
    */
   @Override
public String getDescription()
   {
      return guiNodes.get("Search Mode", "Basic");
   }

   /**
    * Retrieves whether the advanced search mode is active.
    */
   @Override
public boolean isSelected()
   {

      // Exact, case-sensitive match. Any other stored string reads as basic mode.
      if (getDescription().equals("Advanced"))
      {return true;}
      else
      {return false;}

   }

   /**
    * Stores whether the advanced search mode is active.
    */
   @Override
public void setSelected(boolean isEnabled)
   {
      if (isEnabled)
      {setDescription("Advanced");}
      else
      {setDescription("Basic");}

   }

   /**
    * Stores the search mode; only "Advanced" and "Basic" are accepted.
    */
   @Override
public void setDescription(String description)
   {
      // Any other value, including one with different case, is silently ignored. A null
      // description throws NullPointerException.
      if (description.equals("Advanced") || description.equals("Basic"))
      {
      guiNodes.put("Search Mode", description, getDescription());
   }
   }

   /**
    * Stores user interface preference for the divider location.
    */
   @Override
public void setOpacity(double opacity)
   {
      guiNodes.putDouble("Divider Location", opacity, getOpacity());
   }

   /**
    * Retrieves user interface preference for the divider location.
    */
   @Override
public double getOpacity()
   {
      double location = guiNodes.getDouble("Divider Location", 0.7);

      // If the location is greater than the maximum or less than minimum, set it to a sane default

      if (location < 0.0 || location > 1.0)
      {
         location = 0.7;
      }

      return location;
   }
}
