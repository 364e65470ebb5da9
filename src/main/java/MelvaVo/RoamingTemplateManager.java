/*
 * Reads, writes and deletes templates and their attributes through a roaming profile service,
 * created anew from the backing store on each call. Renaming and publishing both end in
 * saveTemplateAsync. That method picks an editor by the template's category, wraps it in a
 * CancellableContainer, centres it on the repository's viewing frame and shows it. The callback
 * gets the editor's effective template with the attributes on apply, or null on cancel.
 * removeTemplate moves the "default" attribute onto a single template and saves the attributes.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.preferences.roaming.RoamingProfileBackingStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Template service on the roaming profile backing store. Saving opens an editor dialog and reports
 * the outcome through a TemplateCallback.
 */
public final class RoamingTemplateManager implements RoamingTemplateService
{
    private ProtocolRepository protocolRepository;
    private RoamingProfileBackingStore backingStore;
    
    public RoamingTemplateManager(RoamingProfileBackingStore backingStore, ProtocolRepository protocolRepository)
    {
        this.protocolRepository = protocolRepository;
        this.backingStore = backingStore;
    }
    
    @Override
    public void saveTemplateWithName(RoamingTemplate template, RoamingTemplateAttributes attributes, Map templateDefaults, String suggestedName, TemplateCallback resultCallback)
    {
        // Only the name changes; the rest of the identifier comes from the source template. A
        // clash with an existing identifier throws before any dialog opens.
        RoamingTemplateIdentifier newIdentifier = template.getRoamingTemplateIdentifier().changeName(suggestedName);
        if (attributes.getTemplateIdentifiers().contains(newIdentifier))
            throw new IllegalArgumentException("The suggested template name of \"" + suggestedName + "\" already exists.");
        
        // The source's preference map is carried over under the new identifier.
        RoamingTemplate newRoamingTemplate = new RoamingTemplate(newIdentifier, template.getPreferenceMap());
        saveTemplateAsync(newRoamingTemplate, attributes, templateDefaults, resultCallback);
    }
    
    @Override
    public void saveTemplateAsync(RoamingTemplate template, RoamingTemplateAttributes attributes, Map templateDefaults, TemplateCallback resultCallback)
    {
        // The category in the template's identifier picks the editor class.
        AbstractTemplateEditor templateEditor = createEditor(template, attributes, templateDefaults, template.getRoamingTemplateIdentifier().getCategory());
        CancellableContainer dialog = createEditorDialog(attributes, templateEditor, resultCallback);
        
        GuiUtilities.centerWindowOnParent(protocolRepository.getViewingFrame(), dialog);
        dialog.show();
    }

    private CancellableContainer createEditorDialog(final RoamingTemplateAttributes attributes, final AbstractTemplateEditor preferencesEntryPanel,
        final TemplateCallback callback)
    {
        return new CancellableContainer(
            protocolRepository.getViewingFrame(),
            Messages.localize("DefaultTemplateAccessor.TemplateEditor.PreferencesDialog.Title"),
            preferencesEntryPanel,
            false)
            {
            @Override
            public void applyChanges(boolean dispose)
            {
                super.applyChanges(dispose);
                // super.applyChanges has already run when this check throws, and the callback is
                // then skipped; only a disposing apply reaches the callback.
                if (!dispose)
                    throw new IllegalStateException("The apply button should not be enabled. Dispose should not be true.");
                
                // The callback gets the editor's effective template, not the template that was
                // passed in, paired with the same attributes object.
                callback.accept(new TemplateWithAttributes(preferencesEntryPanel.getEffectiveTemplate(), attributes));
            }
            
            @Override
            public void cancel()
            {
                super.cancel();
                // null tells the callback the edit was cancelled.
                callback.accept(null);
            }
        };
    }
    
    @Override
    public void publishTemplateAsync(ApplicationContext deployedApplicationContext, Category deployedTemplateCategory, RoamingTemplateAttributes attributes, Map templateDefaults, TemplateCallback resultCallback)
    {
        // The identifier has a null name and takes the given category and application context.
        RoamingTemplateIdentifier uuid = new RoamingTemplateIdentifier(null, deployedTemplateCategory, deployedApplicationContext);
        RoamingTemplate template = new RoamingTemplate(uuid);
        saveTemplateAsync(template, attributes, templateDefaults, resultCallback);
    }
    
    private AbstractTemplateEditor createEditor(RoamingTemplate activeTemplate, RoamingTemplateAttributes attributes, Map templateDefaults, final Category deployedTemplateCategory)
    {
        // Only the default and layout categories have editors. Any other category throws here,
        // before any dialog is created.
        if (deployedTemplateCategory.equals(PreferencesAccess.DEFAULT_TEMPLATE_CATEGORY))
            return new DefaultTemplateEditor(activeTemplate, attributes, templateDefaults, protocolRepository);
        else if (deployedTemplateCategory.equals(PreferencesAccess.LAYOUT_TEMPLATE_CATEGORY))
            return new RoamingTemplateItem(activeTemplate, attributes, templateDefaults, protocolRepository);
        else
            throw new IllegalStateException("Unsupported category.");
    }

    @Override
    public void deleteTemplate(RoamingTemplateIdentifier templateId)
        throws ServiceException
    {
        Log.trace("Deleting template <" + templateId.getTemplateName() + "> from " + templateId.getCategory());
        // No service is cached; each operation asks the backing store for a fresh one.
        backingStore.createRoamingProfileService().deleteTemplate(templateId);
    }

    @Override
    public RoamingTemplateAttributes getTemplateAttributes(Category templateCategory)
        throws ServiceException
    {
        return backingStore.createRoamingProfileService().getAllTemplateAttributes(PreferencesAccess.APPLICATION_CONTEXT, templateCategory);
    }

    @Override
    public RoamingTemplate getTemplate(RoamingTemplateIdentifier templateId)
        throws ServiceException
    {
        return backingStore.createRoamingProfileService().getTemplate(templateId);
    }

    @Override
    public Map getTemplates(Category templateCategory)
        throws ServiceException
    {
        // Layout defaults are built here and the service is not asked: the key "monitors" maps to
        // the strings "1" through "6". Other categories ask the service for valid attribute values
        // in the application context.
        if(templateCategory.equals(PreferencesAccess.LAYOUT_TEMPLATE_CATEGORY))
        {
            // Layout templates offer a fixed set of monitor counts
            HashMap layoutTemplateDefaults = new HashMap();
            layoutTemplateDefaults.put("monitors", Arrays.asList("1", "2", "3", "4", "5", "6"));
            return layoutTemplateDefaults;
        }
        else
        {
            return backingStore.createRoamingProfileService().getValidAttributeValues(PreferencesAccess.APPLICATION_CONTEXT, templateCategory);
        }
    }

    @Override
    public void saveTemplateAttributes(RoamingTemplateAttributes attributes)
        throws ServiceException
    {
        backingStore.createRoamingProfileService().setAllTemplateAttributes(attributes);
    }

    @Override
    public void removeTemplate(RoamingTemplateIdentifier templateId)
        throws ServiceException
    {
        Log.trace("Setting <" + templateId.getTemplateName() + "> as Fallback template for " + templateId.getCategory());
        RoamingTemplateAttributes previousAttributes = getTemplateAttributes(templateId.getCategory());
        // The "default" attribute is removed from each identifier that has it, so after the put
        // below templateId is the only one with it.
        for (RoamingTemplateIdentifier otherTemplateId : (Set<RoamingTemplateIdentifier>) previousAttributes.getTemplateIdentifiers())
        {
            if (previousAttributes.getAttribute(otherTemplateId, "default") != null)
                previousAttributes.removeAttribute(otherTemplateId, "default");
        }
        
        // templateId must be among the identifiers before its attribute is set.
        previousAttributes.ensureTemplateIdentifierPresent(templateId);
        previousAttributes.putAttribute(templateId, "default", "true");
        // The whole attribute set is written back in one call. If reading the attributes threw,
        // nothing is stored.
        saveTemplateAttributes(previousAttributes);
    }

    @Override
    public void saveTemplate(RoamingTemplate roamingTemplate)
        throws ServiceException
    {
        backingStore.createRoamingProfileService().setTemplate(roamingTemplate);
    }
}
