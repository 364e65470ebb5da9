/*
 * Keeps an in-memory list of layout protocols backed by the preference manager's user node and
 * reloads it lazily. A listener on that node sets the dirty flag. getProtocols, removeProtocol and
 * addProtocol first call refreshIfDirty, which reloads the protocols in the order worked out by
 * computeProtocolOrder. removeProtocol, addProtocol and setProtocols then rewrite the stored order
 * from the list.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import StringUtilities.StringCheck;

import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

public class LayoutProtocolCache {
   private List protocols;
   /**
    * Volatile because the preference listener may set it from another thread than the one reading
    * the cache.
    */
   private volatile boolean dirty = false;
   private PreferenceNodeManager preferenceManager;

   public LayoutProtocolCache(PreferenceNodeManager preferenceManager) {
      this.preferenceManager = preferenceManager;
      PreferenceChangeListener listener = new PreferenceChangeListener() {
          @Override
          public void preferenceChange(PreferenceChangeEvent event) {
             setDirty(LayoutProtocolCache.this, true);
          }
       };
      this.preferenceManager.getUserNode().addPreferenceChangeListener(listener);
      this.protocols = this.loadProtocols();
   }

   public void markDirty() {
      this.dirty = true;
   }

   public List getProtocols() {
      this.refreshIfDirty();
      // A copy, so callers cannot change the cached list.
      return new ArrayList(this.protocols);
   }

   /**
    * Drops every protocol with this title, not just the first. The order is saved even when
    * nothing matched.
    */
   public void removeProtocol(String name) {
      this.refreshIfDirty();

      Iterator iterator = this.protocols.iterator();
      while(iterator.hasNext()) {
         LayoutProtocol protocol = (LayoutProtocol)iterator.next();
         if(protocol.getTitle().equals(name)) {
            iterator.remove();
            this.removePreference(name);
         }
      }

      this.persistProtocols();
   }

   public void addProtocol(LayoutProtocol protocol) {
      this.refreshIfDirty();
      // Replacing by title moves an existing protocol to the end. If "A", "B" and "C" are listed
      // and "A" is added again, the order becomes B, C, A.
      this.removeProtocol(protocol.getTitle());
      this.protocols.add(protocol);
      LayoutProtocolStore.saveLayoutProtocol(this.preferenceManager, protocol);
      this.persistProtocols();
   }

   public void setProtocols(List list) {
      // Runs before the list is replaced, so it removes the stored keys of every protocol not in
      // the new list.
      this.removeObsoletePreferences(list);
      this.protocols.clear();
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         LayoutProtocol protocol = (LayoutProtocol)iterator.next();
         this.protocols.add(protocol);
         LayoutProtocolStore.saveLayoutProtocol(this.preferenceManager, protocol);
      }

      this.persistProtocols();
   }

   public void clear() {
      this.protocols.clear();
      // Removes every stored key that has no schema-version suffix, and strips each key with the
      // suffix down to its base name. With an empty list none of these names are kept, so all the
      // keys go.
      this.removeObsoletePreferences(Collections.EMPTY_LIST);
   }

   public Preferences getPreferences() {
      return this.preferenceManager.getUserNode();
   }

   private ProfilePreferences getUserPreferences() {
      return (ProfilePreferences)this.preferenceManager.getUserNode();
   }

   private List loadProtocols() {
      return LayoutProtocolStore.loadLayoutProtocols(this.preferenceManager, this.computeProtocolOrder());
   }

   /**
    * With no remote order, only the local order is used. Otherwise LayoutProtocolStore merges the
    * local and remote orders over the known protocol names.
    */
   private List computeProtocolOrder() {
      List remoteOrder = LayoutProtocolStore.splitProtocolNames(this.getUserPreferences().getRemoteValue("Layout Protocol Order"));
      List localOrder = LayoutProtocolStore.loadLayoutProtocolOrder(this.preferenceManager);
      if(remoteOrder.isEmpty()) {
         return localOrder;
      } else {
         List mergedOrder = LayoutProtocolStore.mergeProtocolOrder(localOrder, remoteOrder, LayoutProtocolStore.getLayoutProtocolNames(this.preferenceManager));
         return mergedOrder;
      }
   }

   private void refreshIfDirty() {
      if(this.dirty) {
         // The flag is cleared before the reload. A change that arrives during the load sets it
         // again and triggers another reload.
         this.dirty = false;
         this.protocols = this.loadProtocols();
      }

   }

   private void persistProtocols() {
      LayoutProtocolStore.saveLayoutProtocolOrder(this.preferenceManager, this.protocols);
   }

   private void removeObsoletePreferences(List keptProtocols) {
      HashSet keptNames = new HashSet(CollectionUtilities.collect(keptProtocols, LayoutProtocolStore.TO_NAME_TRANSFORMER));
      Iterator iterator = this.getPreferenceKeys().iterator();
      while(iterator.hasNext()) {
         String key = (String)iterator.next();
         if(!this.matchesProtocolKey(keptNames, key)) {
            this.removePreference(key);
         }
      }

   }

   /**
    * Strips one schema-version suffix before comparing. For example, "Chest:SchemaVersionMinor" is
    * checked as "Chest", and a key without a suffix is compared as it is.
    */
   private boolean matchesProtocolKey(Set protocolNames, String key) {
      String protocolName = key;
      if(key.endsWith(":SchemaVersionMajor")) {
         protocolName = key.substring(0, key.length() - ":SchemaVersionMajor".length());
      }

      if(key.endsWith(":SchemaVersionMinor")) {
         protocolName = key.substring(0, key.length() - ":SchemaVersionMinor".length());
      }

      return protocolNames.contains(protocolName);
   }

   private void removePreference(String key) {
      // A key that has a remote value is overwritten with an empty value instead of being removed
      // through LayoutProtocolStore.
      if(!StringCheck.isStringEmpty(this.getUserPreferences().getRemoteValue(key))) {
         this.preferenceManager.put(key, "", null);
      } else {
         LayoutProtocolStore.removeLayoutProtocol(this.preferenceManager, key);
      }
   }

   private List getPreferenceKeys() {
      return Arrays.asList(this.preferenceManager.keys());
   }

   public static boolean setDirty(LayoutProtocolCache store, boolean dirty) {
      store.dirty = dirty;
      return dirty;
   }
}
