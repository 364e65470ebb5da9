/*
 * Column keys for the order linking table. Each key is made by GenericTableColumn.create, scoped
 * to this class and named after its constant.
 */
package com.syrobex.rwl.orderlinking.ui;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

/**
 * Enumeration of column keys.
 */
public class OrderLinkingTableStructureOrderLinkingTableColumn {

    public static final GenericTableColumn LINKED = create("LINKED");
    public static final GenericTableColumn STUDY_DATE = create("STUDY_DATE");
    public static final GenericTableColumn ACCESSION = create("ACCESSION");
    public static final GenericTableColumn MODALITY = create("MODALITY");
    public static final GenericTableColumn STUDY_DESCRIPTION = create("STUDY_DESCRIPTION");
    public static final GenericTableColumn IMAGE_COUNT = create("IMAGE_COUNT");

    /**
     * Public, so other code can make further keys under this same owning class.
     */
    public static GenericTableColumn create(String columnName) {
        return GenericTableColumn.create(OrderLinkingTableStructureOrderLinkingTableColumn.class, columnName);
    }
}
