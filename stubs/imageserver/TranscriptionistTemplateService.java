/*
 * Part of the image server's stand-in: the transcriptionist's report templates and quick texts
 * (TranscriptionistReportTemplateProtocol1 and 2, on the transcriptionist worklist service's
 * path). Each is a file of the data folder: transcription/templates/ID.properties (keys name,
 * content, owner, sharing, revision, documentModel) and transcription/quicktexts/ID.properties
 * (name, description, content, owner, sharing, revision); a content is the report's XML form (a
 * line break a <br/>). A user is answered the shared ones and the own private ones; creating
 * writes a new file, updating (of the revision held) rewrites it with the next revision, deleting
 * removes it. The document models are those that the templates name, without sections.
 */
package imageserver;

import com.syrobex.datamodels.worklistcommon.mmr.ContentType;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.datamodels.worklistcommon.mmr.NameSpace;
import com.syrobex.datamodels.worklistcommon.mmr.SharingScope;
import com.syrobex.datamodels.worklistcommon.mmr.documentmodels.TemplateDocumentModel;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.TranscriptionistReportTemplateService2;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.exception.TranscriptionistReportTemplateException;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.exception.TranscriptionistRevisionMismatchException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps quick texts and report templates as UTF-8 properties files named by a random UUID, in two
 * folders under the data folder. Listing reads every .properties file in file-name order and keeps
 * those not marked private, or owned by the user. An update first checks through held that the
 * file exists and that its stored revision equals the one given, then rewrites the file with that
 * revision plus one. The document models are the distinct documentModel values of all templates,
 * in file order and regardless of who may see them, and file() keeps only the last name element of
 * an id.
 */
final class TranscriptionistTemplateService implements TranscriptionistReportTemplateService2
{
	private final File templates;
	private final File quickTexts;
	private final String user;

	TranscriptionistTemplateService(File dataFolder, String user)
	{
		templates = new File(dataFolder, "transcription/templates");
		quickTexts = new File(dataFolder, "transcription/quicktexts");
		this.user = user;
	}

	@Override
	public List getQuickTexts(String aFacility) throws ServiceException
	{
		List<MultiMethodQuickText> found = new ArrayList<>();
		for (File file : files(quickTexts)) {
			Properties p = read(file);
			if (visible(p, user)) {
				found.add(new MultiMethodQuickText(NameSpace.SYROBEX, id(file), p.getProperty("name"), p.getProperty("description", ""),
						p.getProperty("content", ""), ContentType.HTML, p.getProperty("owner"), sharing(p), p.getProperty("revision", "0")));
			}
		}
		return found;
	}

	@Override
	public MultiMethodQuickText createQuickText(MultiMethodQuickText aQuickText) throws ServiceException
	{
		return writeQuickText(new File(quickTexts, UUID.randomUUID() + ".properties"), aQuickText, "0");
	}

	@Override
	public MultiMethodQuickText updateQuickText(MultiMethodQuickText aQuickText) throws ServiceException
	{
		File file = held(quickTexts, aQuickText.getId(), aQuickText.getRevisionId());
		return writeQuickText(file, aQuickText, String.valueOf(Long.parseLong(read(file).getProperty("revision", "0")) + 1));
	}

	@Override
	public boolean deleteQuickText(String aId)
	{
		return file(quickTexts, aId).delete();
	}

	@Override
	public List getReportTemplates(String aFacility) throws ServiceException
	{
		List<MultiMethodReportTemplate> found = new ArrayList<>();
		for (File file : files(templates)) {
			Properties p = read(file);
			if (visible(p, user)) {
				found.add(template(file, p));
			}
		}
		return found;
	}

	@Override
	public MultiMethodReportTemplate createReportTemplate(MultiMethodReportTemplate aReportTemplate) throws ServiceException
	{
		return writeTemplate(new File(templates, UUID.randomUUID() + ".properties"), aReportTemplate, "0");
	}

	@Override
	public MultiMethodReportTemplate updateReportTemplate(MultiMethodReportTemplate aReportTemplate) throws ServiceException
	{
		File file = held(templates, aReportTemplate.getTemplateId(), aReportTemplate.getRevisionId());
		return writeTemplate(file, aReportTemplate, String.valueOf(Long.parseLong(read(file).getProperty("revision", "0")) + 1));
	}

	@Override
	public boolean deleteReportTemplate(MultiMethodReportTemplate aReportTemplate)
	{
		return file(templates, aReportTemplate.getTemplateId()).delete();
	}

	@Override
	public Collection getDocumentModels() throws ServiceException
	{
		Set<String> names = new LinkedHashSet<>();
		for (File file : files(templates)) {
			names.add(read(file).getProperty("documentModel", MultiMethodReportTemplate.DEFAULT_DOCUMENT_MODEL_ID));
		}
		List<TemplateDocumentModel> models = new ArrayList<>();
		for (String name : names) {
			models.add(new TemplateDocumentModel(name, Collections.emptyList()));
		}
		return models;
	}

	private MultiMethodReportTemplate template(File file, Properties p)
	{
		return new MultiMethodReportTemplate(NameSpace.SYROBEX, id(file), p.getProperty("name"), p.getProperty("content", ""),
				ContentType.HTML, p.getProperty("owner"), sharing(p), p.getProperty("revision", "0"),
				p.getProperty("documentModel", MultiMethodReportTemplate.DEFAULT_DOCUMENT_MODEL_ID));
	}

	private MultiMethodQuickText writeQuickText(File file, MultiMethodQuickText quickText, String revision) throws ServiceException
	{
		Properties p = new Properties();
		p.setProperty("name", quickText.getName());
		p.setProperty("description", quickText.getDescription() == null ? "" : quickText.getDescription());
		p.setProperty("content", quickText.getContent());
		p.setProperty("owner", quickText.getOwner() == null ? user : quickText.getOwner());
		p.setProperty("sharing", quickText.getSharingScope() == null ? "private" : quickText.getSharingScope().getSharedScopeName());
		p.setProperty("revision", revision);
		write(file, p);
		return new MultiMethodQuickText(NameSpace.SYROBEX, id(file), p.getProperty("name"), p.getProperty("description"),
				p.getProperty("content"), ContentType.HTML, p.getProperty("owner"), sharing(p), revision);
	}

	private MultiMethodReportTemplate writeTemplate(File file, MultiMethodReportTemplate template, String revision) throws ServiceException
	{
		Properties p = new Properties();
		p.setProperty("name", template.getName());
		p.setProperty("content", template.getContent());
		p.setProperty("owner", template.getOwner() == null ? user : template.getOwner());
		p.setProperty("sharing", template.getSharingScope() == null ? "private" : template.getSharingScope().getSharedScopeName());
		p.setProperty("revision", revision);
		p.setProperty("documentModel", template.getDocumentModelId() == null ? MultiMethodReportTemplate.DEFAULT_DOCUMENT_MODEL_ID
				: template.getDocumentModelId());
		write(file, p);
		return template(file, p);
	}

	/** Shared ones and the user's own. */
	static boolean visible(Properties p, String user)
	{
		return !"private".equals(p.getProperty("sharing")) || p.getProperty("owner", "").equals(user);
	}

	private static SharingScope sharing(Properties p)
	{
		return SharingScope.fromString(p.getProperty("sharing", "shared"));
	}

	static String id(File file)
	{
		return file.getName().substring(0, file.getName().length() - ".properties".length());
	}

	private static File file(File folder, String id)
	{
		return new File(folder, new File(id + ".properties").getName());
	}

	/** The file of the id, whose revision is the one given. */
	private static File held(File folder, String id, String revision) throws ServiceException
	{
		File file = file(folder, id);
		if (!file.isFile()) {
			throw new TranscriptionistReportTemplateException("No " + id, null);
		}
		if (!read(file).getProperty("revision", "0").equals(revision)) {
			throw new TranscriptionistRevisionMismatchException(id + " is no longer at revision " + revision, null);
		}
		return file;
	}

	static List<File> files(File folder)
	{
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".properties"));
		List<File> sorted = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
		Collections.sort(sorted);
		return sorted;
	}

	static Properties read(File file) throws ServiceException
	{
		Properties p = new Properties();
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			p.load(reader);
		} catch (IOException e) {
			throw new TranscriptionistReportTemplateException("Cannot read " + file, e);
		}
		return p;
	}

	private static void write(File file, Properties p) throws ServiceException
	{
		file.getParentFile().mkdirs();
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			p.store(writer, null);
		} catch (IOException e) {
			throw new TranscriptionistReportTemplateException("Cannot write " + file, e);
		}
	}
}
