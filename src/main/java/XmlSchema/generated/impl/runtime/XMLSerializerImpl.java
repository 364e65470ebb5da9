/*
 * Writes XML text to a Writer as bound objects call the XMLSerializer events. A start tag is held
 * in mStartTag until text, a child element or endElement closes it. Attributes and namespace
 * declarations that arrive meanwhile still go into it, and an element with no content becomes an
 * empty element tag. A prefix is looked up from the innermost open element outward; an unknown URI
 * gets a new nsN prefix queued in mPendingDeclarations. That queue is written into the current
 * start tag at endNamespaceDecls, endAttributes or when the tag closes.
 */
package XmlSchema.generated.impl.runtime;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;

import org.xml.sax.SAXException;

import com.sun.xml.bind.JAXBObject;

/**
 * Writes what bound objects serialize as XML text. A namespace gets a prefix (ns1, ns2...)
 * where it is first used; the empty namespace has none.
 */
public class XMLSerializerImpl implements XMLSerializer
{
    private final Writer mWriter;
    private final ValidationEventHandler mEventHandler;
    private final boolean mFormatted;

    /** The open elements: their qualified names and the prefixes they declared. */
    private final List<String> mElements = new ArrayList<String>();
    /**
     * Runs parallel to mElements, holding one URI-to-prefix map per open element. endElement pops
     * it, so a prefix goes out of scope with its element.
     */
    private final List<Map<String, String>> mDeclared = new ArrayList<Map<String, String>>();
    /**
     * Insertion order keeps the xmlns attributes in the order in which their prefixes were made.
     */
    private final Map<String, String> mPendingDeclarations = new LinkedHashMap<String, String>();
    private final StringBuilder mStartTag = new StringBuilder();
    private boolean mInStartTag;
    /**
     * True when the current element has had a child element; its end tag then goes on its own
     * indented line.
     */
    private boolean mHadChildElement;
    private boolean mTextWritten;
    /**
     * Non-null only between startAttribute and endAttribute; while set, text builds the attribute
     * value.
     */
    private StringBuilder mAttributeValue;
    /**
     * Never reset, so prefixes stay unique across the output. The first two unseen URIs get ns1
     * and ns2.
     */
    private int mPrefixCount;

    public XMLSerializerImpl(Writer writer, ValidationEventHandler eventHandler, boolean formatted)
    {
        mWriter = writer;
        mEventHandler = eventHandler;
        mFormatted = formatted;
    }

    public void reportError(ValidationEvent event) throws SAXException
    {
        // With no handler, any reported event stops marshalling.
        if (mEventHandler == null || !mEventHandler.handleEvent(event))
        {
            throw new SAXException(event.getMessage(),
                event.getLinkedException() instanceof Exception ? (Exception) event.getLinkedException() : null);
        }
    }

    private String prefixFor(String uri)
    {
        if (uri.length() == 0)
        {
            return null;
        }
        // The search runs from the innermost scope outward, so the nearest declaration wins.
        for (int i = mDeclared.size() - 1; i >= 0; i--)
        {
            if (mDeclared.get(i).containsKey(uri))
            {
                return mDeclared.get(i).get(uri);
            }
        }
        String prefix = mPendingDeclarations.get(uri);
        if (prefix == null)
        {
            prefix = "ns" + (++mPrefixCount);
            mPendingDeclarations.put(uri, prefix);
        }
        return prefix;
    }

    private String qualify(String uri, String local)
    {
        String prefix = prefixFor(uri);
        return prefix == null ? local : prefix + ":" + local;
    }

    private void write(String s) throws SAXException
    {
        try
        {
            mWriter.write(s);
        }
        catch (IOException e)
        {
            throw new SAXException(e);
        }
    }

    private void indent(int depth) throws SAXException
    {
        if (mFormatted)
        {
            StringBuilder buf = new StringBuilder("\n");
            for (int i = 0; i < depth; i++)
            {
                buf.append("    ");
            }
            write(buf.toString());
        }
    }

    public void startElement(String uri, String local) throws SAXException
    {
        // The parent's start tag must be finished before the child's markup is written.
        closeStartTag();
        if (!mElements.isEmpty())
        {
            mHadChildElement = true;
            indent(mElements.size());
        }
        // The scope is pushed before qualify, so a prefix made for this element's own name is
        // declared in its own start tag and recorded in its scope.
        mDeclared.add(new LinkedHashMap<String, String>());
        String qname = qualify(uri, local);
        mElements.add(qname);
        mStartTag.setLength(0);
        mStartTag.append('<').append(qname);
        mInStartTag = true;
        mHadChildElement = false;
        mTextWritten = false;
    }

    public void endNamespaceDecls() throws SAXException
    {
        declarePending();
    }

    private void declarePending()
    {
        Map<String, String> declared = mDeclared.get(mDeclared.size() - 1);
        for (Map.Entry<String, String> entry : mPendingDeclarations.entrySet())
        {
            // The URI is escaped as an attribute value because it sits inside double quotes.
            mStartTag.append(" xmlns:").append(entry.getValue()).append("=\"").append(escape(entry.getKey(), true)).append('"');
            declared.put(entry.getKey(), entry.getValue());
        }
        mPendingDeclarations.clear();
    }

    public void startAttribute(String uri, String local) throws SAXException
    {
        mStartTag.append(' ').append(qualify(uri, local)).append("=\"");
        mAttributeValue = new StringBuilder();
    }

    public void endAttribute() throws SAXException
    {
        // The whole value is escaped once, at the end, so a quote inside any of its texts becomes
        // &quot;.
        mStartTag.append(escape(mAttributeValue.toString(), true)).append('"');
        mAttributeValue = null;
    }

    public void endAttributes() throws SAXException
    {
        declarePending();
    }

    private void closeStartTag() throws SAXException
    {
        if (mInStartTag)
        {
            declarePending();
            write(mStartTag.append('>').toString());
            mInStartTag = false;
        }
    }

    public void text(String text) throws SAXException
    {
        if (mAttributeValue != null)
        {
            // Texts "a" and "b" give the value "a b".
            if (mAttributeValue.length() > 0)
            {
                mAttributeValue.append(' ');
            }
            mAttributeValue.append(text);
            return;
        }
        closeStartTag();
        // Consecutive texts of one element are separated by a single space.
        write((mTextWritten ? " " : "") + escape(text, false));
        mTextWritten = true;
    }

    public void endElement() throws SAXException
    {
        String qname = mElements.remove(mElements.size() - 1);
        mDeclared.remove(mDeclared.size() - 1);
        // Still inside the start tag means the element had no text and no child, so it closes as
        // <name/>.
        if (mInStartTag)
        {
            write(mStartTag.append("/>").toString());
            mInStartTag = false;
        }
        else
        {
            if (mHadChildElement)
            {
                indent(mElements.size());
            }
            write("</" + qname + ">");
        }
        // Tells the parent that a child element has closed, so the parent's end tag is indented
        // and the parent's next text gets no leading space.
        mHadChildElement = true;
        mTextWritten = false;
    }

    public void childAsURIs(JAXBObject child) throws SAXException
    {
        ((XMLSerializable) child).serializeURIs(this);
    }

    public void childAsAttributes(JAXBObject child) throws SAXException
    {
        ((XMLSerializable) child).serializeAttributes(this);
    }

    public void childAsElementBody(JAXBObject child) throws SAXException
    {
        ((XMLSerializable) child).serializeElementBody(this);
    }

    /**
     * &, < and > are always escaped, and the double quote only in attributes, since values are
     * written in double quotes.
     */
    private static String escape(String s, boolean attribute)
    {
        StringBuilder buf = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
            case '&': buf.append("&amp;"); break;
            case '<': buf.append("&lt;"); break;
            case '>': buf.append("&gt;"); break;
            case '"': buf.append(attribute ? "&quot;" : "\""); break;
            default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
