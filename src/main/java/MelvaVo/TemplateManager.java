/*
 * Callback receiving int, string and boolean values, events, and start and complete notices; NO_OP
 * ignores every call.
 */
package MelvaVo;

public interface TemplateManager {

   public void onInt(int value);

   public void onString(String value);

   public void onBoolean(boolean value);

   public void onEvent(TemplateVisibilityListener event);

   public void onStart();

   public void onComplete();

   /**
    * Stateless, so this one instance can serve every caller.
    */
   TemplateManager NO_OP = new TemplateManager() {
      @Override
      public void onInt(int value) {
      }

      @Override
      public void onString(String value) {
      }

      @Override
      public void onBoolean(boolean value) {
      }

      @Override
      public void onEvent(TemplateVisibilityListener event) {
      }

      @Override
      public void onStart() {
      }

      @Override
      public void onComplete() {
      }
   };
}
