/*
 * An event that carries a numeric status code and a human-readable message, with a String as its
 * source.
 */
package MelvaVo;

import java.util.EventObject;

/**
 * StatusEvent carries a status code and a message.
 */
public class StatusEvent extends EventObject 
{
	/**
	 * The constructor does not check codes against these constants, so any int passed in is
	 * returned unchanged by getCode.
	 */
	public static final int STATE_LOADING = 10;
	public static final int STATE_LOADED = 11;
	public static final int STATE_FAILED = 12;
	public static final int STATE_CANCELLED = 40; 

	/** Human-readable message */
	private final String message;

	/** Status code */
	private final int code;
	
	public StatusEvent(String source, String message, int code)
	{
		super(source);
		this.message = message;
		this.code = code;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public int getCode()
	{
		return code;
	}	
}
