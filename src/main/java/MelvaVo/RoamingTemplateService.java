/*
 * Defines the storage operations for roaming templates and their attributes, grouped by Category
 * and addressed by RoamingTemplateIdentifier. The methods that take or return templates and
 * attributes directly declare ServiceException. The three variants that take a TemplateCallback
 * declare no checked exception.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.Map;

public interface RoamingTemplateService
{
    RoamingTemplateAttributes getTemplateAttributes(Category category)
        throws ServiceException;
    
    void saveTemplateAttributes(RoamingTemplateAttributes attribs)
        throws ServiceException;
    
    /**
     * Returns a raw Map, so its key and value types are not fixed by this signature.
     */
    Map getTemplates(Category category)
        throws ServiceException;
    
    void saveTemplate(RoamingTemplate template)
        throws ServiceException;
    
    RoamingTemplate getTemplate(RoamingTemplateIdentifier id)
        throws ServiceException;
    
    /**
     * deleteTemplate and removeTemplate have identical signatures; the interface does not say how
     * they differ.
     */
    void deleteTemplate(RoamingTemplateIdentifier id)
        throws ServiceException;

    void removeTemplate(RoamingTemplateIdentifier id)
        throws ServiceException;

    /**
     * categoryToGroupIdMap is a raw Map passed along with the attributes, as in
     * saveTemplateWithName and publishTemplateAsync.
     */
    void saveTemplateAsync(RoamingTemplate template, RoamingTemplateAttributes attribs, Map categoryToGroupIdMap,
            TemplateCallback templateCallback);

    void saveTemplateWithName(RoamingTemplate template, RoamingTemplateAttributes attribs, Map categoryToGroupIdMap,
            String newTemplateName, TemplateCallback templateCallback);

    void publishTemplateAsync(ApplicationContext appContext, Category context, RoamingTemplateAttributes attribs,
            Map categoryToGroupIdMap, TemplateCallback templateCallback);
    
}
