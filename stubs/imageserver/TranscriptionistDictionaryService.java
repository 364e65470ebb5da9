/*
 * Part of the image server's stand-in: the transcriptionist's spell check dictionary
 * (DictionaryServiceProtocol1, on the transcriptionist worklist service's path). It answers the
 * word list of the data folder's transcription/dictionary/LANGUAGE_COUNTRY.txt (the first such
 * file; a word a line, "#" lines left out), or an empty list without one.
 */
package imageserver;

import com.syrobex.datamodels.worklistcommon.dictionary.DictionaryData;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.transcriptionistworklistservice.lib.dictionaryservice.DictionaryServices1;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class TranscriptionistDictionaryService implements DictionaryServices1
{
	private final File folder;

	TranscriptionistDictionaryService(File dataFolder)
	{
		folder = new File(dataFolder, "transcription/dictionary");
	}

	@Override
	public DictionaryData getDictionaryData() throws ServiceException
	{
		File[] files = folder.listFiles((dir, name) -> name.matches("[a-z]+_[A-Z]+\\.txt"));
		if (files == null || files.length == 0) {
			return new DictionaryData(null, null, new ArrayList<String>());
		}
		Arrays.sort(files);
		String[] locale = files[0].getName().replace(".txt", "").split("_");
		List<String> words = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					words.add(line.trim());
				}
			}
		} catch (IOException e) {
			throw new ServiceException("Cannot read " + files[0], e);
		}
		return new DictionaryData(locale[0], locale[1], words);
	}
}
