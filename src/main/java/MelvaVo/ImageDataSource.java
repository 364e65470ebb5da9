package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.VoxelToWorldTransform;

import java.io.PrintStream;

/**
 * Image data backed by one ImageIndexer, fixed at construction; subclasses supply the grid,
 * voxel-to-world transform, scale, and load and visibility state.
 */
public abstract class ImageDataSource {

   private final ImageIndexer dataset;

   public ImageDataSource(ImageIndexer dataset) {
      this.dataset = dataset;
   }

   public abstract void setImageGrid(ImageGrid grid);

   public abstract void dump(PrintStream stream, int indent);

   public abstract VoxelToWorldTransform getVoxelToWorld();

   public abstract ImageGrid getImageGrid(ImageId id);

   public abstract double getScale(ImageId imageId);

   public abstract boolean isLoaded();

   public abstract boolean isReady();

   public abstract boolean isVisible();

   public ImageIndexer getDataset() {
      return dataset;
   }

   public abstract void close();
}
