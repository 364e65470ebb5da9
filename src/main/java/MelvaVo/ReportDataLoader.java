package MelvaVo;

import DrariNix.RisDataClient.RisDataClient;

import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CancellableCallable;

/**
 * Callable that fetches report data for one series' patient. call logs the study's accession
 * number and turns the patient ID into a RIS URL through the repository. It then asks a
 * RisDataClient built on that URL's string for the report data.
 */
public class ReportDataLoader implements CancellableCallable
{
	private final ProtocolRepository repository;
	private final SeriesHeader seriesHeader;

	public ReportDataLoader(final ProtocolRepository repository, final SeriesHeader seriesHeader)
	{
		this.repository = repository;
		this.seriesHeader = seriesHeader;
	}

	private String getPatientKey()
	{
		return repository.getRisUrl(seriesHeader.getPatientId()).toString();
	}

	public Object call() throws Exception
	{
		DebugManager.getDefault().printTrace("====[ Opening Report for: " + seriesHeader.getStudyAccessionNumber() + " ]====");
		return new RisDataClient(getPatientKey(), DebugManager.getDefault()).getReportData();
	}

	public void cancel()
	{
	}
}
