/*
 * Event object that carries a ViewerTool alongside the standard source, exposing it through
 * getMarkupType and including both in toString.
 */
package MelvaVo;

import java.util.EventObject;

public class MarkupEnableEvent extends EventObject {


    private final ViewerTool markupType;

    public MarkupEnableEvent(
            final Object source,
            final ViewerTool type) {

        super(source);
        markupType = type;
    }

    @Override
    public String toString() {
        return "MarkupEnableEvent: markupType = " + markupType + ", source = " + getSource();
    }

    /**
     * @return the markup type associated with this event.
     */
    public ViewerTool getMarkupType() {
        return markupType;
    }
}
