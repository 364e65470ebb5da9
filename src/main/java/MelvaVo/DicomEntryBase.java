/*
 * Holds public references to a series, an image and a tool, set by plain setters.
 */
package MelvaVo;

public abstract class DicomEntryBase {
    public PresentationCode seriesRef;
    public ImageModel imageRef;
    public OutlineAnchor toolRef;

    public void setSeries(PresentationCode series) {
        seriesRef = series;
    }

    public void setImage(ImageModel image) {
        imageRef = image;
    }

    public void setTool(OutlineAnchor tool) {
        toolRef = tool;
    }
}
