/*
 * Read-only switches for RF and XA splitting and for chronological ordering.
 */
package com.syrobex.lib.dicomtools;

public interface SeriesSplittingPolicy {

	boolean isSplitRfDatasets();

	boolean isSplitXaDatasets();

	boolean isOrderDatasetsChronologically();
}
