/*
 * Wraps a JAXB failure raised while creating the unmarshaller or parsing the reply.
 */
package DrariNix.RisDataClient;

public class RisDataServerException extends RisDataException
{
	public RisDataServerException(Throwable cause)
	{
		super(cause);
	}
}
