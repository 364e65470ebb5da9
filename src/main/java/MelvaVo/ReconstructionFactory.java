package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the image entries of reconstructed (FilterKind) images for the viewer's image view
 * factory (MprUtils.createVolumeRenderer). Entries are kept per image until reset(), which the
 * reformat controller calls when it drops its cached answers. The resolver names the series each
 * reconstruction was built from and where its DICOM objects are served from.
 */
public class ReconstructionFactory implements ImageEntryFactory
{
    private final SeriesSet seriesSet;
    private final DatasetResolver resolver;
    /**
     * Keyed by the pair (image series, image id).
     */
    private final Map<List<Object>, ImageEntry> entries = new HashMap<List<Object>, ImageEntry>();

    public ReconstructionFactory(SeriesSet seriesSet, DatasetResolver resolver)
    {
        this.seriesSet = seriesSet;
        this.resolver = resolver;
    }

    @Override
    public synchronized ImageEntry create(RenderContext context, ImageId imageId)
    {
        ImageSeries image = context.getImage();
        // Refreshed on every call, even when a cached entry is returned.
        context.refresh();
        // Arrays.asList gives a list whose equals and hashCode follow its elements, so equal pairs
        // find the same entry.
        List<Object> key = Arrays.<Object>asList(image, imageId);
        ImageEntry entry = entries.get(key);
        if (entry == null)
        {
            entry = new ImageEntry(image, imageId);
            entries.put(key, entry);
        }
        return entry;
    }

    /** Drops every entry built so far. */
    public synchronized void reset()
    {
        entries.clear();
    }
}
