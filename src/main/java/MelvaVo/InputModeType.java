/*
 * Names input modes; HelpSource.addModeActions registers action groups under one.
 */
package MelvaVo;

public enum InputModeType {
    MOUSE_MODE
}
