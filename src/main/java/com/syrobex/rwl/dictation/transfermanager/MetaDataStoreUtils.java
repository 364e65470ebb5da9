/*
 * Reads and writes dictation meta data as java.util.Properties files. loadProperties and
 * saveMetaData move a Properties object to and from a file. createBasicMetaData and
 * insertBasicMetaData convert between those properties and a BasicMetaData using the fixed key
 * names below, and the parse helpers turn single values back into typed values. Creation dates
 * pass through one shared SimpleDateFormat, and each use synchronizes on it because that class
 * keeps mutable parsing state. A failure count lives under its own key in the same file:
 * incrementFailureCount loads, adds one and saves, getFailureCount only reads, and both log I/O
 * errors instead of throwing them.
 */
package com.syrobex.rwl.dictation.transfermanager;

import StreamUtilities.IOUtils;

import StringUtilities.StringConverter;
import StringUtilities.StringJoin;
import StringUtilities.StringSplit;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.orderlinking.LinkedOrders;
import com.syrobex.rwl.util.WorklistOrderUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Set;

public final class MetaDataStoreUtils
{
    /**
     * Written as the header comment of every saved file; buildPropertiesFileComment appends the
     * owning class's fully qualified name.
     */
    public static final String PROPERTIES_FILE_COMMENT_PREFIX = "Syrobex MetaData file of ";
    /**
     * Kept alongside the basic meta data keys; when it is absent, extractFailureCount treats the
     * count as 0.
     */
    public static final String FAILURE_COUNT_KEY = "Failure Count";

    /**
     * These six keys are the ones insertBasicMetaData writes; createBasicMetaData requires the
     * first four and reads the linked keys only when both are present.
     */
    public static final String ACCESSION_NUMBER = "AccessionNumber";
    public static final String PATIENT_ID = "PatientId";
    public static final String IS_ADDENDUM = "IsAddendum";
    public static final String CREATION_DATE = "RecordedDate";
    public static final String IS_LINKED = "IsLinked";
    public static final String LINKED_ITEMS = "LinkedItems";

    /**
     * Joins the accession numbers of linked items into one value, for example "A1,A2"; the patient
     * id is not repeated per item.
     */
    private static final String LINKED_ITEMS_SEPARATOR = ",";

    /**
     * Millisecond precision lets a creation time survive a save and load unchanged;
     * SimpleDateFormat is not thread-safe, so formatDate and parseDate lock on this instance.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
        "yyyyMMddHHmmssSSS");

    public static String buildPropertiesFileComment(final Class<?> ownerType) {
        return PROPERTIES_FILE_COMMENT_PREFIX + ownerType.getName();
    }

    /**
     * Replaces the whole file with the given properties; the stream is closed in finally even when
     * store throws, and any error while closing is ignored.
     */
    public static void saveMetaData(final Properties properties,
        final File metaDataFile, final String comment)
        throws IOException {

        FileOutputStream metaDataOutputStream = null;
        try {
            metaDataOutputStream = new FileOutputStream(metaDataFile);
            properties.store(metaDataOutputStream, comment);
        }
        finally {
            IOUtils.closeQuietly(metaDataOutputStream);
        }
    }

    /**
     * A missing file surfaces as FileNotFoundException from the FileInputStream constructor,
     * before anything is read.
     */
    public static Properties loadProperties(final File metaDataFile)
        throws FileNotFoundException, IOException {

        FileInputStream metaDataFileInputStream = null;
        try {
            final Properties metaData = new Properties();
            metaDataFileInputStream = new FileInputStream(metaDataFile);
            metaData.load(metaDataFileInputStream);
            return metaData;
        }
        finally {
            IOUtils.closeQuietly(metaDataFileInputStream);
        }
    }

    /**
     * Throws ParseException naming the first missing required key. Only when both IS_LINKED and
     * LINKED_ITEMS exist is a LinkedOrders built, with the linked flag passed through; if either
     * is missing, the plain constructor is used and the other linked key is ignored. The creation
     * date is passed as epoch milliseconds.
     */
    public static BasicMetaData createBasicMetaData(final Properties properties)
        throws ParseException {

        validateExpectedKeys(properties, ACCESSION_NUMBER, PATIENT_ID, IS_ADDENDUM, CREATION_DATE);
        if (properties.containsKey(IS_LINKED) && properties.containsKey(LINKED_ITEMS)) {
            return new BasicMetaData(new LinkedOrders(new WorkflowItemId(
                    properties.getProperty(ACCESSION_NUMBER),
                    properties.getProperty(PATIENT_ID)),
                    parseLinkedItems(properties)),
                    parseIsAddendum(properties),
                    parseCreationDate(properties).getTime(),
                    parseIsLinked(properties));
        }
        return new BasicMetaData(new WorkflowItemId(
                properties.getProperty(ACCESSION_NUMBER),
                properties.getProperty(PATIENT_ID)),
                parseIsAddendum(properties),
                parseCreationDate(properties).getTime());
    }

    /**
     * Overwrites the six basic keys and leaves other keys, such as the failure count, as they
     * were; Properties rejects null values, so every getter used here must return non-null.
     */
    public static void insertBasicMetaData(
        final Properties metaData,
        final BasicMetaData basicMetaData) {

        metaData.setProperty(ACCESSION_NUMBER, basicMetaData.getLeadingItemId().getAccessionNumber());
        metaData.setProperty(PATIENT_ID, basicMetaData.getLeadingItemId().getPatientId());
        metaData.setProperty(CREATION_DATE, formatDate(new Date(basicMetaData.getCreationDate())));
        metaData.setProperty(IS_ADDENDUM, Boolean.toString(basicMetaData.isAddendum()));
        metaData.setProperty(IS_LINKED, Boolean.toString(basicMetaData.isLinked()));
        metaData.setProperty(LINKED_ITEMS, linkedItemsToString(basicMetaData.getLinkedItems()));
    }

    public static String formatDate(final Date date) {
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(date);
        }
    }

    /**
     * createBasicMetaData validates that CREATION_DATE is present before this is reached through
     * parseCreationDate.
     */
    private static Date parseDate(final String dateString)
        throws ParseException {
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.parse(dateString);
        }
    }

    /**
     * Any value StringConverter rejects becomes a ParseException with offset 0 that quotes the raw
     * value; the original exception is not attached.
     */
    public static boolean parseIsAddendum(final Properties properties)
        throws ParseException {

        final String isAddendumString = properties
            .getProperty(IS_ADDENDUM);
        try {
            return StringConverter.parseBoolean(isAddendumString);
        }
        catch (final ParseException pe) {
            throw new ParseException("IsAddendum value "
                + isAddendumString
                + " is in not a boolean value.", 0);
        }
    }

    /**
     * Rethrows with the key name and raw value added to the message, keeping the original error
     * offset.
     */
    public static Date parseCreationDate(final Properties properties)
        throws ParseException {

        try {
            return parseDate(
                properties.getProperty(CREATION_DATE));
        }
        catch (final ParseException pe) {
            throw new ParseException(
                "Unable to parse the \""
                    + CREATION_DATE
                    + "\" with value \""
                    + properties
                    .getProperty(CREATION_DATE)
                    + "\". " + pe.getMessage(), pe
                    .getErrorOffset());
        }

    }

    /**
     * Same handling as parseIsAddendum, applied to the IS_LINKED value.
     */
    public static boolean parseIsLinked(final Properties properties)
        throws ParseException {

        final String isLinkedString = properties.getProperty(IS_LINKED);
        try {
            return StringConverter.parseBoolean(isLinkedString);
        }
        catch (final ParseException pe) {
            throw new ParseException("IsLinked value "
                + isLinkedString
                + " is in not a boolean value.", 0);
        }
    }

    /**
     * Splits the joined accession numbers and pairs each with this record's PATIENT_ID through the
     * WorklistOrderUtils function. Collections2.transform returns a lazy view, so
     * ImmutableSet.copyOf applies the function once and fixes the result.
     */
    public static Set parseLinkedItems(final Properties properties) {
        return ImmutableSet.copyOf(Collections2.transform(
                StringSplit.setSplit(properties.getProperty(LINKED_ITEMS), LINKED_ITEMS_SEPARATOR),
                WorklistOrderUtils.accessionNumbersToWorkflowItemIdsFunction(properties.getProperty(PATIENT_ID))));
    }

    /**
     * Inverse of parseLinkedItems: only accession numbers are joined, because parseLinkedItems
     * takes the patient id from PATIENT_ID.
     */
    public static String linkedItemsToString(final Set linkedItems) {
        return StringJoin.collectionJoin(
                com.syrobex.datamodels.worklist.util.WorklistOrderUtils.transformToAccessionNumbers(linkedItems),
                LINKED_ITEMS_SEPARATOR);
    }

    /**
     * Keys are checked in the order given, and the first absent one is reported; an empty value
     * counts as present.
     */
    public static void validateExpectedKeys(
        final Properties properties,
        final String... keys)
        throws ParseException {

        for (final String key : keys) {
            if (properties.getProperty(key) == null) {
                throw new ParseException("Required data \""
                    + key
                    + "\" is missing from the meta data", 0);
            }
        }
    }

    /**
     * Any IOException from the load or the save is logged and swallowed, so the stored count stays
     * as it was and the caller carries on.
     */
    public static void incrementFailureCount(final DiskStoreItem diskStoreItem, final Class metaOwner) {
        try {
            incrementFailureCountImpl(diskStoreItem, buildPropertiesFileComment(metaOwner));
        }
        catch (final IOException ioeCaughtWhileIncrementingFailureCount) {
            DebugUtilities
                .printException(
                    "Unexpected exception while trying to increment"
                        + " the failure count.",
                    ioeCaughtWhileIncrementingFailureCount);
        }
    }

    /**
     * An unreadable file is reported as a count of 0 rather than as an error.
     */
    public static int getFailureCount(final DiskStoreItem diskStoreItem) {
        try {
            final Properties properties = loadProperties(diskStoreItem
                .getFile());
            return extractFailureCount(properties);
        }
        catch (final IOException ioeCaughtWhileGettingFailureCount) {
            DebugUtilities
                .printWarning("Could not read the"
                    + " TransferManager MetaDataStore for "
                    + diskStoreItem.getUniqueIdentifier()
                    + ". Returning a failure count of 0.");
            return 0;
        }
    }

    /**
     * Loads the full file, bumps one key and writes every property back, with the given comment
     * replacing the previous header.
     */
    private static void incrementFailureCountImpl(final DiskStoreItem diskStoreItem, final String comment)
        throws FileNotFoundException, IOException {
        final Properties metaData = loadProperties(diskStoreItem
            .getFile());

        int currentFailureCount = extractFailureCount(metaData);
        currentFailureCount++;
        metaData.setProperty(FAILURE_COUNT_KEY, currentFailureCount
            + "");
        saveMetaData(metaData, diskStoreItem.getFile(), comment);
    }

    /**
     * A missing key yields the default "0"; a non-integer value such as "x" logs a warning and
     * yields 0, so the next increment stores 1.
     */
    private static int extractFailureCount(final Properties metaData) {
        final String failureCountString = metaData.getProperty(
            FAILURE_COUNT_KEY, "0");
        int currentFailureCount = 0;
        try {
            currentFailureCount = Integer.parseInt(failureCountString);
        }
        catch (final NumberFormatException nfe) {
            DebugUtilities
                .printWarning("Failure count does not exist or"
                    + " is in a bad format: "
                    + failureCountString + ". Resetting to 0.");
            currentFailureCount = 0;
        }
        return currentFailureCount;
    }

    /**
     * Private and empty, because every member is static.
     */
    private MetaDataStoreUtils() {
    }
}
