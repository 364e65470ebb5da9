package MelvaVo;

import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.Map;

/**
 * Encapsulates all the information associated with a particular entry in our list of
 * templates
 */
public class RoamingTemplateEntry
{
    private final RoamingTemplateIdentifier template;
    private final Map settings;
    private final String categoryKey;

    /**
     * 
     * Constructor.
     * 
     * @param newTemplate template entry
     * @param settingsIn settings
     */
    public RoamingTemplateEntry(RoamingTemplateIdentifier newTemplate, Map settingsIn)
    {
        this.template = newTemplate;
        this.settings = settingsIn;
        // The category description is the settings key for this template's value. It is computed
        // once here, so a null template fails at construction.
        this.categoryKey = LayoutCategory.forCategory(this.template.getCategory()).getDescription();
    }

    /**
     * 
     * Get template name.
     * 
     * @return template name
     */
    public String getName()
    {
        return this.template.getTemplateName();
    }

    /**
     * 
     * Get template value.
     * 
     * @return value
     */
    public String getValue()
    {
        // An entry without a value for its category shows "---" instead of null.
        if (!hasValue()) {
            return "---";
        }
        String value = (String) this.settings.get(categoryKey);
        return value;
    }

    /**
     * 
     * Query to see if the template is default.
     * 
     * @return true if default, otherwise false
     */
    public boolean isDefault()
    {
        // Only a "default" setting equal to "true", ignoring case, counts. A missing key or any
        // other text gives false.
        String defaultString = (String) this.settings.get("default");

        if (defaultString == null) {
            return false;
        } else if (!defaultString.equalsIgnoreCase("true")) {
            return false;
        }

        return true;
    }

    /**
     * 
     * See if the template has a value.
     * 
     * @return true if value set, otherwise false
     */
    public boolean hasValue()
    {
        return (this.settings.get(this.categoryKey) != null);
    }

    /**
     * 
     * See if template has settings.
     * 
     * @return true if settings, otherwise false
     */
    public boolean hasSettings()
    {
        // True when the map holds any entry at all, not only this category's value.
        return (this.settings.size() != 0);
    }

    /**
     * 
     * Get template identifier.
     * 
     * @return template identifier
     */
    public RoamingTemplateIdentifier getTemplateIdentifier()
    {
        return this.template;
    }
}
