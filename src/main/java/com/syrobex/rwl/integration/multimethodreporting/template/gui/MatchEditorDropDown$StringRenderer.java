package com.syrobex.rwl.integration.multimethodreporting.template.gui;

/**
 * Converts a drop-down item into the text shown for it.
 */
public interface MatchEditorDropDown$StringRenderer {
    String toString(Object value);
}
