/*
 * Callback for an asynchronous series load that, on success, reports load errors to the owner's
 * bus and passes the loaded studies, in default ordering, to the detail panel data for retrieval.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.List;
import java.util.Map;

public class StudySeriesLoadCallback extends CallAdapter
{

	public final DetailPanelData resultListener;
	public final RetrieveStudiesListener owner;

	/**
	 * Both references are kept as given; owner supplies the bus used for error reporting and
	 * retrieval.
	 */
	public StudySeriesLoadCallback(RetrieveStudiesListener owner, DetailPanelData resultListener)
	{
		this.owner = owner;
		this.resultListener = resultListener;
	} 

	@Override
	public void handleSuccess(Object data)
	{
		// Load errors are reported before the accumulated results are resolved and retrieved. data
		// must be a Map.
		GeneralSeriesLoader.reportLoadErrors(owner.bus, (Map)(data));
		List studies = SeriesLocatorUtilities.fromResults(AccumulatingCallListener.extractResults((Map)(data)), SeriesLocatorUtilities.defaultOrdering());
		RetrieveMenus.retrieveSeries(resultListener, studies, owner.bus);
	} 
}
