/*
 * Collects the application's log and diagnostic files for export, deletes older rotated logs, and
 * writes the user preferences to a temp file that the collection then picks up. collectLogFiles
 * names fixed files in the JVM temp directory. It then adds search specs for rotated CViewer logs,
 * DICOM SCP logs, JVM crash logs and any extra paths from DebugConfig. gatherLogFiles fills a
 * bounded, ordered set from these sources. Cleanup passes a retention count for rotated and crash
 * logs to ListFiles and can run on a background thread.
 */
package MelvaVo;

import DataStructures.BoundedSet;

import FileUtilities.ListFiles;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrobex.tools.lib.concurrent.CallableUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LogFileUtils {

	/**
	 * Matches only timestamped names, either 14 digits or 8 and 6 digits joined by an underscore,
	 * so the plain CViewer.log never matches here and is gathered only as a primary file.
	 */
	public static final String CVIEWER_LOG_PATTERN = "^CViewer_\\d{14}\\.log$|^CViewer_\\d{8}_\\d{6}\\.log$";
	public static final String JVM_CRASH_LOG_PATTERN = "^hs_err_pid.*\\.log$";
	public static final int CVIEWER_LOG_RETENTION = 4;
	public static final int CRASH_LOG_RETENTION = 4;
	public static final String DICOM_SCP_LOG_PATTERN = "^WrapperDicomScp\\.log$|^DicomScp.*\\.log$";
	public static final String CVIEWER_LOG_FILE_NAME = "CViewer.log";
	public static final String CONTROL_LOG_FILE_NAME = "MelvaVoControl.log";
	public static final String COM32_LOG_FILE_NAME = "Com32Server.log";
	public static final String MMODAL_LOG_FILE_NAME = "MModalCapture.log";
	public static final String START_LOG_FILE_NAME = "StartMelvaVo.log";
	public static final String USER_PREFS_FILE_NAME = "CViewer_UserPrefs.xml";
	private static final String MATCH_ANY_REGEX = ".*";
	private static final String WILDCARD = "*";
	/**
	 * Caps one gathering; primary files take slots first, so search results only fill what is
	 * left.
	 */
	private static final int MAX_LOG_FILES = 30;

	public static List getLogFiles() {
		return collectLogFiles(getTempDirectory(), AppPaths.getBaseDirectory());
	}

	/**
	 * The order here sets priority: the six primary files, then temp-dir CViewer logs, DICOM SCP
	 * logs, crash logs under workingDir/CViewer, and last the DebugConfig extras, each search
	 * asked only for the capacity left by the sources before it.
	 */
	public static List collectLogFiles(String tempDir, File workingDir) {
		List<File> primaryFiles = Lists.newArrayList(new File(tempDir, CVIEWER_LOG_FILE_NAME), new File(tempDir, CONTROL_LOG_FILE_NAME),
				new File(tempDir, COM32_LOG_FILE_NAME), new File(tempDir, MMODAL_LOG_FILE_NAME), new File(tempDir, START_LOG_FILE_NAME),
				new File(tempDir, USER_PREFS_FILE_NAME));
		List additionalSearchSpecs = Lists.newArrayList(
				SearchSpec.create(tempDir, CVIEWER_LOG_PATTERN),
				SearchSpec.create(AppPaths.getDicomScpLogDirectory(), DICOM_SCP_LOG_PATTERN),
				SearchSpec.create(new File(workingDir, "CViewer"), JVM_CRASH_LOG_PATTERN)
		);
		additionalSearchSpecs.addAll(getExtraSearchSpecs());

		// Passed so gatherLogFiles can move the live log to the end of the result.
		File currentLogFile = new File(tempDir, CVIEWER_LOG_FILE_NAME);
		return gatherLogFiles(MAX_LOG_FILES, primaryFiles, additionalSearchSpecs, currentLogFile);
	}

	public static File findMostRecentLogFile() {
		String tempDir = getTempDirectory();
		Log.trace("Looking in " + tempDir + " for old log files ");

		File logDir = new File(tempDir);
		if (!logDir.exists()) {
			return null;
		}
		// The first entry of this listing is returned, or null when the temp directory is missing
		// or holds no timestamped CViewer log.
		File[] cviewerLogFiles = ListFiles.listDateSortedFiles(logDir, CVIEWER_LOG_PATTERN, false);
		if (cviewerLogFiles.length == 0) {
			return null;
		} else {
			return cviewerLogFiles[0];
		}
	}

	/**
	 * Returns at once; cleanUpLogs runs on the shared thread cache, so an exception thrown there
	 * does not reach the caller.
	 */
	public static void cleanUpLogsAsync() {
		CallableUtilities.getUnderlyingThreadCache().execute(new Runnable() {
			@Override
			public void run() {
				cleanUpLogs();
			}
		});
	}

	private static void cleanUpOldLogFiles() {
		File cvDir = new File(getTempDirectory());
		if (cvDir.exists()) {
			Log.trace("Cleaning old CViewer log files from " + cvDir);
			// This step is skipped when the temp directory does not exist, while the crash log
			// step below always runs; each step passes a retention count of 4.
			ListFiles.cleanUpOldFiles(cvDir, CVIEWER_LOG_PATTERN, CVIEWER_LOG_RETENTION);
		}
		File crashLogDir = AppPaths.getCrashLogDirectory();
		Log.trace("Cleaning old JVM crash log files from " + crashLogDir);
		ListFiles.cleanUpOldFiles(crashLogDir, JVM_CRASH_LOG_PATTERN, CRASH_LOG_RETENTION);
	}

	/**
	 * Builds one SearchSpec per path in DebugConfig's additional files; a path that
	 * SearchSpec.parse rejects is logged and skipped instead of stopping the rest, so an empty or
	 * wholly invalid config gives an empty list.
	 */
	public static List getExtraSearchSpecs() {
		Set<String> additionalPaths = DebugConfig.createDefault().getAdditionalFiles();
		List<SearchSpec> additionalSpecs = Lists.newArrayList();
		for (String path : additionalPaths) {
			try {
				additionalSpecs.add(SearchSpec.parse(path));
			} catch (InvalidSearchSpecException e) {
				Log.warning("LogFileUtils: skipping invalid match path: "+path);
			}
		}
		return additionalSpecs;
	}

	public static List gatherLogFiles(int maxCount, Collection primaryFiles, Collection searchSpecs, File currentLogFile) {
		Log.trace("LogFileUtils: Gathering Log Files, max number of files = " + maxCount);

		// The linked set keeps insertion order, so earlier sources stay ahead of later ones, and
		// it does not add a File equal to one already gathered.
		BoundedSet<File> ret = new BoundedSet<File>(Sets.<File> newLinkedHashSet(), maxCount);

		Iterator<File> iter = primaryFiles.iterator();
		while (iter.hasNext()) {
			File file = iter.next();
			addLogFile(ret, file);
			
		}
		for (Iterator<SearchSpec> itr1 = searchSpecs.iterator(); itr1.hasNext();) {
			SearchSpec searchSpec = itr1.next();

			// A spec without a wildcard still returns its literal path, so addLogFile is what
			// rejects anything missing, not a regular file, or beyond capacity.
			List<File> searchResults = searchSpec.findFiles(ret.availableCapacity());

			for (File currentFile : searchResults) {
				addLogFile(ret, currentFile);
				
			}
		}
		// Moves the current log file to the end of the gathered files
		if(ret.remove(currentLogFile)){
			// Only a file that was already gathered is re-added, so a current log that was never
			// collected stays absent.
			ret.add(currentLogFile);
		}
		// Returns an immutable copy, so callers cannot change the order or contents.
		return ImmutableList.copyOf(ret);
	}

	/**
	 * Returns true only when the file exists, is a regular file, the set has room and the add
	 * succeeds; each rejection is traced with its reason.
	 */
	private static boolean addLogFile(BoundedSet<File> ret, File file) {
		if (!file.exists()) {
			Log.trace("LogFileUtils: Skipped: " + file + " since it does not exist.");
		} else if (!file.isFile()) {
			Log.trace("LogFileUtils: Skipped: " + file + " since it is not a file.");
		} else if (ret.isFull()) {
			Log.trace("LogFileUtils: Skipped: " + file + " since the max number of files has " + "already been gathered");
		} else {
			
			return ret.add(file);
		}
		return false;
	}

	public static void dumpUserPreferences(DisplaySettings userPreferences) {
		File userPrefsTempFile = new File(getTempDirectory(), USER_PREFS_FILE_NAME);
		FileOutputStream outStream = null;

		Log.trace("Dumping User Preferences to " + userPrefsTempFile.getPath());
		try {
			// Deleting and recreating gives a fresh file for each dump; deleteOnExit then removes
			// it when the JVM exits normally.
			userPrefsTempFile.delete();
			userPrefsTempFile.createNewFile();
			userPrefsTempFile.deleteOnExit();
			outStream = new FileOutputStream(userPrefsTempFile);
			userPreferences.writeTo(true, outStream);
			Log.trace("Dumped User Preferences to " + userPrefsTempFile.getPath());
		} catch (IOException e) {
			// Failure is only logged and the method does not throw, so the caller learns nothing
			// of a missing dump.
			Log.warning("Could not dump User Preferences to " + userPrefsTempFile.getPath() + ". Reason: " + e.getMessage());
		} finally {
			// Close errors are ignored; the write has already succeeded or failed by this point.
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	
	/**
	 * Reads the java.io.tmpdir property on every call, which both gathering and cleanup rely on.
	 */
	private static String getTempDirectory() {
		return System.getProperty("java.io.tmpdir");
	}

	public static void cleanUpLogs() {
		cleanUpOldLogFiles();
	}
}
