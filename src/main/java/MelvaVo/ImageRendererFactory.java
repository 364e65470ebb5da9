package MelvaVo;

import com.syrobex.lib.rendering.ImageRenderListener;
import com.syrobex.lib.rendering.ImageRenderer;
import com.syrobex.lib.rendering.ImageRendererDataProvider;

/**
 * Factory that creates {@link ImageRenderer}s.
 *
 */
public interface ImageRendererFactory {

    /**
     * Creates a {@link ImageRenderer}.
     *
     * @param dataProvider image render data provider
     * @param imageRenderListener the listener notified of rendering
     * @return the {@link ImageRenderer}
     */
    ImageRenderer createRenderer(
            ImageRendererDataProvider dataProvider,
            ImageRenderListener imageRenderListener);

    /** @return True if this factory supports creating {@link ImageRenderer}s */
    boolean supportsRendering();
}
