/*
 * Holds the current template list and a derived set of template ids used for worktype checks.
 * updateTemplates collapses templates that share a worktype into one preview. It then stores an
 * immutable copy and recomputes the id set from it. The preview provider reads the list when it is
 * called and renders previews through a CDA-to-HTML transformer built from the standard XSL.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import DataStructures.CollectionUtilities;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalTemplate;
import com.syrobex.multimethodreporting.lib.CdaToHtmlTransformer;
import com.syrobex.rwl.integration.multimethodreporting.communicator.MultiMethodCommunicatorException;
import com.syrobex.rwl.integration.multimethodreporting.template.ManageTemplateUtils;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maintains a local store of the available IntelliMMR templates for this application instance. 
 */
public final class MultiMethodDictationTemplates implements WorktypeChecker
{
    /**
     * Replaced as a whole on each update; the stored list itself is never changed.
     */
    private ImmutableList mTemplates;

    // Immutable variable, only the reference needs to be volatile.
    // This variable is updated with the mTemplates variable.
    private volatile ImmutableSet mWorktypes;

    /**
     * Starts empty, so exists returns false for every value until the first update.
     */
    public MultiMethodDictationTemplates()
    {
        setTemplates(ImmutableList.of());
    }

    @Override
    public boolean exists(final String aWorktype)
    {
        // Looks the value up among the template ids collected by updateWorktypes.
        return mWorktypes.contains(aWorktype);
    }

    public void updateTemplates(final List aTemplateList)
    {
        // Filtering runs before storing, so the stored list holds at most one preview per
        // worktype.
        setTemplates(filterOverriddenTemplates(aTemplateList));
    }

    // ImmutableList is thread-safe.
    public ImmutableList getTemplates()
    {
        return mTemplates;
    }

    public ReportTemplatePreviewProvider createTemplatePreviewProvider()
    {
        return new ReportTemplatePreviewProvider()
        {
            @Override
            public List getTemplatePreviews() throws MultiMethodCommunicatorException
            {
                // mTemplates is read once here, so an update after this point does not change the
                // previews produced by this call.
                final List previews = CollectionUtilities.finalList(mTemplates);
                // The XSL is read again on every call.
                final byte[] xsl = readXSL();
                ManageTemplateUtils.fillTemplatePreviews(new CdaToHtmlTransformer(xsl), previews);
                return new ArrayList(previews);
            }

            private byte[] readXSL() throws MultiMethodCommunicatorException
            {
                try
                {
                    return CdaToHtmlTransformer.readXslFromStandardFile();
                }
                catch (final IOException e)
                {
                    // An IO failure is wrapped in the exception type this method declares.
                    throw new MultiMethodCommunicatorException("Could not read default XSL", e);
                }
            }
        };
    }

    // Completely stateless, no need for synchronization.
    public static ImmutableList filterOverriddenTemplates(final List aTemplateList)
    {
        // Keyed by worktype. Each template is folded into the preview already stored for its
        // worktype, if there is one. For example, templates A then B, both with worktype X, leave
        // one entry for X built from A and then combined with B.
        final Map map = new HashMap();

        for (final Iterator i = aTemplateList.iterator(); i.hasNext();)
        {
            final MultiModalTemplate aTemplate = (MultiModalTemplate)i.next();
            final String worktype = aTemplate.getWorktype();
            final MultiModalTemplatePreview aPreview = (MultiModalTemplatePreview)map.get(worktype);
            map.put(worktype, combine(aTemplate, aPreview));
        }

        // The result follows the HashMap's iteration order, not the input order.
        return ImmutableList.copyOf(map.values());
    }

    // Caller must ensure there is no concurrency.
    private void setTemplates(final List aTemplateList)
    {
        // mTemplates is assigned before mWorktypes is recomputed, so for a brief moment exists can
        // still answer from the previous id set.
        mTemplates = ImmutableList.copyOf(aTemplateList);

        // Synchronize worktypes with templates.
        updateWorktypes();
    }

    // Caller must ensure there is no concurrency.
    private void updateWorktypes()
    {
        // The set is rebuilt from scratch on each call, so duplicate ids collapse into one entry.
        final Set set = Sets.newHashSet();

        for (final Iterator i = getTemplates().iterator(); i.hasNext();)
        {
            final MultiModalTemplatePreview aTemplate = (MultiModalTemplatePreview)i.next();

            set.add(aTemplate.getTemplateId());
        }

        mWorktypes = ImmutableSet.copyOf(set);
    }

    private static MultiModalTemplatePreview combine(
        final MultiModalTemplate aMultiModalTemplate, final MultiModalTemplatePreview aDefaultTemplatePreview
        )
    {
        // The first template seen for a worktype becomes a preview directly.
        if (aDefaultTemplatePreview == null)
        {
            return MultiModalTemplatePreview.FROM_MULTI_MODAL_TEMPLATE.apply(aMultiModalTemplate);
        }
        // For a public later template, the earlier preview's content and display name are kept.
        // For a non-public one, its own document content and display name are used instead. For
        // example, a public X followed by a private X yields the private content.
        final String templateContent =
                aMultiModalTemplate.isPublic() ? aDefaultTemplatePreview.getTemplateContent()
                        : aMultiModalTemplate.getDocumentModel().getContent();
        final String displayName =
                aMultiModalTemplate.isPublic() ? aDefaultTemplatePreview.getDisplayName()
                        : aMultiModalTemplate.getDisplayName();
        // The result is always built with true as the last argument, whichever side supplied the
        // content.
        return new MultiModalTemplatePreview(aMultiModalTemplate.getWorktype(), displayName,
                                             templateContent, true);
    }
}
