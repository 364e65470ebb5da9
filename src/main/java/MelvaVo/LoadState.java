/*
 * Fixed set of load states with display messages; the private constructor permits only the two
 * constants.
 */
package MelvaVo;

public class LoadState {

   public static final LoadState LOADING_USER_DIRECTORY = new LoadState("Loading user directory...");
   public static final LoadState READY = new LoadState("Ready");

   private final String message;

   private LoadState(final String message) {
      this.message = message;
   }

   public String getMessage() {
      return message;
   }

}
