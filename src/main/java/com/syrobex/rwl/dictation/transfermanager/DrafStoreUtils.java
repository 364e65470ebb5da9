/*
 * Builds the two DataStores used for drafts: one holds draft metadata as properties files, the
 * other holds raw draft bytes with the "archive" extension. Each comes with an anonymous
 * StoreSerializer that writes its value to a new temporary file, which DataStore then moves into
 * the store.
 */
package com.syrobex.rwl.dictation.transfermanager;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Properties;

public class DrafStoreUtils
{
	public static DataStore createDraftMetaDataStore(final String p_RootDirectoryName, final String p_StoreType,
		final String p_DataType, final String p_BaseDirecoryPath)
	{
		// The store type becomes the data-type directory and the data type becomes the store's
		// unique name. So ("r", "drafts", "x", "b") stores under b/Syrobex/audio/r/drafts/x.
		final DataStore metaStore =
			new DataStore(createStoreSerializer(), p_RootDirectoryName,
				p_StoreType, p_DataType, "properties", p_BaseDirecoryPath);
		return metaStore;
	}

	public static DataStore createArchiveDataStore(final String p_RootDirectoryName, final String p_StoreType,
		final String p_DataType, final String p_BaseDirectoryPath)
	{
		return new DataStore(createByteDataStreamSerializer(), p_RootDirectoryName,
			p_StoreType, p_DataType, "archive", p_BaseDirectoryPath);
	}

	private static StoreSerializer createStoreSerializer()
	{
		return new StoreSerializer()
		{
			public File serialize(final DraftMetaData p_DraftMetaData) throws IOException
			{
				final Properties properties = new Properties();
				DraftMetaData.convertToProperties(properties, p_DraftMetaData);
				// createTempFile with a null suffix uses ".tmp"; the store renames the file when
				// it moves it in.
				final File tmpFile = File.createTempFile("IVWL-", null);
				MetaDataStoreUtils.saveMetaData(properties, tmpFile, MetaDataStoreUtils
						.buildPropertiesFileComment(DraftMetaData.class.getClass()));
				return tmpFile;
			}

			public DraftMetaData deserialize(final File p_File) throws ParseException,
				IOException
			{
				final Properties properties = MetaDataStoreUtils.loadProperties(p_File);
				return DraftMetaData.convert(properties);
			}

			// delegate methods
			@Override
			public File serialize(final Object p_Object) throws IOException
			{
				// Any object other than a DraftMetaData fails here with ClassCastException.
				return serialize((DraftMetaData) p_Object);
			}
		};
	}


	public static StoreSerializer createByteDataStreamSerializer()
	{
		return new StoreSerializer()
		{
			public File serialize(final byte[] p_ByteStream) throws IOException
			{
				final File file = File.createTempFile("IVWL-", null);
				Files.write(p_ByteStream, file);
				return file;
			}

			public byte[] deserialize(final File p_ArchiveFile) throws ParseException, IOException
			{
				return Files.toByteArray(p_ArchiveFile);
			}

			// delegate methods
			@Override
			public File serialize(final Object p_Object) throws IOException
			{
				// Only byte arrays are accepted. The bytes are written unchanged, and deserialize
				// reads the whole file back.
				return serialize((byte[]) p_Object);
			}
		};
	}

	private DrafStoreUtils()
	{
		// private constructor for utils
	}
}
