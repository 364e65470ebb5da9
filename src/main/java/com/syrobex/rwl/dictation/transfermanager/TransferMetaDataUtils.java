/*
 * Converts report transfer metadata to and from flat Properties files. createProperties writes the
 * basic metadata, user and PACS fields, and prefixed audio tags, while
 * createMetaDataFromProperties reads the same keys back. The shared serializer wires both
 * directions into every DataStore that createMetaDataStore builds. loadTransferMetaData is the
 * stricter read path, because it checks the required keys before it builds the object.
 */
package com.syrobex.rwl.dictation.transfermanager;

import static com.syrobex.rwl.dictation.transfermanager.MetaDataStoreUtils.buildPropertiesFileComment;
import static com.syrobex.rwl.dictation.transfermanager.MetaDataStoreUtils.createBasicMetaData;
import static com.syrobex.rwl.dictation.transfermanager.MetaDataStoreUtils.insertBasicMetaData;
import static com.syrobex.rwl.dictation.transfermanager.MetaDataStoreUtils.loadProperties;
import static com.syrobex.rwl.dictation.transfermanager.MetaDataStoreUtils.saveMetaData;
import static com.syrobex.rwl.dictation.transfermanager.MetaDataStoreUtils.validateExpectedKeys;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Used to build and manipulate metadata for a single report.
 *
 */
public class TransferMetaDataUtils
{
    public static final String REPORT_TEXT = "ReportText";
    private static final String AUDIO_TAGS_SECTION = "AudioTag";
    private static final String PACS_IDENTIFIER = "PacsIdentifier";
    private static final String USER_NAME = "UserName";
    private static final String USER_FULL_NAME = "UserFullName";
    private static final String USER_RIS_ID = "UserRisId";

    /**
     * The anonymous serializer holds no state, so one instance serves every store. Each serialize
     * call writes a fresh temp file and returns it to the store.
     */
    private static final StoreSerializer< TransferMetaData > TRANSFER_DATA_PROPERTIES_SERIALIZER = new StoreSerializer< TransferMetaData >() {

        @Override
        public File serialize( final TransferMetaData data ) throws IOException
        {
            Properties properties = createProperties( data );

            // The file goes to the default temp directory under an "IVWL-" prefix.
            File file = File.createTempFile( "IVWL-", null );

            String comment = buildPropertiesFileComment( TransferMetaData.class.getClass() );

            saveMetaData( properties, file, comment );

            return file;
        }

        @Override
        public TransferMetaData deserialize( final File file ) throws ParseException, IOException
        {
            Properties properties = loadProperties( file );

            // Unlike loadTransferMetaData, this path skips validateKeys; a missing user name or
            // PACS identifier then fails in the constructor with IllegalArgumentException.
            return createMetaDataFromProperties( properties );
        }
    };

    /**
     * Keys are written in a fixed order: basic metadata first, then the PACS and user fields, then
     * the audio tags. Properties rejects null values with NullPointerException, so the PACS
     * identifier, the user name and the full name must be non-null; only the RIS id has a
     * fallback.
     */
    public static Properties createProperties( final TransferMetaData transferData )
    {
        Properties properties = new Properties();

        insertBasicMetaData( properties, transferData.getBasicMetaData() );

        properties.setProperty( PACS_IDENTIFIER, transferData.getPacsIdentifier() );
        properties.setProperty( USER_NAME, transferData.getPacsUserName() );
        properties.setProperty( USER_FULL_NAME, transferData.getUserPersonName().getFullName() );
        String userRisId = transferData.getUserRisId();
        if ( userRisId == null )
        {
            // Properties cannot hold null, so a missing RIS id is stored as "" and reads back as
            // "", not null.
            userRisId = "";
        }
        properties.setProperty( USER_RIS_ID, userRisId );

        addAudioTags( properties, transferData.getAudioTags() );

        return properties;
    }

    /**
     * The map is raw, so each key and value is cast to String, and an entry of another type throws
     * ClassCastException. An empty map adds no keys.
     */
    private static void addAudioTags( final Properties properties, final Map audioTags )
    {
        Iterator iter = audioTags.entrySet().iterator();
        while ( iter.hasNext() )
        {
            Map.Entry audioTag = ( Map.Entry ) iter.next();
            String subkey = ( String ) audioTag.getKey();
            String value = ( String ) audioTag.getValue();

            // Each tag is flattened to a key such as "AudioTag.X", and parseAudioTags removes the
            // prefix again.
            properties.setProperty( AUDIO_TAGS_SECTION + "." + subkey, value );
        }
    }

    /**
     * Both the parse and the validation run before any object is built. A file without "UserName",
     * for example, is rejected by validateKeys instead of reaching the constructor.
     */
    public static TransferMetaData loadTransferMetaData( final File transferDataFile ) throws FileNotFoundException,
            IOException, ParseException
    {
        Properties properties = loadProperties( transferDataFile );

        return createTransferData( properties );
    }

    private static TransferMetaData createTransferData( final Properties properties ) throws ParseException
    {
        validateKeys( properties );

        return createMetaDataFromProperties( properties );
    }

    /**
     * Every store made here uses the same serializer and the "properties" extension. The other
     * arguments pass through unchanged.
     */
    public static DataStore< TransferMetaData > createMetaDataStore( final String dataStoreDir,
                                                                         final String storeName,
                                                                         final String storeSubDir,
                                                                         final String lockName )
    {
        return new DataStore< TransferMetaData >( TRANSFER_DATA_PROPERTIES_SERIALIZER,
                                                           dataStoreDir,
                                                           storeName,
                                                           storeSubDir,
                                                           "properties",
                                                           lockName );
    }

    /**
     * The full name and the RIS id go through helpers that fall back to "". USER_NAME and
     * PACS_IDENTIFIER are passed as they are read, so a missing key arrives here as null.
     */
    public static TransferMetaData createMetaDataFromProperties( final Properties properties ) throws ParseException
    {
        return new TransferMetaData(
                                             parseAudioTags( properties ),
                                             createBasicMetaData( properties ),
                                             properties.getProperty( USER_NAME ),
                                             getUserPersonName( properties ),
                                             getUserRisId( properties ),
                                             properties.getProperty( PACS_IDENTIFIER ) );
    }

    public static WorklistPersonName getUserPersonName( final Properties properties )
    {
        String userPersonNameString = properties.getProperty( USER_FULL_NAME );
        if ( userPersonNameString == null )
        {
            // A missing full name becomes a person name built from "".
            userPersonNameString = "";
        }
        return WorklistPersonName.createPersonName( userPersonNameString );
    }

    /**
     * This mirrors the write path. A null RIS id is saved as "" and loads back as "", so a round
     * trip never returns null for this field.
     */
    public static String getUserRisId( final Properties properties )
    {
        String userRisId = properties.getProperty( USER_RIS_ID );
        if ( userRisId == null )
        {
            userRisId = "";
        }
        return userRisId;
    }

    /**
     * Only keys that start with "AudioTag." are taken, and each one loses that prefix; with no
     * such keys the map is empty.
     */
    public static Map parseAudioTags( final Properties properties )
    {
        // The dot belongs to the prefix, so a key such as "AudioTagX" is not taken. Only
        // "AudioTag.X" matches, giving subkey "X"; the key "AudioTag." alone gives subkey "".
        String prefix = AUDIO_TAGS_SECTION + ".";

        final Map audioTags = new HashMap();

        // stringPropertyNames returns only keys whose key and value are both Strings, defaults
        // included. Its iteration order is unspecified, and the result goes into a HashMap anyway.
        Set< String > keys = properties.stringPropertyNames();

        for ( String key : keys )
        {
            if ( key.startsWith( prefix ) )
            {
                String subkey = key.substring( prefix.length() );

                audioTags.put( subkey, properties.getProperty( key ) );
            }
        }

        return audioTags;
    }

    /**
     * This only delegates to the basic metadata, so the list holds every workflow item id, linked
     * ones included.
     */
    public static ImmutableList< WorkflowItemId > extractAllWorkflowItemIds( final TransferMetaData metaData )
    {
        return metaData.getBasicMetaData().getAllWorkflowItemIds();
    }

    /**
     * The user full name, the RIS id and the audio tags are left out of this list on purpose,
     * since their readers supply "" or an empty map when they are absent.
     */
    private static void validateKeys( final Properties properties ) throws ParseException
    {
        // These names must match the keys written by insertBasicMetaData.
        validateExpectedKeys ( properties, "AccessionNumber", "PatientId", PACS_IDENTIFIER, "RecordedDate", "IsAddendum", USER_NAME );
    }

}
