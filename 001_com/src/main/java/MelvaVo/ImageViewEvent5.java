package MelvaVo;

import java.util.EventObject;

public class ImageViewEvent5 extends EventObject {

    public ImageViewEvent5(HelpTopic source) {
        super(source);
    }

    /**
     * The cast holds because the only constructor takes a HelpTopic.
     */
    public HelpTopic getImageView() {
        return (HelpTopic) getSource();
    }
}
