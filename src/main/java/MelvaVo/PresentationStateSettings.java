/*
 * Holds presentation-state settings and a registry of study presentations for a viewer context.
 * The zoom/pan restore and auto-save flags are user preferences under the /PresentationStates
 * node. Auto-save is further gated by the control file and the save privilege. registerItems and
 * removeItem keep two maps keyed by the same name in step, so a name's presentations are dropped
 * only once every manager that registered them has been removed. All access to the maps is
 * synchronized on this object.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.base.Optional;
import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.controlfile.ControlFileException;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

public class PresentationStateSettings extends HelpController {

   private static final String clinicalTrialsSection = "ClinicalTrials";
   private static final String clinicalTrialRolesKey = "clinicalTrialRoles";
   private static final String listSeparator = ",";

   /**
    * Control file key in the MelvaVo section that allows Syrobex users to auto-save presentation states.
    */
   public static final String AUTO_SAVE_PRESENTATION_STATES_KEY = "allowSyrobexUsersToAutoSavePresentationStates";

   private final PreferenceNodeInterface preferences;
   private final PresentationStateUploader stateCache = new PresentationStateUploader();
   private final Map itemsByKey = new HashMap(); // Set of StudyPresentation per key
   /**
    * Acts as a per-name reference count: when removeItem empties a name's set, the name's entries
    * here and in itemsByKey are both removed.
    */
   private final Map workflowItemIdsByKey = new HashMap(); // Set of UniversalWorkflowItemId per key

   public PresentationStateSettings(ProtocolRepository eventBus) {
      super(eventBus);
      preferences = context.getPreferenceNodeManager("/PresentationStates");
   }

   @Override
   public void clearStateCache() {
      stateCache.shutdown();
   }

   public PresentationStateUploader getStateCache() {
      return stateCache;
   }

   public boolean canSavePresentationState() {
      return getContext().hasPrivilege(PrivilegeSet.SAVE_PRESENTATION_STATE);
   }

   public boolean isRestoreZoomAndPan() {
      return preferences.getBoolean("Restore Zoom And Pan", true);
   }

   public void setRestoreZoomAndPan(boolean restoreZoomAndPan) {
      preferences.putBoolean("Restore Zoom And Pan", restoreZoomAndPan, isRestoreZoomAndPan());
   }

   /**
    * Non-Syrobex users are always allowed. Syrobex users are allowed only when the key exists
    * and reads as a boolean true. A missing key or a ControlFileException means not allowed.
    */
   public boolean isAutoSaveAllowedByFile() {
      if (!getContext().getUser().isSyrobexUser()) {
         return true;
      }
      ControlFile controlFile = getContext().getControlFile();
      if (!hasAutoSaveSetting(controlFile)) {
         return false;
      }
      try {
         controlFile.requireBoolean("MelvaVo", AUTO_SAVE_PRESENTATION_STATES_KEY);
         return controlFile.getBoolean("MelvaVo", AUTO_SAVE_PRESENTATION_STATES_KEY);
      } catch (ControlFileException e) {
         // not allowed
         DebugManager.getDefault().printWarning("Not allowing automatic save of presentation states: " + e.toString());
      }
      return false;
   }

   private boolean hasAutoSaveSetting(ControlFile controlFile) {
      return null != controlFile.GetValue("MelvaVo", AUTO_SAVE_PRESENTATION_STATES_KEY);
   }

   public boolean isAutoSaveEnabled() {
      // Short-circuits in order: control file, then privilege, then the user's stored choice,
      // which defaults to false when never set.
      return isAutoSaveAllowedByFile() && canSavePresentationState() && preferences.getBoolean("Auto Save", false);
   }

   public void setAutoSave(boolean autoSave) {
      preferences.putBoolean("Auto Save", autoSave, isAutoSaveEnabled());
   }

   public boolean isUserInClinicalTrial() {
      // Example: a role list of "Radiologist, QA" and a user group " qa" match, since both sides
      // are trimmed and lowercased before comparison; a null control file yields no roles and so
      // false.
      return containsAnyIgnoringCase(getClinicalTrialRoles(getContext().getControlFile()), getContext().getUser().getGroups().getGroupList());
   }

   public synchronized void registerItems(String name, List presentations, boolean show, PresentationStateManager pres) {
      // Starts from a copy of what is already stored under the name, so repeated presentations
      // collapse in the set and the stored set is replaced rather than mutated.
      Set items = new HashSet(getItems(name));
      items.addAll(presentations);

      UniversalWorkflowItemId workflowItemId = pres.getWorkflowItemId();
      if (workflowItemIdsByKey.containsKey(name)) {
         ((Set)workflowItemIdsByKey.get(name)).add(workflowItemId);
      } else {
         workflowItemIdsByKey.put(name, new HashSet(Arrays.asList(new UniversalWorkflowItemId[] { workflowItemId })));
      }

      itemsByKey.put(name, items);

      // The empty check guards get(0); the first item in dateComparator order is applied to the
      // manager, and it need not be one just passed in.
      if (show && !items.isEmpty()) {
         pres.applyFiltered(NamedDate.create((StudyPresentation)getItems(name).get(0)), Optional.absent());
      }
   }

   public synchronized List getItems(String name) {
      Collection items = (Collection)itemsByKey.get(name);
      if (items == null) {
         // Unknown names yield a new empty list rather than null.
         return new ArrayList();
      }
      return CollectionUtilities.sort(items, StudyPresentation.dateComparator());
   }

   public synchronized void removeItem(PresentationStateManager mgr) {
      // Iterates over a copy of the keys because entries are removed from workflowItemIdsByKey
      // inside the loop, which would break iteration over the live key set.
      Set keys = new LinkedHashSet(workflowItemIdsByKey.keySet());
      for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
         String name = (String)iterator.next();
         ((Set)workflowItemIdsByKey.get(name)).remove(mgr.getWorkflowItemId());
         // Example: with ids {w1, w2} under "A", removing w1 keeps A's items; removing w2 then
         // drops A from both maps.
         if (((Set)workflowItemIdsByKey.get(name)).isEmpty()) {
            itemsByKey.remove(name);
            workflowItemIdsByKey.remove(name);
         }
      }
   }

   public synchronized List getAllItems() {
      // Combines the stored sets of every name into one list.
      return CollectionUtilities.flatten(itemsByKey.values());
   }

   static public boolean containsAnyIgnoringCase(List list1, List list2) {
      Transformer transformer = new Transformer() {

         @Override
         public Object transform(Object str) {
            return ((String)str).trim().toLowerCase();
         }
      };
      return CollectionUtils.containsAny(CollectionUtilities.collect(list1, transformer), CollectionUtilities
            .collect(list2, transformer));
   }

   private static List getClinicalTrialRoles(ControlFile controlFile) {
      if (controlFile == null) {
         return Collections.EMPTY_LIST;
      }
      // Reads the comma-separated clinicalTrialRoles value from the ClinicalTrials section; a null
      // result becomes an empty list.
      List retval = controlFile
            .GetValueArray(clinicalTrialsSection, clinicalTrialRolesKey, listSeparator);
      if (retval == null) {
         return Collections.EMPTY_LIST;
      }
      return retval;
   }


}
