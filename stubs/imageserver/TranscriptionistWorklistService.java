/*
 * Part of the image server's stand-in: the transcriptionist's worklist service
 * (TranscriptionistWorklistProtocol1). It answers from the dictations of the orders (Dictations)
 * that the query's terms select, filtering as the program's TranscriptionistWorklistSearchUtilities
 * does.
 */
package imageserver;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistReport;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.transcriptionistworklistservice.lib.Report;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistQueryResult;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorklistSearchUtilities;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorklistServices1;
import com.syrobex.transcriptionistworklistservice.lib.exception.TranscriptionistWorklistServiceException;

import java.util.List;
import java.util.Map;

final class TranscriptionistWorklistService implements TranscriptionistWorklistServices1
{
	private final Orders orders;

	TranscriptionistWorklistService(Orders orders)
	{
		this.orders = orders;
	}

	@Override
	public MatchResult query(Match match)
	{
		List found = TranscriptionistWorklistSearchUtilities.filterItems(Dictations.items(orders), match);
		return MatchResult.create(match, new TranscriptionistQueryResult(found, false),
				!TranscriptionistWorklistSearchUtilities.isSupported(match), false);
	}

	@Override
	public List getItemCount(List matches)
	{
		return TranscriptionistWorklistSearchUtilities.getNumberOfMatchingItems(matches, Dictations.items(orders));
	}

	@Override
	public Map getServiceProperties()
	{
		return orders.getTranscriptionistProperties();
	}

	/** The report of the dictation's order, or null when it has none yet. */
	@Override
	public Report getReport(TranscriptionistItemId id) throws TranscriptionistWorklistServiceException
	{
		List<WorklistRequestedProcedure> procedures = Dictations.procedures(orders).get(id);
		if (procedures == null) {
			throw new TranscriptionistWorklistServiceException("No dictation " + id);
		}
		WorklistReport report = (WorklistReport) procedures.get(0).getOrder().getProperty(WorklistOrder.Report);
		return report == null ? null : new Report(report.getReportText());
	}
}
