/*
 * Part of the image server's stand-in: the teaching file service (TeachingFileServices2) over the
 * data folder, for one user. A case is teachingfiles/cases/ID.yaml, a collection
 * teachingfiles/collections/ID.yaml: the model's properties by name (TeachingCase.Property,
 * TeachingCollectionProperty; a collection's Cases are its cases' ids), written back as they are
 * submitted, a temporary id replaced by the next free one (CASE-n, COLL-n). teachingfiles/search.yaml
 * gives what may be searched: the case and collection attributes (property names), the operators
 * of each attribute type and the anatomy and pathology options. A search keeps the models that
 * the client's Match is satisfied by (each property as text: lists as the operators join them,
 * dates as the search terms write them), a private one only for its author; the series of the
 * cases found are those of the dicom/ folder (Studies). The files are read on every call.
 */
package imageserver;

import DataModels.PatientModels.Series;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.OperandLookup;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.SearchModelProperty;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.AbstractDataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.Accessible;
import com.syrobex.datamodels.teachingfile.KeywordMatches;
import com.syrobex.datamodels.teachingfile.SearchResult;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingCollection;
import com.syrobex.datamodels.teachingfile.TeachingSearchCapabilities;
import com.syrobex.datamodels.teachingfile.TeachingServerCapabilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.teachingfile.TeachingFileServices2;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class TeachingFiles implements TeachingFileServices2
{
	private final File folder;
	private final File dataFolder;
	private final String user;

	TeachingFiles(File dataFolder, String user)
	{
		this.dataFolder = dataFolder;
		this.folder = new File(dataFolder, "teachingfiles");
		this.user = user;
	}

	@Override
	public TeachingSearchCapabilities getSearchCapabilities()
	{
		Map<String, Object> search = read(new File(folder, "search.yaml"));
		Map<String, Object> operators = new LinkedHashMap<>();
		((Map<String, Object>) search.getOrDefault("operators", Collections.emptyMap())).forEach((type, names) -> operators.put(type,
				new ArrayList<>((List<?>) names)));
		return new TeachingSearchCapabilities(attributes(search, "caseAttributes", new TeachingCase()),
				attributes(search, "collectionAttributes", new TeachingCollection()), operators);
	}

	/** The search attributes of the key, each as the model's property of that name describes it. */
	private static List<SearchModelProperty> attributes(Map<String, Object> search, String key, AbstractDataModel model)
	{
		List<SearchModelProperty> attributes = new ArrayList<>();
		for (Object name : (List<?>) search.getOrDefault(key, Collections.emptyList())) {
			ModelProperty property = property(model, String.valueOf(name));
			attributes.add(new SearchModelProperty(property.getName(), property.getValueClass().getName(), property.getDescription()));
		}
		return attributes;
	}

	@Override
	public TeachingServerCapabilities getServerCapabilities()
	{
		Map<String, Object> search = read(new File(folder, "search.yaml"));
		return new TeachingServerCapabilities(strings(search.get("anatomy")), strings(search.get("pathology")), getSearchCapabilities());
	}

	@Override
	public KeywordMatches findKeywordMatches(String query)
	{
		Set<String> own = new TreeSet<>();
		Set<String> others = new TreeSet<>();
		for (TeachingCase teachingCase : cases()) {
			for (Object keyword : teachingCase.getKeywords()) {
				if (query == null || String.valueOf(keyword).toLowerCase().startsWith(query.toLowerCase())) {
					(user.equals(teachingCase.getCreatedBy()) ? own : others).add(String.valueOf(keyword));
				}
			}
		}
		others.removeAll(own);
		return new KeywordMatches(new ArrayList<>(own), new ArrayList<>(others));
	}

	@Override
	public SearchResult searchCases(Match match)
	{
		return searchCasesWithAccessLevels(match, null);
	}

	@Override
	public SearchResult searchCasesWithAccessLevels(Match match, Set accessLevels)
	{
		List<TeachingCase> found = new ArrayList<>();
		for (TeachingCase teachingCase : cases()) {
			if (isFound(teachingCase, teachingCase.getAccessLevel(), teachingCase.getCreatedBy(), match, accessLevels)) {
				found.add(teachingCase);
			}
		}
		return new SearchResult(found, new ArrayList<>(), seriesOf(found));
	}

	@Override
	public SearchResult searchCollections(Match match)
	{
		return searchCollectionsWithAccessLevels(match, null, true);
	}

	@Override
	public SearchResult searchCollectionsWithAccessLevels(Match match, Set accessLevels, boolean includeCases)
	{
		List<TeachingCollection> found = new ArrayList<>();
		for (TeachingCollection collection : collections(cases())) {
			if (isFound(collection, collection.getAccessLevel(), collection.getCreatedBy(), match, accessLevels)) {
				found.add(collection);
			}
		}
		List cases = includeCases ? TeachingCollection.getAllCases(found) : new ArrayList();
		return new SearchResult(cases, found, seriesOf(TeachingCollection.getAllCases(found)));
	}

	@Override
	public SearchResult searchCollectionsForCase(TeachingCase teachingCase)
	{
		List<TeachingCollection> found = new ArrayList<>();
		for (TeachingCollection collection : collections(cases())) {
			if (collection.getCaseIds().contains(teachingCase.getCaseId())) {
				found.add(collection);
			}
		}
		return new SearchResult(new ArrayList<>(), found, seriesOf(TeachingCollection.getAllCases(found)));
	}

	@Override
	public SearchResult submitCase(TeachingCase teachingCase, Collection collections, Collection accessLevels) throws ServiceException
	{
		List<TeachingCase> cases = cases();
		if (teachingCase.hasTemporaryId() || teachingCase.getCaseId().isEmpty()) {
			teachingCase.setCaseId(nextId("CASE-", cases));
		}
		if (teachingCase.getCreatedBy().isEmpty()) {
			teachingCase.setCreatedBy(user);
		}
		teachingCase.setLastModifiedBy(user);
		teachingCase.setLastModifiedOn(new Date());
		write(new File(folder, "cases/" + name(teachingCase.getCaseId()) + ".yaml"), teachingCase);
		cases.remove(teachingCase);
		cases.add(teachingCase);
		List<TeachingCollection> saved = new ArrayList<>();
		for (Object submitted : collections) {
			TeachingCollection collection = stored((TeachingCollection) submitted, cases);
			collection.addCase(teachingCase);
			saved.add(submitCollection(collection));
		}
		return new SearchResult(new ArrayList<>(Collections.singletonList(teachingCase)), saved,
				seriesOf(Collections.singletonList(teachingCase)));
	}

	/** The stored collection of the submitted one, or the submitted one when it is new. */
	private TeachingCollection stored(TeachingCollection submitted, List<TeachingCase> cases)
	{
		for (TeachingCollection collection : collections(cases)) {
			if (collection.equals(submitted)) {
				return collection;
			}
		}
		return submitted;
	}

	@Override
	public TeachingCollection submitCollection(TeachingCollection collection)
	{
		List<TeachingCase> cases = cases();
		if (collection.hasTemporaryId() || collection.getCollectionId().isEmpty()) {
			collection.setCollectionId(nextId("COLL-", collections(cases)));
		}
		if (collection.getCreatedBy().isEmpty()) {
			collection.setCreatedBy(user);
		}
		write(new File(folder, "collections/" + name(collection.getCollectionId()) + ".yaml"), collection);
		return collection;
	}

	@Override
	public void deleteCases(Collection teachingCases)
	{
		List<TeachingCase> cases = cases();
		for (TeachingCollection collection : collections(cases)) {
			if (collection.removeCases(teachingCases)) {
				write(new File(folder, "collections/" + name(collection.getCollectionId()) + ".yaml"), collection);
			}
		}
		for (Object teachingCase : teachingCases) {
			new File(folder, "cases/" + name(((TeachingCase) teachingCase).getCaseId()) + ".yaml").delete();
		}
	}

	@Override
	public void deleteCollections(Collection collections)
	{
		for (Object collection : collections) {
			new File(folder, "collections/" + name(((TeachingCollection) collection).getCollectionId()) + ".yaml").delete();
		}
	}

	/** Whether the user may see the model (a private one is its author's), at one of the levels (if given), and the match holds. */
	private boolean isFound(AbstractDataModel model, AccessLevel level, String author, Match match, Set accessLevels)
	{
		if (level == AccessLevel.PRIVATE && !user.equals(author)) {
			return false;
		}
		if (accessLevels != null && !accessLevels.contains(level.getName())) {
			return false;
		}
		return match == null || match.isSatisfied(model, new Lookup(model));
	}

	/** The model's properties as text, for the search terms. */
	private static final class Lookup implements OperandLookup
	{
		private final AbstractDataModel model;

		Lookup(AbstractDataModel model)
		{
			this.model = model;
		}

		@Override
		public String lookupAttribute(String attribute, Object subject)
		{
			Object value = ((AbstractDataModel) subject).getProperty(property(model, attribute));
			if (value instanceof Date) {
				return Term.getValueFromDate((Date) value);
			}
			if (value instanceof AccessLevel) {
				return ((AccessLevel) value).getName();
			}
			if (value instanceof List) {
				List<String> items = new ArrayList<>();
				for (Object item : (List<?>) value) {
					items.add(item instanceof Accessible ? ((Accessible) item).getId() : String.valueOf(item));
				}
				return Operator.joinOperand(items);
			}
			return value == null ? null : String.valueOf(value);
		}

		@Override
		public String lookupValue(String attribute, String value)
		{
			return value;
		}

		@Override
		public boolean isSupportedAttribute(String attribute)
		{
			return property(model, attribute) != null;
		}

		@Override
		public boolean isSupportedValue(String attribute, String value)
		{
			return true;
		}
	}

	/** The model's property of the name, or null. */
	private static ModelProperty property(AbstractDataModel model, String name)
	{
		for (Iterator it = model.getProperties().iterator(); it.hasNext();) {
			ModelProperty property = (ModelProperty) it.next();
			if (property.getName().equals(name)) {
				return property;
			}
		}
		return null;
	}

	private List<TeachingCase> cases()
	{
		List<TeachingCase> cases = new ArrayList<>();
		for (File file : files("cases")) {
			cases.add((TeachingCase) toModel(new TeachingCase(), read(file), null));
		}
		return cases;
	}

	private List<TeachingCollection> collections(List<TeachingCase> cases)
	{
		List<TeachingCollection> collections = new ArrayList<>();
		for (File file : files("collections")) {
			collections.add((TeachingCollection) toModel(new TeachingCollection(), read(file), cases));
		}
		return collections;
	}

	private File[] files(String kind)
	{
		File[] files = new File(folder, kind).listFiles((dir, name) -> name.endsWith(".yaml"));
		if (files == null) {
			return new File[0];
		}
		java.util.Arrays.sort(files);
		return files;
	}

	/** The model with the values of the file; a collection's case ids are the cases of that id. */
	private static AbstractDataModel toModel(AbstractDataModel model, Map<String, Object> values, List<TeachingCase> cases)
	{
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			ModelProperty property = property(model, entry.getKey());
			Object value = entry.getValue();
			if (property == null || value == null) {
				continue;
			}
			if (property.getValueClass() == AccessLevel.class) {
				value = AccessLevel.fromName(String.valueOf(value));
			} else if (property.getValueClass() == String.class) {
				value = String.valueOf(value);
			} else if (property == com.syrobex.datamodels.teachingfile.TeachingCollectionProperty.Cases) {
				List<TeachingCase> held = new ArrayList<>();
				for (Object id : (List<?>) value) {
					for (TeachingCase teachingCase : cases) {
						if (teachingCase.getCaseId().equals(String.valueOf(id))) {
							held.add(teachingCase);
						}
					}
				}
				value = held;
			} else if (property.getValueClass() == List.class) {
				value = strings(value);
			}
			model.setProperty(property, value);
		}
		return model;
	}

	private static void write(File file, AbstractDataModel model)
	{
		Map<String, Object> values = new LinkedHashMap<>();
		for (Iterator it = model.getProperties().iterator(); it.hasNext();) {
			ModelProperty property = (ModelProperty) it.next();
			Object value = model.getProperty(property);
			if (value instanceof AccessLevel) {
				value = ((AccessLevel) value).getName();
			} else if (value instanceof List) {
				List<Object> items = new ArrayList<>();
				for (Object item : (List<?>) value) {
					items.add(item instanceof Accessible ? ((Accessible) item).getId() : item);
				}
				value = items;
			}
			if (value != null) {
				values.put(property.getName(), value);
			}
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(values, writer);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write " + file, e);
		}
	}

	private static Map<String, Object> read(File file)
	{
		if (!file.isFile()) {
			return Collections.emptyMap();
		}
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			Map<String, Object> values = (Map<String, Object>) new Yaml().load(reader);
			return values == null ? Collections.emptyMap() : values;
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
	}

	private static List<String> strings(Object list)
	{
		List<String> strings = new ArrayList<>();
		if (list != null) {
			for (Object item : (List<?>) list) {
				strings.add(String.valueOf(item));
			}
		}
		return strings;
	}

	/** The first PREFIXn that no model holds. */
	private static String nextId(String prefix, List<? extends Accessible> models)
	{
		Set<String> ids = new LinkedHashSet<>();
		for (Accessible model : models) {
			ids.add(model.getId());
		}
		int n = 1;
		while (ids.contains(prefix + n)) {
			n++;
		}
		return prefix + n;
	}

	/** An id as one file name. */
	private static String name(String id)
	{
		return id.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/** The series of the dicom/ folder that the cases hold, by series UID. */
	private Map<String, Series> seriesOf(List<?> cases)
	{
		Set<String> uids = new LinkedHashSet<>(TeachingCase.getAllSeriesUids(cases));
		Map<String, Series> found = new LinkedHashMap<>();
		List<Studies.Study> studies;
		try {
			studies = Studies.read(dataFolder);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the studies", e);
		}
		for (Studies.Study study : studies) {
			for (Map.Entry<String, Studies.Series> entry : study.series.entrySet()) {
				if (uids.contains(entry.getKey())) {
					found.put(entry.getKey(), series(entry.getKey(), entry.getValue()));
				}
			}
		}
		return found;
	}

	private static Series series(String uid, Studies.Series read)
	{
		DicomObject attributes = read.attributes;
		Series series = new Series();
		series.setSeriesInstanceUid(uid);
		series.setStudyInstanceUid(attributes.getString(Tag.StudyInstanceUID));
		series.setModality(attributes.getString(Tag.Modality));
		series.setSeriesNumber(attributes.getString(Tag.SeriesNumber));
		series.setSeriesDescription(attributes.getString(Tag.SeriesDescription));
		series.setNumberOfImages(read.images);
		String date = attributes.getString(Tag.SeriesDate);
		String time = attributes.getString(Tag.SeriesTime);
		if (date != null) {
			try {
				series.setSeriesDateTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(date.trim() + ((time == null ? "" : time.trim()) + "000000").substring(0, 6)));
			} catch (ParseException e) {
				// a series date the format doesn't take is left out
			}
		}
		return series;
	}
}
