/*
 * Event whose source is a HelpSource, returned typed by getSourceObject.
 */
package MelvaVo;

import java.util.EventObject;

public class SourceEvent extends EventObject {
    public SourceEvent(HelpSource helpSource) {
        super(helpSource);
    }

    public HelpSource getSourceObject() {
        return (HelpSource) this.getSource();
    }
}
