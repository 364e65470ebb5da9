package com.syrobex.lib.guiutilities.table.filterheader;

import java.util.List;

public interface SelectedValuesListener
{
    /**
     * Called whenever the selection changes, with the selected value objects.
     */
    public void valuesSelected(List selectedValues);

    /**
     * Called when choosing values is done.
     */
    public void done();
}
