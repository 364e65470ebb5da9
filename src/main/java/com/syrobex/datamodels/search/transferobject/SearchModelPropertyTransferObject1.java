/*
 * Holds the name, type and description of a SearchModelProperty, and readResolve builds a new
 * property from them.
 */
package com.syrobex.datamodels.search.transferobject;

import DataModels.SearchFramework.SearchModelProperty;

public class SearchModelPropertyTransferObject1
{
	/**
	 * Defaults to empty strings, so an instance from the no-argument constructor passes empty
	 * strings rather than nulls to readResolve.
	 */
	private String mName = "";
	private String mType = "";
	private String mDescription = "";

	public SearchModelPropertyTransferObject1()
	{
	}

	public SearchModelPropertyTransferObject1( SearchModelProperty searchModelProperty )
	{
		mName = searchModelProperty.getName();
		mType = searchModelProperty.getType();
		mDescription = searchModelProperty.getDescription();
	}

	public SearchModelProperty readResolve()
	{
		return new SearchModelProperty( mName, mType, mDescription );
	}
}
