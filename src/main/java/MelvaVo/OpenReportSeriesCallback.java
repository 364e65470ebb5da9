/*
 * Handles a finished batch of calls on success. The response map's collected results are turned
 * into series locators in the default order and opened for the owning report action.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.Map;

/**
 * CallListener to be used for collecting the results.
 * 
 */
public class OpenReportSeriesCallback extends CallAdapter {
	public final OpenReportAction owner;

	public OpenReportSeriesCallback(OpenReportAction owner) {
		this.owner = owner;
	}

	@Override
	public void handleSuccess(Object response) 
	{	Map resultMap = (Map) response;
		OpenReportAction.openModels(owner, SeriesLocatorUtilities.fromResults(
				AccumulatingCallListener.extractResults(resultMap),
				SeriesLocatorUtilities.defaultOrdering()));
	}
}
