/*
 * Freehand outline on one slice that belongs to a VolumeOfInterestTool and reports the tool's
 * total volume as its single result. Construction registers the outline with the tool and adopts
 * the tool's index. Deselecting removes the outline again, and setting an owner adds the tool to
 * the manager's container as a global item.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.util.List;

public class VolumeRegionMeasurement extends FreehandRoiMeasurement {

   private static final int BASE_VALUE = 100;

   public static final int PIXEL_UNITS = 0;

   public static final int PHYSICAL_UNITS = 1;

   private final VolumeOfInterestTool volumeRegion;

   private final double thickness;

   public VolumeRegionMeasurement(ImageSeries context, ImageId imageId, VolumeOfInterestTool volumeRegion, double thickness, List points) {
      super(context, imageId, points);
      this.thickness = thickness;
      this.volumeRegion = volumeRegion;
      this.volumeRegion.addVolume(this);
      // setIndex is overridden to do nothing, so the base index is set through super to match the
      // tool's index.
      super.setIndex(this.volumeRegion.getIndex());
   }

   public VolumeRegionMeasurement(ImageSeries context, ImageId imageId, VolumeOfInterestTool volumeRegion, double thickness, Coordinate4D position, List points) {
      super(context, imageId, position, points);
      this.thickness = thickness;
      this.volumeRegion = volumeRegion;
      this.volumeRegion.addVolume(this);
      super.setIndex(this.volumeRegion.getIndex());
   }

   public VolumeOfInterestTool getVolumeRegion() {
      return this.volumeRegion;
   }

   public double buildStatistics() {
      // Multiplies the base class's first result by thickness over ten; for example, 50 times 5/10
      // gives 25.
      return this.getRawVolume() * (this.thickness / 10.0D);
   }

   public double polygonArea() {
      return this.thickness;
   }

   private double getRawVolume() {
      // Calls the base getResultValue directly, bypassing the override that returns the tool's
      // total.
      return super.getResultValue(0);
   }

   @Override
   public void setOwner(GraphicToolManager manager) {
      super.setOwner(manager);
      manager.getContainer().addGlobalItem(this.volumeRegion);
   }

   @Override
   public MeasurementTextAnnotation getLabelAnnotation() {
      return this.volumeRegion.getDefaultCoordinate();
   }

   @Override
   public boolean canMoveControlPoint() {
      return this.volumeRegion.isActive();
   }

   @Override
   public String getLabel() {
      return this.volumeRegion.getLabel();
   }

   @Override
   public int getInitialControlPoints() {
      // Index 3 gives 103.
      return withOffset(this.volumeRegion.getIndex());
   }

   public static int withOffset(int index) {
      return 100 + index;
   }

   @Override
   public void setIndex(int index) {
   }

   @Override
   public int getIndex() {
      return this.volumeRegion.getIndex();
   }

   @Override
   public int getResultCount() {
      return 1;
   }

   @Override
   public String getResultName(int index) {
      this.checkResultIndex(index);
      return "Volume";
   }

   @Override
   public String getResultUnit(int index) {
      this.checkResultIndex(index);
      // The unit depends on isAvailable: cubic cm when it is true, cubic pixels otherwise.
      return this.isAvailable() ? "cubic cm" : "cubic pixels";
   }

   @Override
   public double getResultValue(int index) {
      this.checkResultIndex(index);
      return this.volumeRegion.getTotalVolume();
   }

   @Override
   public Measurement copy() {
      // The copy is a VolumeSnapshotTool holding the current result, thickness, index, polygons
      // and label lines.
      return new VolumeSnapshotTool(this.getSeries(), this.getImageId(),
              this.getPosition(), this.getPolygons(), this.getLabelAnnotation().copyLines(),
              this.getAnchorPoint(), this.getResultValue(0), this.polygonArea(), this.getIndex());
   }

   @Override
   public void onDeselect() {
      super.onDeselect();
      // After the base deselection runs, this outline is removed from its tool.
      this.volumeRegion.removeVolume(this);
   }

   @Override
   public String getName() {
      return "Volume Region Measurement Tool";
   }
}
