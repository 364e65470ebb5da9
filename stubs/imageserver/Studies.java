/*
 * Part of the image server's stand-in: the studies of the data folder's dicom/ folder (and the
 * folders in it), read from their DICOM files with the org.dcm4che2 replacement on every request.
 * A study holds the attributes of its first file and its series, in file name order; a series
 * those of its first file and its number of files.
 */
package imageserver;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.io.DicomInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Studies
{
	static final class Series
	{
		final DicomObject attributes;
		int images;

		Series(DicomObject attributes)
		{
			this.attributes = attributes;
		}
	}

	static final class Study
	{
		final DicomObject attributes;
		final Map<String, Series> series = new LinkedHashMap<>();

		Study(DicomObject attributes)
		{
			this.attributes = attributes;
		}

		String get(int tag)
		{
			String value = attributes.getString(tag);
			return value == null ? "" : value.trim();
		}
	}

	private Studies()
	{
	}

	static List<Study> read(File dataFolder) throws IOException
	{
		Map<String, Study> studies = new LinkedHashMap<>();
		File folder = new File(dataFolder, "dicom");
		if (!folder.isDirectory()) {
			return new ArrayList<>();
		}
		List<Path> files;
		try (Stream<Path> walk = Files.walk(folder.toPath())) {
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		for (Path file : files) {
			DicomObject attributes;
			try (InputStream in = new FileInputStream(file.toFile())) {
				attributes = new DicomInputStream(in).readDicomObject();
			}
			String studyUid = attributes.getString(Tag.StudyInstanceUID);
			String seriesUid = attributes.getString(Tag.SeriesInstanceUID);
			if (studyUid == null || seriesUid == null) {
				continue;
			}
			Study study = studies.computeIfAbsent(studyUid, uid -> new Study(attributes));
			study.series.computeIfAbsent(seriesUid, uid -> new Series(attributes)).images++;
		}
		return new ArrayList<>(studies.values());
	}
}
