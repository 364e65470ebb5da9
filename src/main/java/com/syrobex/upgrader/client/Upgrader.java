package com.syrobex.upgrader.client;

import static com.syrobex.lib.logging.DebugUtilities.printTrace;
import static com.syrobex.lib.logging.DebugUtilities.printWarning;

import FileUtilities.FileOperations;

import com.syrobex.lib.guiutilities.progress.MultiStepProgressMeter;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.upgrader.client.exception.FileProviderException;
import com.syrobex.upgrader.client.exception.InsufficientSpaceException;
import com.syrobex.upgrader.client.exception.UnableToDeleteException;
import com.syrobex.upgrader.client.exception.UnableToWriteException;
import com.syrobex.upgrader.client.exception.UpgradeAbortedException;
import com.syrobex.upgrader.client.exception.UpgradeCancelledException;
import com.syrobex.upgrader.client.exception.UpgraderException;
import com.syrobex.upgrader.client.manifest.UpgraderManifest;
import com.syrobex.upgrader.client.manifest.UpgraderManifestEntry;
import com.syrobex.upgrader.client.progress.UpgraderMultiStepProgressMeter;
import com.syrobex.upgrader.client.progress.UpgraderProgress;
import com.syrobex.upgrader.client.progress.UpgraderProgressHelper;
import com.syrobex.upgrader.lib.UpgraderComponentVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Drives a single upgrade of one component: fetch the target manifest, diff it against the
 * installed manifest, download, install, uninstall, then replace the installed manifest. An
 * instance can run only one upgrade; a second call to upgrade throws.
 */
public class Upgrader
{

	/**
	 * The part of the manifest comparison that will be spent on that step of
	 * the upgrade. This is an estimate since manifest compare depends on the
	 * number of entries etc.
	 */
	private static final double COMPARE_MANIFEST_MULTI_STEP_RATION = 0.1;

	/**
	 * The installed manifest is moved to this suffix before installing. Its presence with no
	 * installed manifest means a previous run died after the point of no return and must be
	 * resumed.
	 */
	private static final String INSTALLED_MANIFEST_BACKUP_EXTENSION = ".old";

	private final FileProvider mFileProvider;
	private final FileHandlerFactory mFileHandlerFactory;

	/**
	 * Held for the whole upgrade, so two upgrades that share this lock run one after another,
	 * never interleaved.
	 */
	private static final Object mUpgradeExclusionLock = new Object();

	/**
	 * Volatile because cancel() is called from another thread than the one running the upgrade.
	 */
	private volatile boolean mCancelled = false;

	private UpgraderMultiStepProgressMeter mMultiStepProgress;

	/**
	 * The point of no return, once this is reached we could have a possible
	 * upgrade, unfortunately we can not avoid changing files installed (that
	 * are then referred to in our backup manifest) but not installed to the
	 * target version. Upgrading such a corrupted file to an older version may
	 * cause problems.
	 */
	private volatile boolean mPointOfNoReturnReached = false;

	private volatile boolean mInited = false;

	/**
	 * Passed to the file provider so downloads can stop early; checkCancelled throws
	 * UpgradeCancelledException, which unwinds the upgrade.
	 */
	private UpgradeCancelProvider mCancelProvider;

	public Upgrader(final FileProvider fileProvider)
	{
		mFileProvider = fileProvider;
		mCancelProvider = new UpgradeCancelProvider()
		{
			@Override
			public boolean isCancelled()
			{
				return Upgrader.this.isCancelled();
			}

			@Override
			public void checkCancelled() throws UpgradeCancelledException
			{
				if (isCancelled())
				{
					throw new UpgradeCancelledException();
				}
			}
		};
		mFileProvider.setCancelProvider(mCancelProvider);

		mFileHandlerFactory = buildFileHandlerFactory();
	}

	/**
	 * Failures are swallowed only for a safe upgrade (compatible version, point of no return not
	 * reached); otherwise they propagate. A swallowed cancellation is not logged.
	 */
	public void upgrade(final Upgradable upgradable, final UpgraderProgress progress) throws UpgraderException
	{
		if (mInited)
		{
			throw new IllegalStateException("Upgrader should only be used once");
		}
		// Set before taking the lock, so a second call fails at once even while the first is still
		// waiting.
		mInited = true;

		progress.setStatus("Waiting for previous upgrade to finish.");

		synchronized (mUpgradeExclusionLock)
		{
			// A cancel issued while waiting for the lock is honoured here, before any work starts.
			if (isCancelled())
			{
				throw new UpgradeCancelledException();
			}

			try
			{
				doTheUpgrade(upgradable, progress);
			}
			catch (UpgraderException e)
			{
				// isSafeUpgrade reads the installed manifest from disk again, so after step 5
				// moved it to the backup it returns false.
				if (!isSafeUpgrade(upgradable))
				{
					throw e;
				}

				if (!(e instanceof UpgradeCancelledException))
				{
					DebugUtilities.printException("The upgrader failed on a safe-upgrade, this means the component "
												  + upgradable.getComponentName() + " will continue to function with its "
												  + "previous version.", e);
				}

			}
		}
	}

	/**
	 * A safe upgrade is an upgrade that will not cause any mess, in any steps
	 * of the upgrade if the upgrader was killed the state of the component will
	 * remain either between minor versions, current version compared in the
	 * installed manifest, or updated version with any missing files installed.
	 */
	public boolean isSafeUpgrade(final Upgradable upgradable) throws UpgraderException
	{
		return isMinorUpgrade(upgradable) && !mPointOfNoReturnReached;
	}

	public void cancel()
	{
		mCancelled = true;
		setProgressStatus("Cancelling upgrade...");
	}

	private boolean isCancelled()
	{
		return mCancelled;
	}

	private void doTheUpgrade(final Upgradable upgradable, final UpgraderProgress progress) throws UpgraderException
	{
		final File targetManifestFile = retrieveTargetManifestFile(upgradable);
		final UpgraderManifest targetManifest = getTargetManifest(targetManifestFile);
		UpgraderManifest installedManifest = getInstalledManifest(upgradable);
		UpgraderManifest safeInstalledManifest = null;
		// No installed manifest: a previous run moved it to the backup and died. The backup stands
		// in as the installed state, and the upgrade is treated as past the point of no return, so
		// failures now propagate.
		if (null == installedManifest)
		{
			// Get safe manifest and assume installed..
			safeInstalledManifest = getInstalledManifestBackup(upgradable);
			// Upgrader died in the middle of the last upgrade, it needs to
			// finish it.
			installedManifest = safeInstalledManifest;
			mPointOfNoReturnReached = true; // It was reached in a previous run
											// of the upgrader.
		}
		final String currentVersion = getVersionFromManifest(targetManifest);
		final String installedVersion = getVersionFromManifest(installedManifest);

		// Returns false when the installed version is compatible with and newer than the target;
		// then nothing, not even the manifest, is touched.
		if (!checkIfUpgradable(upgradable, installedManifest, safeInstalledManifest, targetManifest))
		{
			return;
		}

		// Created only here, so status updates before this point (including from cancel) are
		// dropped by setProgressStatus.
		mMultiStepProgress = new UpgraderMultiStepProgressMeter(progress);

		printTrace("Upgrading: " + upgradable + ", root: " + upgradable.getRoot().getAbsolutePath());
		setProgressStatus("Starting upgrade...");

		//Step 1. Upgrader needs to decide the smallest set of files
		//that are needed to upgrade the software to target version..
		//--------------------------------------------------------------
		mMultiStepProgress.advanceToNextStep(COMPARE_MANIFEST_MULTI_STEP_RATION);
		final UpgraderDiff diff = compareManifests(upgradable, installedManifest, targetManifest);

		if (emptyDiff(diff))
		{
			printTrace(" The installed version of " + upgradable.getComponentName() + "(" + installedVersion + ")"
					   + " does not have any different files from the available upgrade version ("
					   + currentVersion + ")");
			printTrace("Upgrading: " + upgradable + " all files are installed and up to date. "
					   + "Nothing will be done.");
		}
		else
		{

			final String logMessage = upgradable.getComponentName() + " requires at least version "
									  + upgradable.getComponentVersion().getVersionString() + ". Beginning upgrade"
									  + " from installed version: " + installedVersion + " to"
									  + " available version: " + currentVersion;
			printTrace(logMessage);

			printTrace("Upgrading: " + upgradable + ", diff: " + diff.getFilesToAdd().size() + " files to add, "
					   + diff.getFilesToDelete().size() + " files to delete.");

			setProgressStatus("Checking installed files...");
			//Step 2. Upgrader shall check if the necessary files exist on the
			//target and skip downloading them (deletes will be done at the end).
			//--------------------------------------------------------------

			final List hashList = trimAlreadyInstalledFiles(upgradable, diff.getFilesToAdd());

			printTrace("Upgrading: " + upgradable + ", diff: " + hashList.size()
					   + " files to add after checking for already installed files.");

			//Step 3. Upgrader needs to check that there is enough space and that all
			//installation directories are accessible
			//--------------------------------------------------------------
			checkUpgradability(upgradable, diff);

			printTrace("Upgrading: " + upgradable + " check for upgradability passed, Downloading files.");

			//Step 4. The Upgrader downloads the files using FileProvider
			//--------------------------------------------------------------
			final UpgraderProgressHelper progressHelper =
					new UpgraderProgressHelper(diff, mMultiStepProgress, 0.8);
			setProgressStatus("Downloading...");
			mFileProvider.download(hashList, progressHelper.progressForDownload());
			printTrace("Upgrading: " + upgradable + " download done, installing new files.");
			// From here on files on disk may already differ from the installed manifest, so a
			// failure is no longer safe to ignore. The cancel check right after still stops before
			// any file is installed.
			mPointOfNoReturnReached = true; // The point of no return is reached when the download is complete and
											// installation begins.
			mCancelProvider.checkCancelled();

			//Step 5. Back up the installed manifest.
			//--------------------------------------------------------------
			if (null == safeInstalledManifest)
			{
				//Only back-up the installed manifest if we have not done so yet, this could have happened if the 
				//upgrader was killed while installing.
				backupInstalledManifest(upgradable);
			}

			//Step 6. Copy remaining files to output path with exception
			//handling after each file
			//--------------------------------------------------------------
			installEntries(upgradable, hashList, progressHelper.progressForInstall());

			printTrace("Upgrading: " + upgradable + " uninstalling " + diff.getFilesToDelete().size() + " old files.");
			//Step 7. Uninstall any files superseded from the previous
			//installation but without overwriting user files..
			//--------------------------------------------------------------
			uninstallEntries(upgradable, diff.getFilesToDelete(), progressHelper.progressForDelete());

			printTrace("Upgrading: " + upgradable + " done updating installed manifest.");
		}

		//Step 9. Update dest manifest to reflect the files
		//from the upgrader
		//--------------------------------------------------------------
		updateInstalledManifest(upgradable, targetManifestFile);

		//Step 10. Clean cache in background..
		//--------------------------------------------------------------
		cleanCacheInBackground();

		printTrace("The upgrade of " + upgradable.getComponentName() + " was completed successfully.");
		setProgressStatus("Done.");
		mMultiStepProgress.finished();
	}

	private String getVersionFromManifest(final UpgraderManifest manifest)
	{
		if (null == manifest)
		{
			return "N/A";
		}
		return manifest.getHeader().getComponentVersion().getVersionString();
	}

	private void setProgressStatus(final String status)
	{
		if (mMultiStepProgress != null)
		{
			mMultiStepProgress.setStatus(status);
		}
	}

	public File retrieveTargetManifestFile(final Upgradable upgradable) throws UpgraderException
	{
		//Step 1. Get the manifest file from the repository
		//--------------------------------------------------------------
		return mFileProvider.getTargetManifest(upgradable.getComponentName(),
											   upgradable.getComponentVersion().getVersionString());
	}

	public UpgraderManifest getTargetManifest(final File targetManifestFile) throws UpgraderException
	{

		return readManifest(targetManifestFile);
	}

	public UpgraderManifest getInstalledManifest(final Upgradable upgradable) throws UpgraderException
	{
		return readManifest(upgradable.getInstalledManifestFile());
	}

	public UpgraderManifest getInstalledManifestBackup(final Upgradable upgradable) throws UpgraderException
	{
		return readManifest(new File(upgradable.getInstalledManifestFile().getAbsolutePath()
									 + INSTALLED_MANIFEST_BACKUP_EXTENSION));
	}

	/**
	 * Throws when no target manifest exists, or when neither an installed manifest nor its backup
	 * exists.
	 */
	public boolean checkIfUpgradable(final Upgradable upgradable,
									 final UpgraderManifest installedManifest,
									 final UpgraderManifest installedBackupManifest,
									 final UpgraderManifest targetManifest)
			throws UpgraderException
	{

		if (targetManifest == null)
		{
			throw new UpgraderException("Target manifest was not available for version ["
										+ upgradable.getComponentVersion().getVersionString()
										+ "] or higher. The upgrade will not proceed.");
		}
		else if (null == installedManifest)
		{
			if (null != installedBackupManifest)
			{
				DebugUtilities.printWarning("Found backed up installed manifest, will try to restart upgrade");
				return true;
			}
			throw new UpgraderException("Multi-Method reporting was never installed, please install it "
										+ "using the standalone installer");
		}

		//---------------------------------------------------------
		final UpgraderComponentVersion installedVersion = installedManifest.getHeader().getComponentVersion();
		final UpgraderComponentVersion targetVersion = targetManifest.getHeader().getComponentVersion();

		// Both conditions are needed: an incompatible (other major) installed version is always
		// upgraded, even if newer.
		if (installedVersion.isCompatible(targetVersion) && installedVersion.isNewer(targetVersion))
		{
			printTrace("The installed version is newer than or equals the target major version"
					   + " ( found target: [" + targetVersion.getVersionString() + "]"
					   + " and installed: [" + installedVersion.getVersionString() + "] )."
					   + " The upgrade will not proceed.");
			return false;
		}

		return true;
	}

	/**
	 * Whether the upgrade would change only the minor version of the
	 * installed software.
	 * 
	 * @return false if no manifest is installed, otherwise whether the installed version is
	 *         compatible with the required version.
	 */
	private boolean isMinorUpgrade(final Upgradable upgradable) throws UpgraderException
	{
		final UpgraderManifest installedManifest = getInstalledManifest(upgradable);
		if (null == installedManifest)
		{
			return false;
		}
		return installedManifest.getHeader().getComponentVersion().isCompatible(upgradable.getComponentVersion());
	}

	public FileHandlerFactory buildFileHandlerFactory()
	{
		return new FileHandlerFactory();
	}

	public void updateInstalledManifest(final Upgradable upgradable, final File targetManifestFile) throws UpgraderException
	{
		mCancelProvider.checkCancelled();

		try
		{
			//Copy target to tmp and then rename to installed
			final File tmpFile = new File(upgradable.getInstalledManifestFile().getAbsolutePath() + ".tmp");
			FileOperations.copyFile(targetManifestFile, tmpFile);
			FileOperations.moveFile(tmpFile, upgradable.getInstalledManifestFile());

			// The backup is deleted only after the new manifest is in place; if it were removed
			// first, a crash would leave no manifest at all and the component would look never
			// installed.
			final File backupFile = new File(upgradable.getInstalledManifestFile().getAbsolutePath()
											 + INSTALLED_MANIFEST_BACKUP_EXTENSION);
			if (backupFile.exists())
			{
				backupFile.delete();
			}
		}
		catch (IOException e)
		{
			throw new UpgraderException("Could not copy target manifest to installed manifest.", e);
		}
	}

	public void backupInstalledManifest(final Upgradable upgradable) throws UpgraderException
	{
		mCancelProvider.checkCancelled();

		try
		{
			final File backupFile = new File(upgradable.getInstalledManifestFile().getAbsolutePath()
											 + INSTALLED_MANIFEST_BACKUP_EXTENSION);

			// Moved, not copied: the missing installed manifest is the signal for the resume path
			// in doTheUpgrade.
			FileOperations.moveFile(upgradable.getInstalledManifestFile(), backupFile);
		}
		catch (IOException e)
		{
			throw new UpgraderException("Failed to backup current installed manifest: ["
										+ upgradable.getInstalledManifestFile().getAbsolutePath() + "]", e);
		}
	}

	public void checkRoot(final Upgradable upgradable) throws UnableToWriteException
	{
		if (!canWrite(upgradable.getRoot()))
		{
			throw new UnableToWriteException("Cannot write to upgrade root: " + upgradable.getRoot().getAbsolutePath());
		}
	}

	public boolean canWrite(final File file)
	{
		if (file == null)
		{
			return false;
		}
		return file.canWrite();
	}

	/**
	 * Checks writability of the file itself; a file that does not exist reports false and aborts
	 * the upgrade.
	 */
	public boolean canDelete(final File file)
	{
		return file.canWrite();
	}

	/**
	 * Measures the partition of the working directory, not the upgrade root.
	 */
	public long getFreeSpace()
	{
		final File currentDir = new File(".");
		printTrace("Current directory has " + currentDir.getFreeSpace() + " free bytes");
		return currentDir.getFreeSpace();
	}

	/**
	 * @return The entries to add and the entries to delete.
	 */
	public UpgraderDiff compareManifests(final Upgradable upgradable, final UpgraderManifest installedManifest,
										 final UpgraderManifest targetManifest)
			throws UpgraderException
	{
		// Mutates the passed manifest, so entries whose files were deleted by hand get reinstalled
		// by the diff.
		removeNonExistentFile(installedManifest, upgradable.getRoot());

		return UpgraderUtils.compareManifests(installedManifest, targetManifest);
	}

	public void cleanCacheInBackground() throws UpgraderException
	{
		mCancelProvider.checkCancelled();

		CallableUtilities.execute(new Callable()
		{
			@Override
			public Object call() throws Exception
			{
				mFileProvider.cleanCache();

				return null;
			}
		}, CallableUtilities.getUnderlyingThreadCache());
	}

	/**
	 * Returns null for a null or missing file; callers treat null as "no manifest". Only a read
	 * failure throws.
	 */
	private UpgraderManifest readManifest(final File file) throws UpgraderException
	{
		if (null == file)
		{
			return null;
		}

		if (false == file.exists())
		{
			DebugUtilities.printWarning("Manifest file [" + file.getAbsolutePath() + "] does not exist.");
			return null;
		}

		try
		{
			final FileInputStream in = new FileInputStream(file);
			try
			{
				final UpgraderManifest manifest = UpgraderManifest.read(in);
				return manifest;
			}
			finally
			{
				in.close();
			}
		}
		catch (final IOException e)
		{
			throw new UpgraderException("Could not read manifest file: " + file, e);
		}
	}

	/**
	 * Each file advances the meter by its share of the total size, e.g. sizes 30 and 70 give 0.3
	 * and 0.7. A total of 0 makes every fraction NaN.
	 */
	public void uninstallEntries(final Upgradable upgradable, final List filesToDelete, final UpgraderProgress progress)
			throws UpgraderException
	{
		long totalSize = 0;
		for (Iterator it = filesToDelete.iterator(); it.hasNext();)
		{
			final UpgraderManifestEntry fileToBeDeleted = (UpgraderManifestEntry)it.next();
			totalSize += fileToBeDeleted.getSize();
		}

		for (Iterator it = filesToDelete.iterator(); it.hasNext();)
		{
			mCancelProvider.checkCancelled();
			final UpgraderManifestEntry fileToUninstall = (UpgraderManifestEntry)it.next();
			printTrace("Uninstalling file: [" + fileToUninstall.getHash() + "]" + fileToUninstall.getOutputPath());
			final double fraction = (((double)fileToUninstall.getSize()) / totalSize);
			setProgressStatus("Uninstalling: " + fileToUninstall.getOutputPath());
			progress.advanceMeter(fraction);
			final FileHandler handler = mFileHandlerFactory.getFileHandler(fileToUninstall);
			handler.uninstall(fileToUninstall, upgradable);
		}

		setProgressStatus("Uninstalling done.");
		progress.advanceMeter(1.0);
	}

	/**
	 * Each entry gets a meter step sized by its download size; the cancel check between entries
	 * means a cancel leaves some files installed.
	 */
	public void installEntries(final Upgradable upgradable, final List entriesToInstall, final UpgraderProgress progress)
			throws UpgraderException
	{
		//handle the files now
		//---------------------
		final long totalEntrySizes = UpgraderProgressHelper.calculateFileToInstallTotal(entriesToInstall);
		final MultiStepProgressMeter meter = new MultiStepProgressMeter(progress, totalEntrySizes);
		try
		{
			double totalInstalledSize = 0;
			for (Iterator it = entriesToInstall.iterator(); it.hasNext();)
			{
				mCancelProvider.checkCancelled();
				final UpgraderManifestEntry entry = (UpgraderManifestEntry)it.next();

				printTrace("fraction done: " + (totalInstalledSize / totalEntrySizes));
				setProgressStatus("Installing: " + entry.getOutputPath());
				printTrace("Installing file: [" + entry.getHash() + "]" + entry.getOutputPath() + " from FileProvider.");

				final FileHandler handler = mFileHandlerFactory.getFileHandler(entry);
				final File downloadedFile = mFileProvider.getFile(entry.getHash());
				handler.install(entry, downloadedFile, upgradable, meter.advanceToNextStep(entry.getSize().longValue()));
				totalInstalledSize += UpgraderProgressHelper.getInstallSize(entry);
			}

			setProgressStatus("Installing done.");
			meter.finished();
		}
		catch (final FileProviderException e)
		{
			throw new UpgraderException("Could not get add the file.", e);
		}
	}

	/**
	 * This method reduces to the set of files necessary for upgrade by
	 * excluding the files that are already installed.
	 * 
	 * @return The list of files to download
	 */
	private List trimAlreadyInstalledFiles(final Upgradable upgradable, final List entriesToInstall)
	{
		final List filesToDownload = new ArrayList();
		for (Iterator it = entriesToInstall.iterator(); it.hasNext();)
		{
			final UpgraderManifestEntry entry = (UpgraderManifestEntry)it.next();
			final FileHandler handler = mFileHandlerFactory.getFileHandler(entry);
			if (!handler.isInstalled(entry, upgradable))
			{
				filesToDownload.add(entry);
			}
		}
		return filesToDownload; //Return the set of files to add that are not actually installed. This is never null.
	}

	/**
	 * All checks run before any download, so a failure here leaves the installation untouched.
	 */
	private void checkUpgradability(final Upgradable upgradable, final UpgraderDiff diff) throws UpgradeAbortedException
	{
		checkDeletes(upgradable, diff.getFilesToDelete());
		checkFreeSpace(diff.getFilesToAdd());
		checkRoot(upgradable);
	}

	private void checkDeletes(final Upgradable upgradable, final List filesToDelete) throws UnableToDeleteException
	{
		printTrace("Checking " + filesToDelete.size() + " files to delete");
		for (Iterator it = filesToDelete.iterator(); it.hasNext();)
		{
			final UpgraderManifestEntry entry = (UpgraderManifestEntry)it.next();
			final File deleteFile = new File(upgradable.getRoot(), entry.getOutputPath());
			printTrace("Checking file: " + deleteFile.getAbsolutePath());
			if (!canDelete(deleteFile))
			{
				throw new UnableToDeleteException("Could not delete file: " + deleteFile.getAbsolutePath());
			}
		}
	}

	private void checkFreeSpace(final List filesToInstall) throws InsufficientSpaceException
	{
		long installSpaceWithTempFiles = 0;
		for (Iterator it = filesToInstall.iterator(); it.hasNext();)
		{
			final UpgraderManifestEntry entry = (UpgraderManifestEntry)it.next();
			//we would need the temp files on disk so we add that to the required space.
			installSpaceWithTempFiles += entry.getSizeOnDisk() + entry.getSize();
		}
		printTrace("We need " + installSpaceWithTempFiles + " bytes for the upgrade");

		if (getFreeSpace() < installSpaceWithTempFiles)
		{
			throw new InsufficientSpaceException("Not enough free space to proceed with the upgrade");
		}
	}

	private boolean emptyDiff(final UpgraderDiff diff)
	{
		return diff.getFilesToAdd().size() == 0 && diff.getFilesToDelete().size() == 0;
	}

	/**
	 * Removes from the installed manifest the entries whose files no longer exist under root, so that
	 * they are treated as not installed.
	 */
	private void removeNonExistentFile(final UpgraderManifest installedManifest, final File root)
	{
		final List nonExistentFiles = new ArrayList();
		for (Iterator it = installedManifest.getEntries().iterator(); it.hasNext();)
		{
			final UpgraderManifestEntry managedFile = (UpgraderManifestEntry)it.next();
			final File installedFile = new File(root, managedFile.getOutputPath());
			if (!installedFile.exists())
			{
				nonExistentFiles.add(managedFile);
			}
		}
		if (false == nonExistentFiles.isEmpty())
		{
			printWarning("Upgrader will assume these files are not installed since they don't exists: "
						 + nonExistentFiles);
			installedManifest.removeEntries(nonExistentFiles);
		}
	}
}
