/*
 * Converts between MultiMethodDraftData and a WorklistDraftData that holds a zip archive with a
 * "metadata" properties entry and, when present, an "audio" entry. For writing, convert(draftData)
 * reads the audio file's bytes, getMetadata builds the key/value pairs, and createDraftZipBytes
 * zips both. For reading, unpack decompresses the archive, restoreDraftData rebuilds the draft
 * with its audio path placed under the Java temp directory, and convert(workflowItem, input)
 * writes the audio bytes to that path. The audio file's name travels in the metadata under
 * AudioFile, not as the entry name.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import DataStructures.Pair;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.io.Files;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistDraftData;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.dictation.transfermanager.Supplier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.ArrayUtils;

public class MultiMethodDraftDataUtils {
	public static final String ZIP_ENTRY_AUDIO_FILENAME = "audio";
	public static final String ZIP_ENTRY_METADATA_FILENAME = "metadata";
	public static final String KEY_REPORT_CONTENT = "ReportContent";
	public static final String KEY_TEMPLATE_ID = "TemplateId";
	public static final String KEY_AUDIO_FILE = "AudioFile";
	public static final String KEY_DRAFT_TYPE = "DraftType";
	public static final String KEY_AUDIO_TYPE = "AudioType";
	public static final String KEY_REPORT_TYPE = "ReportType";

	/**
	 * Returns null for a non-zip or empty draft and for any IO or parse failure, which is logged;
	 * on success it writes the audio file to disk as a side effect.
	 */
	public static MultiMethodDraftData convert(UniversalWorkflowItemId workflowItem,
			WorklistDraftData input) {
		try {
			Pair<MultiMethodDraftData, byte[]> draftData = unpack(input);
			// unpack yields null for a non-zip or empty draft
			if (draftData == null) {
				return null;
			}
			MultiMethodDraftData output = draftData.getFirst();
			// hasAudio is true when the metadata held an AudioFile key, even if the archive had no
			// audio entry.
			if (output.hasAudio()) {
				// An empty audio file has no zip entry, so it comes back as null bytes.
				byte[] wavFileArray = draftData.getSecond() != null ? draftData.getSecond() : new byte[0];
				File dstFile = output.getSoundData();
				// Overwrites any existing file of that name in the temp directory.
				Files.write(wavFileArray, dstFile);
				DebugUtilities.printTrace("Draft audio file wrote on disk["
						+ dstFile.getAbsolutePath() + "] for: " + workflowItem);
			}
			else {
				DebugUtilities.printTrace("Draft audio file has no audio file("
						+ workflowItem + ")");
			}
			return output;
		} catch (IOException e) {
			DebugUtilities.printException("Unable to convert from draft archive to MultiMethodDraftData("
					+ workflowItem + ")", e);
		} catch (ParseException e) {
			DebugUtilities.printException("Unable to convert from draft archive to MultiMethodDraftData("
					+ workflowItem + ")", e);
		}
		return null;
	}

	/**
	 * get rebuilds the archive from the audio file on every call, and cleanup deletes that file,
	 * so get must not be called after cleanup for a draft with audio.
	 */
	public static Supplier createDraftDataSupplier(final MultiMethodDraftData draftData) {
		return new Supplier() {
			public WorklistDraftData get() throws IOException {
				return MultiMethodDraftDataUtils.convert(draftData);
			}

			public void cleanup() {
				if ((draftData.hasAudio()) && (draftData.getSoundData().exists())) {
					boolean result = draftData.getSoundData().delete();
					DebugUtilities.printTrace("Delete tmp draft audio file("
							+ draftData.getSoundData().getAbsolutePath() + ") success=" + result);
				}
			}
		};
	}

	public static WorklistDraftData convert(MultiMethodDraftData draftData)
			throws IOException {
		byte[] archiveFile = createDraftZipBytes(ZIP_ENTRY_AUDIO_FILENAME,
				ZIP_ENTRY_METADATA_FILENAME, getAudioBytes(draftData), getMetadata(draftData));
		// This content type must match the case-insensitive check in unpack for the archive to be
		// read back.
		return new WorklistDraftData("archive/zip", archiveFile);
	}

	public static Pair<MultiMethodDraftData, byte[]> unpack(WorklistDraftData input)
			throws IOException, ParseException {
		// Any other content type yields null rather than an exception.
		if (!"archive/zip".equalsIgnoreCase(input.getContentType())) {
			return null;
		}
		byte[] fileContent = input.getContent();
		if (ArrayUtils.isEmpty(fileContent)) {
			return null;
		}
		Map files = decompressZipFileBytes(fileContent);
		MultiMethodDraftData draft = restoreDraftData(files);
		// The second element is null when the archive has no audio entry, including when the audio
		// was empty and createZipFileBytes skipped it.
		return new Pair(draft, files.get(ZIP_ENTRY_AUDIO_FILENAME));
	}

	/**
	 * The three type keys are always written and require non-null enums; template id, report text
	 * and audio file name are added only when present, and only the file's name is stored, not its
	 * path.
	 */
	public static ImmutableMap getMetadata(MultiMethodDraftData draftData)
	{
		ImmutableMap.Builder builder = ImmutableMap.builder();
		builder.put(KEY_DRAFT_TYPE, draftData.getDraftType().toString());
		builder.put(KEY_AUDIO_TYPE, draftData.getAudioType().toString());
		builder.put(KEY_REPORT_TYPE, draftData.getReportType().toString());
		if (draftData.hasTemplateId()) {
			builder.put(KEY_TEMPLATE_ID, draftData.getTemplateIdentifier());
		}
		if (draftData.hasReportText()) {
			builder.put(KEY_REPORT_CONTENT, draftData.getReportText());
		}
		if (draftData.hasAudio()) {
			builder.put(KEY_AUDIO_FILE, draftData.getSoundData().getName());
		}
		return builder.build();
	}

	private static byte[] getAudioBytes(MultiMethodDraftData draftData) throws IOException {
		// Null without audio; createDraftZipBytes then writes no audio entry.
		return draftData.hasAudio() ? Files.toByteArray(draftData.getSoundData()) : null;
	}

	public static byte[] createDraftZipBytes(String audioFileName, String metadataFileName,
			byte[] audio, Map metadatas) throws IOException {
		Map map = Maps.newHashMap();
		map.put(metadataFileName, createPropertiesFileBytes(metadatas));
		// A zero-length audio array is left out, so reading it back gives null bytes, which
		// convert turns into an empty file.
		if (!ArrayUtils.isEmpty(audio)) {
			map.put(audioFileName, audio);
		}
		return createZipFileBytes(map);
	}

	public static ImmutableMap createMetaData(byte[] metadataBytes)
			throws IOException {
		Properties properties = new Properties();
		properties.load(new ByteArrayInputStream(metadataBytes));
		// Properties.load yields string keys and values, which restoreDraftData casts to String.
		return ImmutableMap.copyOf(properties);
	}

	public static byte[] createPropertiesFileBytes(Map map) throws IOException {
		Properties properties = new Properties();
		properties.putAll(map);
		ByteArrayOutputStream outPut = new ByteArrayOutputStream();
		// With a null comment, store still writes a date comment line before the escaped key=value
		// lines.
		properties.store(outPut, null);
		return outPut.toByteArray();
	}

	/**
	 * Entries with null or empty values are skipped; entry order follows the HashMap's iteration
	 * order.
	 */
	public static byte[] createZipFileBytes(Map map) throws IOException {
		ByteArrayOutputStream outPutStream = new ByteArrayOutputStream();
		ZipOutputStream oos = new ZipOutputStream(outPutStream);
		for (Object key : map.keySet()) {
			byte[] value = (byte[]) map.get(key);
			if (ArrayUtils.isEmpty(value)) {
				continue;
			}
			oos.putNextEntry(new ZipEntry((String) key));
			oos.write(value);
		}

		// Closing finishes the last entry and writes the zip directory, so the bytes are complete
		// only after this call.
		oos.close();
		return outPutStream.toByteArray();
	}

	public static ImmutableMap decompressZipFileBytes(byte[] zipFileBytes)
			throws IOException {
		ImmutableMap.Builder resultMap = ImmutableMap.builder();

		ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zipFileBytes));

		ZipEntry zipEntry = null;
		// Directory entries are skipped; two file entries with the same name make build throw
		// IllegalArgumentException.
		while ((zipEntry = zis.getNextEntry()) != null) {
			String entryName = zipEntry.getName();
			if (zipEntry.isDirectory())
				continue;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			int c = 0;
			// Reads the current entry byte by byte until read returns -1 at the entry's end.
			while ((c = zis.read()) != -1) {
				outputStream.write(c);
			}
			outputStream.close();
			resultMap.put(entryName, outputStream.toByteArray());
		}
		zis.close();

		return resultMap.build();
	}

	public static MultiMethodDraftData restoreDraftData(Map files)
			throws IOException, ParseException {
		// An archive with no metadata entry cannot be restored and fails with ParseException.
		if (!files.keySet().contains(ZIP_ENTRY_METADATA_FILENAME)) {
			throw new ParseException("There is no file[metadata] in the archive file", 0);
		}
		Map metadata = createMetaData((byte[]) files.get(ZIP_ENTRY_METADATA_FILENAME));

		// A missing key gives null here, and lookup(null) throws ParseException, so all three type
		// keys are required.
		MultiMethodDraftData.DraftType draftType = MultiMethodDraftData.DraftType.lookup((String) metadata
				.get(KEY_DRAFT_TYPE));
		MultiMethodDraftData.AudioType audioType = MultiMethodDraftData.AudioType.lookup((String) metadata
				.get(KEY_AUDIO_TYPE));
		MultiMethodDraftData.ReportType reportType = MultiMethodDraftData.ReportType.lookup((String) metadata
				.get(KEY_REPORT_TYPE));
		String templateId = (String) metadata.get(KEY_TEMPLATE_ID);
		String reportContent = (String) metadata.get(KEY_REPORT_CONTENT);

		File audioFile = null;
		if (metadata.containsKey(KEY_AUDIO_FILE)) {
			// The stored name is resolved against the temp directory, so "rec.wav" becomes
			// <tmpdir>/rec.wav.
			File tmpDir = new File(System.getProperty("java.io.tmpdir"));
			audioFile = new File(tmpDir, (String) metadata.get(KEY_AUDIO_FILE));
			// A name such as "../x" canonicalizes outside the temp directory and is rejected with
			// ParseException.
			if (!isWithinDirectory(tmpDir, audioFile)) {
				throw new ParseException("AudioFile[" + metadata.get(KEY_AUDIO_FILE)
						+ "] is not located in the temporary directory", 0);
			}
		}

		return new MultiMethodDraftData(audioFile, audioType, reportContent, reportType,
				templateId, draftType);
	}

	private static boolean isWithinDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling path from matching; with base "/tmp" the prefix
		// is "/tmp/", so "/tmp2/x" fails.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return file.getCanonicalPath().startsWith(prefix);
	}

	/**
	 * Prints TemplateId even when it is null; the audio path and the bracketed report text appear
	 * only when present.
	 */
	public static String toString(MultiMethodDraftData data)
	{
		StringBuffer text = new StringBuffer();
		text.append(KEY_TEMPLATE_ID + "=" + data.getTemplateIdentifier() + " ");
		text.append(KEY_DRAFT_TYPE + "=" + data.getDraftType() + " ");
		text.append(KEY_AUDIO_TYPE + "=" + data.getAudioType() + " ");
		text.append(KEY_REPORT_TYPE + "=" + data.getReportType() + " ");
		if (data.hasAudio()) {
			text.append(KEY_AUDIO_FILE);
			text.append("=");
			text.append(data.getSoundData().getAbsolutePath());
			text.append(" ");
		}
		if (data.hasReportText()) {
			text.append(KEY_REPORT_CONTENT);
			text.append("=[");
			text.append(data.getReportText());
			text.append("]");
		}
		return text.toString();
	}
}
