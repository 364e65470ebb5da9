/*
 * Per-column source of the cell renderer and cell editor, looked up by column identifier.
 */
package com.syrobex.lib.guiutilities.table.generic;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public interface GenericTableDrawingStructure {

	TableCellRenderer getRenderer(GenericTableColumn identifier);

	TableCellEditor getEditor(GenericTableColumn identifier);

}
