package MelvaVo;

import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.TaskController;

/**
 * A provider that loads a series's image data.
 *
 */
public interface SeriesLoadProvider {

	/**
	 * @param header the series header of the series to load
	 * @param callback a call listener to notify when done.
	 * @return a controller for the load
	 */
	public TaskController loadSeries(
			SeriesHeader header, 
			CallListener callback);
	
}
