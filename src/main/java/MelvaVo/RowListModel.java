/*
 * Holds a fixed list of rows for a generic table, copied from the given collection when it is
 * built.
 */
package MelvaVo;

import com.google.common.collect.Lists;
import com.syrobex.lib.guiutilities.table.generic.GenericModel;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RowListModel implements GenericModel {

    private final List rows;

    public RowListModel(Collection rows) {
        this.rows = Lists.newArrayList(rows);
    }

    public List getRows() {
        // Callers get a read-only view of the list.
        return Collections.unmodifiableList(rows);
    }

}
