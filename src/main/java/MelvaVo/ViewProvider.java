/*
 * Resolves each image view context to a new arrow-text annotation at its coordinate, built with
 * the stored tool context, always at index 0.
 */
package MelvaVo;

public class ViewProvider implements VersionResolver {

   private ToolContext factory;

   public ViewProvider(ToolContext factory ) {

      this.factory = factory;
      
   }
   
   @Override
   public Measurement resolveImage(ImageViewContext image) {
   
      return new ArrowTextAnnotation(image.getCoordinate(), factory);
   
   }
   
   @Override
   public int resolveIndex(ImageViewContext image) { return 0; }

}
