package XmlSchema.generated.impl.runtime;

/**
 * A bound object that can be filled from a document.
 */
public interface UnmarshallableObject
{
    /**
     * Makes the handler that fills this object from the events the context passes on.
     */
    UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context);
}
