/*
 * Part of the image server's stand-in: the multi-method reporting report templates and quick texts
 * (ReportTemplateProtocol3, on /MultiMethodReportingService/MultiMethodReportingService),
 * read from the same files as the transcriptionist's ones: transcription/templates/ID.properties
 * and transcription/quicktexts/ID.properties (see TranscriptionistTemplateService). A user is
 * answered the shared ones and the own private ones; the server status is synchronized, dated by
 * the newest of those files. Changing quick texts is not served.
 */
package imageserver;

import com.mmodal.cds.ObjectId;
import com.mmodal.cds.service.context.DocumentModel;
import com.mmodal.cds.service.vocab.CodedValue;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalTemplate;
import com.syrobex.datamodels.worklistcommon.mmr.Owner;
import com.syrobex.datamodels.worklistcommon.mmr.OwnerType;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.multimethodreporting.lib.QuickTextQueryParams;
import com.syrobex.multimethodreporting.lib.ReportTemplateQueryParams;
import com.syrobex.multimethodreporting.lib.ReportTemplateQueryResult;
import com.syrobex.multimethodreporting.lib.ReportTemplateServerStatus;
import com.syrobex.multimethodreporting.lib.ReportTemplateService3;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

final class MultiMethodTemplateService implements ReportTemplateService3
{
	private final File templates;
	private final File quickTexts;
	private final String user;

	MultiMethodTemplateService(File dataFolder, String user)
	{
		templates = new File(dataFolder, "transcription/templates");
		quickTexts = new File(dataFolder, "transcription/quicktexts");
		this.user = user;
	}

	@Override
	public ReportTemplateQueryResult getReportTemplates(ReportTemplateQueryParams parms) throws ServiceException
	{
		List<MultiModalTemplate> found = new ArrayList<>();
		for (File file : TranscriptionistTemplateService.files(templates)) {
			Properties p = TranscriptionistTemplateService.read(file);
			if (TranscriptionistTemplateService.visible(p, user)) {
				CodedValue worktype = new CodedValue(TranscriptionistTemplateService.id(file), null, p.getProperty("name"));
				found.add(new MultiModalTemplate(worktype, new DocumentModel(p.getProperty("owner"), null,
						p.getProperty("content", ""), null, p.getProperty("documentModel"), null, null, worktype), owner(p)));
			}
		}
		return new ReportTemplateQueryResult(found, getServerStatus(parms.getAuthorId()));
	}

	@Override
	public List getQuickTexts(String authorId) throws ServiceException
	{
		List<MultiModalQuickText> found = new ArrayList<>();
		for (File file : TranscriptionistTemplateService.files(quickTexts)) {
			Properties p = TranscriptionistTemplateService.read(file);
			if (TranscriptionistTemplateService.visible(p, user)) {
				found.add(new MultiModalQuickText(p.getProperty("name"), p.getProperty("description", ""),
						p.getProperty("content", ""), owner(p), new ObjectId(null, TranscriptionistTemplateService.id(file)),
						Long.parseLong(p.getProperty("revision", "0"))));
			}
		}
		return found;
	}

	@Override
	public List getQuickTextsWithParams(QuickTextQueryParams params) throws ServiceException
	{
		return getQuickTexts(params.getAuthorId());
	}

	@Override
	public ReportTemplateServerStatus getServerStatus(String authorId)
	{
		long newest = 0;
		for (File file : TranscriptionistTemplateService.files(templates)) {
			newest = Math.max(newest, file.lastModified());
		}
		return new ReportTemplateServerStatus(new Date(newest), ReportTemplateServerStatus.UpdateStatus.SYNCHRONIZED, authorId);
	}

	@Override
	public MultiModalQuickText addPrivateQuickText(String authorId, MultiModalQuickText quickText)
	{
		throw new UnsupportedOperationException("Not served by the stand-in");
	}

	@Override
	public MultiModalQuickText updateQuickText(MultiModalQuickText quickText)
	{
		throw new UnsupportedOperationException("Not served by the stand-in");
	}

	@Override
	public boolean deleteQuickText(MultiModalQuickText quickText)
	{
		throw new UnsupportedOperationException("Not served by the stand-in");
	}

	/** A private one is its author's; a shared one has no owner. */
	private static Owner owner(Properties p)
	{
		return "private".equals(p.getProperty("sharing")) ? new Owner(OwnerType.AUTHOR, p.getProperty("owner")) : null;
	}
}
