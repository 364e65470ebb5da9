/*
 * The two groups that tool definitions are assigned to.
 */
package MelvaVo;

public enum ToolGroup {
    PROMEDICUS_TOOL_GROUP_ONE, PROMEDICUS_TOOL_GROUP_TWO
}
