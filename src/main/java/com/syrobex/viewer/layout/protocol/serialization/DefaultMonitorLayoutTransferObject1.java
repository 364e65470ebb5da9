/*
 * Stores a grid layout descriptor as its series grid plus its dataset list, and rebuilds a
 * GridLayoutDescriptor from both in readResolve.
 */
package com.syrobex.viewer.layout.protocol.serialization;

import MelvaVo.MonitorLayout;
import MelvaVo.GridLayoutDescriptor;

import Viewer.Layout.Grid;

import java.util.ArrayList;
import java.util.List;

public class DefaultMonitorLayoutTransferObject1 {

	private Grid mSeriesGrid;
	private List mViews = new ArrayList();

	public DefaultMonitorLayoutTransferObject1() {
	}

	public DefaultMonitorLayoutTransferObject1(GridLayoutDescriptor defaultMonitorLayout) {
		mViews.addAll(defaultMonitorLayout.getDatasets());
		mSeriesGrid = defaultMonitorLayout.getGrid();
	}

	/**
	 * This copy constructor takes over the other object's view list itself rather than a copy, so
	 * later changes to one list show in both.
	 */
	public DefaultMonitorLayoutTransferObject1(DefaultMonitorLayoutTransferObject1 testObject) {
		mViews = testObject.mViews;
		mSeriesGrid = testObject.mSeriesGrid;
	}

	public MonitorLayout readResolve() {
		return new GridLayoutDescriptor(mSeriesGrid, mViews);
	}
}
