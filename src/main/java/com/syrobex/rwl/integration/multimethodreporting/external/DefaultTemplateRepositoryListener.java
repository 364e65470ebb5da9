/*
 * Supplies the dictation panel's report editor with templates when the template repository reports
 * its content replaced. Templates are pushed only while a current dictation exists and only until
 * the editor reports its templates initialized, so later replacements are skipped. Editor failures
 * and repository update failures are logged, not rethrown, so the repository's notification never
 * fails through this listener. Per-item notifications are cast to template previews and then do
 * nothing.
 */
package com.syrobex.rwl.integration.multimethodreporting.external;

import com.google.common.collect.Lists;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.persistence.RepositoryListener;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.external.gui.DictationPanel;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplateRepository;

/**
 * Default listener to the template repository.
 */
public class DefaultTemplateRepositoryListener implements RepositoryListener
{
  private final DictationProvider mDictationProvider;
  private final DictationPanel mDictationPanel;
  private final MultiModalTemplateRepository mTemplateRepository;

  /**
   * Initialize the listener.
   * 
   * @param dictationProvider
   *          The dictation provider
   * @param dictationPanel
   *          The dictation panel
   * @param templateRepository
   *          The template repository
   */
  public DefaultTemplateRepositoryListener(final DictationProvider dictationProvider,
      final DictationPanel dictationPanel, final MultiModalTemplateRepository templateRepository)
  {
    mDictationProvider = dictationProvider;
    mDictationPanel = dictationPanel;
    mTemplateRepository = templateRepository;
  }

  @Override
  public void contentReplaced()
  {
    // Templates are only pushed to the panel while there is a current dictation
    if (mDictationProvider.getCurrentDictation() == null) return;
    if (mDictationPanel.getReportEditor().isReportTemplatesInitialized())
    {
      // Templates are already initialized, nothing to do
      return;
    }
    try
    {
      // Lists.newArrayList copies the repository content into a new list for the panel, along with
      // whether the repository has fetched its content.
      mDictationPanel.setTemplates(Lists.newArrayList(mTemplateRepository.getContent()), mTemplateRepository.hasFetchedContent());
    }
    catch (final EditorException e)
    {
      // The failure is logged and swallowed; a later contentReplaced call runs the same checks and
      // tries again only if the templates are still uninitialized.
      DebugUtilities.printException("Editor encountered a problem while setting the retrieved"
          + " templates in the panel. ", e);
    }
  }

  @Override
  public void contentUpdateException(final Exception exception)
  {
    // Only logged, so the dictation workflow continues without repository templates.
    DebugUtilities.printException("Templates retrieval encountered a problem. M*Modal templates won't be available",
        exception);
  }

  /**
   * The typed item handlers are empty, so item changes after the first push never reach the panel.
   */
  @SuppressWarnings("unused")
  public void itemUpdated(final MultiModalTemplatePreview content)
  {
  }

  @SuppressWarnings("unused")
  public void itemAdded(final MultiModalTemplatePreview preview)
  {
  }

  @SuppressWarnings("unused")
  public void itemDeleted(final MultiModalTemplatePreview preview)
  {
  }

  @Override
  public void itemUpdated(final Object item)
  {
    // The cast throws ClassCastException if the repository reports an item that is not a template
    // preview; the same holds for the other two item handlers.
    itemUpdated((MultiModalTemplatePreview) item);
  }

  @Override
  public void itemDeleted(final Object item)
  {
    itemDeleted((MultiModalTemplatePreview) item);
  }

  @Override
  public void itemAdded(final Object item)
  {
    itemAdded((MultiModalTemplatePreview) item);
  }
}
