package MelvaVo;

import java.util.EventObject;

public class SessionSeriesChangedEvent extends EventObject {

    /**
     * Accepts only a ToolContext, which is what lets getImageView cast the source back without a
     * check.
     */
    public SessionSeriesChangedEvent(ToolContext source) {
        super(source);
    }

    /**
     * The cast holds because the only constructor takes a ToolContext.
     */
    public ToolContext getImageView() {
        return (ToolContext) getSource();
    }
}
