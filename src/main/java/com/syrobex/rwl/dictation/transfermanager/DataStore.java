/*
 * Keeps objects of one kind as files in a directory: a StoreSerializer turns each object into a
 * file, and a DiskStore moves that file in under its identifier. Each store built through the
 * public constructor owns a second store in a "failures" subdirectory of its own directory, with
 * the same serializer and extension. That failure store has no failure store of its own, so
 * failure operations on it throw. Items pass between the two stores by moving their files rather
 * than copying them.
 */
package com.syrobex.rwl.dictation.transfermanager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;

/**
 * Provides persistent storage for an arbitrary type.
 */
public class DataStore<E>
{


	/**
	 * The data store uses a sub-directory built from the root directory name, the data type and the store
	 * unique name, and creates a matching failure store.
     */
    public DataStore(final StoreSerializer p_StoreSerializer, final String p_RootDirectoryName,
		final String p_DataType, final String p_StoreUniqueName, final String p_FileExtension,
		final String p_BaseDirectoryPath)
	{
		// The failure store is built first, as a constructor argument. For root "r", type "t" and
		// name "n", the main directory is r/t/n and the failure directory is r/t/n/failures.
		this(p_StoreSerializer, generateDirectoryPath(p_RootDirectoryName, p_DataType, p_StoreUniqueName),
			p_FileExtension, p_BaseDirectoryPath, createFailureStore(p_StoreSerializer, p_RootDirectoryName,
				p_DataType, p_StoreUniqueName, p_FileExtension, p_BaseDirectoryPath));
	}

	/**
	 * Passing null as the failure store marks the new store as a failure store itself.
	 */
	private DataStore(final StoreSerializer p_StoreSerializer, final String p_DirectoryPath,
		final String p_FileExtension, final String p_BaseDirectoryPath, final DataStore p_FailureStore)
	{
		mStoreImplementation = new DiskStore(p_DirectoryPath, p_FileExtension, p_BaseDirectoryPath);
		mStoreSerializer = p_StoreSerializer;
		mFailureStore = p_FailureStore;
	}

	public synchronized DiskStoreItem store(final String p_UniqueId, final Object p_Object)
		throws IOException
	{
		// The serializer writes the object to a file, and the File overload then moves that file
		// into the store under the identifier.
		return store(p_UniqueId, mStoreSerializer.serialize(p_Object));
	}

	public synchronized DiskStoreItem store(final String p_UniqueIdentifier, final File p_File)
		throws FileNotFoundException, IOException
	{
		// The given file is moved, not copied, and it replaces any existing item with the same
		// identifier.
		return mStoreImplementation.store(p_UniqueIdentifier, p_File);
	}

	public synchronized Object load(final String p_UniqueIdentifier)
		throws FileNotFoundException, IOException, ParseException
	{
		// Throws FileNotFoundException when no item has this identifier; otherwise the stored file
		// is read back through the serializer.
		return mStoreSerializer.deserialize(mStoreImplementation.getItem(p_UniqueIdentifier).getFile());
	}

	public String getFileExtension()
	{
		return mStoreImplementation.getFileExtension();
	}

	public String getDirectoryName()
	{
		return mStoreImplementation.getDirectoryName();
	}

	public String getFullDirectoryPath()
	{
		return mStoreImplementation.getFullDirectoryPath();
	}

	public long checkDiskAvailability() throws IOException, FileAccessException
	{
		return mStoreImplementation.checkDiskAvailability();
	}

	public List getItems() throws IOException
	{
		return mStoreImplementation.getItems();
	}

	public DiskStoreItem getItem(final String p_UniqueIdentifier) throws FileNotFoundException, IOException
	{
		return mStoreImplementation.getItem(p_UniqueIdentifier);
	}

	public void remove(final String p_UniqueIdentifier) throws IOException
	{
		mStoreImplementation.remove(p_UniqueIdentifier);
	}

	public List getFailedItems() throws IOException
	{
		// Throws IllegalStateException when called on a failure store.
		checkFailureStore();
		return mFailureStore.getItems();
	}

	private void checkFailureStore()
	{
		if (mFailureStore == null)
		{
			throw new IllegalStateException("Cannot perform this operation on a failure store.");
		}
	}

	public synchronized boolean moveToFailureStore(final String p_UniqueIdentifier)
		throws IOException
	{
		checkFailureStore();
		return moveBetweenStores(this, mFailureStore, p_UniqueIdentifier);
	}

	public synchronized boolean restoreFromFailureStore(final String p_UniqueIdentifier)
		throws IOException
	{
		checkFailureStore();
		// A restored item comes back under the same identifier and replaces any item already
		// stored there.
		return moveBetweenStores(mFailureStore, this, p_UniqueIdentifier);
	}

	private static boolean moveBetweenStores(final DataStore p_From, final DataStore p_To,
			final String p_UniqueIdentifier)
		throws IOException
	{
		try
		{
			// The source file is moved into the target, so the item leaves the source store. A
			// missing source item makes getItem throw FileNotFoundException, which is reported as
			// false rather than as an error.
			p_To.store(p_UniqueIdentifier, p_From.getItem(p_UniqueIdentifier).getFile());
			return true;
		}
		catch (final FileNotFoundException p_E)
		{
			// The file is no longer in the source store.
			return false;
		}
	}

	public DataStore getFailureStore()
	{
		// Returns null when this store is itself a failure store.
		return mFailureStore;
	}

	private static DataStore createFailureStore(final StoreSerializer p_StoreSerializer,
			final String p_RootDirectoryName, final String p_DataType, final String p_StoreUniqueName,
			final String p_FileExtension, final String p_BaseDirectoryPath)
	{
		final String directoryPath =
			generateDirectoryPath(p_RootDirectoryName, p_DataType, p_StoreUniqueName) + File.separator + FAILURES;
		// This directory lies inside the main store's directory, and DiskStore.getItems lists only
		// plain files, so the failure directory never shows up as an item of the main store.
		return new DataStore(p_StoreSerializer, directoryPath, p_FileExtension, p_BaseDirectoryPath, null);
	}

	private static String generateDirectoryPath(final String p_RootDirectoryName,
		final String p_DataType, final String p_UniqueName)
	{
		// The parts are joined with the platform's File.separator.
		return p_RootDirectoryName + File.separator + p_DataType + File.separator + p_UniqueName;
	}

	/** The disk store backing this data store */
	private final DiskStore mStoreImplementation;
	/** The Serializer used by this store */
	private final StoreSerializer mStoreSerializer;
	/** The failure store (may be null). */
	private final DataStore mFailureStore;

	private static final String FAILURES = "failures";
}
