/*
 * Supplies the worktypes of a repository that ReportTemplateRepository hands on for template
 * retrieval.
 */
package com.syrobex.lib.mmodal.report.store;

import com.mmodal.cds.service.context.DocumentModelRepository;

import java.util.Collection;

public interface WorktypeProvider
{
	Collection retrieveWorktypes(final DocumentModelRepository mRepository);
}
