/*
 * Part of the image server's stand-in: the study classifier service (StudyClassifierProtocol1),
 * which the protocol manager's Procedure Code and Uniform Study Descriptor rule tabs ask for. Its
 * uniform study descriptors are those of the data folder's study-classifier.yaml (each its code,
 * description, modality, body parts and details), read on every call; the normalized body parts and
 * details are the descriptors' own.
 */
package imageserver;

import com.syrobex.datamodels.studyclassifier.UniformStudyDescriptor;
import com.syrobex.studyclassifierservice.lib.StudyClassifierServices1;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

final class StudyClassifierService implements StudyClassifierServices1
{
	private final File file;

	StudyClassifierService(File dataFolder)
	{
		file = new File(dataFolder, "study-classifier.yaml");
	}

	@Override
	public List getListOfConfiguredProperties()
	{
		List<UniformStudyDescriptor> descriptors = new ArrayList<>();
		if (!file.isFile()) {
			return descriptors;
		}
		List<Map<String, Object>> entries;
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			entries = (List<Map<String, Object>>) ((Map<String, Object>) new Yaml().load(reader))
					.getOrDefault("descriptors", Collections.emptyList());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Map<String, Object> entry : entries) {
			descriptors.add(new UniformStudyDescriptor((String) entry.get("code"), (String) entry.get("description"),
					(String) entry.get("modality"), (List) entry.getOrDefault("bodyParts", Collections.emptyList()),
					(String) entry.get("details")));
		}
		return descriptors;
	}

	@Override
	public List getNormalizedBodyParts()
	{
		Set<Object> bodyParts = new LinkedHashSet<>();
		for (Object descriptor : getListOfConfiguredProperties()) {
			bodyParts.addAll(((UniformStudyDescriptor) descriptor).getBodyParts());
		}
		return new ArrayList<>(bodyParts);
	}

	@Override
	public List getNormalizedDetails()
	{
		Set<Object> details = new LinkedHashSet<>();
		for (Object descriptor : getListOfConfiguredProperties()) {
			if (((UniformStudyDescriptor) descriptor).getDetails() != null) {
				details.add(((UniformStudyDescriptor) descriptor).getDetails());
			}
		}
		return new ArrayList<>(details);
	}
}
