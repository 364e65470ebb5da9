/*
 * Marks which vertebrae a spine label is used for, in three cases.
 */
package MelvaVo;

public enum LabelUsage {
	COMMON, WITH_L6, WITHOUT_L6
}
