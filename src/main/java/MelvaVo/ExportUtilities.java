package MelvaVo;

import FileUtilities.FileOperations;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import StringUtilities.StringCheck;

import Viewer.Util.CDBurningUtilities;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.dicomtools.DicomDir;
import com.syrobex.lib.dicomtools.DicomObjectProvider;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.guiutilities.progress.MultiStepProgressMeter;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.tools.lib.SystemUtilities;
import com.syrobex.tools.lib.cdburning.AbstractOpticalDrive;
import com.syrobex.tools.lib.cdburning.OpticalMedia;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

/**
 * Static helpers for exporting to a folder or optical disc: folder checks, size estimates, media
 * checks and DICOMDIR reading.
 */
public class ExportUtilities {
	private static final int MAX_LABEL_LENGTH = 16;
	private static final List IGNORED_FILE_NAMES;	

	static {
		// Names are stored upper-case because they are compared against upper-cased file names, so
		// "desktop.ini" in any case is ignored.
		IGNORED_FILE_NAMES = Collections.unmodifiableList(Arrays.asList(new String[] {"DESKTOP.INI"}));
	}
	/**
	 * ensures that the specified folder exists and is readable and writable.
	 * @throws FileNotFoundException
	 */
	public static boolean prepareExportFolder(File targetFolder) throws FileNotFoundException {
		if (!targetFolder.exists()) {
			//try to create it
			if (!FileOperations.createDirectory(targetFolder)) {
				throw new FileNotFoundException("Error creating export folder.\n" + targetFolder.toString());
			}

			// A freshly created folder is still checked, since successful creation alone does not
			// prove it can be read and written.
			if (!isReadableAndWritable(targetFolder)) {
				throwIfNotWritable(targetFolder);
			}

			return true;
		}

		//else it does exist, check readable and writable
		if (!isReadableAndWritable(targetFolder)) {
			throwIfNotWritable(targetFolder);
		}

		//return true if the directory is safe to use and is empty
		File[] files = targetFolder.listFiles();
		// An existing folder holding only DESKTOP.INI counts as empty.
		return (files.length == 0 || containsOnlyIgnoredFiles(files));
	}

	/**
	 * Returns true if every given file has one of the names that are ignored.
	 */
	private static boolean containsOnlyIgnoredFiles(File[] files) {
		for(int ii=0; ii<files.length; ii++) {
			if (!IGNORED_FILE_NAMES.contains(files[ii].getName().toUpperCase())) {
				return false;
			}
		}

		return true;
	}

	private static boolean isReadableAndWritable(File directory) {
		if (FileOperations.canWriteDirectoryOSSpecific(directory) && directory.canRead()) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Always throws; callers must run isReadableAndWritable first.
	 */
	private static void throwIfNotWritable(File directory) throws FileNotFoundException {
		throw new FileNotFoundException(MessageFormat.format("Export folder\n{0}\nis not readable and writable.", new Object[] { directory }));
	}

	/**
	 * Returns null on any read failure, including a missing DICOMDIR, so callers must handle null.
	 * readDicomDirFromDrive returns an empty DicomDir instead.
	 */
	public static DicomDir readDicomDirFromFolder(File sourceDirectory) {
		File dicomDirFile = new File(sourceDirectory, "DICOMDIR");

		try {
			return DicomDir.readDicomDir(dicomDirFile);
		}
		catch (Exception e) {
			Log.exception("Error reading DICOMDIR file " + dicomDirFile.getAbsolutePath(), e);
			return null;
		}
	}



	public static void showInfoDialog(Component parent, String title, String description) {
		MultiMonitorOptionDialog.showConfirmDialog(parent, description, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
	}

	private static ProgressMeter advanceToExecutableStep(ExportProgressDialog progressDialog, MultiStepProgressMeter progressMeter, double progressFraction) {
		// set the task label
		progressDialog.setHeader("Creating MelvaVo executable.");
		progressDialog.setStatus("Please wait...");

		// advance the progress meter
		return progressMeter.advanceToNextStep(progressFraction);
	}

	/**
	 * Creates a task to export the specified control file to the specified folder; the given multi-step meter is
	 * advanced to its next step before the export starts.
	 * @return a callable export task
	 */
	public static Callable createExportTask(final ControlFile controlFile,
			final File targetFolder, final ExportProgressDialog progressDialog, final MultiStepProgressMeter stepMeter, final double progressFraction) {
		// On Linux, write() gets no meter, so the meter is advanced in fixed steps. Each pause
		// lasts progFrac × 3000 ms (0.3 gives 900 ms), adding about 5.1 s after the write
		// finishes.
		if (PlatformUtilities.isLinux()) {
			// on Linux, use ExportWriter to enable updating progress meter.			
			return new Callable() {
				public Void call() throws Exception {
					ProgressMeter meter = advanceProgress(progressDialog, stepMeter, progressFraction);
					ExportWriter writer = new ExportWriter(controlFile, targetFolder, true);		
					double progFrac = 0;

					progFrac = .1; writer.prepare(); meter.advanceMeter(progFrac);

					progFrac = .1; writer.write();
					meter.advanceMeter(progFrac);

					progFrac = .3; sleepForSeconds(progFrac);
					meter.advanceMeter(progFrac);

					progFrac = .5; sleepForSeconds(progFrac);
					meter.advanceMeter(progFrac);

					progFrac = .9; sleepForSeconds(progFrac);
					meter.advanceMeter(progFrac);
					
					progFrac = 1;
					meter.advanceMeter(progFrac);
					return null;
				}

				// An interrupt only ends the pause early; the remaining meter steps still run.
				private void sleepForSeconds(double progFrac) {
					// sleep between meter steps.	
					try {
						Thread.sleep((long) (progFrac * 3000));
					} catch (InterruptedException e) {
					}					
				}
			};			
		}
		else {
			// Other platforms hand the meter to ExportWriter.export, which reports its own
			// progress.
			return new Callable() {
				public Void call() throws Exception {
					ProgressMeter meter = advanceProgress(progressDialog, stepMeter, progressFraction);
					ExportWriter.export(controlFile, targetFolder, meter);
					return null;
				}			
			};	
		}
	}

	/**
	 * Shows the dialog on the event dispatch thread and blocks the caller until it is answered.
	 * Returns false if waiting fails.
	 */
	public static boolean askUserConfirmation(final Component parent, final String title, final String message, final String confirmOption, final boolean yesIsDefault) {
		// A one-element array carries the answer out of the anonymous Runnable, which can capture
		// only final locals.
		final boolean[] result = new boolean[1];
		Runnable runnable = new Runnable() {
			public void run() {
				result[0] = showOptionWithCancel(parent, title, message, confirmOption, yesIsDefault);
			}
		};

		// invokeAndWait cannot be called from the dispatch thread itself, so the dialog runs
		// directly there.
		if (EventQueue.isDispatchThread()) {
			//invoke it here to stay on same thread
			runnable.run();
		}
		else {
			try {
				EventQueue.invokeAndWait(runnable);
			}
			catch (Exception e) {
				Log.exception("Caught exception while waiting for user input", e);
				return false;
			}
		}

		return result[0];
	}

	/**
	 * True only when the first choice is picked; Cancel or closing the dialog gives false.
	 */
	public static boolean showOptionWithCancel(Component component, String title, String message, String option, boolean yesIsDefault) {
		String[] choices = new String[] {option, "Cancel"};
		String defaultVal = choices[0];

		// yesIsDefault only picks the icon; the default button is always the confirm option.
		int messageType = yesIsDefault ? JOptionPane.ERROR_MESSAGE : JOptionPane.QUESTION_MESSAGE;

		int userInput = MultiMonitorOptionDialog.showOptionDialog(component, message, title, 
				JOptionPane.DEFAULT_OPTION, messageType, null, choices, defaultVal);

		return (0 == userInput);
	}

	/*
	 * Patient name for a single patient, otherwise yyyyMMdd_DCM_<NumberOfPatients>P
	 */
	public final static String buildExportFolderName(List seriesCollection) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		// count unique patients
		Set countedPatientIds = new HashSet();

		for (Iterator iter = seriesCollection.iterator(); iter.hasNext();) {
			String seriesPatientId =  getPatientId(iter.next());
			if (!countedPatientIds.contains(seriesPatientId)) {
				countedPatientIds.add(seriesPatientId);
			}
		}

		// counted
		int numberOfPatients = countedPatientIds.size();

		// build folder name
		if (numberOfPatients == 1) {
			// All entries share one patient ID, so the first entry's name stands for them all.
			String name = getPatientName(seriesCollection.get(0)).trim().toUpperCase();

			// only letters, digits, and underscore
			name = name.replaceAll("[^A-Z0-9_]", "_").replaceAll("__*", "_");

			// cut leading and trailing underscores
			name = name.replaceAll("^_", "").replaceAll("_$", "");

			// limit to 16 characters
			if (name.length() > MAX_LABEL_LENGTH) {
				// e.g. an 18-character name keeps its first 16 characters.
				name = name.substring(0, MAX_LABEL_LENGTH);
			}

			return name;
		}
		else {
			// 100 or more patients are written as "M", which keeps the count to at most two
			// digits.
			String ptString = (numberOfPatients < 100) ? String.valueOf(numberOfPatients) : "M";
			return sdf.format(new Date()) + "_DCM" + "_" + ptString + "P";			
		}	
	}

	/**
	 * Accepts SeriesEntry, DataModel or SessionSeries elements; any other type throws
	 * IllegalArgumentException.
	 */
	private final static String getPatientId(Object seriesList) {
		if (seriesList instanceof SeriesEntry) {
			return ((SeriesEntry) seriesList).getPatientId();
		}
		else if (seriesList instanceof DataModel) {
			return (String) ((DataModel)seriesList).getProperty(DicomAttribute.PatientID);
		}
		else if (seriesList instanceof SessionSeries) {
			return ((SessionSeries)seriesList).getPatient().getPatientId();
		}
		throw new IllegalArgumentException("Object must be a Series or DataModel.");
	}

	private final static String getPatientName(Object seriesList) {
		if (seriesList instanceof SeriesEntry) {
			return ((SeriesEntry)seriesList).getPatientName();
		}
		else if (seriesList instanceof DataModel) {
			return (String) ((DataModel)seriesList).getProperty(DicomAttribute.PatientName);
		}
		else if (seriesList instanceof SessionSeries) {
			return ((SessionSeries)seriesList).getPatient().getPatientName();
		}
		throw new IllegalArgumentException("Object must be a Series or DataModel.");		
	}

	/**
	 * Sums the encoded sizes of the given objects; an empty set gives 0. The first failure aborts
	 * with a ViewerFailure naming the UID and carrying the cause.
	 */
	public static long calculateObjectsSize(DicomObjectProvider objProvider, Set objectUids) throws ViewerFailure {
		long size = 0;
		for (Iterator iter = objectUids.iterator(); iter.hasNext();) {
			String sopInstanceUid = (String) iter.next();
			DicomObject object = objProvider.getDicomObjectByUid(sopInstanceUid);

			Exception ex = null;
			try {
				size += JdtUtil.getDicomObjectSizeInBytes(object, 8194);
			}
			catch (IOException ioe) {
				ex = ioe;
			}
			catch (DicomException de) {
				ex = de;
			}

			if (ex != null) {
				ViewerFailure failure = new ViewerFailure("Error getting size of dicom object for sop instance uid " + sopInstanceUid);
				failure.initCause(ex);
				throw failure;
			}
		}

		return size;
	}

	public static String createInsufficientSpaceMessage(long requiredSpace, long availableSpace) {
		// Decimal megabytes: 2,500,000 bytes show as "2.5 MB". The log line formats raw bytes with
		// the same pattern, e.g. "2,500,000.0".
		double mbDenom = 1000000D;
		double requiredMB = (double) requiredSpace / mbDenom;
		double availableMB = (double) availableSpace / mbDenom;

		NumberFormat nf = new DecimalFormat("#,###.0");
		Log.warning("Not enough disk space for exporting data. Required space: " + nf.format(requiredSpace) + 
				" -- available space: " + nf.format(availableSpace));

		return MessageFormat.format("Not enough disk space to export selected series.\nRequired space: {0} MB\nAvailable space: {1} MB",
				new Object[] {nf.format(requiredMB), nf.format(availableMB)});
	}

	/**
	 * Calculates the size of a specified file or the sum of sizes of the files in
	 * a specified directory in bytes taking in account the file system block size.
	 *
	 * @param aFileOrDirectory - can be a file or a directory.
	 *
	 * @return Directory/File size in bytes
	 */
	public static long calculateDirectorySize(File aFileOrDirectory, long aSectorSizeInBytes) {
		// Rounds each file up to whole sectors: 5000 bytes with 4096-byte sectors counts as 8192,
		// and exact multiples stay unchanged. A sector size of 0 or less means raw lengths.
		// Directory entries add nothing themselves, and a directory that cannot be listed counts
		// as 0.
		long result = 0L;
		if (aFileOrDirectory.isFile()) {
			long fileSize = aFileOrDirectory.length();
			// align on size_on_disk
			if (aSectorSizeInBytes > 0) {
				result = fileSize;
				if (fileSize % aSectorSizeInBytes > 0L) {
					result = ((fileSize / aSectorSizeInBytes) + 1L) * aSectorSizeInBytes;
				}
			} else {
				result = fileSize;
			}
		}
		else {
			File[] arrFiles = aFileOrDirectory.listFiles();
			if (arrFiles != null) {
				for (int i = 0; i < arrFiles.length; i++) {
					result += calculateDirectorySize(arrFiles[i], aSectorSizeInBytes);
				}
			}
		}
		return result;
	}

	public static final long getInstallationSize() {
		long result;

		String viewerInstallationDirectory = System.getProperty("java.home");		
		Log.trace("Determined Java installation directory: " + viewerInstallationDirectory);

		File installDir = new File(viewerInstallationDirectory);
		// The installation directory is taken to be the parent of java.home.
		installDir = installDir.getParentFile();
		Log.trace("Determined MelvaVo installation directory: " + installDir.getAbsolutePath());

		// calculate the cluster size
		long clusterSize = SystemUtilities.getClusterSize(installDir.getAbsolutePath());		
		Log.trace("Cluster size: " + clusterSize);

		if (installDir.isDirectory() && installDir.exists()) {
			result = calculateDirectorySize(installDir, clusterSize);
		}
		else {
			// Thrown when that parent is not an existing directory; the cluster size has already
			// been queried by then.
			throw new IllegalStateException("Unable to determine MelvaVo installation directory.");
		}

		return result;
	}

	/**
	 * Checks whether the directory for the specified path is missing or empty.
	 * @param dirPath - full path (absolute path)
	 */
	public static final boolean isDirectoryEmptyOrMissing(String dirPath) {
		File dir = new File(dirPath);

		if (!dir.exists()) {
			return true;
		}

		String[] dirContent = dir.list();		

		if (dirContent != null && dirContent.length > 0) {
			return false;
		}

		return true;
	}

	/**
	 * An empty string means the media is acceptable; callers test it with isStringBlank. Checks
	 * run in order: not recordable, then DVD-RAM, then already holding data.
	 */
	public static final String getMediaProblem(AbstractOpticalDrive recorder, OpticalMedia format) {
		String message = "";		

		if (format == OpticalMedia.EMPTY || !format.isMediaRecordable()) {
			message = MessageFormat.format("No writable disc detected in drive {0}.", new Object[] {recorder.getName()});
		}
		else if (format.getType() == OpticalMedia.OpticalMediaType.DVD_RAM) {			
			// if DVD-RAM 
			message = MessageFormat.format("DVD-RAM is not a supported media for export. Drive: {0}.", new Object[] {recorder.getName()});
		}
		else if (!format.isBlank()) {			
			// check if the media is Blank.
			// if RW then check the mount point
			// if still not blank then report a problem

			if (format.getType().isRW()) {
				File cdDriveRoot = CDBurningUtilities.getCdromMountPoint();

				// no mount point directory: no problem to report
				if (!cdDriveRoot.exists() || !cdDriveRoot.isDirectory()) {
					return message;		
				}
			}			
			message = MessageFormat.format("The disc in drive {0} already contains data.\nMelvaVo does not support burning multi-session discs.", new Object[] {recorder.getName()});
		}

		return message;
	}

	/**
	 * @return format of suitable media, OpticalMedia.EMPTY if user dismissed prompt to insert a disc.
	 */
	public static OpticalMedia waitForAcceptableMedia(Frame view, AtomicBoolean shouldCancelBurn) {
		AbstractOpticalDrive recorder = CDBurningUtilities.getOpticalDrive();

		OpticalMedia format = recorder.getOpticalMediaInDrive();
		String reason = getMediaProblem(recorder, format);
		boolean isAcceptable = StringCheck.isStringBlank(reason);

		while (!isAcceptable && !shouldCancelBurn.get()) {			

			// eject drive
			CDBurningUtilities.ejectDrive();

			DebugUtilities.printTrace("CD/DVD is not acceptable: " + reason);	

			if (!askUserConfirmation(view, "Problem with optical media",
					MessageFormat.format("{0}\n\nPlease insert a blank, writable CD/DVD into the drive.", new Object[] {reason}), "Retry", false)) {
				DebugUtilities.printTrace("User cancelled operation to accept a CD/DVD.");
				return OpticalMedia.EMPTY;		
			}

			format = recorder.getOpticalMediaInDrive();
			reason = getMediaProblem(recorder, format);
			isAcceptable = StringCheck.isStringBlank(reason);
		}		

		return format;
	}

	/**
	 * @param exportFolder the folder from which media will be burned
	 * @param format the media being burned to
	 * @return the amount of available burn space, in bytes.
	 */
	public static long getAvailableBurnSpace(File exportFolder, OpticalMedia format) {
		long exportSpace = SystemUtilities.getFreeDiskSpace(exportFolder.getAbsolutePath());
		long burnerSpace = format.getFreeMediaSpace() - format.getSessionOverhead();
		if (burnerSpace > exportSpace) {
			DebugManager.getDefault().printTrace("export directory does not have enough space for CD/DVD burning. " + exportSpace + " bytes available to export directory vs " + burnerSpace + " bytes on " + format.getType().getType() + " disk.");
		}
		// Both limits apply: free space where the export folder lives, and free disc space less
		// the session overhead.
		return Math.min(exportSpace, burnerSpace);
	}

	public static File getDriveRoot(String burnerDriveName) {
		if (PlatformUtilities.isLinux()) {
			// On Linux the drive is looked up under /media by name; elsewhere the recorder's drive
			// letter is used.
			return new File("/media/" + burnerDriveName);
		}
		return new File(CDBurningUtilities.getRecorderDriveLetter());
	}

	public static DicomObject readDicomObject(String path) throws IOException, DicomException {
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			DicomObject dicomObject = new DicomObject();
			dicomObject.read(in, false);
			return dicomObject;
		}
		finally {
			// The stream is closed even when parsing fails.
			in.close();
		}
	}

	//read dicom dir from drive
	public static DicomDir readDicomDirFromDrive(String burnerDriveName) {
		// On Linux the file is looked up as lower-case "dicomdir". If the mount directory is
		// missing, the file stays null and the read falls into the catch.
		File directory = getDriveRoot(burnerDriveName);
		File dicomDirFile = null;

		if (PlatformUtilities.isLinux()) {
			if (directory.exists()) {
				dicomDirFile = new File(directory.getAbsolutePath() + File.separatorChar + "dicomdir");
			}
		}
		else {
			dicomDirFile = new File(CDBurningUtilities.getRecorderDriveLetter() + "DICOMDIR");
		}

		try {
			return DicomDir.readDicomDir(dicomDirFile);
		}
		catch (Exception e) {
			DebugUtilities.printException("Failed to read dicom dir.", e);
			// On failure this returns an empty DicomDir for the same file rather than null.
			return new DicomDir(dicomDirFile);
		}
	}

	/**
	 * Sets the task labels and advances the given multi-step progress meter to its next step.
	 * @param progressDialog 
	 * @param progressMeter 
	 * @param progressFraction passed on to the next step of the progress meter.
	 * @return the progress meter of the next step.
	 */
	public static ProgressMeter advanceProgress(ExportProgressDialog progressDialog, MultiStepProgressMeter progressMeter, double progressFraction) {
		return advanceToExecutableStep(progressDialog, progressMeter, progressFraction);
	}
}
