/*
 * Supplies the Swing actions for showing, hiding, renaming, deleting and moving filters up or down
 * in the filter options.
 */
package com.syrobex.lib.desktoputilities.filtering.options;

import javax.swing.Action;

public interface FilterOptionsActions
{

    Action getShowFilterAction();
    Action getHideFilterAction();
    Action getRenameFilterAction();
    Action getDeleteFilterAction();
    Action getMoveUpFilterAction();
    Action getMoveDownFilterAction();
}
