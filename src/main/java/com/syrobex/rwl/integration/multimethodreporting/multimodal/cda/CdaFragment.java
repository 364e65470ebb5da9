/*
 * Wraps XML parsing and serialisation of CDA fragments so that callers only handle
 * CdaFragmentException. readDocument turns a string into a DOM using a strict error handler.
 * writeDocument turns a DOM back into a string without an XML declaration. The methods keep no
 * state, so a fragment that is read, edited and written again comes back as a bare element
 * fragment.
 */
package com.syrobex.rwl.integration.multimethodreporting.multimodal.cda;

import XmlUtilities.XmlUtilities;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 *
 * Provide convenient wrapping methods around XML APIs to read and write CDA Fragments.
 */
public class CdaFragment {

    /**
     * Parses a fragment, treating any warning or error as a failure.
     */
    public static Document readDocument(String fragment) throws CdaFragmentException {
        Document doc = null;
        // Warnings are rethrown as well as errors, so any parser diagnostic stops parsing and
        // reaches the SAXException catch below instead of being passed over.
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void warning(SAXParseException saxpe) throws SAXException {
                throw saxpe;
            }
            @Override
            public void fatalError(SAXParseException saxpe) throws SAXException {
                throw saxpe;
            }
            @Override
            public void error(SAXParseException saxpe) throws SAXException {
                throw saxpe;
            }
        };
        try {
            doc = XmlUtilities.createDom(fragment, errorHandler);
            return doc;
        } catch (ParserConfigurationException ex) {
            throw new CdaFragmentException("Error while parsing fragment.", ex);
        } catch (SAXException ex) {
            throw new CdaFragmentException("Error while parsing fragment.", ex);
        } catch (IOException ex) {
            throw new CdaFragmentException("Error while parsing fragment.", ex);
        }
    }

    public static String writeDocument(Document doc) throws CdaFragmentException {
        String result = null;

        try {
            // The output options come from createOutputParams, so every fragment this method
            // writes leaves out the leading declaration.
            result = XmlUtilities.domToXmlString(doc, CdaFragment.createOutputParams());
            return result;
        } catch (TransformerFactoryConfigurationError ex) {
            throw new CdaFragmentException("Error while writing document", ex);
        } catch (TransformerException ex) {
            throw new CdaFragmentException("Error while writing document", ex);
        }
    }

    /**
     * Only one serialiser option is set: OMIT_XML_DECLARATION is "yes". The written text can then
     * be embedded inside another document.
     */
    private static Map createOutputParams() {
        Map m = Maps.newHashMap();
        m.put(OutputKeys.OMIT_XML_DECLARATION, "yes");
        return m;
    }
}
