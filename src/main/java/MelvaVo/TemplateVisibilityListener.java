/*
 * Callbacks for opening and closing, with no arguments.
 */
package MelvaVo;

public interface TemplateVisibilityListener {
    public void onClose();

    public void onOpen();
}
