/*
 * Single-method interface that maps an arbitrary Object value to a String.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

public interface MatchEditorDropDownStringRenderer {
    String toString(Object value);
}
