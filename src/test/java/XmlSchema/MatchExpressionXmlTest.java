/*
 * Round-trips a NamedMatch through XML. MatchExpressionConvertor turns it into an
 * XmlMatchExpression, and a JAXB context for the BridaRo package marshals and unmarshals it. The
 * convertor then rebuilds a NamedMatch from what was read. A second test checks that a root
 * element the context does not know is refused.
 */
package XmlSchema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

import BridaRo.XmlMatchExpression;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.ComparableMatch;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;
import XmlSchema.MatchExpression.MatchExpressionConvertor;
import XmlSchema.MatchExpression.NamedMatch;

class MatchExpressionXmlTest {

    @Test
    void matchExpressionsRoundTripThroughXml() throws Exception {
        // The name holds &, < and >, so the marshalled Name element must show them escaped.
        NamedMatch match = new NamedMatch("CT chest & <abdomen>", new Clause(Arrays.asList(
            new Term("Modality", Operator.EQUALS, "CT"), new Term("BodyPart", Operator.CONTAINSANY, "\"chest\" \"abdomen\""))));
        // The second clause has an empty value. addClause appends it, so it is clause 1 when read
        // back, and its value must come back as an empty string.
        match.addClause(new Clause(new Term("StudyDescription", Operator.BEGINS, "")));

        JAXBContext context = JAXBContext.newInstance("BridaRo", getClass().getClassLoader());
        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        StringWriter xml = new StringWriter();
        marshaller.marshal(MatchExpressionConvertor.createXmlMatchExpression(match), xml);
        assertTrue(xml.toString().contains("<Name>CT chest &amp; &lt;abdomen&gt;</Name>"), xml.toString());

        XmlMatchExpression read = (XmlMatchExpression) context.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml.toString())));
        NamedMatch back = MatchExpressionConvertor.createNamedMatch(read);
        assertEquals(match.getName(), back.getName());
        // assertEquals calls ComparableMatch.equals with the rebuilt NamedMatch as its argument.
        assertEquals(new ComparableMatch(match), back);
        assertEquals("", back.getClause(1).getTerm(0).getValue());
    }

    @Test
    void unknownRootElementIsRefused() throws Exception {
        JAXBContext context = JAXBContext.newInstance("BridaRo", getClass().getClassLoader());
        assertThrows(UnmarshalException.class, () -> context.createUnmarshaller().unmarshal(new StreamSource(new StringReader("<Other/>"))));
    }
}
