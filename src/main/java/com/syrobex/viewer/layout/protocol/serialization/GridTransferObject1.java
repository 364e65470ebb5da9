/*
 * Keeps a grid's cell matrix and its two fraction arrays, and passes the stored arrays back to the
 * Grid constructor in readResolve without copying them.
 */
package com.syrobex.viewer.layout.protocol.serialization;

import Viewer.Layout.Grid;

public class GridTransferObject1 {

	private Grid[][] mGridCellMatrix;
	private double[] mColumnFractions;
	private double[] mRowFractions;

	public GridTransferObject1() {
	}

	public GridTransferObject1(Grid grid) {
		mGridCellMatrix = grid.getCells();
		mColumnFractions = grid.getRowFractions();
		mRowFractions = grid.getColumnFractions();
	}

	public Grid readResolve() {
		return new Grid(mGridCellMatrix, mColumnFractions, mRowFractions);
	}
}
