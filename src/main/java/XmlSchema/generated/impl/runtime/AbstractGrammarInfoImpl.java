package XmlSchema.generated.impl.runtime;

/**
 * What a bound package tells the runtime: its root elements and the implementation class of
 * each content interface.
 */
public abstract class AbstractGrammarInfoImpl
{
    /** @return The implementation class of the content interface, or null. */
    public abstract Class getDefaultImplementation(Class contentInterface);

    /** @return A handler for the root element, or null if the package has no such root. */
    public abstract UnmarshallingEventHandler createUnmarshaller(String uri, String local, UnmarshallingContext context);

    /** @return The implementation class of the root element, or null. */
    public abstract Class getRootElement(String uri, String local);

    /**
     * Whether the element named by uri and local is a root element of this package.
     */
    public abstract boolean recognize(String uri, String local);

    /** @return Pairs of namespace URI and local name of the root elements. */
    public abstract String[] getProbePoints();
}
