package MelvaVo;

/**
 * An Epic order XML file could not be written.
 */
public class EpicXmlException extends Exception
{
    public EpicXmlException(String message)
    {
        super(message);
    }

    public EpicXmlException(Throwable cause)
    {
        super(cause);
    }
}
