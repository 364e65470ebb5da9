/*
 * Checked exception that takes the stack trace and message of a wrapped exception and adds a
 * notification type, category and severity.
 */
package MelvaVo;

import Notification.NotificationSeverity;
import Notification.NotificationType;

public class NotificationException extends Exception {
	private final NotificationType		type;
	private final String				category;
	private final NotificationSeverity	severity;
	private final String				detailMessage;
	
	public NotificationException(String message, Exception e, NotificationType type, String category) {
		super(message);
		
		// The wrapped exception's stack trace replaces this one's, so e must not be null.
		this.setStackTrace(e.getStackTrace());
		
		this.type = type;
		this.category = category;
		// Severity is always MAJOR: the only constructor sets it and there is no setter.
		this.severity = NotificationSeverity.MAJOR;// default the severity to major
		
		this.detailMessage = e.getMessage();
		
	}
	
	public NotificationType getType() {
		return this.type;
	}
	
	public String getCategory() {
		return this.category;
	}
	
	public NotificationSeverity getSeverity() {
		return this.severity;
	}
	
	public String getDetailMessage() {
		return this.detailMessage;
	}
}
