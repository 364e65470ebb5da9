/*
 * Immutable holder for a rendering intent plus lists of image findings and composite features,
 * with the lists passed through CollectionUtilities.finalList. It provides read-only accessors and
 * a compact summary string.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import java.util.List;

public class PresentationData {
    private final PresentationCode renderingIntent;
    private final List imageFindings;
    private final List compositeFeatures;

    public PresentationData(
            PresentationCode renderingIntent,
            List imageFindings,
            List compositeFeatures) {
        super();
        this.renderingIntent = renderingIntent;
        this.imageFindings = CollectionUtilities.finalList(imageFindings);
        this.compositeFeatures = CollectionUtilities.finalList(compositeFeatures);
    }

    public PresentationCode getRenderingIntent() {
        return renderingIntent;
    }

    public List getImageFindings() {
        return imageFindings;
    }

    public List getCompositeFeatures() {
        return compositeFeatures;
    }

    @Override
    public String toString() {
        // Reports list sizes, not contents, for example "PresentationData [RenderingIntent=X
        // ImageFindings=2 CompositeFeatures=0]".
        return String.format("%s [RenderingIntent=%s ImageFindings=%d CompositeFeatures=%d]", getClass()
                .getSimpleName(), getRenderingIntent(), getImageFindings().size(), getCompositeFeatures().size());
    }
}
