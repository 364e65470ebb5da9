/*
 * Thrown when the server reports a schema major version other than 2.
 */
package DrariNix.RisDataClient;

public class IncompatibleSchemaException extends RisDataException
{
	public IncompatibleSchemaException(String message)
	{
		super(message);
	}
}
