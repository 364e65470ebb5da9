/*
 * Adds shortcuts that set a column's value source, either from an order property or from a
 * requested procedure property, each wrapping the property in a matching extractor and passing
 * both to the inherited buildColumnBuilder.
 */
package com.syrobex.rwl.todo.table;

import com.syrobex.datamodels.worklist.WorklistOrder.OrderProperty;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure.RequestedProcedureProperty;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.rwl.util.extractors.OrderPropertyComparableExtractor;
import com.syrobex.rwl.util.extractors.RequestedProcedurePropertyOrderExtractor;

public class WorklistOrderColumnBuilder extends ColumnBuilder {
	public WorklistOrderColumnBuilder(GenericTableColumn aColumn, String aColumnName) {
		super(aColumn, aColumnName);
	}

	public ColumnBuilder setOrderProperty(OrderProperty aProperty) {
		return buildColumnBuilder(aProperty, new OrderPropertyComparableExtractor(aProperty));
	}

	/**
	 * latestVersion is passed through to the extractor unchanged.
	 */
	public ColumnBuilder setRequestedProcedureProperty(RequestedProcedureProperty aProperty, boolean latestVersion) {
		return buildColumnBuilder(aProperty, new RequestedProcedurePropertyOrderExtractor(aProperty, latestVersion));
	}
}
