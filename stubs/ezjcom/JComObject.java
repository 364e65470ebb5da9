/*
 * Stand-in for the ezjcom COM bridge (a vendor SDK with no public package): the base of the
 * generated COM wrappers. No COM runtime stands behind it: listeners are only kept.
 */
package ezjcom;

import java.util.ArrayList;
import java.util.List;

public class JComObject
{
	private final List<JComEventListener> mListeners = new ArrayList<JComEventListener>();

	public void _JComAddEventListener(JComEventListener listener) throws JComException
	{
		mListeners.add(listener);
	}

	public void _JComRemoveEventListener(JComEventListener listener) throws JComException
	{
		mListeners.remove(listener);
	}

	public void __release() throws JComException
	{
		mListeners.clear();
	}

	/** Casts this object to another generated interface of the same COM object. */
	public Object JComCoerceObjectToAnotherType(Class type) throws JComException
	{
		if (!type.isInstance(this))
		{
			throw new JComException("Object does not support \"" + type.getName() + "\"");
		}
		return this;
	}
}
