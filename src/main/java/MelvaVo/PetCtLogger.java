package MelvaVo;

/**
 * Every method puts logPrefix text before the message and forwards it to Log; logInfo logs
 * at trace level.
 */
public class PetCtLogger
{
	public static final String logPrefix = "Convergent PET/CT: ";
	
		public static void logInfo(final String s) {
			Log.trace("Convergent PET/CT: " + s);
		}
		
		public static void logWarning(final String s){
			Log.warning("Convergent PET/CT: " + s);
		}
		
		public static void logError(final String s){
			Log.error("Convergent PET/CT: " + s);
		}
		
		public static void logException(final String s, final Throwable t) {
			Log.exception("Convergent PET/CT: " + s, t);
		}
		
		/**
		 * Only message gets the prefix. key is the timer key and must match the key given to
		 * logElapsedTime.
		 */
		public static void startTimer(final String key, final String message) {
			Log.getLogger().startTimer(key, "Convergent PET/CT: " + message);
		}
		
		public static void logElapsedTime(final String key, final String message) {
			Log.getLogger().printElapsedTime(key, "Convergent PET/CT: " + message);
		}

}
