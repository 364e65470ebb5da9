/*
 * Template sections, ranked for display in this same order.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager.table;

public enum TemplateCategory {
  MY_TEMPLATES, SITE_WIDE_TEMPLATES, OTHER_USER_TEMPLATES;
}
