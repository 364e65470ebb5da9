/*
 * Declares the two column keys of the Add Word table, each built from this class and a string
 * equal to its own field name, and exposes both through values().
 */
package com.syrobex.rwl.integration.multimethodreporting.addword.table;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.List;

/**
 * The columns available in the Add Word table
 */
public class MModalWordColumn {

    public static final GenericTableColumn WORD = createColumn("WORD");
    public static final GenericTableColumn CLASS = createColumn("CLASS");

    /**
     * MModalWordFilters iterates this list to register and attach a filter for each column, so a
     * new column constant must also be added here.
     */
    public static List values() {
        return CollectionUtilities.finalList(new GenericTableColumn[] {
                WORD, CLASS
        });
    }

    private static GenericTableColumn createColumn(final String a_fieldName) {
        return GenericTableColumn.create(MModalWordColumn.class, a_fieldName);
    }
}
