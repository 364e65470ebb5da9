/*
 * Stand-in for the ezjcom COM bridge (a vendor SDK with no public package): the base of the
 * generated COM enumerations, holding the enumerated int value.
 */
package ezjcom;

public class JComEnumeration
{
	protected int __Ezj_value;

	public int getEnumeratedIntValue()
	{
		return __Ezj_value;
	}

	public int hashCode()
	{
		return __Ezj_value;
	}
}
