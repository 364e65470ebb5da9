/*
 * Builds a map from column filter-header editors to their renderers for a generic table, so that
 * each column gets either a text filter or no filter. A column filter value converter map supplies
 * the converter that the text renderer uses. Callers add columns one at a time and then read the
 * finished map through a read-only view.
 */
package MelvaVo;

import com.google.common.collect.Maps;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverter;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverterMap;
import com.syrobex.lib.guiutilities.table.filterheader.FilterValueConverter;
import com.syrobex.lib.guiutilities.table.filterheader.NoFilterHeaderEditor;
import com.syrobex.lib.guiutilities.table.filterheader.NoFilterHeaderRenderer;
import com.syrobex.lib.guiutilities.table.filterheader.TextFieldFilterHeaderEditor;
import com.syrobex.lib.guiutilities.table.filterheader.TextFieldFilterHeaderRenderer;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FilterHeaderMap {

    /**
     * Keys are the editors and values the matching renderers, held in a hash map.
     */
    private final Map filterHeaders = Maps.newHashMap();
    private final ColumnFilterValueConverter converter = new ColumnFilterValueConverterMap();

    public Map getFilterHeaders() {
        // Returns a read-only view, so later add calls still show up in it, but callers cannot
        // change it.
        return Collections.unmodifiableMap(filterHeaders);
    }

    public void addTextFilter(GenericTableColumn column, List filterableRows) {
        // The converter is looked up per column, so text filters on different columns can format
        // values differently.
        final FilterValueConverter filterValueConverter = converter.getConverter(column);
        filterHeaders.put(new TextFieldFilterHeaderEditor(column, filterableRows),
                new TextFieldFilterHeaderRenderer(filterValueConverter));
    }

    public void addNoFilter(GenericTableColumn column) {
        filterHeaders.put(new NoFilterHeaderEditor(column), new NoFilterHeaderRenderer());
    }

}
