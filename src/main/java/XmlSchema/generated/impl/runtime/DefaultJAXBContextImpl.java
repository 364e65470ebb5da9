/*
 * JAXB context over a single grammar, or over several grammars merged from a colon-separated list
 * of packages. Unmarshallers are built on the grammar. Lookups across several grammars try them in
 * context-path order, and the first that answers wins. Marshalling needs no grammar, and
 * validators and properties are not offered.
 */
package XmlSchema.generated.impl.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.Validator;

/**
 * The JAXB context of one or more bound packages. JAXBContext.newInstance reaches it through
 * each package's jaxb.properties; each package's ObjectFactory is a context of its own grammar.
 */
public class DefaultJAXBContextImpl extends JAXBContext
{
    private final AbstractGrammarInfoImpl mGrammarInfo;

    public DefaultJAXBContextImpl(AbstractGrammarInfoImpl grammarInfo)
    {
        mGrammarInfo = grammarInfo;
    }

    /**
     * @param contextPath Package names separated by ':'
     */
    public DefaultJAXBContextImpl(String contextPath, ClassLoader classLoader) throws JAXBException
    {
        // For "a.b:c.d" this loads a.b.ObjectFactory and then c.d.ObjectFactory. Each factory must
        // extend DefaultJAXBContextImpl and have a public no-argument constructor; otherwise a
        // JAXBException naming the factory is thrown. An empty path gives no grammars, so nothing
        // is recognized.
        final List<AbstractGrammarInfoImpl> grammars = new ArrayList<AbstractGrammarInfoImpl>();
        for (StringTokenizer packages = new StringTokenizer(contextPath, ":"); packages.hasMoreTokens();)
        {
            String objectFactory = packages.nextToken() + ".ObjectFactory";
            try
            {
                grammars.add(((DefaultJAXBContextImpl) classLoader.loadClass(objectFactory).newInstance()).getGrammarInfo());
            }
            catch (Exception e)
            {
                throw new JAXBException("Cannot load " + objectFactory, e);
            }
        }
        mGrammarInfo = new AbstractGrammarInfoImpl()
        {
            public Class getDefaultImplementation(Class contentInterface)
            {
                for (AbstractGrammarInfoImpl grammar : grammars)
                {
                    // The first non-null answer wins, so a content interface bound in two packages
                    // resolves to the earlier package.
                    Class impl = grammar.getDefaultImplementation(contentInterface);
                    if (impl != null)
                    {
                        return impl;
                    }
                }
                return null;
            }

            public UnmarshallingEventHandler createUnmarshaller(String uri, String local, UnmarshallingContext context)
            {
                for (AbstractGrammarInfoImpl grammar : grammars)
                {
                    // Only the first grammar recognizing the root builds its handler. Null means
                    // no package has that root, which the SAX handler reports as fatal.
                    if (grammar.recognize(uri, local))
                    {
                        return grammar.createUnmarshaller(uri, local, context);
                    }
                }
                return null;
            }

            public Class getRootElement(String uri, String local)
            {
                for (AbstractGrammarInfoImpl grammar : grammars)
                {
                    if (grammar.recognize(uri, local))
                    {
                        return grammar.getRootElement(uri, local);
                    }
                }
                return null;
            }

            public boolean recognize(String uri, String local)
            {
                // A root counts only if some grammar recognizes it and also maps it to a non-null
                // class.
                return getRootElement(uri, local) != null;
            }

            public String[] getProbePoints()
            {
                // Concatenates each grammar's pairs in order, so the result stays a flat list of
                // URI and local name pairs.
                List<String> points = new ArrayList<String>();
                for (AbstractGrammarInfoImpl grammar : grammars)
                {
                    for (String point : grammar.getProbePoints())
                    {
                        points.add(point);
                    }
                }
                return points.toArray(new String[points.size()]);
            }
        };
    }

    public AbstractGrammarInfoImpl getGrammarInfo()
    {
        return mGrammarInfo;
    }

    public Unmarshaller createUnmarshaller() throws JAXBException
    {
        return new UnmarshallerImpl(mGrammarInfo);
    }

    public Marshaller createMarshaller() throws JAXBException
    {
        return new MarshallerImpl();
    }

    /** Validation of bound objects is not offered by this runtime. */
    public Validator createValidator() throws JAXBException
    {
        throw new UnsupportedOperationException("On-demand validation is not supported");
    }

    /** @return A new object of the implementation class of the content interface. */
    public Object newInstance(Class contentInterface) throws JAXBException
    {
        // Null means no grammar binds the interface. Otherwise the implementation needs a public
        // no-argument constructor, and a failure to create it is wrapped in a JAXBException.
        Class impl = mGrammarInfo.getDefaultImplementation(contentInterface);
        if (impl == null)
        {
            throw new JAXBException("Not a content interface of this context: " + contentInterface.getName());
        }
        try
        {
            return impl.newInstance();
        }
        catch (Exception e)
        {
            throw new JAXBException("Cannot create " + impl.getName(), e);
        }
    }

    public Object getProperty(String name) throws PropertyException
    {
        // No property is supported: every get and set throws PropertyException carrying the name.
        throw new PropertyException(name);
    }

    public void setProperty(String name, Object value) throws PropertyException
    {
        throw new PropertyException(name, value);
    }
}
