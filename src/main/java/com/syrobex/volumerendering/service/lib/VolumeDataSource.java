package com.syrobex.volumerendering.service.lib;

/**
 * Loads a series into a consumer and supports cancelling a load by its ID.
 */
public interface VolumeDataSource {
	void loadSeries(VolumeDataConsumer consumer) throws VolumeDataSourceException;

	/**
	 * Cancel loading the series with the given load ID.
	 *
	 * @param loadId the load to cancel.
	 */
	void cancelLoad(String loadId);
}
