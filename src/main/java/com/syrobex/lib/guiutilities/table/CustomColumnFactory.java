package com.syrobex.lib.guiutilities.table;

import org.jdesktop.swingx.table.ColumnFactory;

/**
 * The column factories of an EnhancedJXTable: the table accepts no other kind, so that each column
 * it creates passes through its customisation.
 */
public class CustomColumnFactory extends ColumnFactory {
}
