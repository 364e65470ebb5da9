/*
 * Part of the image server's stand-in: the roaming profile service (RoamingProfileServices2) over
 * the data folder. A user's profile is profiles/USER/CATEGORY/NAME.properties, a site template
 * templates/CATEGORY/NAME.properties: the preferences, key path to value; a profile's file also
 * holds its backing template's name under "@template" and its revision under "@revision", a
 * template's its attributes under "@" and their names ("@default" marks the site's default); an
 * attribute's valid values are those that the category's templates give it. The files are read on
 * every call. Saving a template writes its preferences and keeps its file's attributes; saving a
 * category's attributes writes the "@" keys of each of its templates' files (a template they do not
 * name keeps none; a name with no file is no template); deleting removes the file.
 */
package imageserver;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.datamodels.userprofile.ProfileTemplatePair;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.datamodels.userprofile.UserProfile;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.roamingprofiles.ProfileNotFoundException;
import com.syrobex.roamingprofiles.RoamingProfileServices2;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class RoamingProfiles implements RoamingProfileServices2
{
	private static final String TEMPLATE = "@template";
	private static final String REVISION = "@revision";

	private final File dataFolder;

	RoamingProfiles(File dataFolder)
	{
		this.dataFolder = dataFolder;
	}

	private File profileFile(ProfileIdentifier id)
	{
		return new File(dataFolder, "profiles/" + name(id.getUserName()) + "/" + name(id.getCategory().getName()) + "/"
				+ name(id.getProfileName()) + ".properties");
	}

	private File templateFolder(Category category)
	{
		return new File(dataFolder, "templates/" + name(category.getName()));
	}

	private File templateFile(RoamingTemplateIdentifier id)
	{
		return new File(templateFolder(id.getCategory()), name(id.getTemplateName()) + ".properties");
	}

	/** A name as one file name (no folder of its own). */
	private static String name(String name)
	{
		return new File(String.valueOf(name)).getName();
	}

	private static Properties read(File file) throws ServiceException
	{
		Properties values = new Properties();
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			values.load(reader);
		} catch (IOException e) {
			throw new ServiceException("Cannot read " + file, e);
		}
		return values;
	}

	private static void write(File file, Properties values, String comment) throws ServiceException
	{
		file.getParentFile().mkdirs();
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			values.store(writer, comment);
		} catch (IOException e) {
			throw new ServiceException("Cannot write " + file, e);
		}
	}

	private static Map preferences(Properties values)
	{
		Map preferences = new HashMap();
		for (String key : values.stringPropertyNames()) {
			if (!key.startsWith("@")) {
				preferences.put(key, values.getProperty(key));
			}
		}
		return preferences;
	}

	@Override
	public long setProfile(UserProfile profile) throws ServiceException
	{
		File file = profileFile(profile.getProfileIdentifier());
		Properties values = new Properties();
		values.putAll(profile.getPreferenceMap());
		if (profile.getBackingTemplateName() != null) {
			values.setProperty(TEMPLATE, profile.getBackingTemplateName());
		}
		long revision = Math.max(profile.getProfileRevisionId(), System.currentTimeMillis());
		values.setProperty(REVISION, String.valueOf(revision));
		file.getParentFile().mkdirs();
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			values.store(writer, "Roaming profile " + profile.getProfileIdentifier());
		} catch (IOException e) {
			throw new ServiceException("Cannot write " + file, e);
		}
		return revision;
	}

	@Override
	public ProfileTemplatePair getProfile(ProfileIdentifier id) throws ServiceException
	{
		File file = profileFile(id);
		if (!file.isFile()) {
			throw new ProfileNotFoundException("No profile " + id);
		}
		Properties values = read(file);
		String templateName = values.getProperty(TEMPLATE);
		UserProfile profile = new UserProfile(id, preferences(values), Long.parseLong(values.getProperty(REVISION, "0")), templateName);
		RoamingTemplate template = null;
		if (templateName != null && new File(templateFolder(id.getCategory()), name(templateName) + ".properties").isFile()) {
			template = getTemplate(new RoamingTemplateIdentifier(templateName, id.getCategory(), id.getApplicationContext()));
		}
		return new ProfileTemplatePair(profile, template);
	}

	@Override
	public ProfileIdentifierCollection getProfileIdentifiers(String username, ApplicationContext context) throws ServiceException
	{
		ProfileIdentifierCollection identifiers = new ProfileIdentifierCollection();
		File[] categories = new File(dataFolder, "profiles/" + name(username)).listFiles(File::isDirectory);
		for (File category : categories == null ? new File[0] : categories) {
			File[] files = category.listFiles((folder, file) -> file.endsWith(".properties"));
			for (File file : files == null ? new File[0] : files) {
				ProfileIdentifier id = new ProfileIdentifier(file.getName().substring(0, file.getName().length() - ".properties".length()),
						username, Category.getCategoryByName(category.getName()), context);
				String templateName = read(file).getProperty(TEMPLATE);
				identifiers.put(id, templateName == null ? null : new RoamingTemplateIdentifier(templateName, id.getCategory(), context));
			}
		}
		return identifiers;
	}

	@Override
	public void deleteProfile(ProfileIdentifier id) throws ServiceException
	{
		if (!profileFile(id).delete()) {
			throw new ProfileNotFoundException("No profile " + id);
		}
	}

	@Override
	public long setTemplate(RoamingTemplate template) throws ServiceException
	{
		File file = templateFile(template.getRoamingTemplateIdentifier());
		Properties values = new Properties();
		values.putAll(template.getPreferenceMap());
		if (file.isFile()) {
			Properties previous = read(file);
			for (String key : previous.stringPropertyNames()) {
				if (key.startsWith("@")) {
					values.setProperty(key, previous.getProperty(key));
				}
			}
		}
		write(file, values, "Roaming template " + template.getRoamingTemplateIdentifier());
		return file.lastModified();
	}

	@Override
	public RoamingTemplate getTemplate(RoamingTemplateIdentifier id) throws ServiceException
	{
		File file = new File(templateFolder(id.getCategory()), name(id.getTemplateName()) + ".properties");
		if (!file.isFile()) {
			throw new ProfileNotFoundException("No template " + id);
		}
		return new RoamingTemplate(id, preferences(read(file)));
	}

	@Override
	public RoamingTemplateAttributes getAllTemplateAttributes(ApplicationContext context, Category category) throws ServiceException
	{
		RoamingTemplateAttributes attributes = new RoamingTemplateAttributes(category, context);
		File[] files = templateFolder(category).listFiles((folder, file) -> file.endsWith(".properties"));
		for (File file : files == null ? new File[0] : files) {
			RoamingTemplateIdentifier id = new RoamingTemplateIdentifier(
					file.getName().substring(0, file.getName().length() - ".properties".length()), category, context);
			attributes.ensureTemplateIdentifierPresent(id);
			Properties values = read(file);
			for (String key : values.stringPropertyNames()) {
				if (key.startsWith("@")) {
					attributes.putAttribute(id, key.substring(1), values.getProperty(key));
				}
			}
		}
		return attributes;
	}

	@Override
	public void setAllTemplateAttributes(RoamingTemplateAttributes attributes) throws ServiceException
	{
		Map<String, RoamingTemplateIdentifier> ids = new HashMap<>();
		for (Object id : attributes.getTemplateIdentifiers()) {
			ids.put(name(((RoamingTemplateIdentifier) id).getTemplateName()) + ".properties", (RoamingTemplateIdentifier) id);
		}
		File[] files = templateFolder(attributes.getCategory()).listFiles((folder, file) -> file.endsWith(".properties"));
		for (File file : files == null ? new File[0] : files) {
			Properties values = read(file);
			for (String key : values.stringPropertyNames()) {
				if (key.startsWith("@")) {
					values.remove(key);
				}
			}
			if (ids.containsKey(file.getName())) {
				Map<?, ?> attributeMap = attributes.getAttributeMap(ids.get(file.getName()));
				for (Map.Entry<?, ?> attribute : attributeMap.entrySet()) {
					values.setProperty("@" + attribute.getKey(), String.valueOf(attribute.getValue()));
				}
			}
			write(file, values, "Roaming template " + file.getName());
		}
	}

	@Override
	public void deleteTemplate(RoamingTemplateIdentifier id) throws ServiceException
	{
		if (!templateFile(id).delete()) {
			throw new ProfileNotFoundException("No template " + id);
		}
	}

	/** The values that the category's templates give each attribute, by its name. */
	@Override
	public Map getValidAttributeValues(ApplicationContext context, Category category) throws ServiceException
	{
		Map<String, List<String>> valid = new HashMap<>();
		File[] files = templateFolder(category).listFiles((folder, file) -> file.endsWith(".properties"));
		for (File file : files == null ? new File[0] : files) {
			Properties values = read(file);
			for (String key : values.stringPropertyNames()) {
				if (key.startsWith("@")) {
					List<String> list = valid.computeIfAbsent(key.substring(1), name -> new ArrayList<>());
					if (!list.contains(values.getProperty(key))) {
						list.add(values.getProperty(key));
					}
				}
			}
		}
		return valid;
	}
}
