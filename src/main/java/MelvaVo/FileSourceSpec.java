/*
 * Describes a directory-backed image source, adding a type enum, pixel spacing, label and flipped
 * flag to what FileBackedSpec stores. The dimension is derived on each call from the pixel spacing
 * and the superclass pixel count.
 */
package MelvaVo;

import java.awt.Dimension;
import java.io.File;

public final class FileSourceSpec extends FileBackedSpec {

  private final Enum type;
  private final double pixelSpacing;
  private final String label;
  private final boolean flipped;

  /**
   * Creates a spec without pixel spacing or label.
   */
  public FileSourceSpec(boolean readOnlySource, boolean shared, int itemCount, String directory, boolean liveAnnotations,
                        Enum orientation) {
    // Pixel spacing becomes 0 and the label null; a null directory string gives a null File rather
    // than a File for a null path.
    this(readOnlySource, shared, itemCount,
        0,
        null,
        directory == null ? null : new File(directory),
        liveAnnotations,
        orientation);
  }

  public FileSourceSpec(
      boolean readOnlySource,
      boolean generatedImages,
      int itemCount,
      double folderPixelSpacing,
      String folderName,
      File directoryFile,
      boolean overlayUserVisibility,
      Enum orientation) {

    // The superclass takes itemCount before generatedImages, the reverse of this constructor's
    // parameter order.
    super(readOnlySource, itemCount, generatedImages, directoryFile);
    type = orientation;
    pixelSpacing = folderPixelSpacing;
    label = folderName;
    flipped = overlayUserVisibility;
  }

  public Enum getType() {
    return type;
  }

  public String getLabel() {
    return label;
  }

  public boolean isFlipped() {
    return flipped;
  }

  /**
   * Computed from the stored spacing and getNumberOfPixels, so a spec made with the short
   * constructor passes a spacing of 0.
   */
  public Dimension getDimension() {
    return ComponentUtilities.getDimensionsForArea(pixelSpacing, getNumberOfPixels());
  }

}
