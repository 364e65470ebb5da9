/*
 * Part of the image server's stand-in: who may see a study. The data folder's restricted.txt lists
 * the accession numbers of the restricted studies (one a line; # starts a comment), which the study
 * search answers only to a user granted access to their patient; grants.txt records each grant
 * that break-glass access gives, a line "USER PATIENT_ID". Both are read on every call.
 */
package imageserver;

import org.dcm4che2.data.Tag;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

final class StudyAccess
{
	private final File restricted;
	private final File grants;

	StudyAccess(File dataFolder)
	{
		this.restricted = new File(dataFolder, "restricted.txt");
		this.grants = new File(dataFolder, "grants.txt");
	}

	/** Whether the user sees the study: it is not restricted, or the user was granted its patient. */
	synchronized boolean isVisible(Studies.Study study, String user) throws IOException
	{
		return !lines(restricted).contains(study.get(Tag.AccessionNumber))
				|| lines(grants).contains(user + " " + study.get(Tag.PatientID));
	}

	/** Records that the user may see the patient's studies. */
	synchronized void grant(String user, String patientId) throws IOException
	{
		Files.writeString(grants.toPath(), user + " " + patientId + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
	}

	/** The file's lines without comments and blanks, trimmed; none for a missing file. */
	private static List<String> lines(File file) throws IOException
	{
		List<String> lines = new ArrayList<>();
		if (file.isFile()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				line = line.replaceAll("#.*", "").trim();
				if (!line.isEmpty()) {
					lines.add(line);
				}
			}
		}
		return lines;
	}
}
