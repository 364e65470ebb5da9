/*
 * Names dialog kinds; HelpSource.addTabs passes one with a tabbed pane.
 */
package MelvaVo;

public enum DialogType {
    SEARCH_FRAME,
    HEADER_INFO_DIALOG
}
