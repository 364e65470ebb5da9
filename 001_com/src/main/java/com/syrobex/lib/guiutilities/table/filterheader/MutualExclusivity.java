package com.syrobex.lib.guiutilities.table.filterheader;

public interface MutualExclusivity
{
    /**
     * Returns whether only one element at a time may be selected, or multiple elements at a time.
     */

    public boolean isMutuallyExclusive();

    public Object getDefaultSelectedValue();
    /**
     * Shared default for multiple selection with no preselected value.
     */
    MutualExclusivity NONE=new MutualExclusivity()
    {

        public boolean isMutuallyExclusive()
        {
            return false;
        }

        public Object getDefaultSelectedValue() {
            return null;
        }
        
    };
}
