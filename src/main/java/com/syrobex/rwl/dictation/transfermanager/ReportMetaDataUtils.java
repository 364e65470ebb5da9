/*
 * Persists one report's metadata as a Java properties file and reads it back. A single shared
 * serializer writes the basic metadata, report text, report type and optional organization code
 * into a Properties object and saves it to a fresh temporary file. Reading loads the Properties,
 * validates them and rebuilds a ReportMetaData. createMetaDataStore hands that serializer to each
 * DataStore it builds, with "properties" as the file extension argument.
 */
package com.syrobex.rwl.dictation.transfermanager;

import static com.syrobex.rwl.dictation.transfermanager.MetaDataStoreUtils.buildPropertiesFileComment;
import static com.syrobex.rwl.dictation.transfermanager.MetaDataStoreUtils.createBasicMetaData;
import static com.syrobex.rwl.dictation.transfermanager.MetaDataStoreUtils.insertBasicMetaData;
import static com.syrobex.rwl.dictation.transfermanager.MetaDataStoreUtils.loadProperties;
import static com.syrobex.rwl.dictation.transfermanager.MetaDataStoreUtils.saveMetaData;
import static com.syrobex.rwl.dictation.transfermanager.MetaDataStoreUtils.validateExpectedKeys;

import com.syrobex.rwl.dictation.transfermanager.ReportMetaData.ReportType;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Properties;

/**
Used to build and manipulate metadata for a single report.
*/
public class ReportMetaDataUtils
{
    /**
     * Property keys of the stored file; changing any of them makes files written earlier
     * unreadable or read with missing values.
     */
    private static final String REPORT_TEXT = "Report Text";
    private static final String REPORT_TYPE = "Report Type";
    private static final String ORGANIZATION_CODE = "Organization Code";

    /**
     * Holds no state, so one instance is shared by every store that createMetaDataStore returns.
     */
    private static final StoreSerializer< ReportMetaData > TRANSFER_DATA_PROPERTIES_SERIALIZER = new StoreSerializer< ReportMetaData >() {

        @Override
        public File serialize( final ReportMetaData data ) throws IOException
        {
            Properties properties = createProperties( data );

            // Created in the default temporary-file directory; the null suffix makes the name end
            // in .tmp.
            File file = File.createTempFile( "IVWL-", null );

            String comment = buildPropertiesFileComment( ReportMetaData.class.getClass() );

            saveMetaData( properties, file, comment );

            return file;
        }

        @Override
        public ReportMetaData deserialize( final File file ) throws ParseException, IOException
        {
            Properties properties = loadProperties( file );

            // Any ParseException from validation propagates to the caller instead of producing
            // partial metadata.
            return createReportMetaData( properties );
        }
    };

    public static DataStore< ReportMetaData > createMetaDataStore( final String dataStoreDir,
                                                                        final String storeName,
                                                                        final String storeSubDir,
                                                                        final String lockName )
    {
        // Each call builds a new store; the serializer is shared, while the directory, names and
        // lock name come from the caller.
        return new DataStore<>( TRANSFER_DATA_PROPERTIES_SERIALIZER,
                                                      dataStoreDir,
                                                      storeName,
                                                      storeSubDir,
                                                      "properties",
                                                      lockName );
    }

    /**
     * Basic metadata is parsed first, then the report text key is required, then the type and
     * organization code are checked together. A missing type key is read as HTML, so files written
     * without it still load; a present type must match a ReportType constant name exactly.
     */
    private static ReportMetaData createReportMetaData( final Properties properties ) throws ParseException
    {
        BasicMetaData basicMetaData = createBasicMetaData( properties );

        validateExpectedKeys( properties, REPORT_TEXT );
        validateReportTypeProperties( properties );

        String reportTypeProperty = properties.getProperty( REPORT_TYPE );

        ReportType reportType = ReportType.HTML;

        if ( reportTypeProperty != null )
        {
            // valueOf is case-sensitive, so "CDA" gives ReportType.CDA while "cda" is rejected
            // with IllegalArgumentException.
            reportType = ReportType.valueOf( reportTypeProperty );
        }

        String reportText = properties.getProperty( REPORT_TEXT );
        String organizationCode = properties.getProperty( ORGANIZATION_CODE );

        return new ReportMetaData( basicMetaData, reportText, reportType, organizationCode );
    }

    /**
     * Only the CDA type needs the organization code; a missing type passes here and becomes HTML
     * in the caller. For example, Report Type=CDA with no Organization Code key throws
     * ParseException at offset 0.
     */
    private static void validateReportTypeProperties( final Properties properties ) throws ParseException
    {
        String reportProperty = properties.getProperty( REPORT_TYPE );
        String organizationCode = properties.getProperty( ORGANIZATION_CODE );

        if ( reportProperty == null )
        {
            return;
        }

        ReportType reportType = ReportType.valueOf( reportProperty );

        if ( reportType == ReportType.CDA && organizationCode == null )
        {
            throw new ParseException( "The report is in CDA format but the organization code is not present.", 0 );
        }
    }

    /**
     * Report text and type must be non-null, because Properties rejects null values and name()
     * needs a type.
     */
    private static Properties createProperties( final ReportMetaData data )
    {
        Properties properties = new Properties();

        insertBasicMetaData( properties, data.getBasicMetaData() );

        properties.setProperty( REPORT_TEXT, data.getReportText() );
        properties.setProperty( REPORT_TYPE, data.getReportType().name() );
        // The organization code is optional for non-CDA reports
        if ( data.getOrganizationCode() != null )
        {
            properties.setProperty( ORGANIZATION_CODE, data.getOrganizationCode() );
        }

        return properties;
    }
}
