/*
 * Stand-in for the ezjcom COM bridge (a vendor SDK with no public package): lets the project's
 * code compile and run; no COM runtime stands behind it.
 */
package ezjcom;

public class JComException extends Exception
{
	public JComException(String message)
	{
		super(message);
	}

	public JComException(String message, int comStatusCode)
	{
		super(message);
		mComStatusCode = comStatusCode;
	}

	private int mComStatusCode;

	/** The HRESULT that the COM call failed with. */
	public int getComStatusCode()
	{
		return mComStatusCode;
	}
}
