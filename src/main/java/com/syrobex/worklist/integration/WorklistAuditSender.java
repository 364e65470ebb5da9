package com.syrobex.worklist.integration;

/**
 * Used to send events to the Audit Service.
 * 
 */
public interface WorklistAuditSender {

	/**
	 * No-op sender for callers that have nothing to audit to; it discards every event.
	 */
	public static final WorklistAuditSender NULL_INSTANCE = new WorklistAuditSender() {

		@Override
		public void auditDictationCompleted(String uuidString) {}
	};

	/**
	 * Current users have completed dictation.
	 * 
	 * @param uuidString
	 *            UUID for order that was dictated.
	 */
	public void auditDictationCompleted(String uuidString);
}
