/*
 * Paints the inherited text overlay only for messages whose viewport shows an image whose model
 * slice has a prior indicator matching the configured matcher; every other paint call passes
 * straight through to the superclass.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.awt.Graphics2D;

public class ImageMatchFilter extends TextOverlayItem {
    private final PriorIndicatorType matcher;
    
    public ImageMatchFilter(PriorIndicatorType matcher, String key) {
        super(key);
        this.matcher = matcher;
    }
    
    @Override
    public void paint(Attributes chatMessage, Graphics2D g, double x, double y) {
        super.paint(chatMessage, g, x, y);
    }

    @Override
    public boolean canPaint(Attributes chatMessage) {
        return matchesImage(chatMessage);
    }

    private boolean matchesImage(Attributes chatMessage) {
        ImageViewport viewState = chatMessage.getViewport();
        ImageId currentImageId = viewState.getRenderedImageId();
        // The rendered image id selects the slice from the image model, so the match follows
        // whichever image is displayed at paint time.
        ChainedMatchContainer matchContainer = viewState.getImageModel().getSliceOf(currentImageId);
        return matchContainer.getPriorIndicator().matches(matcher);
    }     
}
