/*
 * Maps a report template to its section; returning a category without a sort rank makes sorting
 * fail.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager.table;

import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;

public interface TemplateCategoryStrategy {

  TemplateCategory computeCategory(MultiMethodReportTemplate reportTemplate);

}
