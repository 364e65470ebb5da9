package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.List;

/**
 * Context information about a particular view: a series header and its image ids.
 */
public class ViewContext {

  private final SeriesHeader header;
  private final ImmutableList imageIds;

  public ViewContext(ImageSeries series) {
    this(series.getSeriesHeader(), series.getImageIds());
  }

  public ViewContext(SeriesHeader series, ImageId id) {
    this(series, Lists.newArrayList(id));
  }

  public ViewContext(SeriesHeader series, List images) {
    this.header = series;
    // Copied into an immutable list, so later changes to the caller's list are not seen; copyOf
    // rejects null elements.
    this.imageIds = ImmutableList.copyOf(images);
  }

  public ImmutableList getImageIds() {
    return imageIds;
  }

  /**
   * @return central image ids, skips leading and trailing 3 images if there are at least 10 images. Otherwise return
   * full list.
   */
  public ImmutableList getCentralImageIds() {
    if (imageIds.size() < 10) {
      return getImageIds();
    }
    // E.g. 12 images give indices 3 to 8, six ids; 9 images return the full list.
    return imageIds.subList(3, imageIds.size() - 3);
  }

  public SeriesHeader getHeader() {
    return header;
  }

  public ImageDicomValueAccessor getMiddleValueAccessor() {
    // Takes index size / 2, the upper middle for even sizes (4 images give index 2); an empty list
    // throws.
    return header.getValueAccessor((ImageId) imageIds.get(imageIds.size() / 2));
  }
}
