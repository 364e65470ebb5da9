/*
 * Writes each notification as an XML file in a spool directory and, unless the event opts out,
 * appends a text summary to a log file. The send method first writes the XML into a temporary file
 * in that directory, moves it to a .xml name, and then logs. An IOException in either step is
 * reported on stderr and not rethrown. An XML failure also logs a CRITICAL FILE_IO event built
 * from the failed one. The directory and log paths are set once in the constructor.
 */
package Notification;

import FileUtilities.FileNaming;
import FileUtilities.FileOperations;

import StringUtilities.PrintfFormat;
import StringUtilities.StringEscape;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Sender for local notifications. These notifications are optionally logged to the notification log file and always
 * written as XML files to the notification directory.
 */
public class LocalNotificationSender implements NotificationSender {

    /**
     * Spool directory used by the no-argument constructor.
     */
    private static final File DEFAULT_NOTIFICATION_DIR = new File("/var/spool/Northwind/notifierMessages/");

    /**
     * Log file used by the no-argument constructor.
     */
    private static final File DEFAULT_NOTIFICATION_LOG = new File("/var/log/PACS/Notify.log");

    /**
     * Holds both the temporary .notifier files and the final .xml files.
     */
    private File mNotificationDir;

    /**
     * Opened in append mode and closed again for every logged notification.
     */
    private File mNotificationLog;

    public LocalNotificationSender() {
        this(DEFAULT_NOTIFICATION_DIR, DEFAULT_NOTIFICATION_LOG);
    }

    public LocalNotificationSender(File notificationDir, File notificationLog) {
        mNotificationDir = notificationDir;
        mNotificationLog = notificationLog;
        // The directory is requested at construction, so File.createTempFile in writeXml has a
        // place to create files.
        FileOperations.createDirectory(mNotificationDir.getPath());
    }

    /* @see Notification.NotificationSender#send(Notification.NotificationEvent) */
    @Override
    public void send(NotificationEvent notification) {
        // The XML is written before logging, and writeXml catches its own IOException, so a failed
        // XML write still lets the text log entry go out.
        writeXml(notification);
        logNotification(notification);
    }

    /* @see Notification.NotificationSender#close() */
    @Override
    public void close() {
        //nothing to do
    }

    private void writeXml(NotificationEvent notification) {
        // Declared outside the try so the finally block can delete it.
        File tempFile = null;

        // First, write out the XML to a temporary file created inside the notification directory, then
        // move it to a file with a .xml suffix.
        try {
            // The temporary file goes in the target directory so the later move stays within one
            // directory. The subsystem and a "_" are the name prefix, as File.createTempFile needs
            // three characters and a subsystem may have two ("IV").
            tempFile = File.createTempFile(notification.getSubsystem() + "_",
                ".notifier",
                mNotificationDir);
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            // The charset here must match the encoding named in the XML declaration below.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream,
                "ISO-8859-1");

            outputStreamWriter.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
            outputStreamWriter.write("<LOG_EVENT>\n");

            // Elements are written in this fixed order; each value is escaped by writeElement, but
            // the element names are written as given.
            writeElement(outputStreamWriter,
                "NOTIFICATION_ID",
                notification.getNotificationId());
            writeElement(outputStreamWriter,
                "HOST_NAME",
                notification.getHostname());
            writeElement(outputStreamWriter,
                "DATETIME_GMT",
                notification.getFormattedGmtTime());
            writeElement(outputStreamWriter,
                "SEVERITY",
                notification.getSeverity().getName());
            writeElement(outputStreamWriter,
                "DESCRIPTION",
                notification.getDescription());
            writeElement(outputStreamWriter,
                "SUBSYSTEM",
                notification.getSubsystem());
            writeElement(outputStreamWriter,
                "TYPE",
                notification.getNotificationType().getName());
            writeElement(outputStreamWriter,
                "APPLICATION_VERSION",
                notification.getAppVersion());
            writeElement(outputStreamWriter,
                "PACS_VERSION",
                notification.getPacsVersion());
            writeElement(outputStreamWriter,
                "TRANSFER_MODE",
                notification.getTransferMode().getName());
            // Tracer events get four extra elements. The cast depends on isTracer() returning true
            // only for TracerNotification instances.
            if (notification.isTracer()) {
                TracerNotification tracerEvent = (TracerNotification) notification;
                writeElement(outputStreamWriter,
                    "DATA_ID",
                    tracerEvent.getDataId());
                writeElement(outputStreamWriter,
                    "DATA_TYPE",
                    tracerEvent.getDataType());
                writeElement(outputStreamWriter,
                    "SOURCE",
                    tracerEvent.getSource());
                writeElement(outputStreamWriter,
                    "DESTINATION",
                    tracerEvent.getDestination());
            }
            outputStreamWriter.write("</LOG_EVENT>\n");
            // Closing flushes the buffered text to disk before the file is renamed.
            outputStreamWriter.close();

            // Rename the file to have a .xml suffix: take the temporary file's basename (i.e. filename
            // without .notifier suffix) and create a new file in the notification directory with a .xml suffix.
            String tmpBasename = FileNaming.baseName(tempFile.getCanonicalPath());
            // For example, a temporary file IV_12345.notifier gives the base name IV_12345 and the
            // final file IV_12345.xml in the same directory.
            File xmlFile = new File(mNotificationDir, tmpBasename + ".xml");

            // Move the temporary file to its final name in the notification directory.
            FileOperations.moveFile(tempFile, xmlFile);
        } catch (IOException e) {
            // Dumps the failed notification to stderr instead of throwing, so the caller keeps
            // running.
            handleNotificationError(notification,
                "Unable to write XML file",
                e);
            // The substitute event uses subsystem NOTIFIER and type FILE_IO, which is not
            // APPLICATION_DATA, so shouldLog is true. It reaches the log even when the original
            // event would have been skipped.
            logNotification(new NotificationEvent(notification.getNotifier(),
                "NOTIFIER",
                NotificationSeverity.CRITICAL,
                "Unable to write to XML: " + e.getMessage(),
                NotificationType.FILE_IO,
                notification.getNotificationId(),
                TransferMode.NORMAL));
        } finally {
            //ensure temp file gets cleaned up
            if (tempFile != null) {
                // When the temporary file is still present, for example after a write failure,
                // this removes it. The boolean result is ignored.
                tempFile.delete();
            }
        }
    }

    /**
     * For example, writeElement(w, "SEVERITY", "MAJOR") writes "<SEVERITY>MAJOR</SEVERITY>"
     * followed by a newline.
     */
    private void writeElement(Writer outputWriter, String elementName, String elementContent) throws IOException {
        outputWriter.write("<" + elementName + ">" + StringEscape.getSafeXml(elementContent) + "</" + elementName
            + ">\n");
    }

    private void logNotification(NotificationEvent notification) {
        // APPLICATION_DATA events stop here. Their XML file has already been written by send.
        if (!notification.shouldLog()) {
            return;
        }

        try {
            // The host is left-justified in 30 columns and the subsystem right-justified in 24.
            // For example, "pacs01" is padded with 24 trailing spaces, and "IV" gets 22 leading
            // spaces.
            PrintfFormat format = new PrintfFormat("%-30s");
            String host = format.sprintf(notification.getHostname());
            format = new PrintfFormat("%24s");
            String subsystem = format.sprintf(notification.getSubsystem());

            // The second FileWriter argument, true, appends instead of truncating. PrintWriter
            // itself does not throw on println, so the catch sees only failures raised while the
            // FileWriter is opened.
            PrintWriter writer = new PrintWriter(new FileWriter(mNotificationLog, true), true);
            // A separator line starts each entry, so consecutive entries can be told apart in the
            // shared file.
            writer.println("===============================================================================");
            writer.println(notification.getFormattedLocalTime() + "  " + host + subsystem);
            writer.println("Notification Id: " + notification.getNotificationId());
            writer.println("Type           : " + notification.getNotificationType().getName());
            writer.println("Severity       : " + notification.getSeverity().getName());
            writer.println("Description    : " + notification.getDescription());
            writer.close();
        } catch (IOException e) {
            // A log failure is only reported on stderr; the XML file written earlier is left in
            // place.
            handleNotificationError(notification,
                "Unable to append notification to " + mNotificationLog,
                e);
        }
    }

    /**
     * Prints the notification's fields under an error header, so the content is still visible when
     * file output fails.
     */
    private void handleNotificationError(final NotificationEvent notification, final String message, final Exception e) {
        /*    
        Dump the notification to stderr and swallow the exception so we don't halt the application.
        */
        System.err.println("===============================================================================");
        System.err.println("ERROR issuing notification: " + message + ": " + e);
        System.err.println("Notification Id: " + notification.getNotificationId());
        System.err.println("Date/Time      : " + notification.getFormattedLocalTime());
        System.err.println("Subsystem      : " + notification.getSubsystem());
        System.err.println("Severity       : " + notification.getSeverity().getName());
        System.err.println("Description    : " + notification.getDescription());
        System.err.println("AppVersion     : " + notification.getAppVersion());
        System.err.println("PacsVersion    : " + notification.getPacsVersion());
        System.err.println("TransferMode   : " + notification.getTransferMode());

        // Tracer events add their data id, source and destination to the dump.
        if (notification.isTracer()) {
            TracerNotification tracerEvent = (TracerNotification) notification;
            System.err.println("DataId         : " + tracerEvent.getDataId());
            System.err.println("Source         : " + tracerEvent.getSource());
            System.err.println("Destination    : " + tracerEvent.getDestination());
        }

        System.err.println("Type           : " + notification.getNotificationType().getName());
    }
}
