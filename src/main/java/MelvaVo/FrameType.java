/*
 * Lists the kinds of application window; each HelpSource stores one, and isViewingFrame groups
 * VIEWER with EXTENSION_WINDOW.
 */
package MelvaVo;

public enum FrameType {

    VIEWER,
    SEARCH,
    KEY_IMAGE_COMPOSER,
    TEACHING_CASE_EDITOR,
    PRINT_COMPOSER,
    TEACHING_FILE_VIEWER,
    TASK_MANAGER,
    SR_VIEWER,
    EXTENSION_WINDOW,
    PROTOCOL_MANAGER;

    /**
     * True for the viewer and extension windows.
     */
    public boolean isViewingFrame() {

        return this == VIEWER || this == EXTENSION_WINDOW;
    }
}
