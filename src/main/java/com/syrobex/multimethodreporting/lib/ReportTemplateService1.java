package com.syrobex.multimethodreporting.lib;

/**
 * Defines a service for requesting MMR report templates and quick text.
 *
 * This should never be changed once it has been released. Instead versions of the interface should be
 * created that derives from the old ones to allow old clients to continue working.
 */
public interface ReportTemplateService1 extends ReportTemplateService
{
}
