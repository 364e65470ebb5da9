/*
 * Overall outcome of a send, as PacsSendResult derives it from its success and failure sets.
 */
package MelvaVo;

public enum SendStatus {
	NOT_ATTEMPTED, FAILED, SUCCEEDED, PARTIALLY_SUCCEEDED;
}
