package MelvaVo;

/**
 * Indicates how the {@code StepPanel} should respond to step selection changes.
 */
public enum StepKind {
	COMPLETE,

	/**
	 * NONE registers no category listener and shows the drag-and-drop hint.
	 */
	NONE,

	NON_PROTOCOL
}
