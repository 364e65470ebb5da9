package com.syrobex.rwl.criticalresult;

/**
 * Sets how the finding text area is shown on the critical result form.
 */
public enum CriticalResultFindingPolicy {
	/*
	 * Critical Result Finding Section with Text Area Component is hidden
	 */
	HIDDEN,
	/*
	 * Critical Result Finding Section with Text Area Component is optional
	 */
	OPTIONAL,
	/*
	 * Critical Result Finding Section with Text Area Component is required
	 */
	REQUIRED
}
