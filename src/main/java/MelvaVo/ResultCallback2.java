package MelvaVo;

import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.Map;

/**
 * CallListener to be used for collecting the results.
 * 
 */
public class ResultCallback2 extends CallAdapter {
	public final OpenReportAction owner;

	public ResultCallback2(OpenReportAction owner) {
		this.owner = owner;
	}

	@Override
	public void handleSuccess(Object response) 
	{	Map resultMap = (Map) response;
		OpenReportAction.openModels(owner, SeriesLocator2.fromResults(
				AccumulatingCallListener.extractResults(resultMap),
				SeriesLocator2.defaultOrdering()));
	}
}
