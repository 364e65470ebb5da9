package MelvaVo;

import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;

/**
 * Utility class designed to centralize the access to the viewer's logger. 
 */
public class Log {

    /** The debug key used when all is specified as a key. */
    private static final String allKeys = "ALL";
    
    /** The default debug levels. */
    private static final String defaultLevels = "WARNING|TRACE|PROFILE";
    
    private static Debug logger;
    private static boolean verbose = false;

    static {
        // Runs once when the class loads and makes this logger the global default before any
        // method here is used.
        logger = new Debug("MelvaVo", "stdout", defaultLevels);
        logger.setPrintThreadId(true);
        DebugManager.setGlobalDefault(logger);
    }

    /** 
     * Gets the <code>Debug</code> instance used by the viewer.
     * @return  the logger instance in use
     */
    public static Debug getLogger() {
        return logger;
    }

    /**
     * Enables all debug keys and sets the verbose flag when <code>enabled</code>
     * is true; a false value leaves the current setting unchanged.
     * @param enabled  whether verbose logging is requested
     */
    public static void setVerbose(boolean enabled) {
        // A false value is ignored, so once verbose is on nothing here turns it off.
        if (enabled) {
            // "ALL" enables every debug key, not just the default levels.
            logger.resetKeys(allKeys);
            verbose = enabled;
        }
    }
    
    /** @return verbose flag */
    public static boolean isVerbose() {
        return verbose;
    }

    /**
     * Prints the given <code>message</code> to the logger through the
     * DEBUG key.
     * @param message  the message to log
     */
    public static void debug(String message) {
        logger.printDebug(message);
    }
    
    /**
     * Prints the given <code>message</code> to the logger through the
     * TRACE key.
     * @param message  the message to log
     */
    public static void trace(String message) {
        logger.printTrace(message);
    }

    /**
     * Prints the given <code>message</code> to the logger through the
     * WARNING key.
     * @param message  the message to log
     */
    public static void warning(String message) {
        logger.printWarning(message);
    }
    
    /**
     * Prints the given <code>message</code> to the logger through the
     * ERROR key.
     * @param message  the message to log
     */
    public static void error(String message) {
        logger.printError(message);
    }
    
    /**
     * Prints the given <code>message</code> and <code>exception</code> to 
     * the logger.
     * @param message  the message to log.
     * @param exception  the exception to log
     */
    public static void exception(String message, Throwable exception) {
        logger.printException(message, exception);
    }
        
}
