/*
 * Builds an InitiatorEvent from the viewing area's panel, with null as the second superclass
 * argument.
 */
package MelvaVo;

public class DefaultToolExtension extends InitiatorEvent {
    public DefaultToolExtension(ViewingArea viewingArea) {
        super(viewingArea.getPanel(), null);
    }
}
