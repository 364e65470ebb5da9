/*
 * Backs the report editor model with whichever dictation the provider reports as current, passing
 * on template selection, initial template text, draft state and the attribute provider. Every
 * public method asks the provider again on each call, so nothing is cached and results follow the
 * active dictation as it changes. Without a dictation, setters do nothing and getters return null
 * or false.
 */
package com.syrobex.rwl.integration.multimethodreporting.external;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.external.gui.ReportEditorModel;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodReportingDictation;
import com.syrobex.rwl.integration.multimethodreporting.template.AttributeProvider;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;

public final class ReportEditorModelImplementation implements ReportEditorModel
{
    /**
     * Asked on every call instead of keeping a dictation, so this model never holds on to one that
     * is no longer current.
     */
    private final DictationProvider mCurrentDictationProvider;

    /**
     * The provider must not be null: it is stored unchecked, and every method dereferences it
     * through getCurrentDictation.
     */
    public ReportEditorModelImplementation(final DictationProvider dictationProvider)
    {
        mCurrentDictationProvider = dictationProvider;
    }

    @Override
    public void selectTemplate(final MultiModalTemplatePreview preview)
    {
        // Template selection is silently skipped when no dictation is active.
        MultiMethodReportingDictation currentDictation = getCurrentDictation();

        if (currentDictation == null)
        {
            DebugUtilities.printTrace("No dictation, not setting the template");
            return;
        }

        DebugUtilities.printTrace("Setting selected template " + preview + " for dictation "
            + currentDictation.getUniversalItemId());

       currentDictation.setSelectedTemplate(preview);
    }

    @Override
    public MultiModalTemplatePreview getSelectedTemplate()
    {
        MultiMethodReportingDictation currentDictation = getCurrentDictation();

        if (currentDictation == null)
        {
            return null;
        }

        return currentDictation.getSelectedTemplate();
    }

    @Override
    public void setInitialTemplateText(final String initialTemplateText)
    {
        // Like selectTemplate, this and the next two methods treat a missing dictation
        // as normal.
        MultiMethodReportingDictation currentDictation = getCurrentDictation();

        if (currentDictation == null)
        {
            return;
        }

        // Stored on the dictation itself, so a later getInitialTemplateText returns it only while
        // that same dictation stays current.
        currentDictation.setInitialTemplateText(initialTemplateText);
    }

    @Override
    public String getInitialTemplateText()
    {
        MultiMethodReportingDictation currentDictation = getCurrentDictation();

        if (currentDictation == null)
        {
            return null;
        }

        return currentDictation.getInitialTemplateText();
    }

    @Override
    public boolean isWorkingFromDraft()
    {
        MultiMethodReportingDictation currentDictation = getCurrentDictation();

        if (currentDictation == null)
        {
            return false;
        }

        return currentDictation.isWorkingFromDraft();
    }

    /**
     * Returns null when no dictation is active; callers must handle that.
     */
    @Override
    public AttributeProvider getAttributeProvider()
    {
        MultiMethodReportingDictation currentDictation = getCurrentDictation();

        if (currentDictation == null)
        {
            DebugUtilities.printTrace("No current dictation, cannot create a CDA filler.");
            return null;
        }

        return currentDictation.getAttributeProvider();
    }

    /**
     * The single place where the provider is queried, shared by all public methods.
     */
    private MultiMethodReportingDictation getCurrentDictation()
    {
        return mCurrentDictationProvider.getCurrentDictation();
    }
}
