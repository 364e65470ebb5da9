/*
 * A TableModelEvent built with only a source, which Swing treats as a change to all rows; its own
 * type marks the change as a relevancy change.
 */
package com.syrobex.rwl.todo.previewpanel;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class RelevancyChangedTableModelEvent extends TableModelEvent {
    public RelevancyChangedTableModelEvent(final TableModel source) {
        super(source);
    }
}
