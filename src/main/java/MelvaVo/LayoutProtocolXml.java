/*
 * Converts layout protocol XML to and from XmlLayoutProtocol objects with JAXB, using the QuameNia
 * context. Reading unmarshals leniently, upgrades schema major version 0 to 1.1, rejects any other
 * major version than 1, and then rewrites a DX StudyModality equality term to the XRAY name.
 * Writing and dumping both go through createMarshaller, which hands the protocol to the schema
 * helper before marshalling with indented output. JAXB failures become IllegalArgumentException on
 * read, TaskRuntimeException on write, and only a log entry on dump.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;

import BridaRo.XmlClauseType;
import BridaRo.XmlTermType;

import QuameNia.XmlLayoutProtocol;

import XmlSchema.Util.DocumentLogger;
import XmlSchema.Util.LenientValidationHandler;
import XmlSchema.ViewerLayoutProtocolSchema;

import com.syrobex.lib.dicomtools.Modality;

import java.io.OutputStream;
import java.io.Writer;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.Source;

/**
 * Read and write Xml LayoutProtocol files.
 *
 */
public class LayoutProtocolXml
{
    /**
     * Find the StudyModality equality term of the given protocol.
     *
     * @param xmlLayoutProtocol
     * @return matching term, null if no match
     */
    @SuppressWarnings("unchecked")
    public static XmlTermType findModalityTerm(XmlLayoutProtocol xmlLayoutProtocol)
    {
        // Walks the clauses in order and returns the first term across all of them whose attribute
        // is StudyModality and whose operator string equals Operator.EQUALS.
        for (XmlClauseType matchClause : (List<XmlClauseType>) xmlLayoutProtocol.getStudyMatch().getClause())
        {
            for (XmlTermType term : (List<XmlTermType>) matchClause.getTerm())
            {
                if (term.getAttribute().equals("StudyModality"))
                {
                    if (term.getOperator().equals(Operator.EQUALS.toString()))
                    {
                        return term;
                    }
                }
            }
        }

        return null;
    }

    /**
     * read a xml file into a viewer layout protocol object.
     */
    public static XmlLayoutProtocol readLayoutProtocol(Source source)
    {
        try
        {
            // If the unmarshalled root is some other type, the cast throws ClassCastException,
            // which is reported below as non-protocol input.
            XmlLayoutProtocol protocol = (XmlLayoutProtocol) createUnmarshaller().unmarshal(source);

            // LayoutProtocol files from schema version 0.0 need to be read in
            if (protocol.getSchemaVersionMajor() == 0)
            {
                protocol.setSchemaVersionMajor(1);
                protocol.setSchemaVersionMinor(1);
            }
            // Checked after the 0-to-1 upgrade. For example, a file at 2.0 fails with the message
            // "version 2.0 but this instance only understands major version 1".
            if (protocol.getSchemaVersionMajor() != 1)
            {
                throw new IllegalArgumentException(
                    "Attempt to set LayoutProtocol version " + formatVersion(protocol) +
                    " but this instance only understands major version " +
                    1);
            }

            return normalizeModality(protocol);
        }
        catch (JAXBException e)
        {
            IllegalArgumentException exception = new IllegalArgumentException("cannot create XmlLayoutProtocol");
            // The new exception carries the JAXB exception's stack trace rather than having it
            // attached as a cause.
            exception.setStackTrace(e.getStackTrace());
            throw exception;
        }
        catch (ClassCastException e)
        {
            IllegalArgumentException exception = new IllegalArgumentException("input was not XmlLayoutProtocol");
            exception.setStackTrace(e.getStackTrace());
            throw exception;
        }
    }

    /**
     * Write to the given Writer.
     *
     * @param protocol
     * @param writer
     */
    public static void writeLayoutProtocol(XmlLayoutProtocol protocol, Writer writer)
    {
        try
        {
            // Building the marshaller also passes this protocol to the schema helper, so the
            // object given to write is touched before it is written.
            createMarshaller(protocol).marshal(protocol, writer);
        }
        catch (JAXBException e)
        {
            throw new TaskRuntimeException(e);
        }
    }

    /**
     * Write to the given Output Stream.
     *
     * @param protocol
     * @param outputStream
     */
    public static void writeLayoutProtocol(XmlLayoutProtocol protocol, OutputStream outputStream)
    {
        try
        {
            createMarshaller(protocol).marshal(protocol, outputStream);
        }
        catch (JAXBException e)
        {
            throw new TaskRuntimeException(e);
        }
    }

    /**
     * writes the given XmlLayoutProtocol to the logger.
     *
     * @param protocol the XmlLayoutProtocol to log
     */
    public static void dumpLayoutProtocol(XmlLayoutProtocol protocol)
    {
        try
        {
            DocumentLogger.dumpXmlDocument(createMarshaller(protocol), protocol);
        }
        catch (JAXBException e)
        {
            // Dump failures are logged and swallowed, so a debug dump cannot interrupt the caller.
            Log.exception("cannot write layout protocol", e);
        }
    }

    private static JAXBContext createContext() throws JAXBException
    {
        // A new JAXBContext is created from the package name on every read, write and dump.
        String contextPath = "QuameNia";
        return JAXBContext.newInstance(contextPath);
    }

    private static Marshaller createMarshaller(XmlLayoutProtocol protocol) throws JAXBException
    {
        Marshaller marshaller = createContext().createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        ViewerLayoutProtocolSchema.setSchemaVersionToCurrent(protocol);
        return marshaller;
    }

    private static Unmarshaller createUnmarshaller() throws JAXBException
    {
        Unmarshaller unmarshaller = createContext().createUnmarshaller();
        // The lenient handler is installed on each new unmarshaller before unmarshal runs.
        LenientValidationHandler.makeUnmarshallerLenient(unmarshaller);
        return unmarshaller;
    }

    private static String formatVersion(XmlLayoutProtocol protocol)
    {
        return protocol.getSchemaVersionMajor() + "." + protocol.getSchemaVersionMinor();
    }

    /**
     * Replace a DX modality term with the XRAY group value of NameFormatter.
     *
     * @param protocol
     */
    private static XmlLayoutProtocol normalizeModality(XmlLayoutProtocol protocol)
    {
        XmlTermType term = findModalityTerm(protocol);
        // Only an existing modality term whose value equals the DX modality string is rewritten.
        // For example, DX becomes the XRAY name, while CT is left unchanged.
        if (term != null && term.getValue().equals(Modality.DX.getModalityString()))
        {
            term.setValue(NameFormatter.XRAY.getName());
        }
        return protocol;
    }
}
