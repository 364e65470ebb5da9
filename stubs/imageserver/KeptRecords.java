/*
 * Part of the image server's stand-in: what the worklist's services keep as it is submitted
 * (critical results, reviews, notes), one YAML file of records for each key (an accession number,
 * a patient ID) in a folder of the data folder, each record the plain values of one submission;
 * and the short lists of the data folder's YAML files that the services offer (priority levels,
 * findings, opinions, actions, quality issues).
 */
package imageserver;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

final class KeptRecords
{
	private final File folder;

	/** The records of the folder of the data folder. */
	KeptRecords(File dataFolder, String folderName)
	{
		folder = new File(dataFolder, folderName);
	}

	private File file(String key)
	{
		return new File(folder, new File(key).getName() + ".yaml");
	}

	boolean exists(String key)
	{
		return file(key).isFile();
	}

	/** The records of the key, oldest first; none without its file. */
	List<Map<String, Object>> read(String key)
	{
		return read(file(key));
	}

	/** Adds the record to those of the key. */
	void add(String key, Map<String, Object> record)
	{
		List<Map<String, Object>> records = new ArrayList<>(read(key));
		records.add(record);
		write(key, records);
	}

	/** Writes the records of the key. */
	void write(String key, List<Map<String, Object>> records)
	{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		folder.mkdirs();
		try (Writer writer = Files.newBufferedWriter(file(key).toPath(), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(records, writer);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The keys that have records. */
	List<String> keys()
	{
		List<String> keys = new ArrayList<>();
		String[] names = folder.list();
		for (String name : names == null ? new String[0] : names) {
			if (name.endsWith(".yaml")) {
				keys.add(name.substring(0, name.length() - ".yaml".length()));
			}
		}
		return keys;
	}

	/** The list of the name in the data folder's YAML file; empty without the file or the list. */
	static List<Map<String, Object>> list(File dataFolder, String fileName, String listName)
	{
		File file = new File(dataFolder, fileName);
		if (!file.isFile()) {
			return Collections.emptyList();
		}
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			Map<String, Object> content = (Map<String, Object>) new Yaml().load(reader);
			Object list = content == null ? null : content.get(listName);
			return list == null ? Collections.emptyList() : (List<Map<String, Object>>) list;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static List<Map<String, Object>> read(File file)
	{
		if (!file.isFile()) {
			return Collections.emptyList();
		}
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			Object records = new Yaml().load(reader);
			return records == null ? Collections.emptyList() : (List<Map<String, Object>>) records;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
