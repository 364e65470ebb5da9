/*
 * Event carrying only its source; toString shows class name and hash code.
 */
package MelvaVo;

public class ObjectEvent extends java.util.EventObject
{

	public ObjectEvent(Object source)
	{
		super(source);
	}

	@Override
	public String toString()
	{
		return this.getClass().getName() + "@" + this.hashCode();
	}

}
