/*
 * Pairs a RoamingTemplate with its RoamingTemplateAttributes so both travel as one value; the
 * references are fixed at construction and returned as given by the getters, with no null checks.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;

public class TemplateWithAttributes
{
    private final RoamingTemplate template;
    private final RoamingTemplateAttributes attributes;

    public TemplateWithAttributes(RoamingTemplate template, RoamingTemplateAttributes attributes)
    {
        this.template = template;
        this.attributes = attributes;
    }

    public RoamingTemplate getTemplate()
    {
        return template;
    }

    public RoamingTemplateAttributes getAttributes()
    {
        return attributes;
    }
}
