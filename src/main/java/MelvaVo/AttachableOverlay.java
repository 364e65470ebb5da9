/*
 * Rectangle provider that is told when a help source is selected and deselected.
 */
package MelvaVo;

public interface AttachableOverlay extends RectangleProvider {
    void onSelected(HelpSource selectable);
    void onDeselected(HelpSource selectable);
}
