/*
 * Keeps roaming templates in a map keyed by template identifier and answers the roaming template
 * service from it, with no remote calls. Each synchronous operation except getTemplatesByCategory
 * first passes through checkBackingStore, which throws a CommunicationException while the failure
 * flag is set and otherwise sleeps for the configured delay, letting callers exercise failures and
 * slow responses. Each entry pairs a template with a mutable attribute map, and the per-category
 * default is the entry whose "default" attribute is "true". The asynchronous save and publish
 * methods leave the map alone and open a TemplateEditorDialog that reports through the callback.
 * createDefaultAccessor builds a fixed set of six named templates from the static factories.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.roamingprofiles.ProfileNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TemplateAccessor implements RoamingTemplateService {
   /**
    * Per category, the values each attribute may take; this table is what getTemplates returns.
    */
   private static final Map ALLOWED_VALUES = buildAllowedValues();
   private static final long ZERO_DELAY = 0;

   /**
    * Keyed by identifier, so a later entry with an equal identifier replaces an earlier one.
    */
   private Map templates = new HashMap();
   private long delayMillis = ZERO_DELAY;
   private boolean backingStoreFailed = false;

   /**
    * Entries are stored in list order, so for duplicate identifiers the last one wins.
    */
   public TemplateAccessor(List templateEntries) {
      templates = new HashMap();
      for (Iterator it = templateEntries.iterator(); it.hasNext();) {
         TemplateEntry templateEntry = (TemplateEntry)it.next();
         templates.put(templateEntry.getIdentifier(), templateEntry);
      }
   }

   public void setDelayMillis(long delayMillis) {
      this.delayMillis = delayMillis;
   }

   public void setBackingStoreFailed(boolean backingStoreFailed) {
      this.backingStoreFailed = backingStoreFailed;
   }

   /**
    * The failure flag is checked before the delay, so a failing store throws at once without
    * waiting. A delay of zero skips the sleep; an interrupt during the sleep ends it early and the
    * operation carries on.
    */
   private void checkBackingStore() throws CommunicationException {
      if (this.backingStoreFailed) {
         throw new CommunicationException("TemplateAccessor Communication broken with backing store.");
      }
      if (this.delayMillis != ZERO_DELAY) {
         try {
            Thread.sleep(this.delayMillis);
         } catch (InterruptedException e) {
         }
      }
   }

   /**
    * An identifier not in the map raises ProfileNotFoundException instead of being ignored.
    */
   public void deleteTemplate(RoamingTemplateIdentifier identifier) throws ServiceException {
      checkBackingStore();
      if (!templates.containsKey(identifier)) {
         throw new ProfileNotFoundException("Cannot delete unknown template " + identifier);
      }
      templates.remove(identifier);
   }

   /**
    * Stores the template's preferences with an empty attribute map, replacing any existing entry
    * for the same identifier, so a role or default marker held by that identifier is dropped.
    */
   public void saveTemplate(RoamingTemplate template) throws ServiceException {
      checkBackingStore();
      TemplateEntry entry = new TemplateEntry(template.getRoamingTemplateIdentifier(), template.getPreferenceMap(), Collections.EMPTY_MAP);
      templates.put(template.getRoamingTemplateIdentifier(), entry);
   }

   /**
    * Returns the template object held by the entry itself, not a copy.
    */
   public RoamingTemplate getTemplate(RoamingTemplateIdentifier identifier) throws ServiceException {
      checkBackingStore();
      if (!templates.containsKey(identifier)) {
         throw new ProfileNotFoundException("Cannot found template " + identifier);
      }
      TemplateEntry entry = (TemplateEntry)templates.get(identifier);
      return entry.getTemplate();
   }

   /**
    * Collects the attribute map of each entry in the category, each a copy taken through
    * TemplateEntry.getAttributes; for an empty category nothing is added.
    */
   public RoamingTemplateAttributes getTemplateAttributes(final Category category) throws ServiceException {
      checkBackingStore();
      RoamingTemplateAttributes templateMap = new RoamingTemplateAttributes(category, CategoryKeys.APPLICATION);
      Map catTemplates = getTemplatesByCategory(category);
      for (Iterator it = catTemplates.values().iterator(); it.hasNext();) {
         TemplateEntry entry = (TemplateEntry)it.next();
         templateMap.putAttributeMap(entry.getIdentifier(), entry.getAttributes());
      }
      return templateMap;
   }

   /**
    * Marks the given template as its category's default. The existence check runs first, then
    * "default" is removed from every entry in the identifier's category and set to "true" on this
    * one, so afterwards exactly one entry in that category carries it. getTemplatesByCategory
    * returns the stored entries themselves, so the removal changes them in place.
    */
   public void removeTemplate(RoamingTemplateIdentifier identifier) throws ServiceException {
      checkBackingStore();
      if (!templates.containsKey(identifier)) {
         throw new ProfileNotFoundException("Cannot found template " + identifier);
      }
      Map catTemplates = getTemplatesByCategory(identifier.getCategory());
      for (Iterator it = catTemplates.values().iterator(); it.hasNext();) {
         TemplateEntry entry = (TemplateEntry)it.next();
         if (entry.getAttribute("default") != null) {
            entry.removeAttribute("default");
         }
      }
      TemplateEntry entry = (TemplateEntry)templates.get(identifier);
      entry.putAttribute("default", "true");
   }

   /**
    * Replaces each listed entry's attributes with the map given for its identifier; every listed
    * identifier must already be in the map.
    */
   public void saveTemplateAttributes(RoamingTemplateAttributes attributes) throws ServiceException {
      checkBackingStore();
      for (Iterator it = attributes.getTemplateIdentifiers().iterator(); it.hasNext();) {
         RoamingTemplateIdentifier identifier = (RoamingTemplateIdentifier)it.next();
         TemplateEntry entry = (TemplateEntry)templates.get(identifier);
         entry.setAttributes(attributes.getAttributeMap(identifier));
      }
   }

   /**
    * Returns the allowed-values table for the category, or null for any category other than the
    * role and monitor keys.
    */
   public Map getTemplates(Category category) throws ServiceException {
      checkBackingStore();
      return (Map)ALLOWED_VALUES.get(category);
   }

   public void saveTemplateWithName(RoamingTemplate template, RoamingTemplateAttributes attributes, Map preferenceMap, String name, TemplateCallback callback) {
      new TemplateEditorDialog().cloneTemplate(template, attributes, preferenceMap, name, callback);
   }
   
   public void saveTemplateAsync(RoamingTemplate template, RoamingTemplateAttributes attributes, Map preferenceMap, TemplateCallback resultCallback) {
      new TemplateEditorDialog().editTemplate(template, attributes, preferenceMap, resultCallback);
   }

   public void publishTemplateAsync(ApplicationContext applicationContext, Category category, RoamingTemplateAttributes attributes, Map preferenceMap, TemplateCallback resultCallback) {
      new TemplateEditorDialog().createTemplate(applicationContext, category, attributes, preferenceMap, resultCallback);
   }

   /**
    * Builds a new map on each call, but its values are the stored entries, so changes to them show
    * through the accessor. It skips checkBackingStore, so it works even while the failure flag is
    * set.
    */
   public Map getTemplatesByCategory(Category category) {
      Map resultMap = new HashMap();
      for (Iterator it = templates.values().iterator(); it.hasNext();) {
         TemplateEntry entry = (TemplateEntry)it.next();
         if (entry.getIdentifier().getCategory().equals(category)) {
            resultMap.put(entry.getIdentifier(), entry);
         }
      }
      return resultMap;
   }



   /**
    * Six templates; only the radiologist and one-monitor entries carry default set to "true".
    */
   public static TemplateAccessor createDefaultAccessor() {
      List defaultTemplates = new ArrayList();

      defaultTemplates.add(clinicianTemplate(Collections.EMPTY_MAP));
      defaultTemplates.add(radiologistTemplate(Collections.EMPTY_MAP));
      defaultTemplates.add(oneMonitorTemplate(Collections.EMPTY_MAP));
      defaultTemplates.add(twoMonitorTemplate(Collections.EMPTY_MAP));
      defaultTemplates.add(otherGeneralTemplate(Collections.EMPTY_MAP));
      defaultTemplates.add(colorfulTemplate(Collections.EMPTY_MAP));

      return new TemplateAccessor(defaultTemplates);
   }

   public static RoamingTemplateIdentifier radiologistIdentifier() {
      return InMemoryProfileAccessor.createTemplateId("Radiologist");
   }

   public static RoamingTemplateIdentifier clinicianIdentifier() {
      return InMemoryProfileAccessor.createTemplateId("Clinician");
   }

   /**
    * The two monitor identifiers come from createMonitorTemplateId, the other four from
    * createTemplateId.
    */
   public static RoamingTemplateIdentifier twoMonitorsIdentifier() {
      return InMemoryProfileAccessor.createMonitorTemplateId("2 Monitors");
   }

   public static RoamingTemplateIdentifier oneMonitorIdentifier() {
      return InMemoryProfileAccessor.createMonitorTemplateId("1 Monitor");
   }

   public static RoamingTemplateIdentifier colorfulIdentifier() {
      return InMemoryProfileAccessor.createTemplateId("Colorful");
   }

   public static RoamingTemplateIdentifier otherGeneralIdentifier() {
      return InMemoryProfileAccessor.createTemplateId("OtherGeneral");
   }

   public static TemplateEntry radiologistTemplate(Map preferenceMap) {
      RoamingTemplateIdentifier identifier = radiologistIdentifier();
      Map attributes = new HashMap();
      attributes.put("role", "Radiologist");
      attributes.put("default", "true");
      return new TemplateEntry(identifier, preferenceMap, attributes);
   }

   public static TemplateEntry clinicianTemplate(Map preferenceMap) {
      RoamingTemplateIdentifier identifier = clinicianIdentifier();
      Map attributes = new HashMap();
      attributes.put("role", "Clinician");
      return new TemplateEntry(identifier, preferenceMap, attributes);
   }

   public static TemplateEntry oneMonitorTemplate(Map preferenceMap) {
      RoamingTemplateIdentifier identifier = oneMonitorIdentifier();
      Map attributes = new HashMap();
      attributes.put("monitors", "1");
      attributes.put("default", "true");
      return new TemplateEntry(identifier, preferenceMap, attributes);
   }

   public static TemplateEntry twoMonitorTemplate(Map preferenceMap) {
      RoamingTemplateIdentifier identifier = twoMonitorsIdentifier();
      Map attributes = new HashMap();
      attributes.put("monitors", "2");
      return new TemplateEntry(identifier, preferenceMap, attributes);
   }

   /**
    * Colorful and OtherGeneral start with no attributes at all.
    */
   public static TemplateEntry colorfulTemplate(Map preferenceMap) {
      RoamingTemplateIdentifier identifier = colorfulIdentifier();
      Map attributes = new HashMap();
      return new TemplateEntry(identifier, preferenceMap, attributes);
   }

   public static TemplateEntry otherGeneralTemplate(Map preferenceMap) {
      RoamingTemplateIdentifier identifier = otherGeneralIdentifier();
      Map attributes = new HashMap();
      return new TemplateEntry(identifier, preferenceMap, attributes);
   }

   /**
    * Role attributes allow four role names and monitor attributes the counts 1 to 5; both allow
    * default to be "true" or "false".
    */
   private static Map buildAllowedValues() {
      Map allowedValues = new HashMap();
      
      Map roleMap = new HashMap();
      roleMap.put("role", Arrays.asList(new String[]{"Chief Tech", "Technician", "Radiologist", "Clinician"}));
      roleMap.put("default", Arrays.asList(new String[]{"true", "false"}));
      allowedValues.put(CategoryKeys.ROLE_KEY, roleMap);
      
      Map monitorMap = new HashMap();
      monitorMap.put("monitors", Arrays.asList(new String[]{"1", "2", "3", "4", "5"}));
      monitorMap.put("default", Arrays.asList(new String[]{"true", "false"}));
      allowedValues.put(CategoryKeys.MONITOR_KEY, monitorMap);
      
      return allowedValues;
   }
}
