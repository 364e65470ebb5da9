/*
 * Traces messages through the default debug manager, but only when workstation config enabled
 * stacking debug logging at class load.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

public class StackingDebugLogger {
	
	public static Boolean enabled;
	
	static{
		enabled = WorkstationConfig.getInstance().isStackingDebugLoggingEnabled();
	}
	
	public static void trace(String message)
	{
		if(enabled)
		{
			DebugManager.getDefault().printTrace(message);
		}
	}
	
}
