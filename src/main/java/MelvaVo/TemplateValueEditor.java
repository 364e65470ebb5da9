/*
 * Holds the editable state of one template's category attribute: the value assigned, the sorted
 * list of allowed values for its category, and a pending name. The constructor reads the current
 * attribute value and records whether the template's identifier is already known to the
 * attributes. saveTemplate writes the value back to the shared attributes and takes it away from
 * any other template holding it under the same key. getPendingName gives
 * AbstractTemplateEditor.getEffectiveTemplate its rename.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.ValueValidator;

import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Transformer;

public class TemplateValueEditor {
  private final RoamingTemplate template;
  private final RoamingTemplateAttributes attributes;

  private final LayoutCategory category;
  private final String categoryKey;

  private final List values;
  private final ValueValidator validator;

  private String value;
  private String pendingName;
  private boolean isNew;

  public TemplateValueEditor(RoamingTemplate template, Map categoryValues, RoamingTemplateAttributes attributes) {
    this.template = template;
    this.attributes = attributes;
    pendingName = this.template.getRoamingTemplateIdentifier().getTemplateName();
    category = LayoutCategory.forCategory(this.template.getRoamingTemplateIdentifier().getCategory());
    categoryKey = category.getDescription();
    // A category with no entry in the map gets an empty value list.
    if (categoryValues.get(categoryKey) == null) {
      values = Collections.EMPTY_LIST;
    } else {
      values = Collections.unmodifiableList(sortValuesFrom(categoryValues));
    }
    validator = new TemplateValueValidator(template.getRoamingTemplateIdentifier(), attributes);
    value = attributes.getAttribute(template.getRoamingTemplateIdentifier(), categoryKey);
    // A template counts as new when its identifier is not among the attributes' known identifiers.
    isNew = !this.attributes.getTemplateIdentifiers().contains(this.template.getRoamingTemplateIdentifier());
  }

  private List sortValuesFrom(Map categoryValues) {
    List valuesList = new ArrayList((List)categoryValues.get(categoryKey));
    Collator collator = Collator.getInstance();
    collator.setStrength(Collator.PRIMARY); // case and accent differences are ignored
    // The sort is stable, so values the collator treats as equal, such as "apple" and "Apple",
    // keep their original relative order.
    Collections.sort(valuesList, collator);
    return valuesList;
  }

  public String getCategoryName() {
    return template.getRoamingTemplateIdentifier().getCategory().getName();
  }

  public String getTemplateName() {
    return template.getRoamingTemplateIdentifier().getTemplateName();
  }

  public boolean isNewTemplate() {
    return isNew;
  }

  public List getTemplateNames() {
    Transformer templateNames = new Transformer() {
      public Object transform(Object identifier) {
        return ((RoamingTemplateIdentifier)identifier).getTemplateName();
      }
    };
    return CollectionUtilities.collect(attributes.getTemplateIdentifiers(), templateNames);
  }

  public String getCategoryValue() {
    return category.getLocalizedName(categoryKey);
  }

  public List getValues() {
    return values;
  }

  public String getValue() {
    return value;
  }

  public void setValue(boolean create, String value) {
    // Passing false clears the value whatever string is given.
    if (create) {
      this.value = value;
    } else {
      this.value = null;
    }
  }

  public boolean hasValue() {
    return value != null;
  }

  public void saveTemplate(String newTemplateName) {
    if (value == null) {
      attributes.removeAttribute(template.getRoamingTemplateIdentifier(), categoryKey);
    } else {
      // Every template holding the same value under this category key loses it, this template
      // included, before it is put back below.
      for (RoamingTemplateIdentifier identifier : (Set<RoamingTemplateIdentifier>)attributes.getTemplateIdentifiers()) {
        if (value.equals(attributes.getAttribute(identifier, categoryKey))) {
          attributes.removeAttribute(identifier, categoryKey);
        }
      }

      RoamingTemplateIdentifier identifier = template.getRoamingTemplateIdentifier();
      if (newTemplateName != null) {
        // With a new name, the value is stored under the renamed identifier instead of the current
        // one.
        identifier = identifier.changeName(newTemplateName);
      }
      attributes.putAttribute(identifier, categoryKey, value);
    }
    // The pending name is replaced even with null. That makes getPendingName null, so
    // getEffectiveTemplate returns the original template.
    pendingName = newTemplateName;
  }

  public String getPendingName() {
    // Existing templates always report null, which tells callers not to rename them.
    return isNewTemplate() ? pendingName : null;
  }

  public String validate() {
    return validator.validateValue(value);
  }
}
