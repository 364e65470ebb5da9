package com.syrobex.rwl.workflow.scanneddoc.ui;

import com.syrobex.datamodels.worklist.WorklistOrder;

/**
 * What a scanned document viewer shows; the selected order is the one whose documents are opened.
 */
public interface ScannedDocViewerModel {

	/**
	 * For viewers with no documents behind them: selecting an order changes nothing.
	 */
	ScannedDocViewerModel NULL_INSTANCE = new ScannedDocViewerModel() {
		public void setSelectedOrder(WorklistOrder order) {
		}
	};

	/**
	 * Replaces what the viewer shows with the documents of this order.
	 */
	void setSelectedOrder(WorklistOrder order);
}
