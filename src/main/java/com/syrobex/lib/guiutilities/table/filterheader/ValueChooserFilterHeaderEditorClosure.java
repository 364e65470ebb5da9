/*
 * A mouse listener base that holds a ValueChooserFilterHeaderEditor in a public final field, so
 * handlers in subclasses can reach that editor.
 */
package com.syrobex.lib.guiutilities.table.filterheader;

import java.awt.event.MouseAdapter;

public class ValueChooserFilterHeaderEditorClosure extends MouseAdapter
{
    public final ValueChooserFilterHeaderEditor editor;

    public ValueChooserFilterHeaderEditorClosure(ValueChooserFilterHeaderEditor valueChooseFilterHeaderEditor)
    {
        super();
        this.editor = valueChooseFilterHeaderEditor;
    }
}
