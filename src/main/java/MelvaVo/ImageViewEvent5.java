package MelvaVo;

import java.util.EventObject;

public class ImageViewEvent5 extends EventObject {

    public ImageViewEvent5(ToolContext source) {
        super(source);
    }

    /**
     * The cast holds because the only constructor takes a ToolContext.
     */
    public ToolContext getImageView() {
        return (ToolContext) getSource();
    }
}
