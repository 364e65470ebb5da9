/*
 * Pairs a roaming template with a string attribute map, copying the map when it is set or read
 * out, so callers cannot change it behind the entry. Equality and hash code use only the template
 * identifier, so entries that differ only in attributes or preferences compare equal.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.HashMap;
import java.util.Map;

public class TemplateEntry {
   private Map attributes = new HashMap();
   private RoamingTemplate template;

   public TemplateEntry(RoamingTemplateIdentifier identifier, Map preferenceMap, Map attributes) {
      // A null attribute map becomes an empty one.
      this.attributes = attributes != null ? new HashMap(attributes) : new HashMap();
      template = new RoamingTemplate(identifier, preferenceMap);
   }

   public Map getAttributes() {
      return new HashMap(attributes);
   }

   /**
    * Reads the live map without copying and returns null when the key is absent.
    */
   public String getAttribute(String key) {
      return (String)attributes.get(key);
   }

   public void putAttribute(String key, String value) {
      attributes.put(key, value);
   }

   public void removeAttribute(String key) {
      attributes.remove(key);
   }

   public void setAttributes(Map attributes) {
      this.attributes = new HashMap(attributes);
   }

   public RoamingTemplateIdentifier getIdentifier() {
      return getTemplate().getRoamingTemplateIdentifier();
   }

   public RoamingTemplate getTemplate() {
      return template;
   }

   public boolean equals(Object obj) {
      if (obj == null) {
          return false;
      }
      if (!(obj instanceof TemplateEntry)) {
          return false;
      }
      TemplateEntry other = (TemplateEntry)obj;
      return template.getRoamingTemplateIdentifier().equals(other.getIdentifier());
   }

   public int hashCode() {
      return template.getRoamingTemplateIdentifier().hashCode();
   }
}
