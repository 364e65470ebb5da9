/*
 * Keeps a reslice geometry fitted to a source volume. The constructor records the first image's
 * world origin and the source bounds. Each setter changes the geometry's orientation, axis vectors
 * or slice spacing and then calls updateGeometry, which refits origin and dimensions. Refitting
 * projects the bounding box onto each axis and rounds the two in-plane counts up to multiples of
 * 16 while keeping the box centred. It then shifts the origin along the normal so that a slice
 * passes through the chosen centre. The geometry object is changed in place.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Box3D;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ParametricLine;
import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.tools.lib.math.DoubleRange;

import java.util.List;

public class ReslicePlane implements ViewTransform {
  private static final double EPSILON = 0.01;

  private final Box3D boundingBox;
  private final Coordinate4D origin;
  private final ResliceSeriesHeader geometry;

  public ReslicePlane(ResliceSeriesHeader geometry, FoviaSourceDataset source) {
    this.geometry = geometry;
    List imageIds = source.getImageIdList();

    // Uses the first image id, so the source must have at least one image.
    ImageParameters parameters = source.getImageParameters((ImageId) imageIds.get(0));
    this.origin = parameters.getImageOriginWorld();
    this.boundingBox = source.getBounds();
  }

  public static Box3D createBox(ImageParameters first, ImageParameters last) {
    Coordinate4D center = first.getImageOriginWorld();
    // Edge lengths run from the first pixel centre to the last, hence width - 1: 512 pixels of 0.5
    // mm give 255.5 mm.
    double rowLength = first.getPixelWidth() * (first.getWidth() - 1);
    Coordinate4D rowVector = first.getRowVector().times(rowLength);
    double columnLength = first.getPixelHeight() * (first.getHeight() - 1);
    Coordinate4D columnVector = first.getColumnVector().times(columnLength);
    // The depth edge spans from the first image origin to the last.
    Coordinate4D depthVector = last.getImageOriginWorld().minus(center);

    return new Box3D(center, rowVector, columnVector, depthVector);
  }

  public static Box3D createBox(ImageSeries series) {
    List imageIds = series.getImageIds();
    ImageParameters first = series.getImageParameters((ImageId) imageIds.get(0));
    ImageParameters last = series.getImageParameters((ImageId) imageIds.get(imageIds.size() - 1));
    return createBox(first, last);
  }

  private void updateGeometry(Coordinate4D center) {
    // Each adjustAxis call moves the origin to the box minimum along its own axis, and the next
    // call starts from that origin. Slice alignment comes last because it works from the fitted
    // origin.
    adjustAxis(0, geometry.getRowVector(), boundingBox);
    adjustAxis(1, geometry.getColumnVector(), boundingBox);
    adjustAxis(2, geometry.getNormalVector(), boundingBox);

    adjustSlice(geometry, boundingBox, center);
  }

  private void adjustSlice(ResliceSeriesHeader geometry, Box3D box, Coordinate4D center) {
    Coordinate4D origin = geometry.getOrigin();
    double[] spacing = geometry.getPixelSpacing();

    ParametricLine center2origin = new ParametricLine(origin, geometry.getNormalVector());
    double relative = center2origin.computeDisplacement(center);
    // IEEEremainder gives the offset to the nearest slice, between -spacing/2 and spacing/2.
    double remainder = Math.IEEEremainder(relative, spacing[2]);

    if (Math.abs(remainder) < EPSILON) {
      return;
    }
    // A positive remainder is made negative, so the origin only ever moves back along the normal,
    // by less than one spacing. With spacing 2, displacement 7.3 gives -0.7, while displacement
    // 6.6 gives 0.6 and then -1.4. In both cases the centre then lies 8.0 from the new origin,
    // four slices along.
    if (remainder > 0) {
      remainder -= spacing[2];
    }

    origin = center2origin.computeLocation(remainder);
    ParametricLine line = new ParametricLine(origin, geometry.getNormalVector());
    DoubleRange range = box.projectCornersToLine(line);

    int[] count = geometry.getDimensions();
    // Moving the origin back can leave the far end of the box past the last slice at (count - 1) ×
    // spacing, so one more slice is added.
    if (range.getMaximum() > (count[2] - 1) * spacing[2]) {
      count[2] += 1;
    }

    geometry.setDimensions(count);
    geometry.setOrigin(origin);
  }

  private void adjustAxis(int index, Coordinate4D direction, Box3D box) {
    Coordinate4D start = geometry.getOrigin();
    double[] spacing = geometry.getPixelSpacing();
    int[] count = geometry.getDimensions();

    ParametricLine line = new ParametricLine(start, direction);
    DoubleRange range = box.projectCornersToLine(line);
    start = line.computeLocation(range.getMinimum());
    // The count covers the projected width inclusively: width 255.5 with spacing 0.5 gives 511 + 1
    // = 512.
    count[index] = (int) Math.ceil(range.getWidth() / spacing[index]) + 1;
    // Only rows and columns (indices 0 and 1) are rounded; the slice count is left as computed.
    if (index < 2) {
      int newCount = roundUpTo16(count[index]);
      if (newCount != count[index]) {
        // Half the added extent goes before the box, keeping it centred: rounding 500 to 512 moves
        // the start back by 6 spacings.
        double change = (newCount - count[index]) / 2.0 * spacing[index];
        start = start.minus(direction.times(change));
        count[index] = newCount;
      }
    }
    geometry.setOrigin(start);
    geometry.setDimensions(count);
  }

  public static int roundUpTo16(int value) {
    int newValue = value;
    // Zero and exact multiples are unchanged; 500 leaves a remainder of 4 and becomes 512.
    if ((newValue % 16) > 0) {
      newValue += 16 - (newValue % 16);
    }
    return newValue;
  }

  @Override
  public void setOrientation(ViewOrientation orientation) {
    geometry.setOrientation(orientation);
    // With no explicit centre given, the first image's origin is used for slice alignment.
    updateGeometry(origin);
  }

  public void setVectors(Coordinate4D rows, Coordinate4D columns) {
    geometry.setRowVector(rows);
    geometry.setColumnVector(columns);
    updateGeometry(origin);
  }

  @Override
  public void setPoints(Coordinate4D center, Coordinate4D rows, Coordinate4D columns) {
    geometry.setRowVector(rows);
    geometry.setColumnVector(columns);
    updateGeometry(center);
  }

  @Override
  public void setPlane(double angleDegrees, Coordinate4D axis, Coordinate4D center) {
    geometry.setRowVector(Coordinate4D.rotateVector(geometry.getRowVector(), axis, angleDegrees));
    geometry.setColumnVector(Coordinate4D.rotateVector(geometry.getColumnVector(), axis, angleDegrees));
    updateGeometry(center);
  }

  @Override
  public void setSlicePosition(double position, Coordinate4D center) {
    double[] spacing = geometry.getPixelSpacing();
    // The given value becomes the slice spacing along the normal before the refit.
    spacing[2] = position;
    geometry.setPixelSpacing(spacing);
    updateGeometry(center);
  }

  @Override
  public double getScale() {
    return geometry.getPixelSpacing()[2];
  }

  @Override
  public void setScale(double gap) {
    geometry.setSliceGap(gap);
  }

  @Override
  public double getOffsetX() {
    return geometry.getSliceGap();
  }

  @Override
  public double getOffsetY() {
    return geometry.getPixelSpacing()[2];
  }

  public double getSliceCount() {
    return geometry.getDatasetSliceGap();
  }
}
