/*
 * Stores files on disk under base/Syrobex/audio/<directory name>, one file per identifier, named
 * <identifier>.<extension>. Every path lookup goes through buildStoreDirectory, which creates the
 * directory when it is absent, so even reads and removals can create it or fail with IOException.
 * Files enter by being moved in under a temporary name and then renamed. Listing, lookup and
 * removal work from the file names alone.
 */
package com.syrobex.rwl.dictation.transfermanager;

import FileUtilities.FileOperations;

import com.google.common.collect.Lists;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CallableUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Provides persistent storage for an arbitrary type.
 */
public class DiskStore
{

	/**
	 * The data store creates a sub-directory in the baseDirectoryPath
     */
    public DiskStore(final String p_DirectoryName, final String p_FileExtension,
		final String p_BaseDirectoryPath)
	{
		mDirectoryName = p_DirectoryName;
		mFileExtension = p_FileExtension;
		mBaseDirectoryPath = p_BaseDirectoryPath;
	}

	public String getDirectoryName()
	{
		return mDirectoryName;
	}


	public String getFileExtension()
	{
		return mFileExtension;
	}

	/**
	 * Returns "unknown" rather than throwing when the directory cannot be created.
	 */
	public String getFullDirectoryPath()
	{
		try
		{
			final File storeDirectory = buildStoreDirectory();
			return storeDirectory.getAbsolutePath();
		}
		catch (final IOException ioEx)
		{
			DebugManager.getDefault().printException("Unable to get the directory of the disk sound store", ioEx);
			return "unknown";
		}
	}

	/**
	 * Builds the path, creating the local directory if it does not exist.
	 */
	private File buildStoreDirectory() throws IOException
	{
		// The resulting path is base/Syrobex/audio/directoryName, for example
		// "b/Syrobex/audio/r/t/n".
		final StringBuilder pathBuilder = new StringBuilder(mBaseDirectoryPath);
		pathBuilder.append(File.separator + SYROBEX_DIRECTORY);
		pathBuilder.append(File.separator + AUDIO_DIRECTORY);
		pathBuilder.append(File.separator + mDirectoryName);

		final File directory = new File(pathBuilder.toString());

		// mkdirs also creates any missing parent directories; if it reports failure, an
		// IOException is thrown.
		if (!directory.exists())
		{
			final boolean success = directory.mkdirs();
			if (!success)
			{
				throw new IOException("Unable to create " + directory.getAbsolutePath() + " directory. ");
			}
		}
		return directory;
	}

	public synchronized DiskStoreItem store(final String p_UniqueIdentifier,
		final File p_File) throws FileNotFoundException, IOException
	{
		final File destinationFile = generateFileObject(p_UniqueIdentifier);

		// The file is moved under a "~" suffix first and renamed afterwards, replacing any
		// existing item.
		final File destinationTemp = new File(destinationFile.getAbsoluteFile() + "~");
		final boolean deleted = FileOperations.moveFile(p_File, destinationTemp);

		// The source file could not be removed, so it may need manual cleanup.
		if (!deleted)
		{
			DebugManager.getDefault().printError("Not able to delete the source file" + p_File.getAbsolutePath()
					+ ". Manual cleanup might be needed.");
		}
		// When the plain rename fails, the existing destination is deleted and the rename is tried
		// once more. A failed delete or a failed second rename throws IOException, leaving the
		// data in the "~" file.
		if (!destinationTemp.renameTo(destinationFile))
		{
			if (!destinationFile.delete() || !destinationTemp.renameTo(destinationFile))
			{
				throw new IOException("Unable to rename " + destinationTemp.getAbsolutePath() + " to "
						+ destinationFile.getAbsolutePath());
			}
		}
		// The item points at the final file, for example <store dir>/42.archive for identifier
		// "42" and extension "archive".
		return new DiskStoreItem(destinationFile, p_UniqueIdentifier);
	}

	public synchronized List getItems() throws IOException
	{
		final File directory = buildStoreDirectory();

		final List items = Lists.newArrayList();

		// Subdirectories, such as a failure store's "failures" directory, are skipped.
		for (final File file : directory.listFiles())
		{
			if (!file.isDirectory())
			{
				final String fileName = file.getName();
				// Extensions are compared case-insensitively. With extension "properties",
				// "abc.PROPERTIES" yields identifier "abc", while "abc.txt" only logs a warning.
				final String expectedExtension = "." + mFileExtension.toUpperCase();

				if (fileName.toUpperCase().endsWith(expectedExtension))
				{
					final DiskStoreItem item =
						new DiskStoreItem(file, fileName.substring(0,
							fileName.length() - expectedExtension.length()));
					items.add(item);
				}
				else
				{
					DebugManager.getDefault().printWarning(
						"Found file " + fileName + " in the store " + directory.getPath()
								+ " that is not a " + mFileExtension + " file");
				}
			}
		}

		return items;
	}

	public synchronized DiskStoreItem getItem(final String p_UniqueIdentifier)
		throws FileNotFoundException, IOException
	{
		final File item = generateFileObject(p_UniqueIdentifier);

		if (item.exists())
		{
			return new DiskStoreItem(item, p_UniqueIdentifier);
		}
		// DataStore.moveBetweenStores turns this FileNotFoundException into a false result.
		throw new FileNotFoundException(item.getAbsolutePath() + " file not found.");
	}

	public void remove(final String p_UniqueIdentifier) throws IOException
	{
		final File fileToDelete = generateFileObject(p_UniqueIdentifier);
		final String absolutePath = fileToDelete.getAbsolutePath();

		// A file that does not exist also ends in the IOException below, so callers cannot tell a
		// missing item from an undeletable one by exception type.
		if (fileToDelete.exists())
		{
			// Tries up to MAX_DELETE_RETRIES deletes, pausing DELAY_BETWEEN_DELETES after each
			// failure: 10 tries with 500 ms pauses give about 5 seconds before giving up.
			for (int i = 0; i < MAX_DELETE_RETRIES; ++i)
			{
				if (removeInternal(fileToDelete))
				{
					return;
				}

				try
				{
					Thread.sleep(DELAY_BETWEEN_DELETES);
				}
				catch (final InterruptedException e)
				{
					// The interrupt flag is restored before throwing so that callers higher up
					// still see the interruption.
					Thread.currentThread().interrupt();
					throw new IOException("Unable to delete file " + absolutePath);
				}
			}
		}
		throw new IOException("Unable to delete file " + absolutePath);
	}

	private synchronized boolean removeInternal(final File p_FileToDelete)
	{
		return p_FileToDelete.delete();
	}

	private File generateFileObject(final String p_UniqueIdentifier) throws IOException
	{
		// Calls buildStoreDirectory, so it may create the directory.
		final StringBuilder path = new StringBuilder(buildStoreDirectory() + File.separator + p_UniqueIdentifier
				+ "." + mFileExtension);
		return new File(path.toString());
	}

	public long checkDiskAvailability() throws IOException, FileAccessException
	{
		final File pathToCheck = buildStoreDirectory();

		// Returns the usable bytes on the store's volume only when the directory is writable;
		// otherwise throws FileAccessException carrying the directory path.
		if (FileOperations.canWriteDirectoryOSSpecific(pathToCheck))
		{
			return pathToCheck.getUsableSpace();
		}
		throw new FileAccessException("No write permission", pathToCheck.getAbsolutePath());
	}
	
	/* simple test
	 *
	*/
	public static void main(String [] args) {

		// This manual check prints the usable and free space of a fixed directory, then whether it
		// can be written. Integer division truncates, so 1.5 GiB prints as 1 G.
		CallableUtilities.getDefaultThreadCache().execute(new Runnable() {

				public void run() {
					File tempFile = new File("/home/someuser");
					long availableSpace;

					try {
						availableSpace = tempFile.getUsableSpace();
							System.out.println ("Usable space for " + tempFile.getAbsolutePath() + " is: "
													+ availableSpace/(1024*1024*1024) + " G");
							System.out.println ("Usable space for " + tempFile.getAbsolutePath() + " is: "
													+ availableSpace/(1024*1024) + " M");
							System.out.println ("Usable space for " + tempFile.getAbsolutePath() + " is: "
													+ availableSpace/1024 + " K");
							System.out.println ("Usable space for " + tempFile.getAbsolutePath() + " is: "
													+ availableSpace + " bytes");
						availableSpace = tempFile.getFreeSpace();
							System.out.println ("Free space for " + tempFile.getAbsolutePath() + " is: "
													+ availableSpace/(1024*1024) + " M");
							System.out.println ("Free space for " + tempFile.getAbsolutePath() + " is: "
													+ availableSpace/1024 + " K");
							System.out.println ("Free space for " + tempFile.getAbsolutePath() + " is: "
													+ availableSpace + " bytes");
						} catch (SecurityException se) {
							System.out.println ("You do not have access to usage space for "
													+ tempFile.getAbsolutePath());
						}
						
						if (!FileOperations.canWriteDirectoryOSSpecific(tempFile)){
						System.out.println ("Scuze moi pit, mais tu peux pas ecrire dans " + tempFile.getAbsolutePath());
						}
						else{
							System.out.println ("Tiguidou pour " + tempFile.getAbsolutePath());
						}
				}
		});

		System.exit(0);
	}
	
	

	private final String mDirectoryName;
	private final String mFileExtension;
	private final String mBaseDirectoryPath;

	private static final String AUDIO_DIRECTORY = "audio";

	private static final String SYROBEX_DIRECTORY = "Syrobex";

	private static final int MAX_DELETE_RETRIES = 10;

	private static final long DELAY_BETWEEN_DELETES = 500L;

}
