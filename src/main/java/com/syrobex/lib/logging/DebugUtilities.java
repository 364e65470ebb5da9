package com.syrobex.lib.logging;

/**
 * Static helpers that forward to the Debug picked by DebugManager.getDefault, so a thread-local
 * handler takes priority.
 */
public class DebugUtilities
{
	public static void printAlways(String a_note)
    {
        // Throws NullPointerException if no thread default exists and the global default was
        // closed or cleared.
        DebugManager.getDefault().printAlways(a_note);
    }

    public static boolean printTrace(String a_debugNote)
    {
        return DebugManager.getDefault().printTrace(a_debugNote);
    }

    public static boolean printTrace(String a_format, Object... a_args)
    {
        // Formatting happens before the call, so arguments are rendered even when the message ends
        // up filtered.
        return DebugManager.getDefault().printTrace(String.format(a_format, a_args));
    }

    /**
     * Utility function to display any warning
     * messages - these are problems that
     * should be noted but are not (currently)
     * preventing the code from functioning normally.
     */
    public static boolean printWarning(String a_warningNote)
    {
        return DebugManager.getDefault().printWarning(a_warningNote);
    }

    /**
     * Utility function to display any warning
     * messages - these are problems that
     * should be noted but are not (currently)
     * preventing the code from functioning normally.
     */
    public static boolean printWarning(String a_format, Object... a_args)
    {
        return DebugManager.getDefault().printWarning(String.format(a_format, a_args));
    }

    /**
     * Utility function to display any debug
     * messages.
     */
    public static boolean printDebug(String a_debugNote)
    {
        return DebugManager.getDefault().printDebug(a_debugNote);
    }

    /**
     * Utility function to display any debug
     * messages.
     */
    public static void printDebug(String a_format, Object... a_args)
    {
        DebugManager.getDefault().printDebug(String.format(a_format, a_args));
    }

    public static void printException(String a_tag, Throwable a_exception)
    {
        DebugManager.getDefault().printException(a_tag, a_exception);
    }

    public static void printException(Throwable a_exception, String a_tag, Object... a_args)
    {
        // The tag is used as a format string, so a literal percent sign must be doubled.
        DebugManager.getDefault().printException(String.format(a_tag, a_args), a_exception);
    }
    
    /**
     * Utility function to display any error
     * messages - these are problems that
     * have halted execution of the code
     * at this point.
     */
    public static boolean printError(String a_errorNote)
	{
	    return DebugManager.getDefault().printError(a_errorNote);
	}

    /**
     * Utility function to display any error
     * messages - these are problems that
     * have halted execution of the code
     * at this point.
     */
    public static void printError(String a_format, Object... a_args)
    {
        DebugManager.getDefault().printError(String.format(a_format, a_args));
    }
    
    /**
     * Utility to check if it is going to print debug information.
     * 
     * Sometimes debugging information can be tough to get.
     * So, you have a flag that tells you when you're printing
     * debug stuff.
     * 
     * @return whether debug information will be printed
     */
    public static boolean canPrintDebug()
    {
    	return DebugManager.getDefault().canPrintDebug();
    }
    
    /**
     * Allows a component to get its own Debug with a customized
     * component name by appending the given customizer's class name
     * to the component name. Note that the keys are copied.
     * 
     * @param a_debug the source Debug
     * @param a_customizer the class name of this object is used for customization
     * @return the new Debug
     */
    public static Debug getDebugWithCustomizedComponent(Debug a_debug, Object a_customizer)
    {
    	// Example: component "Server" with a customizer of class Worker gives "Server_Worker",
    	// same file and keys.
    	return new Debug(a_debug.getComponentName() + "_" + a_customizer.getClass().getSimpleName(),
    			         a_debug.getFilename(),
    			         a_debug.getAcceptedKeys());
    }
    
    /**
     * Allows inheritance. Modifies a_debug
     * so that this component appends its class name to the
     * existing component name.
     * 
     * @param a_debug the Debug to modify
     * @param a_customizer the class name of this object is appended to the component name
     * @return the original component name
     */
    public static String customizeComponent(Debug a_debug, Object a_customizer)
    {
    	// The old name is returned so callers can restore it after their work.
    	String componentName = a_debug.getComponentName();
    	
    	// Changes the shared instance, so every holder of a_debug sees the new name.
    	a_debug.setComponentName(a_debug.getComponentName() + "_" + a_customizer.getClass().getSimpleName());
    	
    	return componentName;
    }
}
