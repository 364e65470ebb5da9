package MelvaVo;

import Notification.NotificationSeverity;
import Notification.NotificationType;
import Notification.Notifier;

import com.syrobex.lib.imaging.series.SeriesHeader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This is a simple singleton class to log error messages and such.
 */
public class ErrorLogger
{
	private static ErrorLogger _instance;

	/**
	 * Private constructor. This class is a singleton.
	 */
	private ErrorLogger()
	{
		_messages = new ArrayList<>();
	}

	/**
	 * Returns the current instance of ErrorLogger.
	 */
	public static ErrorLogger getInstance()
	{
		// Created on the first call; all callers then share one message list.
		if (_instance == null)
		{
			_instance = new ErrorLogger();
		}

		return _instance;
	}

	public void reportError(ProtocolRepository bus, String userMessage, String logMessage, NotificationSeverity severity, NotificationType type, String category)
	{
		// With no real exception at hand, a new one is created here so that its stack trace points
		// at the caller.
		reportError(bus, userMessage, logMessage, new Exception("Synthetic stack trace"), severity, type, category);
	}
	
	/**
	 * Records an error message and sends a notification through the specified ProtocolRepository.
	 * @param bus Which ProtocolRepository is associated with this error
	 * @param userMessage Message recorded in the error list
	 * @param logMessage Message sent with the notification, combined with the exception details
	 * @param severity NotificationSeverity of this error
	 * @param type NotificationType of this error
	 * @param category Category for this type of error
	 */
	public void reportError(ProtocolRepository bus, String userMessage, String logMessage, Throwable exception, NotificationSeverity severity, NotificationType type, String category)
	{
		// bus must be non-null, since its host name goes into the notification text.
		String reportedMessage = Notifier.getMessage(logMessage, bus.getHostName(), exception);
		// The only difference from reportErrorQuietly is the report flag passed to the event
		// buses: true here, false there.
		addMessage(bus, userMessage, reportedMessage, null, severity, type, category, true);
	}

	public void reportErrorQuietly(ProtocolRepository bus, String userMessage, String logMessage, NotificationSeverity severity, NotificationType type, String category)
	{
		reportErrorQuietly(bus, userMessage, logMessage, new Exception("Synthetic stack trace"), severity, type, category);
	}
	
	/**
     * Records an error message and sends a notification through the specified ProtocolRepository.
	 * @param bus Which ProtocolRepository is associated with this error
	 * @param userMessage Message recorded in the error list
	 * @param logMessage Message sent with the notification, combined with the exception details
	 * @param severity How severe the logged condition is
	 * @param type What external systems are to be notified of this condition
	 * @param category Category for this type of notification
	 */
	public void reportErrorQuietly(ProtocolRepository bus, String userMessage, String logMessage, Throwable exception, NotificationSeverity severity, NotificationType type, String category)
	{
		String reportedMessage = Notifier.getMessage(logMessage, bus.getHostName(), exception);
		addMessage(bus, userMessage, reportedMessage, null, severity, type, category, false);
	}

	public void reportErrorOnce(ProtocolRepository bus, String userMessage, String logMessage, String onceKey, 
	                            NotificationSeverity severity, NotificationType type, String category)
	{
		reportErrorOnce(bus, userMessage, logMessage, new Exception("Synthetic stack trace"), onceKey,
		        severity, type, category);
	}
	
	/**
	 * Records an error message whose notification is only sent once for the given key.
	 * @param bus Which ProtocolRepository is associated with this error
	 * @param userMessage Message recorded in the error list
	 * @param logMessage Message sent with the notification, combined with the exception details
	 * @param onceOnly Key under which the notification is only sent once
	 * @param severity How severe the logged condition is
	 * @param type What external systems are to be notified of this condition
	 * @param category Category for this type of notification
	 */
	public void reportErrorOnce(ProtocolRepository bus, String userMessage, String logMessage,
	        Throwable exception, String onceOnly, NotificationSeverity severity, NotificationType type,
	        String category)
	{
		String reportedMessage = Notifier.getMessage(logMessage, bus.getHostName(), exception);
		// onceOnly is handed to the notifier as the key under which the notification is sent only
		// once.
		addMessage(bus, userMessage, reportedMessage, onceOnly, severity, type, category, true);
	}

	/**
	 * Log a message that does not require a user notification or escalation.
	 */
	public void reportMessage(ProtocolRepository bus, String logMessage)
	{
		// Severity, type and category are null, so no notification is sent and bus may be null; in
		// that case every registered bus is told.
		addMessage(bus, logMessage, null, null, null, null, null, true);
	}

	/**
	 * Log a message that does not require a user notification or escalation.
	 */
	public void reportMessageQuietly(ProtocolRepository bus, String logMessage)
	{
		addMessage(bus, logMessage, null, null, null, null, null, false);
	}

    /** 
     * Reports an out of memory condition (wrt series loading).
     * 
     * @param bus The bus to send notifications through. 
     * @param seriesHeader The series for which memory could not be allocated.
     * */
    public void reportOutOfMemory(ProtocolRepository bus, SeriesHeader seriesHeader)
    {
        final String NO_MEMORY = Messages.localize("ErrorList.NotEnoughMemory.UserMessage");

        // Built as: the localized no-memory text, then the series details, then the
        // insufficient-memory text with the series UID.
        StringBuffer userMessage = new StringBuffer(NO_MEMORY);

        StringBuffer logMessage = new StringBuffer("Insufficient memory to load series: ");


        String seriesUid = "";        
        if (seriesHeader != null) // should not be null really
        {
            seriesUid = seriesHeader.getSeriesInstanceUid();
            String patientName = seriesHeader.getPatientName();
            String patientId = seriesHeader.getPatientId();
            String studyName = seriesHeader.getStudyDescription();
            String studyUid = seriesHeader.getStudyId();
            String seriesName = seriesHeader.getSeriesDescription();
            String seriesNumber = seriesHeader.getSeriesNumber();
            int imageCount = seriesHeader.getNumberOfImages();

            final String OOM_INFO_TEMPLATE = 
                    Messages.localize("ErrorList.OutOfMemoryInfo.FormattedMessage");
            // Arguments fill {0} to {6} in this order: patient name, patient ID, study UID, study
            // name, series number, series name, image count; the localized template must follow
            // the same order. MessageFormat groups the count, e.g. 12345 becomes "12,345" in
            // English locales.
            userMessage.append(MessageFormat.format(OOM_INFO_TEMPLATE,
                    patientName,
                    patientId,
                    studyUid,
                    studyName,
                    seriesNumber,
                    seriesName,
                    imageCount));

            logMessage.append(MessageFormat.format("series UID {0}, patient ID {1}, accession number {2}", seriesUid, patientId, seriesHeader.getStudyAccessionNumber()));
        }
        else
        {
            logMessage.append("(unknown series UID)");
        }

        // Add alert for user, appending information about the offending series.

        final String INSUFFICIENT_MEMORY = Messages.localize("ErrorList.InsufficientMemory.UserMessage");

        userMessage.append(MessageFormat.format(INSUFFICIENT_MEMORY, seriesUid));

        // Integer division truncates, e.g. 8589934591 bytes is reported as 8191 MB.
        logMessage.append(MessageFormat.format(" (reported physical memory: {0} MB)",
                ImageCacheMemoryMonitor
                .getInstance()
                .getPhysicalMemory() / 1024L/*byte->kibibyte*/ / 1024L/* kibibyte->mebibyte*/));
        

        // MAJOR severity, MEMORY type and a category together meet addMessage's condition, so a
        // notification is always sent.
        reportErrorQuietly(bus, userMessage.toString(), logMessage.toString(), NotificationSeverity.MAJOR, NotificationType.MEMORY, "IV_10");
    }

    /**
     * Records error.
     * @param bus Bus to associate with this error (may be {@code null} when no notification is sent)
     * @param displayMessage Message recorded in the error list
     * @param notificationMessage Message sent with the notification ({@code displayMessage} is used
     *            if {@code null})
     * @param onceOnly If non-null, the notification is only sent once for this key
     * @param severity Severity level
     * @param type Notification type
     * @param category Classification category
     * @param report Passed on to the affected event buses
     */
    private void addMessage(ProtocolRepository bus, String displayMessage, String notificationMessage, String onceOnly,
            NotificationSeverity severity, NotificationType type, String category, boolean report)
    {
        TimestampedMessage message = new TimestampedMessage(displayMessage);

        // A notification needs all three of severity, type and category, and then bus must be
        // non-null because its notifier is used. Without them the message is only recorded.
        if ((severity != null) && (type != null) && (category != null))
        {
            if (notificationMessage == null)
            {
                notificationMessage = displayMessage;
            }

            Notifier notifier = bus.getNotifier();

            if (onceOnly == null)
            {
                notifier.notify(severity, notificationMessage, type, category);
            }
            else
            {
                notifier.notifyOnlyOnce(severity, onceOnly, notificationMessage, type, category);
            }
        }

        // CRITICAL or PROTOCOL messages are recorded as already acknowledged.
        if ((severity == NotificationSeverity.CRITICAL)|| (type == NotificationType.PROTOCOL))
        {
            message.setAcknowledged(true);
        }

        // Messages are kept until clearMessages; nothing else removes them.
        _messages
                .add(message);

        // User and host names are filled in only when a bus is given.
        if (bus != null)
        {
            message.setUserName(bus.getUsername());
            message.setHostName(bus.getHostName());

            bus.onErrorLogged(report);
        }
        else // Not targeted at a particular host
        {
            for (Iterator it = WorkflowService.getInstance().iterator(); it.hasNext();)
            {
                ProtocolRepository eventBus = (ProtocolRepository) it.next();
                eventBus.onErrorLogged(report);
            }
        }
    }

    /**
     * Returns an Iterator for all of the messages.
     */
	public Iterator getMessages()
	{
		return _messages
		        .iterator();
	}

	/**
	 * Returns a string with all of the messages.
	 */
	public String getMessageText()
	{
		StringBuilder output = new StringBuilder();

		for (TimestampedMessage message : _messages)
		{
			output
			        .append(message.format());
		}

		return output
		        .toString();
	}

	/**
	 * This method clears out all of the messages.
	 */
	public void clearMessages()
	{
		// The list is shared by all buses, so each of them is told about the clear.
		_messages
		        .clear();
		
		for (Iterator it = WorkflowService.getInstance().iterator(); it.hasNext();)
		{
			ProtocolRepository eventBus = (ProtocolRepository) it.next();
			eventBus.onErrorsCleared();
		}
	}

	public void refreshViewers()
	{
		for (Iterator it = WorkflowService.getInstance().iterator(); it.hasNext();)
		{
			((ProtocolRepository) it.next())
			        .refreshErrorDisplay();
		}		
	}

	/**
	 * Checks to see if there are any messages of any kind.
	 */
	public boolean hasMessages()
	{
		if (_messages
		        .size() > 0)
			return true;

		return false;
	}

	/**
	 * Checks to see if there are any messages that haven't been acknowledged.
	 */
	public boolean hasUnacknowledgedMessages()
	{
		// A message counts as unacknowledged while isFlagged returns false.
		for (TimestampedMessage message : _messages)
		{
			if (!message
			        .isFlagged())
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * The collection of recent messages.
	 */
	private ArrayList<TimestampedMessage> _messages;

}
