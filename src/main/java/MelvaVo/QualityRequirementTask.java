/*
 * Base for tasks bound to a viewer: subclasses implement execute, are ready by default, and log
 * messages quietly against the viewer's context.
 */
package MelvaVo;

public abstract class QualityRequirementTask {
   public static final String NOT_AT_REQUESTED_QUALITY = "Images not at requested quality";
   private final Viewer source;

   public QualityRequirementTask(Viewer source2) {
      source = source2;
   }
   
   /**
    * Whether the task is ready to be executed.
    * @return true
    */
   public boolean isReady() {
      return true;
   }
   
   public abstract void execute() throws Exception;
   
   public final void logMessage(String msg) {
      ErrorLogger.getInstance().reportMessageQuietly(source.getContext(), msg);
   }
   
   public final Viewer getSource() {
      return source;
   }
}
