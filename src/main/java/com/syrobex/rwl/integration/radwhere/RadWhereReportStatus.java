/*
 * Four yes/no queries on a report's status; nothing here makes them exclusive.
 */
package com.syrobex.rwl.integration.radwhere;

public interface RadWhereReportStatus {
    boolean isDraft();

    boolean isPreliminary();

    boolean isFinal();

    boolean isDiscarded();
}
