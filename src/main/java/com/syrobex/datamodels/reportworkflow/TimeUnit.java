/*
 * Time units; parseTimeUnit accepts any letter case, so "hours" gives HOURS.
 */
package com.syrobex.datamodels.reportworkflow;

public enum TimeUnit {

	MINUTES, HOURS, DAYS;

	public static TimeUnit parseTimeUnit(String str) {
		return TimeUnit.valueOf(str.toUpperCase());
	}

}
